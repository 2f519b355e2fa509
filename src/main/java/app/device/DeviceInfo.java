package app.device;

import android.os.Build;

public class DeviceInfo {


    /**
     * Adds an "Android " prefix; the model and manufacturer come back unprefixed.
     */
    public static String getOsVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }
    public static String getModel() {
        return Build.MODEL;
    }
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
}
