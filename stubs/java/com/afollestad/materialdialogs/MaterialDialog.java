/*
 * Stand-in for the material-dialogs library's MaterialDialog and its Builder
 * (com.afollestad:material-dialogs), whose AAR can't load beside androidx here. Only the members
 * the app calls: a plain dialog with an indeterminate progress spinner and a message.
 */
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class MaterialDialog extends Dialog {

    private final TextView contentView;

    /**
     * Unlike material-dialogs, whose dialog inflates its own themed layout with title and button
     * areas, this stub shows only an optional spinner beside the content text.
     */
    protected MaterialDialog(Builder builder) {
        super(builder.context);
        Context context = builder.context;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        layout.setBackgroundColor(builder.theme == Theme.DARK ? Color.DKGRAY : Color.WHITE);
        if (builder.progress) {
            ProgressBar bar = new ProgressBar(context);
            bar.setIndeterminate(builder.indeterminate);
            bar.setIndeterminateTintList(ColorStateList.valueOf(builder.widgetColor));
            layout.addView(bar);
        }
        contentView = new TextView(context);
        contentView.setPadding(32, 0, 0, 0);
        contentView.setText(builder.content);
        contentView.setTextColor(builder.contentColor);
        layout.addView(contentView);
        setContentView(layout);
        setCancelable(builder.cancelable);
    }


    public static class Builder {
        final Context context;
        Theme theme = Theme.LIGHT;
        CharSequence content = "";
        int contentColor = Color.BLACK;
        int widgetColor = Color.DKGRAY;
        boolean cancelable = true;
        boolean progress;
        boolean indeterminate;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder widgetColorRes(int colorRes) {
            widgetColor = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public Builder contentColorRes(int colorRes) {
            contentColor = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public Builder contentColor(int color) {
            contentColor = color;
            return this;
        }

        public Builder theme(Theme theme) {
            this.theme = theme;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        /**
         * This stub ignores max, so a determinate bar gets no maximum. In material-dialogs, max
         * sets the bar's maximum.
         */
        public Builder progress(boolean indeterminate, int max) {
            this.progress = true;
            this.indeterminate = indeterminate;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }
}
