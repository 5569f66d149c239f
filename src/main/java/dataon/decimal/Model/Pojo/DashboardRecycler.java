/*
 * Describes one dashboard card. Gson fills the annotated fields by their serialized names, setters
 * can localize header and detail text, and the object is passed between components as a Parcelable
 * or duplicated with the copy constructor. writeToParcel and the Parcel constructor carry 16
 * values in one fixed order, so both must change together. listViewDefnId, context and
 * tempCardDetail are not parcelled and come back as null, null and empty after unparcelling. The
 * nested Context class parses the CONTEXT JSON text into a ContextRow of validity and time-of-day
 * values.
 */
package dataon.decimal.Model.Pojo;

import android.os.Parcel;
import android.os.Parcelable;

import dalteza.StringUtil;
import dalteza.Utils;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class DashboardRecycler implements Parcelable {


    /**
     * Required by Parcelable. createFromParcel hands the parcel to the Parcel constructor, and
     * newArray returns an array whose slots are all null.
     */
    public static final Creator<DashboardRecycler> CREATOR = new Creator<DashboardRecycler>() {
        @Override
        public DashboardRecycler createFromParcel(Parcel source) {
            return new DashboardRecycler(source);
        }

        @Override
        public DashboardRecycler[] newArray(int size) {
            return new DashboardRecycler[size];
        }
    };

    public static final int FIRST_TEMPLATE=0;
    public static final int SECOND_TEMPLATE=1;

    /**
     * Gson fills each annotated field from the JSON key of that name. A missing key leaves the
     * field at its default, since the class has a no-arg constructor.
     */
    @SerializedName(value = "CARD_GROUP_NAME")
    public String cardGroupName;

    @SerializedName(value = "CARD_SEQUENCE")
    public String cardSequence;

    @SerializedName(value = "CARD_TEMPLATE_ID")
    public String cardTemplateId;

    @SerializedName(value = "CARD_VIEW_TABLE_NAME")
    public String cardTableName;

    @SerializedName(value = "SEARCH_CRITERIA")
    public String searchCriteria;

    @SerializedName(value = "ACTION_TYPE")
    public String actionType;

    @SerializedName(value = "FORM_ID")
    public String formId;

    @SerializedName(value = "LV_DFN_ID")
    public String listViewDefnId;

    @SerializedName(value = "HEADER")
    public String cardHeader;

    @SerializedName(value = "DETAIL_TEXT")
    public String cardDetail;

    @SerializedName(value = "MAP_VIEW_ENABLE")
    public String mapEnable;

    /**
     * Parsed form of the CONTEXT JSON, which setContext builds from text. It is left out of both
     * the parcel and the copy constructor.
     */
    @SerializedName(value = "CONTEXT")
    public Context context;

    /**
     * An int, so Gson needs a number or numeric string under FILTER_BUSINESS_ID; when the key is
     * absent the field stays 0.
     */
    @SerializedName(value = "FILTER_BUSINESS_ID")
    public int filter_business_id;

    @SerializedName(value = "ACTION_GRP_TASK_DFN")
    public String actionGrpTaskDfn;

    /**
     * type, data and appointment have no SerializedName, so Gson matches them by their field
     * names.
     */
    public int type;
    public int data;
    public String appointment;
    /**
     * Both start as empty strings rather than null. cardGroupLanguages keeps that value unless it
     * is set, copied or unparcelled.
     */
    public String tempCardDetail = "";
    public String cardGroupLanguages = "";

    public DashboardRecycler() {
    }

    public String getActionGrpTaskDfn() {
        return actionGrpTaskDfn;
    }

    public String getActionType() {
        return actionType;
    }

    public String getAppointment() {
        return appointment;
    }

    public String getCardDetail() {
        return cardDetail;
    }

    public String getCardGroup() {
        return cardGroupName;
    }

    public String getCardGroupLanguages() {
        return this.cardGroupLanguages;
    }

    public String getCardHeader() {
        return cardHeader;
    }

    public String getCardSequence() {
        return cardSequence;
    }

    public String getCardTableName() {
        return cardTableName;
    }

    public String getCardTemplateId() {
        return cardTemplateId;
    }

    public Context getContext() {
        return context;
    }

    public int getData() {
        return data;
    }

    /**
     * Reads the same field as getCardDetail.
     */
    public String getDetail() {
        return cardDetail;
    }

    public int getFilter_business_id() {
        return filter_business_id;
    }


    public String getFormId() {
        return formId;
    }

    public String getListViewDefnId() {
        return listViewDefnId;
    }

    public String getMapEnable() {
        return mapEnable;
    }

    public String getSearchCriteria() {
        return searchCriteria;
    }

    public String getTempCardDetail() {
        return tempCardDetail;
    }

    public int getType() {
        return type;
    }

    /**
     * True when cardGroupLanguages is not blank. The field starts as "" and changes only through
     * setCardGroupNameLanguages, the copy constructor or unparcelling.
     */
    public boolean hasLanguages() {
        return !StringUtil.isBlank(this.cardGroupLanguages);
    }

    public void setActionGrpTaskDfn(String actionGrpTaskDfn) {
        this.actionGrpTaskDfn = actionGrpTaskDfn;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setAppointment(String appointment) {
        this.appointment = appointment;
    }

    /**
     * The text localized by Utils.getLocalizedValue from this dataType and its languages value becomes cardDetail. setCardHeader does
     * the same for cardHeader.
     */
    public void setCardDetail(String dataType, Object value) {
        this.cardDetail = Utils.getLocalizedValue(dataType, value);
    }

    public void setCardGroup(String cardGroupName) {
        this.cardGroupName = cardGroupName;
    }

    public void setCardGroupNameLanguages(String cardGroupLanguages) {
        this.cardGroupLanguages = cardGroupLanguages;
    }

    public void setCardHeader(String dataType, Object value) {
        this.cardHeader = Utils.getLocalizedValue(dataType, value);
    }

    public void setCardSequence(String cardSequence) {
        this.cardSequence = cardSequence;
    }

    public void setCardTableName(String cardTableName) {
        this.cardTableName = cardTableName;
    }

    public void setCardTemplateId(String cardTemplateId) {
        this.cardTemplateId = cardTemplateId;
    }

    /**
     * Takes JSON text. When it is null or empty, the field becomes null. Otherwise the text is
     * parsed, and the result's contextRow may still be null, so callers check both.
     */
    public void setContext(String context) {
        this.context=StringUtil.isNullOrEmpty(context)?null:new Context(context);
    }

    public void setData(int data) {
        this.data = data;
    }

    /**
     * Stores the text as given, whereas setCardDetail stores Utils.getLocalizedValue(dataType, value). getDetail and
     * getCardDetail read the same field.
     */
    public void setDetail(String cardDetail) {
        this.cardDetail = cardDetail;
    }

    public void setFilter_business_id(int filter_business_id) {
        this.filter_business_id = filter_business_id;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setListViewDefnId(String listViewDefnId) {
        this.listViewDefnId = listViewDefnId;
    }

    public void setMapEnable(String mapEnable) {
        this.mapEnable = mapEnable;
    }

    public void setSearchCriteria(String searchCriteria) {
        this.searchCriteria = searchCriteria;
    }

    /**
     * tempCardDetail is not parcelled, so a value set here is lost when the card passes through a
     * Parcel.
     */
    public void setTempCardDetail(String tempCardDetail) {
        this.tempCardDetail = tempCardDetail;
    }

    public void setType(int type) {
        this.type = type;
    }


    @Override
    public int describeContents() {
        // 0 because only strings and ints are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The order here is a contract. It has 16 values, with ints for type, data and
        // filter_business_id placed between strings, and the Parcel constructor must read them
        // back in exactly this sequence or every later field shifts.
        dest.writeString(this.cardGroupName);
        dest.writeString(this.cardSequence);
        dest.writeString(this.cardTemplateId);
        dest.writeString(this.cardTableName);
        dest.writeString(this.searchCriteria);
        dest.writeString(this.actionType);
        dest.writeString(this.formId);
        dest.writeString(this.cardHeader);
        dest.writeString(this.cardDetail);
        dest.writeString(this.mapEnable);
        dest.writeInt(this.type);
        dest.writeInt(this.data);
        dest.writeString(this.appointment);
        dest.writeInt(this.filter_business_id);
        dest.writeString(this.actionGrpTaskDfn);
        // Written last, so it must stay the last value read in the Parcel constructor.
        dest.writeString(cardGroupLanguages);

    }

    /**
     * Copies 15 fields from another card. In the copy, filter_business_id becomes 0,
     * listViewDefnId and context become null, and tempCardDetail becomes the empty string from its
     * initializer.
     */
    public DashboardRecycler(DashboardRecycler dashboardRecycler) {
        this.cardGroupName=dashboardRecycler.getCardGroup();
        this.cardSequence=dashboardRecycler.cardSequence;
        this.cardTemplateId=dashboardRecycler.cardTemplateId;
        this.cardTableName=dashboardRecycler.cardTableName;
        this.searchCriteria=dashboardRecycler.searchCriteria;
        this.actionType=dashboardRecycler.actionType;
        this.formId=dashboardRecycler.formId;
        this.cardHeader=dashboardRecycler.cardHeader;
        this.cardDetail=dashboardRecycler.cardDetail;
        this.mapEnable=dashboardRecycler.mapEnable;
        this.type=dashboardRecycler.type;
        this.data=dashboardRecycler.data;
        this.appointment=dashboardRecycler.appointment;
        this.actionGrpTaskDfn=dashboardRecycler.actionGrpTaskDfn;
        this.cardGroupLanguages=dashboardRecycler.cardGroupLanguages;
    }

    /**
     * Reads the values in the order writeToParcel wrote them. A string written as null reads back
     * as null.
     */
    public DashboardRecycler(Parcel source) {
        this.cardGroupName = source.readString();
        this.cardSequence = source.readString();
        this.cardTemplateId = source.readString();
        this.cardTableName = source.readString();
        this.searchCriteria = source.readString();
        this.actionType = source.readString();
        this.formId = source.readString();
        this.cardHeader = source.readString();
        this.cardDetail = source.readString();
        this.mapEnable = source.readString();
        this.type = source.readInt();
        this.data = source.readInt();
        this.appointment = source.readString();
        this.filter_business_id = source.readInt();
        this.actionGrpTaskDfn = source.readString();
        this.cardGroupLanguages = source.readString();
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing DashboardRecycler;
     * setContext creates it from that card.
     */
    public class Context {

        @SerializedName(value = "CONTEXT_ROW")
        public ContextRow contextRow;

        /**
         * Adds validity dates, time of day and part of month to the inherited partOfWeek.
         */
        public class ContextRow extends DashboardBasePojo {

            @SerializedName(value = "VALID_FROM")
            public String validFrom;

            @SerializedName(value = "VALID_TO")
            public String validTo;

            @SerializedName(value = "TIME_OF_DAY")
            public String timeOfDay;

            @SerializedName(value = "PART_OF_MONTH")
            public String partOfMonth;

            public ContextRow() {

            }

            public String getPartOfMonth() {
                return partOfMonth;
            }

            public String getTimeOfDay() {
                return timeOfDay;
            }

            public String getValidFrom() {
                return validFrom;
            }

            public String getValidTo() {
                return validTo;
            }

            public void setPartOfMonth(String partOfMonth) {
                this.partOfMonth = partOfMonth;
            }

            @Override
            public void setPartOfWeek(String partOfWeek) {
                super.setPartOfWeek(partOfWeek);
            }

            public void setTimeOfDay(String timeOfDay) {
                this.timeOfDay = timeOfDay;
            }

            public void setValidFrom(String validFrom) {
                this.validFrom = validFrom;
            }

            public void setValidTo(String validTo) {
                this.validTo = validTo;
            }
        }

        /**
         * Fills a ContextRow from the CONTEXT_ROW object of the JSON text, and optString turns
         * missing keys into empty strings. For example, {"CONTEXT_ROW":{"VALID_FROM":"x"}} gives
         * validFrom "x" and "" for the other four fields.
         */
        public Context(String context) {
            ContextRow contextRow = new ContextRow();
            try {
                JSONObject contextObject = new JSONObject(context);
                // optJSONObject returns null when CONTEXT_ROW is absent or is not an object. The
                // next call then throws a NullPointerException, which the catch below turns into a
                // null contextRow.
                JSONObject contextRowObject = contextObject.optJSONObject("CONTEXT_ROW");
                contextRow.setValidFrom(contextRowObject.optString("VALID_FROM"));
                contextRow.setValidTo(contextRowObject.optString("VALID_TO"));
                contextRow.setTimeOfDay(contextRowObject.optString("TIME_OF_DAY"));
                contextRow.setPartOfMonth(contextRowObject.optString("PART_OF_MONTH"));
                contextRow.setPartOfWeek(contextRowObject.optString("PART_OF_WEEK"));
            } catch (Exception ex) {
                // Any failure, whether malformed JSON or a missing CONTEXT_ROW, drops the partly
                // filled row and stores null.
                contextRow= null;
            }
            this.contextRow=contextRow;
        }
    }
}
