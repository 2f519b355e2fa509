/*
 * Tests the PIN change on ChangePINActivity through its on-screen keypad: touch selects a field,
 * tapDigits types into it, and button_chgpin submits. chimgbtn12 removes the last digit and
 * chimgbtn11 empties the field, as the first test's typing shows. After a change the gateway must
 * refuse the old PIN and accept the new one for approval. Failures answer with a toast, or with a
 * dialog carrying a gateway code.
 */
package com.brarator.token.activity;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import app.bank.core.keys.KeyExchanger;
import app.bank.service.DeviceStore;
import app.bank.service.BankingService;

import com.brarator.token.GatewayTestBase;
import com.brarator.token.R;
import com.brarator.token.util.DeviceInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: changing the transaction PIN on ChangePINActivity, and its error paths. */
public class ChangePinTest extends GatewayTestBase {

    @Test
    public void changePinThenOnlyTheNewPinApproves() {
        String oldPin = registerDevice("13572468");
        ChangePINActivity screen = Robolectric.buildActivity(ChangePINActivity.class).setup().get();

        // Worked example: 1357249, then one chimgbtn12 press giving 135724, then 68 makes
        // 13572468, shown as eight stars.
        touch(screen, R.id.editOldPwd);
        tapDigits(screen, "1357249");
        screen.findViewById(R.id.chimgbtn12).performClick();
        tapDigits(screen, "68");
        touch(screen, R.id.editNewPwd);
        tapDigits(screen, "999");
        // The 999 is wiped by chimgbtn11, so the new PIN is 24681359, matching the confirmation.
        screen.findViewById(R.id.chimgbtn11).performClick();
        tapDigits(screen, "24681359");
        touch(screen, R.id.editConfirmPwd);
        tapDigits(screen, "24681359");
        assertEquals("********", text(screen, R.id.editOldPwd));
        screen.findViewById(R.id.button_chgpin).performClick();
        AlertDialog done = awaitDialog();
        assertEquals(screen.getString(R.string.activity_change_pin_success), message(done));
        press(done, DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());

        String verNo = DeviceInfo.readVersionNo(app);
        BankingService service = newService();
        // The old PIN now fails with 0202, while below the new PIN approves a transaction.
        assertEquals("0202", errorOf(cb -> service.checkPin(oldPin, verNo, cb)));
        String txnId = gateway.addTransaction(CUSTOMER_ID, "Payment", "Web", Collections.singletonMap("Amount", "100.00"));
        TransactionActivity txn = Robolectric.buildActivity(TransactionActivity.class,
                new Intent(app, TransactionActivity.class).putExtra("TxnID", txnId)).setup().get();
        await(() -> text(txn, R.id.text).length() > 0);
        txn.findViewById(R.id.ok).performClick();
        TransVerifyPinActivity verify = Robolectric.buildActivity(TransVerifyPinActivity.class,
                shadowOf(txn).getNextStartedActivity()).setup().get();
        tapDigits(verify, "24681359");
        assertEquals(verify.getString(R.string.alert_message_transactiondetail_verify_successful), message(awaitDialog()));
    }

    @Test
    public void rejectsShortMismatchedSameAndSimplePinsAndReportsNoService() {
        ChangePINActivity screen = Robolectric.buildActivity(ChangePINActivity.class).setup().get();
        // Waits until KeyExchanger reports hasWebPin before typing, so the submissions reach the
        // checks.
        await(KeyExchanger::hasWebPin);
        enter(screen, "135", "", "");
        assertEquals(screen.getString(R.string.activity_set_transaction_pin_length), ShadowToast.getTextOfLatestToast());
        // A too-short PIN leaves the typed digits in place, while the later failures below clear
        // all three fields.
        assertEquals("***", text(screen, R.id.editOldPwd));

        int[] messages = {R.string.activity_change_pin_match_error, R.string.activity_change_pin_same_error, R.string.activity_change_pin_password_too_simple};
        // Rounds in order: new and confirm differ, new equals old, and a new PIN the screen
        // rejects as too simple.
        String[][] pins = {{"13572468", "24681359", "24681350"}, {"13572468", "13572468", "13572468"}, {"13572468", "12345678", "12345678"}};
        touch(screen, R.id.editOldPwd);
        // Clears the digits left in the old field so each round starts from empty fields.
        screen.findViewById(R.id.chimgbtn11).performClick();
        for (int i = 0; i < pins.length; i++) {
            enter(screen, pins[i][0], pins[i][1], pins[i][2]);
            assertEquals(screen.getString(messages[i]), ShadowToast.getTextOfLatestToast());
            assertEquals("", text(screen, R.id.editOldPwd) + text(screen, R.id.editNewPwd) + text(screen, R.id.editConfirmPwd));
        }

        // With the gateway stopped, a valid change answers with the M005 retry dialog and clears
        // the old field.
        gateway.stop();
        enter(screen, "13572468", "24681359", "24681359");
        assertTrue(message(awaitDialog()).contains(screen.getString(R.string.alert_message_m005_retry)));
        assertEquals("", text(screen, R.id.editOldPwd));
    }

    @Test
    public void threeWrongOldPinsLockDeletePersoAndExit() {
        registerDevice("13572468");
        ChangePINActivity screen = Robolectric.buildActivity(ChangePINActivity.class).setup().get();
        AlertDialog answer = null;
        for (int i = 0; i < 3; i++) {
            enter(screen, "86427531", "24681359", "24681359");
            answer = awaitDialog();
            // A wrong old PIN answers 0203 twice, then 0204 on the third try, by which time the
            // registration is already gone, before OK is pressed.
            assertTrue(message(answer).endsWith(i < 2 ? "(0203)" : "(0204)"));
            if (i < 2) {
                press(answer, DialogInterface.BUTTON_POSITIVE);
            }
        }
        assertFalse(new DeviceStore(app).isRegistered());
        press(answer, DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        // Delete_Perso reached the gateway: the device is now deleted ("8", no device), not just locked (0204).
        assertEquals("0011", errorOf(cb -> newService().checkPin("", DeviceInfo.readVersionNo(app), cb)));
    }

    /** Types the three PINs, each into the field the user touches first, and submits. */
    static void enter(ChangePINActivity screen, String oldPin, String newPin, String confirmPin) {
        // Each field is touched first because tapDigits types into whichever field was touched
        // last.
        touch(screen, R.id.editOldPwd);
        tapDigits(screen, oldPin);
        touch(screen, R.id.editNewPwd);
        tapDigits(screen, newPin);
        touch(screen, R.id.editConfirmPwd);
        tapDigits(screen, confirmPin);
        screen.findViewById(R.id.button_chgpin).performClick();
    }
}
