/*
 * Confirm button of a day-and-month picker dialog. It reads both pickers, writes the formatted
 * date and a spoken month-and-day label to the owner's date field, and stores a four-digit
 * month-then-day string in the owner's dateOfBirth.
 */
package com.brarator.token.activity;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.brarator.token.R;
import com.brarator.token.util.Logger;

/**
 * Select the date.
 */
class SignDobConfirmListener implements DialogInterface.OnClickListener {
    
    final SignActivity owner;
    final NumberPicker dayPicker;
    final NumberPicker monthPicker;
    
    SignDobConfirmListener(SignActivity owner, NumberPicker dayPicker, NumberPicker monthPicker) {
        this.owner = owner;
        this.dayPicker = dayPicker;
        this.monthPicker = monthPicker;
    }
    
    /**
     * Set the date for the day and month.
     * 
     * @param dialogInterface the date dialog
     * @param i ignored
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Clearing focus commits a number still being typed into a picker, so the getValue calls
        // below read it.
        dayPicker.clearFocus();
        monthPicker.clearFocus();
        int day = dayPicker.getValue();
        int month = monthPicker.getValue();
        String date = owner.formatDate(monthPicker, dayPicker);
        owner.dateText.setText(date);
        // Both arrays are indexed with the picker value minus one, so the pickers must start at 1:
        // month 12 reads month[11], and a value of 0 would throw ArrayIndexOutOfBoundsException.
        String formattedMonth = owner.getResources().getStringArray(R.array.month)[monthPicker.getValue() - 1];
        String formattedDay = owner.getResources().getStringArray(R.array.days_31)[dayPicker.getValue() - 1];
        owner.dateText.setContentDescription(formattedMonth + formattedDay);
        
        // Zero-padded to two digits: March 5 gives month "03" and day "05", so dateOfBirth is
        // "0305".
        String format_dob_day = String.format("%02d", day);
        String format_dob_month = String.format("%02d", month);
        owner.dateOfBirth = format_dob_month + format_dob_day;

        Logger.logDebug(owner.TAG, "format_dob_day:" + format_dob_day);
        Logger.logDebug(owner.TAG, "format_dob_month:" + format_dob_month);
        Logger.logDebug(owner.TAG, "dob:" + owner.dateOfBirth);
    }
}
