/*
 * The main screen builds the BankingService gateway, the toolbar, the drawer menu and the bottom
 * tabs. It then shows the transaction list fragment, loads news and registers the device for push
 * messages. The gateway and tag3 are package-visible so the callback and listener classes can use
 * them; CheckUpdateCallback uses gateway to fetch the RSA key. A version check is sent on every
 * onStart. Back navigation either pops the fragment back stack or asks whether to leave the app.
 */
package com.brarator.token.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.bank.service.BankingService;

import com.brarator.token.R;
import com.brarator.token.transactions.WebPageFragment;
import com.brarator.token.transactions.SettingsFragment;
import com.brarator.token.transactions.TransactionListFragment;
import com.brarator.token.util.CertificateStore;
import com.brarator.token.util.DeviceInfo;
import com.brarator.token.util.DialogFactory;
import com.brarator.token.util.Logger;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

public class CiticBankActivity extends BaseTokenActivity {
	final String tag3 = CiticBankActivity.class.getSimpleName();
	BankingService gateway;
	TransactionListFragment homeFragment;
	SettingsFragment settingsFragment;
	WebPageFragment bankFragment;
	DrawerLayout drawerLayout;
	private Toolbar toolbar;
	private final String mobileBankPackage = "com.gt.citic";

	/**
	 * Called from FirebaseTokenTask with the token, or with an empty string when fetching it
	 * failed. RegisterDeviceCallback saves the token only after the server accepts it.
	 */
	void registerDevice(String pushToken) {
		String verNo = DeviceInfo.readVersionNo(this);
		this.gateway.registerDevice(pushToken, verNo, new RegisterDeviceCallback(this, pushToken));
	}

	final void showAlert(String str, String str2) {
		AlertDialog createDialog = DialogFactory.createDialog(this, str, str2, false);
		createDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.alert_button_ok), new NoOpDialogListener(this));
		createDialog.show();
	}

	/**
	 * Confirm sits on the negative button and cancel on the positive one. Confirm exits through
	 * ExitConfirmListener; cancel only closes the dialog.
	 */
	private void showExitDialog(String str, String str2) {
		AlertDialog createDialog = DialogFactory.createDialog(this, str, str2, false);
		createDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.alert_button_confirm), new ExitConfirmListener(this));
		createDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.alert_button_cancel), new CancelDialogListener(this));
		createDialog.show();
	}

	private void checkUpdate() {
		String verNo = DeviceInfo.readVersionNo(this);
		this.gateway.checkUpdate(verNo, new CheckUpdateCallback(this));
	}

	private void initTabs() {
		findViewById(R.id.ll_chbank_tab_transcation).setOnClickListener(new HomeTabClickListener(this));
		findViewById(R.id.ll_chbank_tab_faq).setOnClickListener(new FaqClickListener(this));
		findViewById(R.id.ll_chbank_tab_mobile_bank).setOnClickListener(new OpenAppClickListener(this));
		findViewById(R.id.ll_chbank_tab_setting).setOnClickListener(new SettingsTabClickListener(this));
	}

	@SuppressLint("StaticFieldLeak")
	private void fetchPushToken() {
		// Each call submits the task to a new cached thread pool, so the token request runs off
		// the main thread.
		new FirebaseTokenTask(this).executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
	}

	private void initGateway() {
		KeyStore loadCertificates = CertificateStore.loadCertificates(this, 3);
		this.gateway = new BankingService(this, "https://tok.bank.example/Gateway/caldaVia", 30000, 30000, loadCertificates);
	}

	private void initToolbar() {
		this.toolbar = (Toolbar) findViewById(R.id.toolbar);
		this.toolbar.setTitle("");
		setSupportActionBar(this.toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setTitle(getResources().getString(R.string.Menu));
		}
	}

	private void initDrawer() {
		this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
		// The toggle takes the toolbar, so initToolbar must run first. syncState makes the menu
		// icon match the drawer's current state.
		ActionBarDrawerToggle actionBarDrawerToggle = new CiticBankDrawerToggle(this, this, this.drawerLayout, this.toolbar, R.string.Menu, R.string.Menu);
		actionBarDrawerToggle.syncState();
		this.drawerLayout.setDrawerListener(actionBarDrawerToggle);
	}

	private void initDrawerList() {
		ListView listView = (ListView) findViewById(R.id.left_drawer);
		// Titles and icons are parallel arrays of seven entries, so row i shows stringArray[i]
		// with iArr[i]. Adding a title needs an icon at the same index.
		String[] stringArray = {getString(R.string.drawer_list_home), getString(R.string.drawer_list_contact_us), getString(R.string.Terms_and_Conditions), getString(R.string.Disclaimers), getString(R.string.Privacy_Statement), getString(R.string.Online_Security_Tips), getString(R.string.user_guide)};
		int[] iArr = new int[]{R.drawable.drawerlist_contact_us, R.drawable.drawerlist_contact_us, R.drawable.main_tab_faq, R.drawable.main_tab_faq, R.drawable.main_tab_faq, R.drawable.main_tab_faq, R.drawable.main_tab_faq};
		// The key "title" fills R.id.txtItem and "img" fills R.id.txtImg, matched by position in
		// strArr and iArr2.
		String[] strArr = new String[]{"title", "img"};
		int[] iArr2 = new int[]{R.id.txtItem, R.id.txtImg};
		ArrayList arrayList = new ArrayList();
		for (int i = 0; i < stringArray.length; i++) {
			HashMap hashMap = new HashMap();
			hashMap.put(strArr[0], stringArray[i]);
			hashMap.put(strArr[1], iArr[i]);
			arrayList.add(hashMap);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, arrayList, R.layout.listview_drawer_item, strArr, iArr2);
		listView.setAdapter(simpleAdapter);
		// ContentDescriptionRunnable applies the content descriptions one second later, after the
		// adapter has been set.
		new Handler().postDelayed(new ContentDescriptionRunnable(this, listView, stringArray), 1000);
		listView.setOnItemClickListener(new DrawerItemClickListener(this));
	}

	private void initFragments() {
		this.homeFragment = new TransactionListFragment();
		this.settingsFragment = new SettingsFragment();
		// The home fragment also goes on the back stack, so after it is shown the count is 1.
		showFragment(this.homeFragment);
	}

	private void loadDetails() {
		String verNo = DeviceInfo.readVersionNo(this);
		// CiticBankCallback handles the news reply for this app version.
		this.gateway.getNews(verNo, new CiticBankCallback(this));
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_citicbank_main);
		Logger.logDebug(this.tag3, "CiticBankActivity onCreate");
		// initGateway must come before loadDetails and fetchPushToken, because both send requests
		// through gateway.
		initGateway();
		initToolbar();
		initDrawer();
		initDrawerList();
		initTabs();
		initFragments();
		loadDetails();
		fetchPushToken();
	}

	@Override
	public void onBackPressed() {
		FragmentManager fragmentManager = getFragmentManager();
		Fragment findFragmentById = fragmentManager.findFragmentById(R.id.citicbank_framelayout);
		// Example: with the home list shown, or with at most one back stack entry, back asks
		// whether to exit. With settings shown over home (two entries), back pops to home.
		if (this.homeFragment == findFragmentById || 1 >= fragmentManager.getBackStackEntryCount()) {
			showExitDialog("", getString(R.string.citic_main_exit));
		} else {
			fragmentManager.popBackStack();
		}
	}

	public void showFragment(Fragment fragment) {
		// Each shown fragment replaces the container and adds a back stack entry; onBackPressed
		// counts these entries.
		getFragmentManager().beginTransaction().setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out).replace(R.id.citicbank_framelayout, fragment).addToBackStack(null).commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.logDebug(this.tag3, "onStart()");
		// Runs on every start, including each time the activity becomes visible again, not only
		// after onCreate.
		checkUpdate();
	}

	public boolean isMobileBankInstalled(Context context) {
		// True when at least one activity resolves for an Intent limited to the mobile bank
		// package. A null result counts as not installed.
		List<ResolveInfo> queryIntentActivities = context.getPackageManager().queryIntentActivities(new Intent().setPackage("com.gt.citic"), 32);
		return queryIntentActivities != null && 1 <= queryIntentActivities.size();
	}
}
