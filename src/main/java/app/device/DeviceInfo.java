package app.device;

import android.content.Context;
import android.os.Build;

public class DeviceInfo {


    /**
     * Adds an "Android " prefix; the model and manufacturer come back unprefixed.
     */
    public static String getDeviceOs() {
        return "Android " + Build.VERSION.RELEASE;
    }
    public static String getDeviceModel() {
        return Build.MODEL;
    }
    public static String getDeviceName() {
        return Build.MANUFACTURER;
    }

    public static DeviceInfo getInstance(Context context) {
        return new DeviceInfo();
    }

    /**
     * The hardware identity from the build properties (no permission needed), so it stays the
     * same across app reinstalls.
     */
    public String getHardwareId() {
        return Build.MANUFACTURER + Build.MODEL + Build.BOARD + Build.HARDWARE;
    }
}
