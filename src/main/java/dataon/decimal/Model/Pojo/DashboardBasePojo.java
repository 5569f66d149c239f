package dataon.decimal.Model.Pojo;

import dalteza.qy2;

/**
 * Base of DashboardViewPagerData and ContextRow, which share partOfWeek through it.
 */
public class DashboardBasePojo {

    @qy2(value = "PART_OF_WEEK")
    public String partOfWeek;

    public DashboardBasePojo() {
    }

    public String getPartOfWeek() {
        return partOfWeek;
    }

    public void setPartOfWeek(String partOfWeek) {
        this.partOfWeek = partOfWeek;
    }
}
