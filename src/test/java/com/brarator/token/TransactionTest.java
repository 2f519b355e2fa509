/*
 * Drives the transaction path through the real screens and the messaging service against the
 * gateway that GatewayTestBase provides. Most tests register a device with PIN, add a transaction
 * to the gateway through txn, open it with open, then follow the intents each screen starts, read
 * from the shadow's queue of started activities, which every call consumes. Approval goes from the
 * detail screen's ok button to TransVerifyPinActivity, where tapDigits types the PIN and
 * awaitDialog returns the answer. Error dialogs end with the gateway's four-digit code in
 * brackets, which is why the tests match with endsWith.
 */
package com.brarator.token;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.bank.service.DeviceStore;

import com.brarator.token.activity.CiticBankActivity;
import com.brarator.token.activity.TopTransactionActivity;
import com.brarator.token.activity.TransVerifyPinActivity;
import com.brarator.token.activity.TransactionActivity;
import com.brarator.token.service.MFirebaseMessagingService;
import com.brarator.token.util.DeviceInfo;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: a transaction reaches the user by push message and is approved with the PIN or rejected. */
public class TransactionTest extends GatewayTestBase {

    /**
     * Registered by registerDevice in each test; the wrong-PIN test types another eight digits so
     * that checking fails.
     */
    static final String PIN = "13572468";

    @Test
    public void pushMessageOpensTransactionInForegroundAndNotifiesInBackground() {
        // The push id and a resumed transaction screen are both in place before the service
        // exists, so the first push finds the app in the foreground.
        registerDevice(PIN);
        DeviceInfo.setPushId(app, "push-1");
        ActivityController<TransactionActivity> screen = Robolectric.buildActivity(TransactionActivity.class, txnIntent(txn(0))).setup();
        await(() -> text(screen.get(), R.id.text).length() > 0);
        // The service is built through Robolectric so its lifecycle has run, and onMessageReceived
        // is then called directly in place of Firebase.
        MFirebaseMessagingService service = Robolectric.buildService(MFirebaseMessagingService.class).create().get();
        // A second, newer transaction: the push names this one, not the one on screen.
        String txnId = txn(0);

        service.onMessageReceived(push(txnId));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(TransactionActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(txnId, opened.getStringExtra("TxnID"));
        assertEquals("Please confirm", opened.getStringExtra("message"));
        // The activity is started from a service, so the intent has to carry NEW_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(shadowOf((Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // Pausing the only screen and letting 600 ms of main-looper time pass leaves the app in
        // the background, so the same push must now post a notification and start nothing.
        screen.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        service.onMessageReceived(push(txnId));
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification is tagged with the transaction id under id 0, so pushes for different
        // transactions give separate entries.
        Notification notification = notifications.getNotification(txnId, 0);
        assertEquals("Citic_push_Channel", notification.getChannelId());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("Citic_push_Channel"));
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Please confirm", notification.extras.getString(Notification.EXTRA_TEXT));
        // The content intent is a PendingIntent; its shadow returns the intent it wraps, which
        // must reopen the same transaction.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TransactionActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals(txnId, tapped.getStringExtra("TxnID"));
    }

    @Test
    public void pushMessagesAreDroppedUntilKeysAndPushIdAreThere() throws Exception {
        registerDevice(PIN);
        MFirebaseMessagingService service = Robolectric.buildService(MFirebaseMessagingService.class).create().get();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        String txnId = txn(0);

        // No push id is stored yet, so the message is dropped: nothing starts and nothing is
        // posted.
        service.onMessageReceived(push(txnId));
        assertTrue(shadowOf(app).getNextStartedActivity() == null && notifications.size() == 0);

        DeviceInfo.setPushId(app, "push-1");
        // With a push id but neither the keys in memory nor the stored KEY_SERVER_KEYS entry, the
        // message is still dropped.
        forgetKeys();
        app.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit().remove("KEY_SERVER_KEYS").commit();
        service.onMessageReceived(push(txnId));
        assertTrue(shadowOf(app).getNextStartedActivity() == null && notifications.size() == 0);

        // Fetching the RSA public key from the gateway brings the keys back; no screen is resumed,
        // so delivery is a notification rather than a started activity.
        call(cb -> newService().getRsaPublicKey(cb));
        service.onMessageReceived(push(txnId));
        assertTrue(shadowOf(app).getNextStartedActivity() == null && notifications.size() == 1);

        // A process started for the message takes the stored keys back.
        forgetKeys();
        // A fresh transaction id gives a second tag, so the count goes from 1 to 2 instead of
        // replacing the first entry.
        service.onMessageReceived(push(txn(0)));
        assertEquals(2, notifications.size());
    }

    @Test
    public void newTokenReplacesStoredPushId() {
        MFirebaseMessagingService service = Robolectric.buildService(MFirebaseMessagingService.class).create().get();
        // A new token is taken only when a push id is already stored; before that the stored id is
        // left as it was.
        service.onNewToken("token-1");
        assertEquals("", DeviceInfo.getPushId(app));
        DeviceInfo.setPushId(app, "token-1");
        service.onNewToken("token-2");
        assertEquals("token-2", DeviceInfo.getPushId(app));
    }

    @Test
    public void transactionShowsItsRowsStatusAndButtons() {
        registerDevice(PIN);
        TransactionActivity screen = open(txn(0));
        ListView rows = screen.findViewById(R.id.list1);
        // ListView creates no rows until laid out; populateItems makes it build them so their
        // texts can be read.
        shadowOf(rows).populateItems();
        List<String> shown = texts(rows);
        // Rows alternate label and value: 0 and 1 the function, 4 and 5 the channel, and from 6
        // the detail pairs in the order txn put them into its LinkedHashMap; rows 2 and 3 are not
        // checked.
        assertEquals(app.getString(R.string.transactiondetail_function), shown.get(0));
        assertEquals("Transfer", shown.get(1));
        assertEquals(app.getString(R.string.transactiondetail_channel), shown.get(4));
        assertEquals("Internet Banking", shown.get(5));
        assertEquals(List.of("Payee", "Chan Tai Man", "Amount", "HKD 1,000.00"), shown.subList(6, 10));
        // A fresh transaction shows the verifying status, and both the note and the approve and
        // reject buttons stay visible while it waits.
        assertStatus(screen, R.string.transactiondetail_verifying, R.color.transaction_verify_bg);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtNote).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottom_button).getVisibility());
    }

    @Test
    public void rejectCancelsTransaction() {
        registerDevice(PIN);
        String txnId = txn(0);
        TransactionActivity screen = open(txnId);
        screen.findViewById(R.id.cancel).performClick();
        // The reject goes to the gateway, so the test waits for the status text to change before
        // checking the colour and the hidden buttons.
        await(() -> text(screen, R.id.text).equals(app.getString(R.string.transactiondetail_cancel)));
        assertStatus(screen, R.string.transactiondetail_cancel, R.color.transaction_cancel_bg);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.bottom_button).getVisibility());
    }

    @Test
    public void approveWithPinTwiceInARow() {
        registerDevice(PIN);
        // Two fresh transactions in one run show that a finished approval leaves nothing behind
        // that blocks the next one.
        for (int i = 0; i < 2; i++) {
            String txnId = txn(0);
            // approve clicks ok on the detail screen and returns the PIN screen's intent, which is
            // then built as its own activity.
            TransVerifyPinActivity pinScreen = Robolectric.buildActivity(TransVerifyPinActivity.class, approve(open(txnId))).setup().get();
            tapDigits(pinScreen, PIN);
            AlertDialog done = awaitDialog();
            assertEquals(app.getString(R.string.alert_message_transactiondetail_verify_successful), message(done));
            press(done, BUTTON_POSITIVE);
            // Confirming the success dialog starts the main screen and finishes the PIN screen,
            // and reopening the transaction must show it as successful.
            assertEquals(CiticBankActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertTrue(pinScreen.isFinishing());
            assertStatus(open(txnId), R.string.transactiondetail_successful, R.color.transaction_success_bg);
        }
    }

    @Test
    public void topPromptShowsTransactionAndConfirmsWithPin() {
        registerDevice(PIN);
        String txnId = txn(0);
        TopTransactionActivity top = Robolectric.buildActivity(TopTransactionActivity.class, txnIntent(txnId)).setup().get();
        TextView content = top.findViewById(R.id.text_content);
        await(() -> content.getText().length() > 0);
        // The prompt puts the transaction id on its first line, followed by details such as the
        // function.
        assertTrue(content.getText().toString().startsWith(txnId + "\n"));
        assertTrue(content.getText().toString().contains("Transfer"));

        top.findViewById(R.id.btn_confirm).performClick();
        // Confirm on the prompt starts the PIN screen directly, with no detail screen in between.
        Intent next = shadowOf(top).getNextStartedActivity();
        TransVerifyPinActivity pinScreen = Robolectric.buildActivity(TransVerifyPinActivity.class, next).setup().get();
        tapDigits(pinScreen, PIN);
        press(awaitDialog(), BUTTON_POSITIVE);
        assertEquals(CiticBankActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Cancel finishes the prompt, and a second prompt is built so the close text can be
        // checked on its own.
        top.findViewById(R.id.btn_cancel).performClick();
        assertTrue(top.isFinishing());
        TopTransactionActivity other = Robolectric.buildActivity(TopTransactionActivity.class, txnIntent(txnId)).setup().get();
        other.findViewById(R.id.text_close).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void wrongPinShowsGatewayErrorAndThirdLocksDevice() {
        registerDevice(PIN);
        TransactionActivity screen = open(txn(0));
        // One approve intent is reused for all three attempts, each on a freshly built PIN screen.
        Intent approve = approve(screen);
        for (int i = 0; i < 3; i++) {
            TransVerifyPinActivity pinScreen = Robolectric.buildActivity(TransVerifyPinActivity.class, approve).setup().get();
            tapDigits(pinScreen, "11112222");
            AlertDialog error = awaitDialog();
            // Attempts one and two answer 0202; the third answers 0204, after which the detail
            // screen finishes and the device is no longer registered.
            assertTrue(message(error).endsWith(i < 2 ? "(0202)" : "(0204)"));
            press(error, BUTTON_POSITIVE);
            assertTrue(pinScreen.isFinishing());
        }
        assertTrue(screen.isFinishing());
        assertFalse(new DeviceStore(app).isRegistered());
    }

    @Test
    public void failedTimedOutAndUnknownTransactions() {
        registerDevice(PIN);
        String failed = txn(0);
        Intent approve = approve(open(failed));
        // Replacing the Challenge extra the detail screen passed makes the gateway refuse the
        // approval with 0404, and the transaction then shows as unsuccessful.
        approve.putExtra("Challenge", "00000000");
        TransVerifyPinActivity pinScreen = Robolectric.buildActivity(TransVerifyPinActivity.class, approve).setup().get();
        tapDigits(pinScreen, PIN);
        assertTrue(message(awaitDialog()).endsWith("(0404)"));
        assertStatus(open(failed), R.string.transactiondetail_unsuccessful, R.color.transaction_fail_bg);

        // An age of 6 * 60 * 1000 = 360000 ms, six minutes, makes the transaction show as timed
        // out, with its buttons hidden.
        TransactionActivity timedOut = open(txn(6 * 60 * 1000));
        assertStatus(timedOut, R.string.transactiondetail_overtime, R.color.transaction_timeout_bg);
        assertEquals(View.INVISIBLE, timedOut.findViewById(R.id.bottom_button).getVisibility());

        // This id was never added to the gateway, so loading it fails with 0401; OK starts the
        // main screen and finishes the detail screen.
        TransactionActivity unknown = Robolectric.buildActivity(TransactionActivity.class, txnIntent("TX202401010000009999")).setup().get();
        AlertDialog error = awaitDialog();
        assertTrue(message(error).endsWith("(0401)"));
        press(error, BUTTON_POSITIVE);
        assertEquals(CiticBankActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void lockedDeviceErrorOnTheTransactionExitsTheApp() {
        registerDevice(PIN);
        String txnId = txn(0);
        for (int i = 0; i < 3; i++) {
            // Three failing checkPin calls made straight to the gateway lock the device before any
            // screen opens.
            errorOf(cb -> newService().checkPin("", DeviceInfo.readVersionNo(app), cb));
        }
        TransactionActivity screen = Robolectric.buildActivity(TransactionActivity.class, txnIntent(txnId)).setup().get();
        AlertDialog locked = awaitDialog();
        assertTrue(message(locked).endsWith("(0204)"));
        press(locked, BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        // On a locked device OK only finishes the screen and, unlike the other errors, starts no
        // main screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void okReturnsToTheCallingAppAfterApprovalAndAfterAnError() {
        registerDevice(PIN);
        // This overload also records the calling app's package and activity, which the screens use
        // to send the user back after OK.
        String txnId = gateway.addTransaction(CUSTOMER_ID, "Transfer", "Shop", Map.of(), 0, "com.example.shop", "com.example.shop.PayActivity");
        TransactionActivity first = open(txnId);
        TransVerifyPinActivity pinScreen = Robolectric.buildActivity(TransVerifyPinActivity.class, approve(open(txnId))).setup().get();
        tapDigits(pinScreen, PIN);
        press(awaitDialog(), BUTTON_POSITIVE);
        assertReturnedToCaller();
        // The first screen still offers reject, but the transaction is already approved, so the
        // gateway answers 0402, and OK returns to the caller here as well.
        first.findViewById(R.id.cancel).performClick();
        AlertDialog closed = awaitDialog();
        assertTrue(message(closed).endsWith("(0402)"));
        press(closed, BUTTON_POSITIVE);
        assertReturnedToCaller();
    }

    /** The main screen, then the main screen in a fresh task and the calling app's activity over it (latest first). */
    private void assertReturnedToCaller() {
        assertEquals(new ComponentName("com.example.shop", "com.example.shop.PayActivity"), shadowOf(app).getNextStartedActivity().getComponent());
        for (int i = 0; i < 2; i++) {
            assertEquals(CiticBankActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private String txn(long ageMillis) {
        Map<String, String> details = new LinkedHashMap<>();
        details.put("Payee", "Chan Tai Man");
        details.put("Amount", "HKD 1,000.00");
        // ageMillis goes to the gateway with the transaction; 0 gives a current one, and the
        // timed-out case passes six minutes.
        return gateway.addTransaction(CUSTOMER_ID, "Transfer", "Internet Banking", details, ageMillis);
    }

    private static Intent txnIntent(String txnId) {
        return new Intent().putExtra("TxnID", txnId);
    }

    /** A data message as Firebase hands it to the service. */
    private static RemoteMessage push(String txnId) {
        Bundle data = new Bundle();
        data.putString("from", "sender");
        data.putString("TxnID", txnId);
        data.putString("message", "Please confirm");
        // The bundle becomes the message's data; TxnID and message are what the service carries on
        // to the intent and the notification, as the first test checks.
        return new RemoteMessage(data);
    }

    /** Opens the transaction screen and waits until it shows the transaction's status. */
    private TransactionActivity open(String txnId) {
        TransactionActivity screen = Robolectric.buildActivity(TransactionActivity.class, txnIntent(txnId)).setup().get();
        await(() -> text(screen, R.id.text).length() > 0);
        return screen;
    }

    /** Taps approve on the transaction screen: the PIN screen's intent. */
    private static Intent approve(TransactionActivity screen) {
        screen.findViewById(R.id.ok).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TransVerifyPinActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private void assertStatus(TransactionActivity screen, int text, int colour) {
        assertEquals(app.getString(text), text(screen, R.id.text));
        // The status colour is read from bottom_text's background, which must be a ColorDrawable
        // for the cast to hold.
        assertEquals(ContextCompat.getColor(app, colour), ((ColorDrawable) screen.findViewById(R.id.bottom_text).getBackground()).getColor());
    }
}
