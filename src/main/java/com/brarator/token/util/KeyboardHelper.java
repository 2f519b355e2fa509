/*
 * Tells whether the soft keyboard is showing by measuring how much of the activity's window is
 * hidden at the bottom.
 */
package com.brarator.token.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;

/**
 * Tells whether the soft keyboard is up on a screen.
 */
public class KeyboardHelper {
    /**
     * True when the visible part of the screen's window is cut by more than a quarter of its
     * height, which is what the soft keyboard does. A context that is not a screen gives false.
     */
    public static boolean isKeyboardShown(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        View root = ((Activity) context).getWindow().getDecorView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int height = root.getHeight();
        // Example: with a decor height of 2000, a visible bottom of 1200 gives 800 > 500, which is
        // true; a visible bottom of 1900 gives 100, which is false. A view that has not been laid
        // out has height 0 and so gives false.
        return height - visible.bottom > height / 4;
    }
}
