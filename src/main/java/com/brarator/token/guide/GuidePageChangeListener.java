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
    public void onPageSelected(int i) {
        for (int y = 0; y < activity.dotViews.length; y++) {
            if (i == y)
                activity.dotViews[y].setBackgroundResource(R.drawable.guide_dot_black);
            else
                activity.dotViews[y].setBackgroundResource(R.drawable.guide_dot_white);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
}
