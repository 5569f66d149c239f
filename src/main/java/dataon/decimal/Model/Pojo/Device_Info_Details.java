/*
 * Static helpers report the SDK level, manufacturer and model from Build and the device id from
 * TelephonyManager. Process-wide latitude and longitude fields start at 0.0.
 */
package dataon.decimal.Model.Pojo;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class Device_Info_Details {

    public static double currentLatitude;
    public static double currentLongitude;

    public static int getOsversion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceMake() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }



    public static String getImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telephonyManager.getDeviceId();
        // A null id is replaced by a fixed string, so callers never receive null.
        if (null == deviceId) {
            deviceId= "123456789";
        }
        return deviceId;
    }

}
