/*
 * Dialog click handler that ignores every click.
 */
package com.brarator.token.util;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		//no-op
	}
}
