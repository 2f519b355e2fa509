/*
 * Receives Firebase Cloud Messaging pushes and copies their data payload into a Bundle. It acts
 * only when both AppConfig status values equal "0000". If ForegroundTracker reports the app in
 * front, it opens TransactionActivity with the payload and vibrates for 500 ms. Otherwise it posts
 * a notification whose tap opens TransactionActivity with the same extras. Refreshed tokens
 * replace the push id stored in DeviceInfo.
 */
package com.brarator.token.service;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import app.bank.service.AppConfig;

import com.brarator.token.R;
import com.brarator.token.activity.TransactionActivity;
import com.brarator.token.application.ForegroundTracker;
import com.brarator.token.util.DeviceInfo;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Only the data map is read; notification-payload fields are not copied.
        Map<String, String> data = remoteMessage.getData();
        Bundle bundle = new Bundle();
        Set<String> keys = data.keySet();
        Iterator<String> it = keys.iterator();
        // Each key becomes a string extra, so TransactionActivity sees the payload with its
        // original keys.
        while (it.hasNext()) {
            String key = it.next();
            bundle.putString(key, data.get(key));
        }
        // If either status check fails, the message is dropped without any notice.
        if (!AppConfig.getInstance(this).getServerKeyStatus().equals("0000")) {
            return;
        }
        if (!AppConfig.getInstance(this).getSenderIdStatus().equals("0000")) {
            return;
        }
        handleMessage(bundle);
    }

    private void handleMessage(Bundle bundle) {
        if (ForegroundTracker.getInstance().isForeground()) {
            openTransactionActivity(bundle);

            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (v != null) {
                // VibrationEffect needs API 26; older devices use vibrate(long).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                else v.vibrate(500);
            }
        } else {
            showNotification(bundle, false);
        }
    }

    @SuppressLint("WrongConstant")
    private void showNotification(Bundle bundle, boolean fromBackground) {
        // The "message" key supplies both ticker and body text; it is null if absent.
        String message = bundle.getString("message");
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, TransactionActivity.class);
        intent.putExtras(bundle);
        // A time-based data URI makes each Intent unequal under filterEquals, so getActivity with
        // request code 0 creates a new PendingIntent and does not return an earlier one carrying
        // old extras.
        intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
        // Starting from a service needs NEW_TASK; CLEAR_TASK replaces any existing task of the
        // app.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        NotificationCompat.Builder notificationBuilder;

        notificationBuilder = new NotificationCompat.Builder(this,"Citic_push_Channel");
        // On API 26+ the channel carries importance, vibration and lights; creating a channel id
        // that already exists does not reset its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("Citic_push_Channel", "CNCBI", NotificationManager.IMPORTANCE_MAX);
            notificationChannel.setDescription("CNCBI Notification");
            notificationChannel.enableVibration(true);
            notificationChannel.enableLights(true);
            notificationChannel.canShowBadge();
            notificationChannel.setShowBadge(true);
            
            // On API 26+ the device is also vibrated here for 500 ms as the notification is built.
            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (v != null) {
                v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
            }
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        else {
            // Before API 26, the builder itself carries vibration and priority.
            notificationBuilder.setVibrate(new long[]{500});
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        }
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setOngoing(false);
        notificationBuilder.setSmallIcon(R.drawable.logo1);
        notificationBuilder.setTicker(getResources().getString(R.string.app_name) + ":" + message);
        notificationBuilder.setContentTitle(getResources().getString(R.string.app_name));
        notificationBuilder.setContentText(message);
        notificationBuilder.setContentIntent(pendingIntent);

        // TxnID is the notification tag with id 0, so a repeat TxnID replaces its notification and
        // distinct TxnIDs stack up.
        String txnId = bundle.getString("TxnID");
        if (notificationManager != null) {
            notificationManager.notify(txnId, 0, notificationBuilder.build());
        }
    }

    private void openTransactionActivity(Bundle bundle) {
        Intent intent = new Intent(this, TransactionActivity.class);
        intent.putExtras(bundle);
        // A Service has no activity task, so NEW_TASK is required.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        try {
            // The token is stored only when an id is already saved and differs from it; with the
            // empty default, nothing is written here. Any exception is only logged.
            String oldPushId = DeviceInfo.getPushId(this);
            if (!oldPushId.isEmpty()) {
                if (!oldPushId.equals(token))
                    DeviceInfo.setPushId(this, token);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
