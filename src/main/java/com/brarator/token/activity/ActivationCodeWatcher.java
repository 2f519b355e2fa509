/*
 * Keeps ActivationActivity's code field limited to letters and digits as the user types. It also
 * narrows or widens the field depending on whether it holds any text.
 */
package com.brarator.token.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.brarator.token.util.InputValidator;

/**
 * Resizes the code field and replaces any text that InputValidator rejects.
 */
class ActivationCodeWatcher implements TextWatcher {
    /**
     * The activity whose codeField this watcher sizes and filters.
     */
    final ActivationActivity activity;

    ActivationCodeWatcher(ActivationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // An empty field is sized by its hint; a 12-character hint gives 6 ems. Any text gives 4
        // ems.
        activity.codeField.setEms(s.toString().isEmpty() ? activity.codeField.getHint().length()/2 : 4);
        // setText calls this watcher again, so removeNonAlphanumeric must return text that
        // isAlphanumeric accepts. Otherwise the replacement would keep repeating.
        if(! InputValidator.isAlphanumeric(s.toString())) {
            String str = InputValidator.removeNonAlphanumeric(s.toString());
            // This call re-enters afterTextChanged. The second pass finds valid text, skips this
            // branch and only recomputes the width.
            activity.codeField.setText(str);
            // Places the cursor after the filtered text, so typing continues at the end.
            activity.codeField.setSelection(str.length());
        }
    }
}
