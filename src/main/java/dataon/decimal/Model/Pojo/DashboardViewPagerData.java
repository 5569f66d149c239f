/*
 * Describes one dashboard page. Gson fills the fields by their serialized names, including the
 * nested CHART_REPORT object, and the page can be passed between components as a Parcelable.
 * writeToParcel and the Parcel constructor move 17 strings in one fixed order, the second being
 * partOfWeek inherited from DashboardBasePojo. chartReport is not parcelled, so it is null on any
 * unparcelled copy. ChartReport wraps a single ChartReportRow of chart settings, all kept as
 * strings.
 */
package dataon.decimal.Model.Pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DashboardViewPagerData extends DashboardBasePojo implements Parcelable {

     /**
      * TIME_OF_DAY and PART_OF_MONTH sit here beside the PART_OF_WEEK inherited from
      * DashboardBasePojo, and all three are strings.
      */
     @SerializedName(value = "TIME_OF_DAY")
     public String timeOfDay;

     @SerializedName(value = "PART_OF_MONTH")
     public String partOfMonth;

     @SerializedName(value = "DASHBOARD_TYPE")
     public String dashboardType;

     /**
      * chartReportId is a separate top-level string, and it is parcelled while the nested
      * chartReport is not.
      */
     @SerializedName(value = "CHART_REPORT_ID")
     public String chartReportId;

     /**
      * Kept as the raw string, with no unit applied and no numeric parse.
      */
     @SerializedName(value = "REFRESH_FREQUENCY")
     public String refreshFrequency;

     /**
      * Stored as given; nothing here validates or builds the web address or the image path.
      */
     @SerializedName(value = "WEB_URL")
     public String webUrl;

     @SerializedName(value = "IMAGE_PATH")
     public String imagePath;

     @SerializedName(value = "TEMPLATE_ID")
     public String templateId;

     @SerializedName(value = "PROCESS_ID")
     public String processId;

     @SerializedName(value = "TEMPLATE_DATA")
     public String templateData;

     /**
      * Kept as raw strings; nothing here parses templateData or chartData.
      */
     @SerializedName(value = "CHART_DATA")
     public String chartData;

     @SerializedName(value = "VIEW_TABLE_NAME")
     public String viewTableName;

     @SerializedName(value = "SEARCH_CRITERIA")
     public String searchCriteria;

     @SerializedName(value = "JSON_FILE_NAME")
     public String jsonFileName;

     @SerializedName(value = "DASHBOARD_ID")
     public String dashboardId;

     /**
      * Holds the SORT_SEQUENCE value as a string; nothing here converts it to a number.
      */
     @SerializedName(value = "SORT_SEQUENCE")
     public String shortSentence;

     /**
      * The one field left out of writeToParcel, so unparcelled copies lose it.
      */
     @SerializedName(value = "CHART_REPORT")
     public ChartReport chartReport;

    public String getChartData() {
        return chartData;
    }

    public String getChartReportId() {
        return chartReportId;
    }

    public String getDashboardId() {
        return dashboardId;
    }

    public String getDashboardType() {
        return dashboardType;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getJsonFileName() {
        return jsonFileName;
    }

    /**
     * getPartOfMonth and getTimeOfDay read this class's own fields; the ContextRow in
     * DashboardRecycler keeps separate copies.
     */
    public String getPartOfMonth() {
        return partOfMonth;
    }

    public String getProcessId() {
        return processId;
    }

    public String getRefreshFrequency() {
        return refreshFrequency;
    }

    public String getSearchCriteria() {
        return searchCriteria;
    }

    public String getShortSentence() {
        return shortSentence;
    }

    public String getTemplateData() {
        return templateData;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getTimeOfDay() {
        return timeOfDay;
    }

    public String getViewTableName() {
        return viewTableName;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setChartData(String chartData) {
        this.chartData = chartData;
    }

    public void setChartReportId(String chartReportId) {
        this.chartReportId = chartReportId;
    }

    public void setDashboardId(String dashboardId) {
        this.dashboardId = dashboardId;
    }

    public void setDashboardType(String dashboardType) {
        this.dashboardType = dashboardType;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setJsonFileName(String jsonFileName) {
        this.jsonFileName = jsonFileName;
    }

    public void setPartOfMonth(String partOfMonth) {
        this.partOfMonth = partOfMonth;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public void setRefreshFrequency(String refreshFrequency) {
        this.refreshFrequency = refreshFrequency;
    }

    public void setSearchCriteria(String searchCriteria) {
        this.searchCriteria = searchCriteria;
    }

    public void setShortSentence(String shortSentence) {
        this.shortSentence = shortSentence;
    }

    public void setTemplateData(String templateData) {
        this.templateData = templateData;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setTimeOfDay(String timeOfDay) {
        this.timeOfDay = timeOfDay;
    }

    public void setViewTableName(String viewTableName) {
        this.viewTableName = viewTableName;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds only strings, with no file descriptors.
        return 0;
    }

    /**
     * Required by Parcelable. createFromParcel delegates to the Parcel constructor, and newArray
     * returns an array of null slots.
     */
    public static final Creator<DashboardViewPagerData> CREATOR = new Creator<DashboardViewPagerData>() {
        @Override
        public DashboardViewPagerData createFromParcel(Parcel source) {
            return new DashboardViewPagerData(source);
        }

        @Override
        public DashboardViewPagerData[] newArray(int size) {
            return new DashboardViewPagerData[size];
        }
    };

    /**
     * The only declared constructor, so the class has no no-arg constructor. It reads the 17
     * strings in writeToParcel's order, and a mismatch would shift every later field.
     */
    public DashboardViewPagerData(Parcel source) {
         this.timeOfDay = source.readString();
         // partOfWeek is the field inherited from DashboardBasePojo, assigned directly here rather
         // than through its setter.
         this.partOfWeek = source.readString();
         this.partOfMonth = source.readString();
         this.dashboardType = source.readString();
         this.chartReportId = source.readString();
         this.refreshFrequency = source.readString();
         this.webUrl = source.readString();
         this.imagePath = source.readString();
         this.templateId = source.readString();
         this.processId = source.readString();
         this.templateData = source.readString();
         this.chartData = source.readString();
         this.viewTableName = source.readString();
         this.searchCriteria = source.readString();
         this.jsonFileName = source.readString();
         this.dashboardId = source.readString();
         // chartReport is not read, so it stays null.
         this.shortSentence = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
         // The order must match the Parcel constructor exactly: timeOfDay first, the inherited
         // partOfWeek second and shortSentence last.
         dest.writeString(this.timeOfDay);
         dest.writeString(this.partOfWeek);
         dest.writeString(this.partOfMonth);
         dest.writeString(this.dashboardType);
         dest.writeString(this.chartReportId);
         dest.writeString(this.refreshFrequency);
         dest.writeString(this.webUrl);
         dest.writeString(this.imagePath);
         dest.writeString(this.templateId);
         dest.writeString(this.processId);
         dest.writeString(this.templateData);
         dest.writeString(this.chartData);
         dest.writeString(this.viewTableName);
         dest.writeString(this.searchCriteria);
         dest.writeString(this.jsonFileName);
         dest.writeString(this.dashboardId);
         // Written last, so it must remain the last value read.
         dest.writeString(this.shortSentence);
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing DashboardViewPagerData; it
     * wraps the CHART_REPORT_ROW object.
     */
    public class ChartReport {
        @SerializedName(value = "CHART_REPORT_ROW")
        public ChartReportRow chartReportRow;

        public ChartReportRow getChartReportRow() {
            return this.chartReportRow;
        }

        public void setChartReportRow(ChartReportRow chartReportRow) {
            this.chartReportRow = chartReportRow;
        }
     }


    /**
     * Declared at the same level as ChartReport rather than inside it, and also non-static. Every
     * chart setting is held as a string and not interpreted here, including CHART_TABLE_FLAG and
     * ISDUALCHART.
     */
    public class ChartReportRow {
    @SerializedName(value = "CHART_PROCESS_NAME")
    public String chartProcessName;

    @SerializedName(value = "CHART_TABLE_FLAG")
    public String chartTableFlag;

    @SerializedName(value = "CHART_TITLE")
    public String chartTitle;

    @SerializedName(value = "CHART_TYPE")
    public String chartType;

    @SerializedName(value = "COLOURCOLUMN")
    public String colourColumn;

    /**
     * COLOURICON maps to colorIcon, spelled differently from colourColumn; getColorIcon and
     * setColorIcon follow the field name.
     */
    @SerializedName(value = "COLOURICON")
    public String colorIcon;

    @SerializedName(value = "ISDUALCHART")
    public String isDualChart;

    @SerializedName(value = "REPORT_ID")
    public String reportId;

    @SerializedName(value = "REPORT_NAME")
    public String reportName;

    public String getChartProcessName() {
        return chartProcessName;
    }

    public String getChartTableFlag() {
        return chartTableFlag;
    }

    public String getChartTitle() {
        return chartTitle;
    }

    public String getChartType() {
        return chartType;
    }

    public String getColorIcon() {
        return colorIcon;
    }

    public String getColourColumn() {
        return colourColumn;
    }

    public String getIsDualChart() {
        return isDualChart;
    }

    public String getReportId() {
        return reportId;
    }

    public String getReportName() {
        return reportName;
    }

    public void setChartProcessName(String chartProcessName) {
        this.chartProcessName = chartProcessName;
    }

    public void setChartTableFlag(String chartTableFlag) {
        this.chartTableFlag = chartTableFlag;
    }

    public void setChartTitle(String chartTitle) {
        this.chartTitle = chartTitle;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    public void setColorIcon(String colorIcon) {
        this.colorIcon = colorIcon;
    }

    public void setColourColumn(String colourColumn) {
        this.colourColumn = colourColumn;
    }

    public void setIsDualChart(String isDualChart) {
        this.isDualChart = isDualChart;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }
    }
}
