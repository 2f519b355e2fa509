/*
 * Test base that starts a local gateway and a freshly reset app state before each test, then stops
 * the gateway after it. Setup runs in a fixed order: the Android id, the Firebase provider,
 * cleared keys, a new foreground tracker, and only then the gateway. registerDevice chains the
 * sign-up calls through call(). call() is built on send() and await(), which poll the main looper
 * until a callback has filled the answer array. The remaining static helpers read and drive
 * screens: they tap shuffled keypad keys, collect visible texts, find and press dialogs, and send
 * touches.
 */
package com.brarator.token;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;

import app.bank.core.BankResult;
import app.bank.core.keys.KeyExchanger;
import app.bank.service.DeviceStore;
import app.bank.service.BankingService;

import com.brarator.token.application.ForegroundTracker;
import com.brarator.token.util.CertificateStore;
import com.brarator.token.util.DeviceInfo;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import gateway.Gateway;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh stand-in gateway on this machine (stubs/hosts points the app's
 * gateway names here), on a device whose Android id is set as a real device's is.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GatewayTestBase {

    protected Gateway gateway;

    protected Application app;

    @Before
    public void startGateway() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Written into the secure settings before any screen or service runs, so every read of the
        // Android id in a test sees this value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // The host starts the providers a manifest declares; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.brarator.token.firebaseinitprovider");
        // As in a new process: no server keys yet, and the foreground tracker follows this app's screens.
        forgetKeys();
        // Clearing the static singleton before init means no tracker left over from an earlier
        // test in the same JVM is still following that test's screens.
        ReflectionHelpers.setStaticField(ForegroundTracker.class, "instance", null);
        ForegroundTracker.init(app);
        // Started last, after the app state is reset, so the first request any test makes reaches
        // a gateway with no earlier state.
        gateway = Gateway.start();
    }

    /** As in a new process: the app holds no server keys until a screen fetches them. */
    protected static void forgetKeys() {
        // Both static keys must be null together; with either one left set, a test could skip the
        // key fetch it means to check.
        ReflectionHelpers.setStaticField(KeyExchanger.class, "bankKey", null);
        ReflectionHelpers.setStaticField(KeyExchanger.class, "idKey", null);
    }

    @After
    public void stopGateway() {
        // Tests that stop and restart the gateway reassign the field, so this stops whichever
        // gateway was started last.
        gateway.stop();
    }

    /** The seed customer of stubs/resources/gateway/customers.json that the tests sign up. */
    public static final String CUSTOMER_ID = "C000000001";

    /** The four-character code each keypad digit stands for (index = digit). */
    static final String[] KEY_CODES = {"4132", "4350", "3257", "1984", "9685", "3417", "4538", "0791", "9254", "6701"};

    /**
     * Registers this device for the seed customer with the app's own sign-up calls, in the order
     * the sign-up screens make them, and returns the PIN string the app keeps.
     */
    protected String registerDevice(String pin) {
        BankingService service = newService();
        String verNo = DeviceInfo.readVersionNo(app);
        call(cb -> service.getRsaPublicKey(cb));
        call(cb -> service.submitCustomerInfo("A123456789", "tester01", "0315", "Robo_Phone", verNo, cb));
        // The activation code is read from the gateway only after submitCustomerInfo has returned,
        // because that call is what leaves a code for CUSTOMER_ID.
        call(cb -> service.verifySmsOtp(gateway.lastActivationCode(CUSTOMER_ID), verNo, cb));
        StringBuilder codes = new StringBuilder();
        for (char digit : pin.toCharArray()) {
            // Maps each PIN digit to its code by index, e.g. '2' - '0' = 2 picks KEY_CODES[2]; the
            // eight-digit PIN used by the tests yields a 32-character string. A non-digit
            // character gives an index outside 0..9 and throws.
            codes.append(KEY_CODES[digit - '0']);
        }
        // The encrypted code string is the same value the app would keep, and it is passed to both
        // signup calls below.
        String pinString = new DeviceStore(app).encrypt(codes.toString());
        // The result's getValueAb and getSeqAb values feed confirmSignup, so the two calls must
        // stay in this order.
        BankResult keys = call(cb -> service.signupDevice(pinString, "", verNo, cb));
        call(cb -> service.confirmSignup(pinString, keys.getValueAb(), keys.getSeqAb(), verNo, cb));
        return pinString;
    }

    protected BankingService newService() {
        // Builds a new service on every call, so no callback or connection object is shared
        // between calls; static key state in KeyExchanger is still shared.
        return new BankingService(app, "https://token.bank.example/gateway/service", 30000, 30000,
                CertificateStore.loadCertificates(app, 3));
    }

    /** Sends one call; its answer lands in the array: [0] the result, [1] the error code. */
    protected static Object[] send(Consumer<BankingService.Callback> request) {
        // Slot 0 holds a BankResult on success and slot 1 holds the error code on failure; both
        // stay null until a callback fires, and that is what the waiters poll for.
        Object[] answer = new Object[2];
        // The callback may fire on a worker thread after this method returns, so callers must wait
        // on the array rather than read it straight away.
        request.accept(new BankingService.Callback() {
            public void onStart() {
            }

            public void onSuccess(BankResult r) {
                answer[0] = r;
            }

            public void onError(String code, String message) {
                answer[1] = code;
            }

            public void onFinish() {
            }
        });
        return answer;
    }

    /** Makes one call and waits for its answer; fails on an error answer. */
    protected static BankResult call(Consumer<BankingService.Callback> request) {
        Object[] answer = send(request);
        // Waits until either slot is filled, so an error answer also ends the wait instead of
        // running until the timeout.
        await(() -> answer[0] != null || answer[1] != null);
        // An error code fails the test here, so registerDevice stops at the first failed sign-up
        // step.
        assertNull(answer[1]);
        return (BankResult) answer[0];
    }

    /** Makes one call and returns its error code ("success" when it succeeds). */
    protected static String errorOf(Consumer<BankingService.Callback> request) {
        Object[] answer = send(request);
        await(() -> answer[0] != null || answer[1] != null);
        // A success answer maps to the word "success", which lets tests compare the outcome with a
        // single assertEquals.
        return answer[1] == null ? "success" : (String) answer[1];
    }

    /** Taps the keypad keys that show these digits, as a user reads the shuffled keys. */
    public static void tapDigits(Activity activity, String digits) {
        for (char digit : digits.toCharArray()) {
            // The keypad positions are shuffled, so the key for a digit is found by its drawable
            // resource, not by its id number.
            int drawable = activity.getResources().getIdentifier("number_" + digit, "drawable", activity.getPackageName());
            boolean found = false;
            // Tries chimgbtn0 to chimgbtn9 and clicks the first key whose image came from
            // number_<digit>; the loop stops as soon as a key is found.
            for (int i = 0; i <= 9 && !found; i++) {
                ImageButton key = activity.findViewById(activity.getResources().getIdentifier("chimgbtn" + i, "id", activity.getPackageName()));
                if (shadowOf(key.getDrawable()).getCreatedFromResId() == drawable) {
                    key.performClick();
                    found = true;
                }
            }
            // A digit with no matching key fails the test rather than being skipped silently.
            if (!found) {
                fail("no key shows " + digit);
            }
        }
    }

    /** Runs the main looper until the condition holds: the app's calls finish on worker threads. */
    public static void await(BooleanSupplier condition) {
        // Deadline of 20000 ms; with 20 ms sleeps that allows about a thousand rounds.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling before each check runs callbacks that worker threads have posted to the main
            // thread, so conditions that depend on UI updates can become true.
            shadowOf(Looper.getMainLooper()).idle();
            // The check comes right after the first idle, so await(() -> true) just runs the main
            // looper once and returns.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // An invisible view adds nothing, and neither do its children, since the recursion below
        // is never reached.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view.getContentDescription() != null && view.getContentDescription().length() > 0) {
            // A view with no text falls back to its content description in brackets; a button
            // described as "Menu" gives "[Menu]". A TextView with empty text also takes this
            // branch.
            out.add("[" + view.getContentDescription() + "]");
        }
        // Children are visited depth-first after the parent's own entry, which gives layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    public static List<String> texts(Activity activity) {
        // Starts from the decor view, so toolbar and dialog-free window content are included.
        return texts(activity.getWindow().getDecorView());
    }

    /** The alert the screen shows last, once it shows. */
    public static AlertDialog awaitDialog() {
        // Waits for the newest dialog to be an AlertDialog that is showing; an older alert behind
        // a newer progress dialog does not count.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static String message(AlertDialog dialog) {
        // Reads the standard message view of the alert; this throws if the alert has no message
        // view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a dialog button; the dialog hands the click to its listener through the main looper. */
    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling right after the click lets the listener run before the caller checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Touches the view as a finger does (the screens choose a field or show a notice on touch). */
    public static void touch(Activity screen, int id) {
        // Sends only an ACTION_DOWN at (1,1), with no matching up event.
        screen.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }
}
