/*
 * Tests the main screen against a real EyeSaverService. Each test creates the service and
 * registers its binder with the shadow application, so the activity's bind connects to it. Each
 * test then drives the control, a notification broadcast or a menu item. Robolectric only records
 * startService calls. runStartedServices hands them to the service controller, so a tap's effect
 * on the overlay and the control can be checked only after it runs. Overlays are found among the
 * views of the shadow window manager.
 */
package com.allavex.eyesavernightmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.allavex.eyesavernightmode.activity.EyeSaverActivity;
import com.allavex.eyesavernightmode.activity.WebViewActivity;
import com.allavex.eyesavernightmode.constants.EyeSaverAppConstants;
import com.allavex.eyesavernightmode.receiver.CloseClickReceiver;
import com.allavex.eyesavernightmode.repo.EyeSaverRepo;
import com.allavex.eyesavernightmode.services.EyeSaverService;
import com.allavex.eyesavernightmode.services.EyeSaverServiceConnection;
import com.allavex.eyesavernightmode.view.OverlayView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** The main screen bound to the real EyeSaverService (no light sensor: the overlay comes at once). */
@RunWith(RobolectricTestRunner.class)
public class EyeSaverActivityTest {

    /**
     * One shared application. Its shadow records started, stopped and unbound services and bind
     * results.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<EyeSaverService> service;
    private EyeSaverActivity activity;
    private Button control;

    @Before
    public void bindMainScreen() {
        // Only created, not started. The binder that onBind(null) returns is what the activity
        // receives when it binds.
        service = Robolectric.buildService(EyeSaverService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, EyeSaverService.class), service.get().onBind(null));
        activity = Robolectric.setupActivity(EyeSaverActivity.class);
        // Lets the bind connection run, so onConnected sets the handler and shows the stored state
        // before the test begins.
        shadowOf(Looper.getMainLooper()).idle();
        // Drops any service starts recorded during setup, so runStartedServices later delivers
        // only the ones the test causes.
        shadowOf(app).clearStartedServices();
        control = activity.findViewById(R.id.btn_eye_saver);
    }

    /** Hands what the app started to the service, as the system would, and lets its messages run. */
    private void runStartedServices() {
        Intent intent;
        // Drains the queue in order, so a tap that leads to more than one start is handled fully.
        // Each start is delivered with flags 0 and start id 1.
        while ((intent = shadowOf(app).getNextStartedService()) != null)
            service.withIntent(intent).startCommand(0, 1);
        // Runs what the service posted to the main thread, such as the UICommunicator messages
        // that update the control.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<View> overlays() {
        // Other windows may also be attached, so only OverlayView instances count as the filter.
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> overlays = new ArrayList<>();
        for (View view : windowManager.getViews())
            if (view instanceof OverlayView)
                overlays.add(view);
        return overlays;
    }

    private void switchOn() {
        // Granted before the tap, because the tap checks the permission before it turns the filter
        // on.
        ShadowSettings.setCanDrawOverlays(true);
        control.performClick();
        runStartedServices();
    }

    private Menu optionsMenu() {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void switchingOnWithPermissionShowsTheOverlayAndTheOnState() {
        // Off at first, because nothing has stored the setting as on yet.
        assertEquals("Off", control.getText().toString());
        switchOn();

        assertEquals(1, overlays().size());
        assertTrue(EyeSaverRepo.getInstance().getEyeSaverSetting());
        assertTrue(control.isActivated());
        assertEquals("On", control.getText().toString());
        // Notification 103 is inflated into a throwaway parent. The play button is hidden while
        // the filter is on.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(103);
        assertEquals(View.GONE, shown.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.status_bar_play).getVisibility());
    }

    @Test
    public void switchingOnWithoutPermissionOpensThePermissionScreenAndStartsNothing() {
        ShadowSettings.setCanDrawOverlays(false);
        control.performClick();

        // Without the permission the tap starts no service and leaves the setting off.
        assertNull(shadowOf(app).getNextStartedService());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next.getAction());
        assertEquals("package:" + app.getPackageName(), next.getDataString());
        // Lets any toast posted to the main thread be shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.draw_permission_needed), ShadowToast.getTextOfLatestToast());
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void switchingOffRemovesTheOverlay() {
        switchOn();
        control.performClick();
        runStartedServices();

        assertTrue(overlays().isEmpty());
        assertFalse(control.isActivated());
        assertEquals("Off", control.getText().toString());
    }

    @Test
    public void closeFromTheNotificationStopsEverythingAndFinishes() {
        switchOn();
        // Sent the way the notification's close button sends it. The idle delivers the broadcast,
        // and then any service it started runs.
        app.sendBroadcast(new Intent(app, CloseClickReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();

        assertTrue(overlays().isEmpty());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        // Both stops are checked: the service stopped itself, and the activity also called
        // stopService.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(EyeSaverService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Exactly one connection was unbound, which is the activity's.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unbindingClearsTheBoundFlag() {
        // A null listener is enough here, because only the bound flag is checked.
        EyeSaverServiceConnection connection = new EyeSaverServiceConnection(app, null);
        connection.boundToEyeSaverService();
        // The flag is set only once the connection callback has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(connection.isServiceConnectionBounded());

        // The flag clears at once, without idling the looper.
        connection.unBoundFromEyeSaverService();
        assertFalse(connection.isServiceConnectionBounded());
    }

    @Test
    public void aboutShowsTheVersion() {
        // The menu is inflated into a RoboMenu, so the items passed in carry the real ids and
        // titles.
        activity.onOptionsItemSelected(optionsMenu().findItem(R.id.action_about));
        // The fragment commit is asynchronous, so it is run here before the views are looked up.
        activity.getSupportFragmentManager().executePendingTransactions();

        TextView version = activity.findViewById(R.id.txt_version);
        // Tied to the version text the app ships, so this line changes with each release.
        assertEquals("Version 1.12", version.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_description).getVisibility());
    }

    @Test
    public void feedbackMailsTheAddressThroughAChooser() {
        activity.onOptionsItemSelected(optionsMenu().findItem(R.id.action_feedback));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(EyeSaverAppConstants.CHOOSERTITLE, chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the mail intent in EXTRA_INTENT, with the title in EXTRA_TITLE.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        // For a mailto URI the scheme-specific part is the address itself.
        assertEquals(EyeSaverAppConstants.EMAIL_ID, mail.getData().getSchemeSpecificPart());
        assertEquals(EyeSaverAppConstants.SUBJECT, mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void privacyPolicyOpensTheWebPage() {
        activity.onOptionsItemSelected(optionsMenu().findItem(R.id.action_privacy_policy));

        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("file:///android_asset/privacy_policy.html", web.getStringExtra("LinkUrl"));
        assertEquals(app.getString(R.string.menu_privacy_policy), web.getStringExtra("LinkTitle"));
    }
}
