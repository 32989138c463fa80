/*
 * Tests how the app starts. launch builds EyeSaverEntry with the manifest's launcher intent and
 * returns the activity it started. The first launch leads to the splash screen and stores
 * firstRun. A second launch in the same test goes straight to the main screen, because the
 * preferences persist between them. The splash test advances the main looper past its pause and
 * checks that it starts the main screen and finishes.
 */
package com.allavex.eyesavernightmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.allavex.eyesavernightmode.activity.EyeSaverActivity;
import com.allavex.eyesavernightmode.activity.EyeSaverEntry;
import com.allavex.eyesavernightmode.activity.EyeSaverSplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent launch() {
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs the entry screen through resume, and only the first activity it started is
        // returned.
        return shadowOf(Robolectric.buildActivity(EyeSaverEntry.class, main).setup().get()).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsSplashThenLaterLaunchesTheMainScreen() throws Exception {
        assertEquals(EyeSaverSplashScreen.class.getName(), launch().getComponent().getClassName());
        // The default is false, so true here shows that the first launch stored the flag.
        assertTrue(app.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("firstRun", false));
        assertEquals(EyeSaverActivity.class.getName(), launch().getComponent().getClassName());

        // Back from the main screen must not return to the entry screen.
        ActivityInfo entry = app.getPackageManager().getActivityInfo(new ComponentName(app, EyeSaverEntry.class), 0);
        // Set from the manifest. It keeps the entry screen off the back stack.
        assertTrue((entry.flags & ActivityInfo.FLAG_NO_HISTORY) != 0);
    }

    @Test
    public void splashLeadsToTheMainScreenAfterItsPause() {
        EyeSaverSplashScreen splash = Robolectric.setupActivity(EyeSaverSplashScreen.class);
        // Nothing has started yet, because the splash pause has not elapsed.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Three seconds passes the 2000 ms delay, so the posted runnable runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(EyeSaverActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
