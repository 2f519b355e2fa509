/*
 * Starts the app the way the launcher does under Robolectric, follows the activity the launcher
 * screen starts, then prints that screen's class and every text it shows. Nothing is asserted, so
 * the method fails only if a screen cannot be built, and only the first hand-off from the launcher
 * is followed.
 */
package com.brarator.token;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: starts the app from its launcher intent, against the stand-in gateway, and prints
 * what the first screen shows (README, "Start").
 */
public class StartApp extends GatewayTestBase {

    @Test
    public void start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                launcherClass(launch), launch).setup();
        // Each call consumes one recorded intent, and the screen built next is the one the
        // launcher started, not the launcher itself.
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(screenClass(next), next).setup().get();
        await(() -> true);
        System.out.println("first screen: " + screen.getClass().getName());
        for (String text : texts(screen)) {
            System.out.println("  " + text);
        }
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> launcherClass(Intent intent) {
        return screenClass(intent);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> screenClass(Intent intent) {
        try {
            // The intent must name an explicit component; a missing class is rethrown unchecked so
            // no throws clause is needed.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
