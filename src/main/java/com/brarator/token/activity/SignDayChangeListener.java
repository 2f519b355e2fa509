/*
 * Keeps the date dialog title in step with the pickers. On any change it looks up the month and
 * day texts in string arrays. It then writes them as the title of the SignActivity dialog that
 * SignDateClickListener created.
 */
package com.brarator.token.activity;

import android.widget.NumberPicker;

import com.brarator.token.R;
import com.brarator.token.util.Logger;

/**
 * Updates the date dialog title from the month and day pickers.
 *
 */
class SignDayChangeListener implements NumberPicker.OnValueChangeListener {
    
    /**
     * Supplies the resources, the log tag and dateDialog.
     */
    final SignActivity owner;
    final NumberPicker monthPicker;
    final NumberPicker dayPicker;
    
    SignDayChangeListener(SignActivity owner, NumberPicker monthPicker, NumberPicker dayPicker) {
        this.owner = owner;
        this.monthPicker = monthPicker;
        this.dayPicker = dayPicker;
    }
    
    /**
     * Set the date dialog title to the month and day.
     * 
     * @param picker the picker that changed
     * @param oldVal the old value
     * @param newVal the new value
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Logs the picker's current value next to the old and new values reported by the callback.
        Logger.logDebug(owner.TAG, "value:" + picker.getValue() + " oldVal:" + oldVal + " newVal:" + newVal);
        
        // Reads both pickers rather than newVal, so it works whichever picker it is attached to;
        // values are 1-based, so value 1 reads index 0.
        String month = owner.getResources().getStringArray(R.array.month)[monthPicker.getValue() - 1];
        // Day text always comes from days_31, so a February day within 29 still finds its entry.
        // For example, value 15 reads index 14.
        String day = owner.getResources().getStringArray(R.array.days_31)[dayPicker.getValue() - 1];
        // The title is the month text followed directly by the day text with no separator.
        owner.dateDialog.setTitle(month + day);
    }
}
