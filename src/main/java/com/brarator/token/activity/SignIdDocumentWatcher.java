/*
 * Keeps the sign screen's ID-document field limited to letters and digits. It also switches the
 * field's width between a hint-based size and a fixed one.
 */
package com.brarator.token.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.brarator.token.util.InputValidator;

/**
 * Adjusts the width of the ID document field and strips characters the validator rejects after
 * each edit.
 */
class SignIdDocumentWatcher implements TextWatcher{

	final SignActivity activity;

	SignIdDocumentWatcher(final SignActivity activity) {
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
		if(s.toString().isEmpty()){
			// When the field is empty, its width follows the hint; a 10-character hint gives 5
			// ems.
			activity.idDocumentInput.setEms(activity.idDocumentInput.getHint().length()/2);
		}else{
			// Any text at all gives a fixed 2-em width, whatever its length.
			activity.idDocumentInput.setEms(2);
		}
		// The width is set before filtering, so the re-entered pass sets it again from the
		// filtered text.
		if(!InputValidator.isAlphanumeric(s.toString())){
			String linkIdDocument = InputValidator.removeNonAlphanumeric(s.toString());
			// Setting the text runs this watcher again on the filtered value.
			activity.idDocumentInput.setText(linkIdDocument);
			activity.idDocumentInput.setSelection(linkIdDocument.length());
		}
	}
}
