/*
 * Tests EyeSaverService on its own by sending it action intents through one ServiceController. A
 * shadow sensor manager feeds it light readings. The overlay's colour is read back by drawing it
 * onto a Canvas that records drawARGB. The notification's buttons are checked by inflating its
 * remote views. Overlay permission is granted before each test, so the permission-denied path is
 * not exercised here.
 */
package com.allavex.eyesavernightmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.allavex.eyesavernightmode.activity.EyeSaverActivity;
import com.allavex.eyesavernightmode.constants.EyeSaverAppConstants;
import com.allavex.eyesavernightmode.receiver.StartClickReceiver;
import com.allavex.eyesavernightmode.receiver.StopClickReceiver;
import com.allavex.eyesavernightmode.repo.EyeSaverLightFilter;
import com.allavex.eyesavernightmode.repo.EyeSaverRepo;
import com.allavex.eyesavernightmode.services.EyeSaverService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EyeSaverServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken from the application's sensor service, so sensors added here are the ones the service
     * finds.
     */
    private final ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));

    @Before
    public void allowDrawing() {
        // Runs before each test, so every service start may draw its overlay.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Created on the first start and reused after that. Later actions reach the same running
     * service, as repeated startService calls do on a device.
     */
    private ServiceController<EyeSaverService> controller;

    private EyeSaverService start(String action) {
        if (controller == null)
            controller = Robolectric.buildService(EyeSaverService.class).create();
        // Each action is delivered as a start command with flags 0 and start id 1.
        controller.withIntent(new Intent(app, EyeSaverService.class).setAction(action)).startCommand(0, 1);
        return controller.get();
    }

    private void sendLux(Sensor light, float lux) {
        // A one-value event whose values[0] is the lux reading.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[]{lux}).build());
    }

    /** The colour the overlay draws, read back from its canvas. */
    private static int tint(View overlay) {
        // An array, so the anonymous Canvas below can write the result.
        final int[] argb = new int[1];
        // Only drawARGB is captured. If the overlay never calls it, tint returns 0.
        overlay.draw(new Canvas() {
            @Override
            public void drawARGB(int a, int r, int g, int b) {
                argb[0] = Color.argb(a, r, g, b);
            }
        });
        return argb[0];
    }

    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(103);
    }

    private int visibility(Notification notification, int id) {
        // Inflates the RemoteViews into a throwaway parent so the visibility of one child can be
        // read.
        return notification.contentView.apply(app, new FrameLayout(app)).findViewById(id).getVisibility();
    }

    @Test
    public void startWithLightSensorCreatesOverlayThenRecoloursItByLuxBand() {
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        sensors.addSensor(light);
        EyeSaverService service = start(EyeSaverService.ACTION_START_ACTION);
        // With a light sensor present, the overlay waits for the first reading.
        assertNull(service.mOverlayView);

        sendLux(light, 5);
        assertNotNull(service.mOverlayView);
        sendLux(light, 50);
        // 50 lux is expected in the third band, index 2. The expected tint keeps alpha 100 and
        // uses 76% of the red as green, with no blue.
        int red = app.getResources().getIntArray(R.array.config_autoBrightnessRedColorValues)[2];
        assertEquals(Color.argb(100, red, Math.round(red * 0.76f), 0), tint(service.mOverlayView));
        assertNotNull(notification());

        start(EyeSaverService.ACTION_STOP_ACTION);
        assertNull(service.mOverlayView);
        assertFalse(sensors.hasListener(service));
        assertFalse(EyeSaverRepo.getInstance().getEyeSaverSetting());
    }

    @Test
    public void startWithoutLightSensorShowsTheFixedTintAtOnce() {
        EyeSaverService service = start(EyeSaverService.ACTION_START_ACTION);
        // Without a sensor the tint is fixed. Its green of 194 is 255 × 0.76 = 193.8, rounded,
        // which is the same ratio as the banded tint.
        assertEquals(Color.argb(100, 255, 194, 0), tint(service.mOverlayView));
    }

    @Test
    public void notificationButtonsSwitchPlayPauseAndStartTheServiceWithTheirAction() {
        start(EyeSaverService.ACTION_START_ACTION);
        shadowOf(app).clearStartedServices();
        Notification shown = notification();
        assertEquals(EyeSaverActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // receiver, the action it starts, then the visibility of play and of pause
        Object[][] buttons = {{StopClickReceiver.class, EyeSaverService.ACTION_STOP_ACTION, View.VISIBLE, View.GONE},
                {StartClickReceiver.class, EyeSaverService.ACTION_START_ACTION, View.GONE, View.VISIBLE}};
        for (Object[] button : buttons) {
            app.sendBroadcast(new Intent(app, (Class<?>) button[0]));
            shadowOf(Looper.getMainLooper()).idle();
            // Each receiver asks for a service start with its own action, which start then
            // delivers to the running service.
            assertEquals(button[1], shadowOf(app).getNextStartedService().getAction());
            start((String) button[1]);
            assertEquals(button[2], visibility(notification(), R.id.status_bar_play));
            assertEquals(button[3], visibility(notification(), R.id.status_bar_pause));
        }
    }

    @Test
    public void belowApi23ALightReadingCreatesTheOverlayWithThePermissionGrantedAtInstall() {
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        sensors.addSensor(light);
        EyeSaverService service = start(EyeSaverService.ACTION_START_ACTION);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered to 22 only while the reading is handled, and the finally block
        // restores it so later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            sendLux(light, 5);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertNotNull(service.mOverlayView);
    }

    @Test
    public void serviceCreatedWithTheSettingOnBringsTheFilterBack() {
        // What a killed process leaves behind: the setting on and the overlay flag still stored.
        EyeSaverAppConstants.initializeSharedPreference(app);
        EyeSaverRepo.getInstance().setEyeSaverSetting(true);
        EyeSaverRepo.getInstance().setOverlayViewCreated(true);

        // Only created, never started, so the restore happens in onCreate itself.
        EyeSaverService service = Robolectric.buildService(EyeSaverService.class).create().get();
        assertNotNull(service.mOverlayView);
        assertTrue(service.mOverlayView.isAttachedToWindow());
    }

    @Test
    public void redColourFollowsTheHalfOpenLuxBandsOfTheResourceArrays() {
        // The loop below expects 7 levels and 8 reds. Band b covers lux from levels[b-1] up to,
        // but not including, levels[b].
        int[] levels = app.getResources().getIntArray(R.array.config_autoBrightnessLevels);
        int[] reds = app.getResources().getIntArray(R.array.config_autoBrightnessRedColorValues);
        EyeSaverLightFilter filter = EyeSaverLightFilter.getInstance();
        filter.setRedLightFilter(app);

        assertEquals(reds[0], filter.getRedColor(0));
        for (int band = 0; band < 7; band++) {
            // Each boundary belongs to the band above it. For example, levels[0] − 1 gives
            // reds[0], while levels[0] gives reds[1].
            assertEquals(reds[band], filter.getRedColor(levels[band] - 1));
            assertEquals(reds[band + 1], filter.getRedColor(levels[band]));
        }
        // Any lux past the last level, here 100000, gives the last red.
        assertEquals(reds[7], filter.getRedColor(100000));
    }
}
