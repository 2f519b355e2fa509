/*
 * Links the activity's DrawerLayout to its toolbar through ActionBarDrawerToggle, which animates
 * the navigation icon and sets the open and close accessibility descriptions from the two string
 * resources.
 */
package com.brarator.token.activity;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

class CiticBankDrawerToggle extends ActionBarDrawerToggle {
    final CiticBankActivity activity;

    /**
     * The CiticBankActivity is kept as a field, while the separate Activity argument is the one
     * handed to the base toggle.
     */
    CiticBankDrawerToggle(CiticBankActivity activity, Activity activityRef, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activityRef, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.activity = activity;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
    }
}
