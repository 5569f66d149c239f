/*
 * Pairs one DatabasePojo with an int type meant to be GENERAL, CONTACT or TEMPLET_THREE (0, 1 or
 * 2); the constructor stores both without checking them.
 */
package dataon.decimal.Model.Pojo;

public class DashboardListRecyclerModel {

    public static final int GENERAL = 0;
    public static final int CONTACT = 1;
    public static final int TEMPLET_THREE = 2;

    public int type;
    public DatabasePojo databasePojo;

    public DashboardListRecyclerModel(int type, DatabasePojo databasePojo) {
        this.type = type;
        this.databasePojo = databasePojo;
    }
}
