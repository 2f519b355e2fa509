/*
 * Maps a two-digit transaction status code to a localized label: "00" successful, "01" verifying,
 * "02" unsuccessful, "03" cancelled, "04" overtime.
 */
package com.brarator.token.util;

import android.content.Context;

import com.brarator.token.R;

public class StatusTextProvider {
    public static String getStatusText(Context c, String status) {
        switch (status) {
            case "00":
                return c.getString(R.string.transactiondetail_successful);
            case "01":
                //verifying
                return c.getString(R.string.transactiondetail_verifying);
            case "02":
                return c.getString(R.string.transactiondetail_unsuccessful);
            case "03":
                return c.getString(R.string.transactiondetail_cancel);
            case "04":
                return c.getString(R.string.transactiondetail_overtime);
            // Any other code yields ""; a null status makes the string switch throw
            // NullPointerException.
            default:
                return "";
        }
    }
}
