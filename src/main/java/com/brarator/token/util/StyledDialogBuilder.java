package com.brarator.token.util;

import android.content.Context;
import android.graphics.Color;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import com.brarator.token.R;

public class StyledDialogBuilder {

	/**
	 * Returns a builder set up with the given content, and every call applies the same fixed colours
	 * and options.
	 */
	public static MaterialDialog.Builder createStyledDialog(Context context, String content){
		MaterialDialog.Builder builder = new MaterialDialog.Builder(context);

	//region handling dialog
	builder.widgetColorRes(R.color.citic_bottom_bg);
	builder.contentColorRes(R.color.citic_bottom_bg);
	builder.contentColor(Color.BLACK);
	builder.theme(Theme.LIGHT);
	builder.cancelable(false);
	builder.content(content);
	builder.progress(true, 0);
	//endregion

		return builder;
	}

}
