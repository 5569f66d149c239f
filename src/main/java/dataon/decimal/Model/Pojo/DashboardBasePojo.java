/*
 * Holds the PART_OF_WEEK value, which Gson fills through its serialized name or the setter fills
 * directly; DashboardViewPagerData and DashboardRecycler.Context.ContextRow inherit it.
 */
package dataon.decimal.Model.Pojo;

import com.google.gson.annotations.SerializedName;

public class DashboardBasePojo {

    @SerializedName(value = "PART_OF_WEEK")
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
