/*
 * Mutable holder for one record's fourteen string values. They cover name, mobile number and last
 * activity, then ids, photograph, product, distance, disposition, object type and three primary
 * keys. Each has a getter and a setter that store and return the value unchanged.
 */
package dataon.decimal.Model.Pojo;

public class DatabasePojo {

    /**
     * All fields are public and start null, so code can bypass the setters. Every value, distance
     * included, is a string with no parsing or validation.
     */
    public String firstName,lastActivity,mobileNumber,member_id,aof_id,lead_id,photograph,product,
            distance,disposition,object_type,primaryKey1,primaryKey2,primaryKey3;

    public String getAof_id() {
        return aof_id;
    }

    public String getDisposition() {
        return disposition;
    }

    public String getDistance() {
        return distance;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastActivity() {
        return lastActivity;
    }

    public String getLead_id() {
        return lead_id;
    }

    public String getMember_id() {
        return member_id;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getObject_type() {
        return object_type;
    }

    public String getPhotograph() {
        return photograph;
    }

    /**
     * The three primary key slots are independent, and each stays null until it is set.
     */
    public String getPrimaryKey1() {
        return primaryKey1;
    }

    public String getPrimaryKey2() {
        return primaryKey2;
    }

    public String getPrimaryKey3() {
        return primaryKey3;
    }

    public String getProduct() {
        return product;
    }

    public void setAof_id(String aof_id) {
        this.aof_id = aof_id;
    }

    public void setDisposition(String disposition) {
        this.disposition = disposition;
    }

    /**
     * Kept as text, so units and formatting are whatever the caller supplied.
     */
    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastActivity(String lastActivity) {
        this.lastActivity = lastActivity;
    }

    public void setLead_id(String lead_id) {
        this.lead_id = lead_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setObject_type(String object_type) {
        this.object_type = object_type;
    }

    /**
     * Stores the photograph string as given; nothing here loads or checks it.
     */
    public void setPhotograph(String photograph) {
        this.photograph = photograph;
    }

    public void setPrimaryKey1(String primaryKey1) {
        this.primaryKey1 = primaryKey1;
    }

    public void setPrimaryKey2(String primaryKey2) {
        this.primaryKey2 = primaryKey2;
    }

    public void setPrimaryKey3(String primaryKey3) {
        this.primaryKey3 = primaryKey3;
    }

    public void setProduct(String product) {
        this.product = product;
    }
}
