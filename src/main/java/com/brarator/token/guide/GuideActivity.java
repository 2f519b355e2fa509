/*
 * Runs a swipeable intro of four full-page pictures with a row of dot indicators under them and a
 * skip button. onCreate inflates the layout and creates the DeviceStore before initViews wires the
 * pager, dots and skip button. GuidePageChangeListener and SkipClickListener hold this activity
 * and reach into dotViews and onBackPressed. Leaving by back or skip opens
 * RegistrationNotesActivity when the device is not registered; otherwise the guide just closes.
 * The window is also marked secure.
 */
package com.brarator.token.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.bank.service.DeviceStore;

import com.brarator.token.R;
import com.brarator.token.activity.BaseTokenActivity;
import com.brarator.token.activity.RegistrationNotesActivity;

public class GuideActivity extends BaseTokenActivity {
    String TAG = GuideActivity.class.getSimpleName();

    /**
     * One drawable per page; its length sets both the page count and the dot count, so adding an
     * id here adds a page and a dot.
     */
    int[] guideImages = {R.drawable.welcome_01, R.drawable.welcome_02, R.drawable.welcome_03, R.drawable.welcome_04};
    PagerAdapter pagerAdapter;
    ViewGroup dotContainer;
    /**
     * Dot views indexed by page position; GuidePageChangeListener recolours them on each page
     * change.
     */
    ImageView[] dotViews;
    ImageView currentDot;
    /**
     * Set in onCreate before initViews; onBackPressed reads it.
     */
    private DeviceStore sessionManager;

    private void initViews() {
        pagerAdapter = new GuidePagerAdapter(getSupportFragmentManager());
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new GuidePageChangeListener(GuideActivity.this));

        dotViews = new ImageView[guideImages.length];
        dotContainer = findViewById(R.id.viewGroup);
        for (int i = 0; i < guideImages.length; i++) {
            currentDot = new ImageView(this);
            // LayoutParams take raw pixels, so each dot is 35x35 px with 15 px on each side,
            // whatever the screen density.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(35, 35);
            lp.setMargins(15, 0, 15, 0);
            currentDot.setLayoutParams(lp);
            dotViews[i] = currentDot;
            // The pager opens on position 0, so that dot starts black and the rest white until
            // onPageSelected runs.
            if (i == 0) {
                dotViews[i].setBackgroundResource(R.drawable.guide_dot_black);
            } else {
                dotViews[i].setBackgroundResource(R.drawable.guide_dot_white);
            }

            dotContainer.addView(currentDot);
        }
        // Skip goes through onBackPressed, so skipping and pressing back leave the guide the same
        // way.
        findViewById(R.id.button_skip).setOnClickListener(new SkipClickListener(GuideActivity.this));
    }

    @Override
    public void onBackPressed() {
        // An unregistered device is sent on to the registration notes; a registered one only
        // closes the guide.
        if (!sessionManager.isRegistered()) {
            startActivity(new Intent(GuideActivity.this, RegistrationNotesActivity.class));
            this.finish();
        }
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        sessionManager = new DeviceStore(this);

        initViews();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * FragmentPagerAdapter calls getItem only when it holds no fragment for a position; each call
     * builds a new GuideFragment.
     */
    class GuidePagerAdapter extends FragmentPagerAdapter {
        GuidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            Bundle b = new Bundle();
            // These keys must match the ones GuideFragment reads.
            b.putInt("guideimg", guideImages[pos]);
            b.putInt("guidepos", pos);
            Fragment guideFragment = new GuideFragment();
            guideFragment.setArguments(b);
            return guideFragment;
        }

        @Override
        public int getCount() {
            return guideImages.length;
        }
    }
}
