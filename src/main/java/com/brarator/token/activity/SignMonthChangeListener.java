/*
 * Keeps the day picker's range matched to the chosen month and refreshes the date dialog title. It
 * uses the same string arrays as SignDayChangeListener.
 */
package com.brarator.token.activity;

import android.widget.NumberPicker;

import com.brarator.token.R;
import com.brarator.token.util.Logger;

/**
 * When the month is set then ensure the day value is appropriate.
 * 
 */
class SignMonthChangeListener implements NumberPicker.OnValueChangeListener {

    /**
     * Provides the resources, the log tag and the dialog being retitled.
     */
    final SignActivity owner;
    final NumberPicker dayPicker;
    final NumberPicker monthPicker;
    
    SignMonthChangeListener(SignActivity owner, NumberPicker dayPicker, NumberPicker monthPicker) {
        this.owner = owner;
        this.dayPicker = dayPicker;
        this.monthPicker = monthPicker;
    }
    
    /**
     * Limit the day picker to 29 days for February and 31 otherwise,
     * then update the date dialog title.
     * Displayed values are cleared before the maximum changes.
     * @param picker the month picker
     * @param oldVal the old month number
     * @param newVal the new month number
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        Logger.logDebug(owner.TAG, "value:" + picker.getValue() + " oldVal:" + oldVal + " newVal:" + newVal);
        
        // Month 2 caps the day at 29; any other month allows 31.
        if (2 == newVal) {
            // Cleared first so the displayed array never mismatches the range; an array shorter
            // than the range throws.
            dayPicker.setDisplayedValues(null);
            // Per NumberPicker, a current day above the new maximum is moved down to it. For
            // example, day 31 becomes 29 on choosing February, and the title then reads days_31
            // index 28.
            dayPicker.setMaxValue(29);
            dayPicker.setDisplayedValues(owner.getResources().getStringArray(R.array.days_29));
        } else {
            dayPicker.setDisplayedValues(null);
            dayPicker.setMaxValue(31);                
            dayPicker.setDisplayedValues(owner.getResources().getStringArray(R.array.days_31));
        }
        // Values are 1-based (value 1 reads index 0); day text always comes from days_31, whose
        // range covers February's 29.
        String month = owner.getResources().getStringArray(R.array.month)[monthPicker.getValue() - 1];
        String day = owner.getResources().getStringArray(R.array.days_31)[dayPicker.getValue() - 1];
        // The title gets the same month-then-day format with no separator that
        // SignDayChangeListener uses.
        owner.dateDialog.setTitle(month + day);
    }
}
