/*
 * Main-screen tests for a device registered in @Before: they start CiticBankActivity, wait for its
 * transaction list, and check the drawer, the news and update checks, push registration, the tabs,
 * back handling and the list. The helpers are designed to be used together. start() builds the
 * screen and waits for the list adapter. tap() and pick() click and then run the main looper once,
 * and shown(), page(), dialog() and next() read the outcome. Several tests change gateway state,
 * such as adding, cancelling or stopping, before or between these steps to make the screen take a
 * given path.
 */
package com.brarator.token;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.bank.core.keys.KeyExchanger;
import app.model.TransactionInfo;

import com.brarator.token.activity.ChangePINActivity;
import com.brarator.token.activity.CiticBankActivity;
import com.brarator.token.activity.TransactionActivity;
import com.brarator.token.guide.GuideActivity;
import com.brarator.token.transactions.WebPageFragment;
import com.brarator.token.transactions.SettingsFragment;
import com.brarator.token.transactions.TransactionListFragment;
import com.brarator.token.util.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import gateway.Gateway;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen of a registered device (issue 8): news, update check, push registration, drawer,
 * tabs, back key and the transaction list, against the stand-in gateway.
 */
public class MainScreenTest extends GatewayTestBase {

    /**
     * Titles in drawer order; index i matches the position pick(i) clicks.
     */
    private static final List<String> DRAWER = Arrays.asList("Home", "Contact Us", "Terms and Conditions",
            "Disclaimers", "Privacy Statement", "Online Security Tips", "User Guide");

    /**
     * Assigned by start(); a test that calls start() twice works on the second activity from then
     * on.
     */
    private CiticBankActivity screen;

    @Before
    public void registered() {
        // JUnit runs the base class's @Before first, so the gateway is already up when this
        // sign-up runs.
        registerDevice("24681357");
    }

    /** Starts the main screen and waits until its list has loaded. */
    private CiticBankActivity start() {
        // setup() takes the activity through create, start, resume and visible, so the list
        // request is already sent when this returns.
        screen = Robolectric.buildActivity(CiticBankActivity.class).setup().get();
        // The adapter is set only once the list answer has arrived, which makes it a usable sign
        // that loading has finished.
        await(() -> list().getAdapter() != null);
        return screen;
    }

    private ListView list() {
        return screen.findViewById(R.id.lv_transction_listView);
    }

    private Fragment shown() {
        // One looper pass first, so fragment changes posted by a previous tap or pick are applied
        // before the container is read.
        await(() -> true);
        return screen.getFragmentManager().findFragmentById(R.id.citicbank_framelayout);
    }

    private void tap(int id) {
        screen.findViewById(id).performClick();
        await(() -> true);
    }

    private void pick(int position) {
        ListView drawer = screen.findViewById(R.id.left_drawer);
        // Passes the position as both position and id, and uses the child view currently laid out
        // at that position.
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        await(() -> true);
    }

    /** The page a WebPageFragment shows: its URL and the host's top title. */
    private String page() {
        Fragment page = shown();
        assertTrue(page instanceof WebPageFragment);
        // Joins the last loaded URL and the top title with a space, so one assertEquals checks
        // both.
        return shadowOf((WebView) page.getView()).getLastLoadedUrl() + " " + text(screen, R.id.textView_top_title);
    }

    /** The alert last shown (the progress dialogs aside), or null. */
    private static AlertDialog dialog() {
        AlertDialog last = null;
        // Keeps the last AlertDialog in the shown order and skips other dialog types; returns null
        // if no alert has been shown at all.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            last = shown instanceof AlertDialog ? (AlertDialog) shown : last;
        }
        return last;
    }

    private Intent next() {
        // Robolectric hands each started intent out once, so a second call returns the next one,
        // or null when none is left.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Row i of the list: title, subtitle, status text and the colour of its status bar. */
    private List<Object> row(int i) {
        // Only rows that are laid out are children; the status column's background must be a
        // ColorDrawable, or the cast throws.
        View row = list().getChildAt(i);
        return Arrays.asList(((TextView) row.findViewById(R.id.TXN_DATA1)).getText().toString(),
                ((TextView) row.findViewById(R.id.TXN_DATA2)).getText().toString(),
                ((TextView) row.findViewById(R.id.TXN_DATA3)).getText().toString(),
                ((ColorDrawable) row.findViewById(R.id.RIGHT).getBackground()).getColor());
    }

    private int color(int id) {
        return ContextCompat.getColor(app, id);
    }

    /** Lets the drawer slide for a second (Robolectric draws no frames, which would move it). */
    private DrawerLayout settle() {
        DrawerLayout drawer = screen.findViewById(R.id.drawer);
        // Fifty 20 ms steps advance the looper clock by 1000 ms, and each computeScroll moves the
        // drawer's scroller toward its end state.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        return drawer;
    }

    @Test
    public void onCreateShowsMenuDrawerTabsAndTheListAsHome() {
        start();
        assertEquals("Menu", screen.getSupportActionBar().getTitle());
        ListView drawerList = screen.findViewById(R.id.left_drawer);
        assertEquals(7, drawerList.getChildCount());
        for (int i = 0; i < 7; i++) {
            View item = drawerList.getChildAt(i);
            assertEquals(DRAWER.get(i), ((TextView) item.findViewById(R.id.txtItem)).getText());
            // The first two items, Home and Contact Us, use the contact icon; items 2 to 6 use the
            // FAQ icon.
            assertEquals(i < 2 ? R.drawable.drawerlist_contact_us : R.drawable.main_tab_faq,
                    shadowOf(((ImageView) item.findViewById(R.id.txtImg)).getDrawable()).getCreatedFromResId());
            // Items have no description while the drawer is closed; once it opens, each one reads
            // "<title>, button", as checked below.
            assertNull(item.getContentDescription());
        }
        ViewGroup toolbar = screen.findViewById(R.id.toolbar);
        View toggle = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // String.valueOf turns a missing description into "null", so views without one are
            // passed over without a null check.
            if ("Menu".equals(String.valueOf(toolbar.getChildAt(i).getContentDescription()))) {
                toggle = toolbar.getChildAt(i);
            }
        }
        toggle.performClick();
        DrawerLayout drawer = settle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        for (int i = 0; i < 7; i++) {
            assertEquals(DRAWER.get(i) + ", button", drawerList.getChildAt(i).getContentDescription());
        }
        pick(0);
        // Picking an item also closes the drawer; settle() is needed again for the close to
        // finish.
        assertFalse(settle().isDrawerOpen(GravityCompat.START));
        assertEquals(Arrays.asList("Transactions", "FAQ", "Mobile Banking", "Settings"), Arrays.asList(
                text(screen, R.id.ll_chbank_tab_transcation), text(screen, R.id.ll_chbank_tab_faq),
                text(screen, R.id.ll_chbank_tab_mobile_bank), text(screen, R.id.ll_chbank_tab_setting)));
        assertTrue(shown() instanceof TransactionListFragment);
        assertEquals("Transaction Records", text(screen, R.id.textView_top_title));
    }

    @Test
    public void newsShowsItsDialogOnlyWhenTheGatewayHasNewsForThisVersion() {
        start();
        assertNull(dialog());

        // Lowering the installed version name makes the next start get the news dialog; the first
        // start above, at the real version, showed none.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        start();
        AlertDialog news = dialog();
        assertTrue(news.isShowing());
        assertEquals("This version of the app is no longer supported. Please install the latest version.", message(news));
        // Confirming this news closes the screen.
        press(news, BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pushTokenIsRegisteredAndStoredAsPushId() {
        DeviceInfo.setPushId(app, "old-token");
        start();
        // The test passes once the screen has overwritten the preset push id with an empty value.
        await(() -> DeviceInfo.getPushId(app).isEmpty());
    }

    @Test
    public void everyStartChecksForUpdatesAndFetchesMissingKeys() throws Exception {
        // Stops after start without resuming, so the key fetch seen here must come from the start
        // step itself.
        ActivityController<CiticBankActivity> controller = Robolectric.buildActivity(CiticBankActivity.class).create().start();
        await(KeyExchanger::isKeyExchanged);
        controller.stop();
        // Clearing the keys between stop and start shows that the second start fetches them again,
        // not just the first create.
        forgetKeys();
        controller.start();
        await(KeyExchanger::isKeyExchanged);
    }

    @Test
    public void drawerItemsOpenHomeCallPagesAndGuide() {
        start();
        // Switches to Settings first, so that picking Home is a real change back to the list.
        tap(R.id.ll_chbank_tab_setting);
        pick(0);
        assertTrue(shown() instanceof TransactionListFragment);

        pick(1);
        AlertDialog call = dialog();
        assertEquals("Call our customer service hotline?", message(call));
        press(call, BUTTON_POSITIVE);
        // Without the CALL_PHONE permission, confirming the call starts no activity.
        assertNull(next());
        shadowOf(app).grantPermissions("android.permission.CALL_PHONE");
        pick(1);
        press(dialog(), BUTTON_POSITIVE);
        // After the permission is granted, the same confirmation starts an ACTION_CALL to the
        // hotline number.
        Intent dial = next();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:+85200000000", dial.getDataString());

        pick(2);
        assertEquals("https://www.bank.example/token/terms.html Terms and Conditions", page());
        pick(3);
        assertEquals("https://www.bank.example/token/disclaimer.html Disclaimers", page());
        pick(4);
        // The privacy PDF is not loaded directly; it is wrapped in the viewer URL with the
        // document address as the url parameter.
        assertEquals("https://drive.google.com/viewerng/viewer?embedded=true&url=https://www.bank.example/token/privacy.pdf"
                + " Privacy Statement", page());
        pick(5);
        assertEquals("https://www.bank.example/token/security-tips.html Online Security Tips", page());
        pick(6);
        assertEquals(GuideActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void tabsOpenFreshListFaqMobileBankAndSettings() {
        start();
        Fragment first = shown();
        // Added after the first load, so the single row can only appear if the tab builds a new
        // list fragment that reloads.
        gateway.addTransaction(CUSTOMER_ID, "Fund transfer", "Internet Banking", Collections.emptyMap());
        tap(R.id.ll_chbank_tab_transcation);
        assertNotSame(first, shown());
        await(() -> list().getChildCount() == 1);

        tap(R.id.ll_chbank_tab_faq);
        assertEquals("https://ibanking.bank.example/Portal/resources/footer/faq.jsp FAQ", page());

        tap(R.id.ll_chbank_tab_mobile_bank);
        // With no bank app installed, the tab opens the mobile banking site in a browser.
        Intent browser = next();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://m.bank.example/Portal/appmanager/Portal/Mobile", browser.getDataString());
        ComponentName bankApp = new ComponentName("com.gt.citic", "com.gt.citic.MainActivity");
        // Once the package manager knows a launcher activity for the bank app, the same tab starts
        // that component instead.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(bankApp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(bankApp, launcher);
        tap(R.id.ll_chbank_tab_mobile_bank);
        assertEquals(bankApp, next().getComponent());

        tap(R.id.ll_chbank_tab_setting);
        Fragment settings = shown();
        assertTrue(settings instanceof SettingsFragment);
        assertEquals("Change Transaction PIN", text(screen, R.id.textView_top_title));
        ViewGroup page = (ViewGroup) settings.getView();
        // The settings page's first child is the Change Transaction PIN row; clicking it opens
        // ChangePINActivity.
        assertEquals("Change Transaction PIN", ((TextView) page.getChildAt(0)).getText().toString());
        page.getChildAt(0).performClick();
        assertEquals(ChangePINActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void backPopsPagesThenAsksBeforeExiting() {
        start();
        Fragment home = shown();
        tap(R.id.ll_chbank_tab_faq);
        screen.onBackPressed();
        // Back from FAQ returns the very same home fragment instance, not a rebuilt one.
        assertSame(home, shown());

        screen.onBackPressed();
        AlertDialog exit = dialog();
        assertEquals("Exit Mobile Token?", message(exit));
        // On this dialog the positive button is labelled Cancel; pressing it only dismisses, and
        // the screen keeps running.
        assertEquals("Cancel", exit.getButton(BUTTON_POSITIVE).getText().toString());
        press(exit, BUTTON_POSITIVE);
        assertFalse(exit.isShowing());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void listShowsEachTransactionWithItsStatusAndOpensIt() {
        String pending = gateway.addTransaction(CUSTOMER_ID, "Fund transfer", "Internet Banking", Collections.emptyMap());
        TransactionInfo cancelled = new TransactionInfo();
        cancelled.transactionId = gateway.addTransaction(CUSTOMER_ID, "Bill payment", "Mobile Banking", Collections.emptyMap());
        // The second transaction is cancelled through the service before the screen starts, so the
        // list loads one cancelled and one pending entry.
        call(cb -> newService().cancelTxn(cancelled, DeviceInfo.readVersionNo(app), cb));
        start();
        assertEquals(2, list().getChildCount());
        // Row 0 is the transaction added later, and each status word has its own bar colour.
        assertEquals(Arrays.asList("Bill payment", "Mobile Banking", "Cancelled", color(R.color.transaction_cancel_bg)), row(0));
        assertEquals(Arrays.asList("Fund transfer", "Internet Banking", "Verifying", color(R.color.transaction_verify_bg)), row(1));
        assertEquals(View.GONE, screen.findViewById(R.id.transcation_no_data_msg).getVisibility());

        list().performItemClick(list().getChildAt(1), 1, 1);
        Intent open = next();
        assertEquals(TransactionActivity.class.getName(), open.getComponent().getClassName());
        // The opened screen receives the id that addTransaction returned, in the TxnID extra.
        assertEquals(pending, open.getStringExtra("TxnID"));
    }

    @Test
    public void emptyListShowsNoDataAndPullToRefreshReloads() throws Exception {
        start();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.transcation_no_data_msg).getVisibility());
        assertEquals("No transactions.", text(screen, R.id.transcation_no_data_msg));
        // With no rows, the list is hidden and the no-data message shows in its place.
        assertEquals(View.GONE, list().getVisibility());

        gateway.addTransaction(CUSTOMER_ID, "Fund transfer", "Internet Banking", Collections.emptyMap());
        SwipeRefreshLayout swipe = screen.findViewById(R.id.laySwipe);
        long down = SystemClock.uptimeMillis();
        // A synthetic drag: down at y=10, moves from 30 to 450 in 20-pixel steps (22 moves), then
        // up at 450, which is far enough to start a refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 450; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 100, 450, 0));
        assertTrue(swipe.isRefreshing());
        // The spinner's move ends in a frame Robolectric doesn't draw: end it as drawing would.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // Picks the refresh layout's child that is not the list, i.e. the spinner, and ends its
        // animation so the refresh can finish.
        animationEnd.invoke(swipe.getChildAt(swipe.getChildAt(0) == list() ? 1 : 0));
        // The reload is done once the list is visible again with the one added row.
        await(() -> list().getVisibility() == View.VISIBLE && list().getChildCount() == 1);
        assertFalse(swipe.isRefreshing());
        assertEquals(View.GONE, screen.findViewById(R.id.transcation_no_data_msg).getVisibility());
    }

    @Test
    public void listErrorOffersRetryThatReloadsAndOkThatCloses() throws Exception {
        DeviceInfo.setPushId(app, "old-token");
        start();
        // Waits for the push step to finish before the gateway goes down, so the failing request
        // here is the list's.
        await(() -> DeviceInfo.getPushId(app).isEmpty());
        gateway.stop();
        tap(R.id.ll_chbank_tab_transcation);
        await(() -> dialog() != null);
        AlertDialog error = dialog();
        // With the gateway stopped, reloading the list shows the connection error with code M004,
        // and its positive button just closes it.
        assertEquals("Cannot connect to the server. Please check your network connection. (M004)", message(error));
        press(error, BUTTON_POSITIVE);
        assertFalse(error.isShowing());

        tap(R.id.ll_chbank_tab_transcation);
        // Waits until a second, different error alert is showing before setting the gateway up
        // again.
        await(() -> dialog() != error);
        // The new gateway starts empty, so the device is registered again and a transaction is
        // added before Retry is pressed; the base @After stops this gateway.
        gateway = Gateway.start();
        registerDevice("24681357");
        gateway.addTransaction(CUSTOMER_ID, "Fund transfer", "Internet Banking", Collections.emptyMap());
        assertEquals("Retry", dialog().getButton(BUTTON_NEGATIVE).getText().toString());
        // Retry, on the negative button, reloads the list against the new gateway, which now shows
        // the one added row.
        press(dialog(), BUTTON_NEGATIVE);
        await(() -> list().getChildCount() == 1);
    }
}
