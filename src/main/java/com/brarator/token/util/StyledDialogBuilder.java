package com.brarator.token.util;

import android.content.Context;
import android.graphics.Color;

import c.a.a.v;

import com.brarator.token.R;

public class StyledDialogBuilder {

	/**
	 * Returns a builder set up with the given title, and every call applies the same fixed colours
	 * and options.
	 */
	public static c.a.a.l.a_2 createStyledDialog(Context mContext, String title){
		c.a.a.l.a_2 builder = new c.a.a.l.a_2(mContext);

	//region handling dialog
	builder.e(R.color.citic_bottom_bg);
	builder.b(R.color.citic_bottom_bg);
	builder.a(Color.BLACK);
	builder.a(v.LIGHT);
	builder.a(false);
	builder.a(title);
	builder.a(true, 0);
	//endregion

		return builder;
	}

}
