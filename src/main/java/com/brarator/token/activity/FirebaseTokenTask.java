/*
 * Runs in the background, requests a push token from Firebase Instance ID and passes it to
 * registerDevice. When the request throws IOException, the device is still registered, with an
 * empty token.
 */
package com.brarator.token.activity;

import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

class FirebaseTokenTask extends AsyncTask<Void, Void, Void> {
    final CiticBankActivity activity;

    FirebaseTokenTask(CiticBankActivity citicBankActivity) { this.activity= citicBankActivity; }

    @Override
    protected Void doInBackground(Void... voidArr) {
        try {
            String token = FirebaseInstanceId.getInstance().getToken("YOUR_FCM_SENDER_ID", "FCM");
            this.activity.registerDevice(token);
        } catch (IOException e) {
            e.printStackTrace();
            this.activity.registerDevice("");
        }
        return null;
    }
}
