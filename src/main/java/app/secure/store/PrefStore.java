/*
 * Keeps the app's state in the private SharedPreferences file "DATA": the encrypted persofile hex,
 * a stored time, two counters and a keystore key string. Each accessor opens the file by name.
 * Writes go through apply, which updates memory at once and writes to disk in the background.
 */
package app.secure.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Set;

public class PrefStore {

    private static final String PREF_DATA = "DATA";

    private static final String KEY_PERSOFILE = "KEY_PERSOFILE";

    private static final String KEY_TIME = "KEY_TIME";

    private static final String KEY_SEQ_COUNT = "KEY_SEQ_COUNT";

    private static final String KEY_VALUE_COUNT = "KEY_VALUE_COUNT";

    private static final String KeySupKeystore = "KeySupKeystore";

    /**
     * Returns an empty string, not null, when no persofile has been saved.
     */
    public static String getPersofile(Context context) {
        return getDataPrefs(context).getString(KEY_PERSOFILE, "");
    }

    public static void savePersofile(Context context, String persofile) {
        getDataEditor(context).putString(KEY_PERSOFILE, persofile).apply();
    }

    /**
     * Missing time and counters read as 0.
     */
    public static long getTime(Context context) {
        return getDataPrefs(context).getLong(KEY_TIME, 0);
    }

    public static void saveTime(Context context, long value) {
        getDataEditor(context).putLong(KEY_TIME, value).apply();
    }

    public static int getSeqCount(Context context) {
        return getDataPrefs(context).getInt(KEY_SEQ_COUNT, 0);
    }

    public static int getValueCount(Context context) {
        return getDataPrefs(context).getInt(KEY_VALUE_COUNT, 0);
    }

    public static void saveKeystoreKey(Context context, String keystoreKey) {
        SharedPreferences sp = context.getSharedPreferences(PREF_DATA, Context.MODE_PRIVATE);
        sp.edit().putString(KeySupKeystore, keystoreKey).apply();
    }

    /**
     * Unlike getPersofile, this returns null when no value is stored.
     */
    public static String getKeystoreKey(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_DATA, Context.MODE_PRIVATE);
        return sp.getString(KeySupKeystore, null);
    }

    /**
     * Copies only the persofile, time and two counter keys, each with its own type, and ignores
     * every other bundle key, the keystore key included. All changes land together through the
     * single apply at the end. A value stored under one of these keys with another type reads as
     * Bundle's default of null or 0.
     */
    public static void restoreBundle(Context context, Bundle bundle) {
        SharedPreferences.Editor editor = getDataEditor(context);
        Set<String> ks = bundle.keySet();
        for (String k : ks) {
            switch (k) {
                case KEY_PERSOFILE:
                    editor.putString(k, bundle.getString(k));
                    break;

                case KEY_SEQ_COUNT:
                case KEY_VALUE_COUNT:
                    editor.putInt(k, bundle.getInt(k));
                    break;

                case KEY_TIME:
                    editor.putLong(k, bundle.getLong(k));
                    break;
            }
        }
        editor.apply();
    }

    private static SharedPreferences getDataPrefs(Context context) {
        return context.getSharedPreferences(PREF_DATA, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getDataEditor(Context context) {
        return context.getSharedPreferences(PREF_DATA, Context.MODE_PRIVATE).edit();
    }
}
