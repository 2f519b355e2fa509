/*
 * Empty handler for the OK button that showMessage adds; the AlertDialog closes itself after a
 * button click, so nothing else is needed.
 */
package com.brarator.token.activity;

import android.content.DialogInterface;

/**
 * No-op. User makes no change. 
 * 
 */
class BaseNoOpListener implements DialogInterface.OnClickListener {

    final BaseTokenActivity owner;

    BaseNoOpListener(BaseTokenActivity owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
