/*
 * Holds Aadhaar settings read from JSON. Each @SerializedName maps an uppercase key to a nullable
 * String property, so a missing key leaves that property null. Being Serializable lets an instance
 * be passed as one object.
 */
package dataon.decimal.Model.Pojo

import java.io.Serializable
import com.google.gson.annotations.SerializedName

class AadhaarProperty : Serializable {

    /**
     * This key is spelled differently from AADHAAR_VERSION below. Gson matches keys exactly, so
     * each one must stay as written.
     */
    @SerializedName( "AADHAR_URL")
    var aadhaarUrl:String?=null;

    @SerializedName( "AADHAAR_VERSION")
    var aadhaarVersion:String?=null;

    @SerializedName( "AADHAR_ENVIRONMENT")
    var aadhaarEnvoriment:String?=null;

    @SerializedName( "FORMAT")
    var format:String?=null;

    @SerializedName( "RD_PACKAGE")
    var rdPackage:String?=null;

    @SerializedName( "PIDVER")
    var pidver:String?=null;

    @SerializedName( "TIMEOUT")
    var timeout:String?=null;

    @SerializedName( "POSH")
    var posh:String?=null;

    @SerializedName( "DEVICE_TYPE")
    var deviceType:String?=null;

    @SerializedName( "F_TYPE")
    var fType:String?=null;

    @SerializedName( "F_COUNT")
    var fCount:String?=null;

    @SerializedName( "STR_VERSION")
    var strVersion:String?=null;

    @SerializedName( "WADH_VERSION")
    var wadhVersion:String?=null;
}
