package com.brarator.token.util;

import android.content.Context;
import android.graphics.Color;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import com.brarator.token.R;

public class StyledDialogBuilder {

	/**
	 * Returns a builder set up with the given title, and every call applies the same fixed colours
	 * and options.
	 */
	public static MaterialDialog.Builder createStyledDialog(Context mContext, String title){
		MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);

	//region handling dialog
	builder.widgetColorRes(R.color.citic_bottom_bg);
	builder.contentColorRes(R.color.citic_bottom_bg);
	builder.contentColor(Color.BLACK);
	builder.theme(Theme.LIGHT);
	builder.cancelable(false);
	builder.content(title);
	builder.progress(true, 0);
	//endregion

		return builder;
	}

}
