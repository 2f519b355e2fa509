package com.brarator.token.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.brarator.token.util.InputValidator;
import com.brarator.token.util.Logger;

/**
 * Provides a watcher that keeps the user code input in a valid form.
 * 
 *
 */
class SignUserCdWatcher implements TextWatcher {
    
    final SignActivity owner;
    
    SignUserCdWatcher(SignActivity owner) {
        this.owner = owner;
    }
    
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

    /**
     * User has changed the user code.
     * If the text is not valid, replace it with the formatted text and move the cursor to its end.
     * 
     * @param editable the user code
     */
    @Override
    public void afterTextChanged(Editable editable) {
        String str = editable.toString();
        Logger.logDebug(owner.TAG, "userCD str:" + str);
        // Text is only rewritten when invalid; the filtered result must pass isAlphanumeric, or
        // setText re-enters this watcher without end.
        if (!InputValidator.isAlphanumeric(str)) {
            str = InputValidator.removeNonAlphanumeric(str);
            owner.userCodeInput.setText(str);
            int len = str.length();
            // The cursor is moved to the end, since setText resets the selection.
            owner.userCodeInput.setSelection(len);
        }
    }
}
