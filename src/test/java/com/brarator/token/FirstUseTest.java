/*
 * Robolectric tests that drive a new user through the real screens. The path runs from the
 * launcher to the guide, registration notes, sign-up, activation and PIN setup, and ends on
 * CiticBankActivity. Each next screen is built from the intent the previous screen started, so
 * every step checks which screen the app asked for. Answers to requests come from the gateway held
 * by GatewayTestBase, whose lastActivationCode gives the code a user would receive. The other
 * tests check each screen's input filters, validation messages and error answers on their own.
 */
package com.brarator.token;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import app.bank.core.keys.KeyExchanger;
import app.bank.service.DeviceStore;
import app.bank.service.AppConfig;
import app.bank.service.BankingService;
import app.secure.store.PrefStore;
import app.webservice.WebService;

import com.brarator.token.activity.ActivationActivity;
import com.brarator.token.activity.BankWebviewActivity;
import com.brarator.token.activity.CiticBankActivity;
import com.brarator.token.activity.RegistrationNotesActivity;
import com.brarator.token.activity.SetTransactionPasswordActivity;
import com.brarator.token.activity.SignActivity;
import com.brarator.token.guide.GuideActivity;
import com.brarator.token.util.DeviceInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new user's first use (issue 7): guide, registration notes, sign-up, activation and the
 * transaction PIN, against the stand-in gateway.
 */
public class FirstUseTest extends GatewayTestBase {

    /** Starts the screen that the activity started last, as the system would. */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call on
        // the same activity gives the next intent or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Building from the captured intent hands its extras to the new screen; setup takes the
        // screen through create, start and resume.
        T screen = Robolectric.buildActivity(expected, intent).setup().get();
        await(() -> true);
        return screen;
    }

    private Activity launch() {
        // Uses whatever activity the manifest marks as launcher, the same way the system picks it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            // asSubclass throws ClassCastException if the launcher class is not an Activity.
            return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static int resId(View view) {
        // An ImageView with a drawable is judged by that drawable; any other view is judged by its
        // background. getCreatedFromResId gives the resource that drawable was loaded from.
        return shadowOf(view instanceof ImageView && ((ImageView) view).getDrawable() != null
                ? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
    }

    /** Turns a picker as a finger does, so its change listener hears of it. */
    private static void turn(NumberPicker picker, int value) {
        // NumberPicker's public setValue does not fire the change listener; the private
        // setValueInternal with true does, and the date dialog title below depends on that.
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    @Test
    public void newUserSignsUpFromTheLauncherToTheMainScreen() {
        // A new user is sent from the launcher to the guide.
        GuideActivity guide = next(launch(), GuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.pager);
        ViewGroup dots = guide.findViewById(R.id.viewGroup);
        // Four pages and four dots, one dot per page.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        String[] welcome = guide.getResources().getStringArray(R.array.welcome);
        int[] images = {R.drawable.welcome_01, R.drawable.welcome_02, R.drawable.welcome_03, R.drawable.welcome_04};
        for (int page = 0; page < 4; page++) {
            pager.setCurrentItem(page);
            await(() -> true);
            assertTrue(texts(guide).contains("[Page " + (page + 1) + "," + welcome[page] + "]"));
            // FragmentPagerAdapter tags its page fragments "android:switcher:<pager
            // id>:<position>", so this finds the fragment for the current page.
            View shown = guide.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
            assertEquals(images[page], resId(shown.findViewById(R.id.imageView_background)));
            for (int dot = 0; dot < 4; dot++) {
                // Only the dot of the shown page is black: on page index 1, dot 1 is black and
                // dots 0, 2 and 3 are white.
                assertEquals(dot == page ? R.drawable.guide_dot_black : R.drawable.guide_dot_white, resId(dots.getChildAt(dot)));
            }
        }
        guide.findViewById(R.id.button_skip).performClick();
        // Skip closes the guide as it moves on.
        assertTrue(guide.isFinishing());

        RegistrationNotesActivity notes = next(guide, RegistrationNotesActivity.class);
        // Before the terms box is ticked, the button only shows a toast and starts nothing.
        notes.findViewById(R.id.button).performClick();
        assertEquals("Please read and agree to the Terms and Conditions first.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(notes).getNextStartedActivity());
        notes.findViewById(R.id.checkBox).performClick();
        notes.findViewById(R.id.button).performClick();

        SignActivity sign = next(notes, SignActivity.class);
        String device = android.os.Build.BRAND + "_" + android.os.Build.MODEL;
        // The default device name is BRAND_MODEL cut to 20 characters; a 25-character name keeps
        // its first 20.
        assertEquals(device.substring(0, Math.min(20, device.length())), text(sign, R.id.editTextDevicesName));
        type(sign, R.id.editTextUserCD, "tester01");
        type(sign, R.id.editTextIdentificationDocument_ID, "A123456789");
        sign.findViewById(R.id.textViewDate).performClick();
        AlertDialog date = awaitDialog();
        // The pickers count from 1 and the string arrays from 0, so month 3 and day 15 read
        // entries 2 and 14 of the arrays.
        turn(date.findViewById(R.id.picker_month), 3);
        turn(date.findViewById(R.id.picker_day), 15);
        assertEquals(sign.getResources().getStringArray(R.array.month)[2] + sign.getResources().getStringArray(R.array.days_31)[14],
                ((TextView) date.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !date.isShowing());
        // The date field shows month/day without leading zeros.
        assertEquals("3/15", text(sign, R.id.textViewDate));
        sign.findViewById(R.id.buttonLogin).performClick();
        // Sign-up answers asynchronously, so the test waits until the next screen has been
        // requested.
        await(() -> shadowOf(sign).peekNextStartedActivity() != null);
        // After sign-up, AppConfig holds the customer id and the gateway has issued an activation
        // code for it.
        assertEquals(CUSTOMER_ID, AppConfig.getInstance(app).getCustomerId());
        String code = gateway.lastActivationCode(CUSTOMER_ID);
        assertNotNull(code);

        ActivationActivity activation = next(sign, ActivationActivity.class);
        type(activation, R.id.editTextActivationCode, code);
        activation.findViewById(R.id.buttonLogin).performClick();
        await(() -> shadowOf(activation).peekNextStartedActivity() != null);

        SetTransactionPasswordActivity setPin = next(activation, SetTransactionPasswordActivity.class);
        tapDigits(setPin, "24681357");
        // Each of the eight tapped digits is shown as an asterisk.
        assertEquals("********", text(setPin, R.id.editPwd));
        tapDigits(setPin, "24681357");
        assertEquals("********", text(setPin, R.id.editConfirmPwd));
        setPin.findViewById(R.id.button_setpin).performClick();
        assertEquals("Your transaction PIN has been set. Mobile Token is ready to use.", message(awaitDialog()));
        assertTrue(texts(awaitDialog().getWindow().getDecorView()).contains("Transaction PIN Set"));
        awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> setPin.isFinishing());
        assertEquals(CiticBankActivity.class.getName(), shadowOf(setPin).getNextStartedActivity().getComponent().getClassName());

        // Launching again after a completed sign-up goes straight to the main screen instead of
        // the guide.
        assertEquals(CiticBankActivity.class.getName(), shadowOf(launch()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Lets the screens' 500 ms guard against double taps pass. */
    private static void pause() {
        // 600 ms leaves 100 ms of margin over the 500 ms guard, so the next click is handled.
        long end = System.currentTimeMillis() + 600;
        await(() -> System.currentTimeMillis() > end);
    }

    /** The soft keyboard comes up: the visible part of the screen shrinks to its upper half. */
    private static void keyboardUp(Activity screen) {
        // Cuts off half the height, more than the quarter KeyboardHelper requires: for a 1000 px
        // decor view, 500 > 250.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(screen.getWindow().getDecorView().getHeight() / 2);
    }

    @Test
    public void signUpChecksEachFieldFiltersWhatIsTypedAndShowsTheKeyboardNoticeOnce() {
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        type(sign, R.id.editTextIdentificationDocument_ID, "A1-2");
        // Characters other than letters and digits are dropped as they are typed: "A1-2" becomes
        // "A12", which is below the 4-character minimum.
        assertEquals("A12", text(sign, R.id.editTextIdentificationDocument_ID));
        sign.findViewById(R.id.buttonLogin).performClick();
        assertEquals("Please enter your ID document number (at least 4 characters).", message(awaitDialog()));
        type(sign, R.id.editTextIdentificationDocument_ID, "A123");
        type(sign, R.id.editTextUserCD, "te st@");
        // Spaces and "@" are filtered out of the customer id.
        assertEquals("test", text(sign, R.id.editTextUserCD));
        // Without the pause, the double-tap guard would swallow this click and no new dialog would
        // appear.
        pause();
        sign.findViewById(R.id.buttonLogin).performClick();
        assertEquals("Please enter a valid customer ID.", message(awaitDialog()));
        type(sign, R.id.editTextUserCD, "tester01");
        type(sign, R.id.editTextDevicesName, "Pho#ne");
        // "#" is filtered out, which leaves 5 characters, one short of the 6 required.
        assertEquals("Phone", text(sign, R.id.editTextDevicesName));
        pause();
        sign.findViewById(R.id.buttonLogin).performClick();
        assertEquals("Please enter a device name of at least 6 characters.", message(awaitDialog()));
        await(() -> true);
        // A failed check stops sign-up before any request: no screen is started and no code is
        // issued.
        assertNull(shadowOf(sign).getNextStartedActivity());
        assertNull(gateway.lastActivationCode(CUSTOMER_ID));

        AlertDialog alert = awaitDialog();
        touch(sign, R.id.editTextIdentificationDocument_ID);
        // With the keyboard down, touching a field adds no dialog; the latest one is still the
        // alert.
        assertSame(alert, awaitDialog());
        keyboardUp(sign);
        touch(sign, R.id.editTextIdentificationDocument_ID);
        AlertDialog notice = awaitDialog();
        assertEquals("For your security, please use the system keyboard of this device to enter your details.", message(notice));
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !notice.isShowing());
        touch(sign, R.id.editTextDevicesName);
        // After the notice has been confirmed, touching another field does not show it again: it
        // appears once per screen.
        assertSame(notice, ShadowDialog.getLatestDialog());
    }

    @Test
    public void activationLoadsTheKeysChecksTheCodeAndResendsIt() {
        ActivationActivity activation = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        // Activation needs KeyExchanger's WebPIN to be ready, so the test waits for it first.
        await(KeyExchanger::hasWebPin);
        // Sends sign-up straight through the service so the gateway issues a code without going
        // through the sign-up screen.
        call(cb -> newService().submitCustomerInfo("A123456789", "tester01", "", "Robo_Phone", DeviceInfo.readVersionNo(app), cb));
        String sent = gateway.lastActivationCode(CUSTOMER_ID);

        type(activation, R.id.editTextActivationCode, "1234-567");
        // The "-" is filtered out; the remaining 7 digits are still rejected with A005.
        assertEquals("1234567", text(activation, R.id.editTextActivationCode));
        activation.findViewById(R.id.buttonLogin).performClick();
        assertEquals("Please enter the activation code. (A005)", message(awaitDialog()));

        type(activation, R.id.editTextActivationCode, "00000000");
        pause();
        activation.findViewById(R.id.buttonLogin).performClick();
        // A well-formed but wrong code is rejected with 0006.
        assertEquals("The activation code is incorrect. (0006)", message(awaitDialog()));

        activation.findViewById(R.id.textView_check_here).performClick();
        assertEquals("A new activation code has been sent to you by SMS.", message(awaitDialog()));
        // The resend link makes the gateway issue a new code, different from the first one.
        assertNotEquals(sent, gateway.lastActivationCode(CUSTOMER_ID));

        String code = gateway.lastActivationCode(CUSTOMER_ID);
        // The space typed in the middle is filtered out, so the code still matches.
        type(activation, R.id.editTextActivationCode, code.substring(0, 4) + " " + code.substring(4));
        pause();
        activation.findViewById(R.id.buttonLogin).performClick();
        await(() -> shadowOf(activation).peekNextStartedActivity() != null);
        assertEquals(SetTransactionPasswordActivity.class.getName(), shadowOf(activation).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void activationAnswer0204DeletesThePersoAndExitsOnConfirm() {
        registerDevice("24681357");
        ActivationActivity activation = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        // ActivationCallback is package-private, so it is built by reflection around the
        // activation screen.
        BankingService.Callback answer = (BankingService.Callback) ReflectionHelpers.callConstructor(
                ReflectionHelpers.loadClass(getClass().getClassLoader(), "com.brarator.token.activity.ActivationCallback"),
                ClassParameter.from(ActivationActivity.class, activation));
        answer.onError("0204", "");
        // Answer 0204 removes this device's registration from the local store.
        assertFalse(new DeviceStore(app).isRegistered());
        // Delete_Perso went out first: the gateway no longer counts the device as active.
        assertEquals("Y", call(cb -> newService().checkUpdate(DeviceInfo.readVersionNo(app), cb)).getPersoUpdate());
        AlertDialog dialog = awaitDialog();
        assertTrue(message(dialog).endsWith("(0204)"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the 0204 dialog closes the activation screen.
        await(activation::isFinishing);
    }

    @Test
    public void signupAnswerWithoutItsPersofileIsABadResponseAndStoresNothing() {
        // SignupDeviceCallback is built by reflection and fed a success answer that lacks the
        // persofile. As the asserts show, send collects what reached cb: index 0 is the result and
        // index 1 is the error code.
        Object[] answer = send(cb -> ((WebService.Callback) ReflectionHelpers.callConstructor(
                ReflectionHelpers.loadClass(getClass().getClassLoader(), "app.bank.service.SignupDeviceCallback"),
                ClassParameter.from(BankingService.class, newService()), ClassParameter.from(BankingService.Callback.class, cb),
                ClassParameter.from(String.class, "00112233445566778899aabbccddeeff")))
                .onSuccess("{\"ReturnCode\":\"0000\",\"ServerTime\":\"1\"}"));
        assertEquals("M005", answer[1]);
        assertNull(answer[0]);
        // No server time is stored from the rejected answer, so the stored time stays 0.
        assertEquals(0, PrefStore.getTime(app));
    }

    @Test
    public void pinMustBeTypedTwiceAlikeAndNotBeSimple() {
        SetTransactionPasswordActivity setPin = Robolectric.buildActivity(SetTransactionPasswordActivity.class).setup().get();
        tapDigits(setPin, "24681357");
        tapDigits(setPin, "24681358");
        setPin.findViewById(R.id.button_setpin).performClick();
        assertEquals("The two PINs do not match. Please enter them again.", ShadowToast.getTextOfLatestToast());
        // A mismatch clears both PIN fields, so both PINs must be entered again.
        assertEquals("", text(setPin, R.id.editPwd));
        assertEquals("", text(setPin, R.id.editConfirmPwd));
        tapDigits(setPin, "12345678");
        tapDigits(setPin, "12345678");
        setPin.findViewById(R.id.button_setpin).performClick();
        // Two matching PINs are still refused when the PIN counts as too simple, as 12345678 does.
        assertEquals("This PIN is too simple. Please choose another PIN.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(setPin, R.id.editPwd));
        await(() -> true);
        assertNull(shadowOf(setPin).getNextStartedActivity());
    }

    @Test
    public void termsAndSecurityTipsOpenTheirPagesAndBackLeadsToTheGuide() {
        RegistrationNotesActivity notes = Robolectric.buildActivity(RegistrationNotesActivity.class).setup().get();
        notes.findViewById(R.id.textView44).performClick();
        Intent terms = shadowOf(notes).getNextStartedActivity();
        // The terms link opens the web screen with the terms page in its WEBVIEW_URL extra and
        // leaves the notes screen open.
        assertEquals(BankWebviewActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("https://www.bank.example/token/terms.html", terms.getStringExtra("WEBVIEW_URL"));
        assertFalse(notes.isFinishing());
        notes.onBackPressed();
        // Back from the notes screen returns to the guide by starting it, not just by finishing.
        assertEquals(GuideActivity.class.getName(), shadowOf(notes).getNextStartedActivity().getComponent().getClassName());
        SetTransactionPasswordActivity setPin = Robolectric.buildActivity(SetTransactionPasswordActivity.class).setup().get();
        setPin.findViewById(R.id.textView_security_tips).performClick();
        Intent tips = shadowOf(setPin).getNextStartedActivity();
        assertEquals(BankWebviewActivity.class.getName(), tips.getComponent().getClassName());
        // The security tips link opens the same web screen with the tips page in its WEBVIEW_URL
        // extra.
        assertEquals("https://www.bank.example/token/security-tips.html", tips.getStringExtra("WEBVIEW_URL"));
    }
}
