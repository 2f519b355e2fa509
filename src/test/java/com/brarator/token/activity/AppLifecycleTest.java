/*
 * Checks behaviour the whole app shares, using ChangePINActivity as an ordinary screen: the exit
 * prompt on the main screen, the 9998 and 9999 system errors, validation of the key answer, device
 * info and the cancelling of calls on reset, and the choice of locale. keyAnswer feeds a made-up
 * success answer into the non-public key callback, so the key checks are reached without the
 * network.
 */
package com.brarator.token.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import app.bank.core.keys.KeyExchanger;
import app.bank.service.BankingService;
import app.webservice.WebService;

import com.brarator.token.GatewayTestBase;
import com.brarator.token.R;
import com.brarator.token.util.DeviceInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: the application's screen list, exit/logout, system errors, keys, device info, locale. */
public class AppLifecycleTest extends GatewayTestBase {

    @Test
    public void mainScreenExitFinishesEveryLiveScreen() {
        registerDevice("13572468");
        ActivityController<ChangePINActivity> closed = Robolectric.buildActivity(ChangePINActivity.class).setup();
        ChangePINActivity open = Robolectric.buildActivity(ChangePINActivity.class).setup().get();
        CiticBankActivity main = Robolectric.buildActivity(CiticBankActivity.class).setup().get();
        // This screen is destroyed before the exit, so the exit must leave it alone: only screens
        // still alive are finished.
        closed.pause().stop().destroy();
        main.onBackPressed();
        AlertDialog exit = awaitDialog();
        assertEquals(main.getString(R.string.citic_main_exit), message(exit));
        // The exit is confirmed with the negative button, and it finishes the main screen and the
        // other open screen together.
        press(exit, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing() && open.isFinishing());
        assertFalse(closed.get().isFinishing());
    }

    @Test
    public void systemErrorsOfferRetryOrLogout() {
        ActivityController<ChangePINActivity> screen = Robolectric.buildActivity(ChangePINActivity.class).setup();
        ChangePINActivity first = screen.get();
        new ChangePinCallback(first).onError("9998", "");
        AlertDialog retry = awaitDialog();
        assertTrue(message(retry).contains(first.getString(R.string.alter_ws_message_S9998)));
        press(retry, DialogInterface.BUTTON_POSITIVE);
        // Retry on 9998 recreates the activity, so the controller now holds a different instance.
        assertNotEquals(first, screen.get());

        ChangePINActivity other = Robolectric.buildActivity(ChangePINActivity.class).setup().get();
        // 9999 is fatal: OK finishes every screen and restarts the launcher with CLEAR_TASK, so no
        // old screen stays under it.
        new BaseCallback(screen.get()).onError("9999", "");
        AlertDialog fatal = awaitDialog();
        assertTrue(message(fatal).contains(first.getString(R.string.alter_ws_message_S9999)));
        press(fatal, DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.get().isFinishing() && other.isFinishing());
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void keysAreFetchedStoredAndCheckedForForm() throws Exception {
        BankingService service = newService();
        // A bank key text without a comma is refused with M035; a good bank key with the device
        // key ab, is refused with M042, and neither answer leaves the keys marked exchanged.
        assertEquals("M035", keyAnswer(service, "no comma", "abcdef,10001"));
        assertEquals("M042", keyAnswer(service, "abcdef,10001", "ab,"));
        assertFalse(KeyExchanger.isKeyExchanged());

        // Opening any screen starts the real exchange with the gateway, which the test then waits
        // on.
        Robolectric.buildActivity(ChangePINActivity.class).setup();
        await(KeyExchanger::isKeyExchanged);
    }

    @Test
    public void deviceInfoAndResetCancelsTheCallInFlight() {
        registerDevice("13572468");
        String verNo = DeviceInfo.readVersionNo(app);
        BankingService service = newService();
        var device = call(cb -> service.getDeviceInfo(verNo, cb)).getDeviceInfo();
        assertEquals(Build.MANUFACTURER, device.getDeviceName());
        assertEquals("1", device.getDeviceStatus());
        // The creation date is checked only for its shape, yyyy/MM/dd HH:mm:ss.
        assertTrue(device.getCreateDate().matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}"));

        // send starts the call and returns its two result slots. After reset, a completed call on
        // a fresh service and a main-looper idle give the cancelled call every chance to answer,
        // yet both slots stay null.
        Object[] cancelled = send(cb -> service.getDeviceInfo(verNo, cb));
        service.reset();
        call(cb -> newService().getDeviceInfo(verNo, cb));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new Object[2], cancelled);
    }

    @Test
    public void setLocalePicksTheLanguageByCountry() {
        ChangePINActivity screen = Robolectric.buildActivity(ChangePINActivity.class).setup().get();
        // Both zh_TW and zh_HK give Traditional Chinese, zh_CN gives Simplified Chinese, and en_US
        // gives plain English.
        String[] langs = {"zh_TW", "zh_HK", "zh_CN", "en_US"};
        Locale[] locales = {Locale.TRADITIONAL_CHINESE, Locale.TRADITIONAL_CHINESE, Locale.SIMPLIFIED_CHINESE, Locale.ENGLISH};
        for (int i = 0; i < langs.length; i++) {
            screen.setLocale(langs[i]);
            assertEquals(locales[i], screen.getResources().getConfiguration().locale);
        }
    }

    /** Hands a Get_RSAPublicKey answer with these two key texts to getRsaPublicKey's callback, as WebService does. */
    static String keyAnswer(BankingService service, String bankKey, String deviceKey) throws Exception {
        // The callback class is not public, so its constructor is looked up by name and made
        // accessible.
        Constructor<?> make = Class.forName("app.bank.service.RsaKeyCallback").getDeclaredConstructor(BankingService.class, BankingService.Callback.class);
        make.setAccessible(true);
        // The answer's ReturnCode is 0000, so any code errorOf returns comes from checking the two
        // keys, not from the transport.
        return errorOf(cb -> {
            try {
                ((WebService.Callback) make.newInstance(service, cb)).onSuccess("{\"ReturnCode\":\"0000\",\"ReturnMsg\":\"Success\",\"PublicKey_Bank\":\""
                        + b64(bankKey) + "\",\"PublicKey_caldaVia\":\"" + b64(deviceKey) + "\"}");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    static String b64(String text) {
        // The answer carries each key text Base64-encoded, so the texts are encoded from their
        // UTF-8 bytes.
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
