/*
 * Keeps the activity's dot indicators in step with the pager, and ignores scroll callbacks. It
 * reads activity.dotViews directly, so the dots must exist before the pager reports a selection.
 */
package com.brarator.token.guide;

import androidx.viewpager.widget.ViewPager;

import com.brarator.token.R;

class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
    final GuideActivity activity;

    GuidePageChangeListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Selecting page 2 of 4 turns dot 2 black and dots 0, 1 and 3 white.
        for (int dot = 0; dot < activity.dotViews.length; dot++) {
            if (position == dot)
                activity.dotViews[dot].setBackgroundResource(R.drawable.guide_dot_black);
            else
                activity.dotViews[dot].setBackgroundResource(R.drawable.guide_dot_white);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
