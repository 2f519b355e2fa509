/*
 * Static helpers over the private "DATA" SharedPreferences file. Two boolean flags default to true
 * until written, and the version string and push id default to "". Writes use apply(), so later
 * reads in the same process see them at once while the disk write finishes in the background.
 * readVersionNo refreshes the stored version from PackageManager before reading it back.
 */
package com.brarator.token.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class DeviceInfo {
    public static boolean isImmAlertShowing(Context context) {
        // True until setImmAlertShowing(false) is called.
        return context.getSharedPreferences("DATA", Context.MODE_PRIVATE).getBoolean("KEY_IS_CHECK_IMM_ALERT_SHOWING", true);
    }

    public static void setImmAlertShowing(Context context, boolean showing) {
        context.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit().putBoolean("KEY_IS_CHECK_IMM_ALERT_SHOWING", showing).apply();
    }

    public static boolean isGoogleServicesExist(Context context) {
        return context.getSharedPreferences("DATA", Context.MODE_PRIVATE).getBoolean("KEY_IS_GOOGLE_SERVICES_EXIST", true);
    }

    public static void setGoogleServicesExist(Context context, boolean exists) {
        context.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit().putBoolean("KEY_IS_GOOGLE_SERVICES_EXIST", exists).apply();
    }

    public static String getAppVersion(Context context) {
        return context.getSharedPreferences("DATA", Context.MODE_PRIVATE).getString(
                "KEY_APP_VERNO", "");
    }

    public static void setAppVersion(Context context, String aVer) {
        SharedPreferences.Editor editor = context.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit();
        editor.putString("KEY_APP_VERNO", aVer);
        editor.apply();
    }

    /**
     * The version number the server gets as VerNo: the installed version name, kept under
     * KEY_APP_VERNO, so the last one stored is sent if the package can't be read.
     */
    public static String readVersionNo(Context context) {
        try {
            // A null versionName passed to putString removes the key, and the read below then
            // returns "".
            setAppVersion(context, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // On failure, the last stored version, or "", is returned.
            e.printStackTrace();
        }
        return getAppVersion(context);
    }

    /**
     * Same as readVersionNo, so every call queries PackageManager and writes the preferences.
     */
    public static String getVersionNo(Context context) {
        return readVersionNo(context);
    }

    /**
     * The device's model, as the build properties give it.
     */
    public static String getDeviceModel(Context context) {
        // The fully qualified name is needed because this class has the same simple name.
        return app.device.DeviceInfo.getDeviceModel();
    }

    public static void setPushId(Context context, String aPushId) {
        context.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit().putString("KEY_PUSH_ID", aPushId).apply();
    }

    public static String getPushId(Context context) {
        // "" when never set; MFirebaseMessagingService.onNewToken treats "" as no stored id.
        return context.getSharedPreferences("DATA", Context.MODE_PRIVATE).getString("KEY_PUSH_ID", "");
    }
}
