/*
 * launch follows the app from the manifest's launcher intent. It builds each screen with the
 * intent that started it and lets delayed posts run. It then prints the title, the visible views
 * and the menu of that screen. It takes the next intent from the activities that screen started.
 * The walk stops when a screen starts nothing. print walks the view tree depth first and skips
 * hidden branches.
 */
package com.allavex.eyesavernightmode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allavex.eyesavernightmode.services.EyeSaverService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.time.Duration;

/**
 * Starts the app under Robolectric as a user does: the manifest's launcher activity, then each
 * screen it opens, up to the main screen, printing what each shows. Not one of the tests: run it by
 * name (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class EyeSaverLauncher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The main screen binds EyeSaverService: hand it the real service's binder.
        EyeSaverService service = Robolectric.buildService(EyeSaverService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EyeSaverService.class), service.onBind(null));

        // Built from the manifest's launcher entry, just as the home screen would do.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (next != null) {
            // The class name comes from the intent's component. asSubclass fails at once if it
            // names no Activity. setup runs the lifecycle through resume.
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Three seconds is more than the splash screen's 2000 ms delay, so its post fires
            // before the next screen is looked up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            System.out.println("== " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
            print(screen.getWindow().getDecorView(), "  ");
            Menu menu = new RoboMenu(screen);
            // Items are listed only when the screen asks for a menu by returning true.
            if (screen.onCreateOptionsMenu(menu))
                for (int i = 0; i < menu.size(); i++)
                    System.out.println("  menu: " + menu.getItem(i).getTitle());
            // Only the first activity a screen started is followed.
            next = shadowOf(screen).getNextStartedActivity();
        }
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // TextViews with no text and ImageViews without details are skipped or shown by type only.
        // The same indent is used at every depth, so the output is a flat list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        else if (view instanceof ImageView)
            System.out.println(indent + "ImageView");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }
}
