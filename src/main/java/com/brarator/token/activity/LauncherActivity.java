/*
 * Decides the first screen at startup without showing any layout of its own.
 */
package com.brarator.token.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.bank.service.DeviceStore;

import com.brarator.token.guide.GuideActivity;

/**
 * The app's start: a registered device opens the main screen, any other the guide.
 */
public class LauncherActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DeviceStore answers from its own stored registration state.
        boolean registered = new DeviceStore(this).isRegistered();
        startActivity(new Intent(this, registered ? CiticBankActivity.class : GuideActivity.class));
        // Closes this activity, so pressing Back on the next screen does not return here.
        finish();
    }
}
