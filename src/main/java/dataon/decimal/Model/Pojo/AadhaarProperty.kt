package dataon.decimal.Model.Pojo

import java.io.Serializable
import dalteza.qy2

/**
 * Every setting is a nullable String, including TIMEOUT and F_COUNT, so numeric values must be
 * null-checked and parsed before use.
 */
class AadhaarProperty : Serializable {

    @qy2( "AADHAR_URL")
    var aadhaarUrl:String?=null;

    @qy2( "AADHAAR_VERSION")
    var aadhaarVersion:String?=null;

    @qy2( "AADHAR_ENVIRONMENT")
    var aadhaarEnvoriment:String?=null;

    @qy2( "FORMAT")
    var format:String?=null;

    @qy2( "RD_PACKAGE")
    var rdPackage:String?=null;

    @qy2( "PIDVER")
    var pidver:String?=null;

    @qy2( "TIMEOUT")
    var timeout:String?=null;

    @qy2( "POSH")
    var posh:String?=null;

    @qy2( "DEVICE_TYPE")
    var deviceType:String?=null;

    @qy2( "F_TYPE")
    var fType:String?=null;

    @qy2( "F_COUNT")
    var fCount:String?=null;

    @qy2( "STR_VERSION")
    var strVersion:String?=null;

    @qy2( "WADH_VERSION")
    var wadhVersion:String?=null;
}
