package com.allavex.eyesavernightmode.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.WindowManager;

import com.allavex.eyesavernightmode.constants.EyeSaverAppConstants;
import com.allavex.eyesavernightmode.helper.NotificationHelper;
import com.allavex.eyesavernightmode.repo.EyeSaverLightFilter;
import com.allavex.eyesavernightmode.repo.EyeSaverRepo;
import com.allavex.eyesavernightmode.view.OverlayView;

import static com.allavex.eyesavernightmode.repo.EyeSaverLightFilter.ALPHA;
import static com.allavex.eyesavernightmode.repo.EyeSaverLightFilter.COLOR_BLUE;
import static com.allavex.eyesavernightmode.repo.EyeSaverLightFilter.COLOR_RED;
import static com.allavex.eyesavernightmode.repo.EyeSaverLightFilter.PER_COLOR_GREEN;

/**
 * Service that draws a full-screen translucent tint whose red level follows the light sensor.
 * Overlay state lives in two flags: the stored overlay-created preference and isOverlayViewCreated
 * in memory. Updating the colour needs both flags true.
 */
public class EyeSaverService extends Service implements SensorEventListener {

    private static final String TAG = EyeSaverService.class.getSimpleName();
    protected IBinder mBinder = new EyeServiceBinder();
    private EyeSaverService mEyeSaverService_instance;
    public static final String ACTION_START_ACTION = "start";
    public static final String ACTION_STOP_ACTION = "stop";
    public static final String ACTION_CLOSE_ACTION = "close";

    // Define Sensor and its Manager
    private SensorManager mSensorManager;
    private Sensor mLightSensor;

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;

    public OverlayView mOverlayView;

    private Handler mHandler = null;

    // variable for Overlay View creation
    private boolean isOverlayViewCreated;

    @Override
    public void onCreate() {
        Log.d(TAG,"#### OnCreate");
        super.onCreate();

        // EyeServiceBinder returns this reference, so it must be set before any bind completes.
        mEyeSaverService_instance = EyeSaverService.this;

        // Initialize WindowManager and SensorManager Instance
        mWindowManager = ((WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
        mSensorManager = ((SensorManager)getApplicationContext().getSystemService(Context.SENSOR_SERVICE));

        // Runs before any onStartCommand, which reads and writes repo preferences.
        EyeSaverAppConstants.initializeSharedPreference(this);

        // Brings the filter back when the service is created while the stored setting is on.
        initOverlayViewBySharedPreference();
    }

    private void initOverlayViewBySharedPreference()
    {
        Log.d(TAG,"Start OverlayView");
        // No overlay view outlives the process that added it: a flag left stored by a killed
        // process would keep the new one from being created.
        EyeSaverRepo.getInstance().setOverlayViewCreated(false);
        if(EyeSaverRepo.getInstance().getEyeSaverSetting()) {
            startLightSensor();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"#### OnDestroy");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG,"OnBind");
        return mBinder;
    }

    /**
     * On Start Command we will check which notification action is triggered and accordingly we will call Sensor start,stop or Close overlay view
     * There is a Null check added to avoid run time crash
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system can restart the service with a null intent. Then no action
        // runs; the notification is shown again only while the stored setting is on.
        if(intent != null) {
            // Shown for every non-null intent, including close, which closes it again below.
            NotificationHelper.getInstance().showNotification(this);
            String action = intent.getAction();
            if(action != null) {
                if(action.equals(ACTION_START_ACTION)) {
                    startLightSensor();
                    EyeSaverRepo.getInstance().setEyeSaverSetting(true);

                    // mHandler comes from a bound client through setHandler. The "isChecked" flag
                    // lets that client follow the notification action. Nothing is sent when no
                    // client has set one.
                    if (mHandler != null) {
                        Message m = mHandler.obtainMessage();
                        Bundle mBundle = new Bundle();
                        mBundle.putBoolean("isChecked",true);
                        m.setData(mBundle);
                        mHandler.sendMessage(m);
                    }
                }
                else if (action.equals(ACTION_STOP_ACTION)) {
                    stopLightSensor();
                    EyeSaverRepo.getInstance().setEyeSaverSetting(false);

                    if (mHandler != null) {
                        Message m = mHandler.obtainMessage();
                        Bundle mBundle = new Bundle();
                        mBundle.putBoolean("isChecked",false);
                        m.setData(mBundle);
                        mHandler.sendMessage(m);
                    }
                }
                else if (action.equals(ACTION_CLOSE_ACTION))
                {
                    // destroyOverlayView also stores the setting as false once it removes a view.
                    if(EyeSaverRepo.getInstance().getEyeSaverSetting()) {
                        destroyOverlayView();
                        stopLightSensor();
                    }
                    if (mHandler != null) {
                        Message m = mHandler.obtainMessage();
                        Bundle mBundle = new Bundle();
                        // "finish" asks the handler owner to close. The handler is dropped
                        // afterwards, so later actions send nothing until setHandler is called
                        // again.
                        mBundle.putBoolean("finish",true);
                        m.setData(mBundle);
                        mHandler.sendMessage(m);
                    }
                    if (mHandler != null) {
                        mHandler = null;
                    }
                    // Calling Notification Helper Instance and Close Notification on Close action of the Service
                    NotificationHelper.getInstance().closeNotification(this);
                    stopForeground(true);
                    stopSelf();
                }
            }
        }
        else {
            Log.d("TAG","Intent is  null");
            // onCreate has brought the filter back; its notification comes back with it.
            if(EyeSaverRepo.getInstance().getEyeSaverSetting())
                NotificationHelper.getInstance().showNotification(this);
        }
        // After the process is killed the system recreates the service and delivers a null intent,
        // handled above.
        return START_STICKY;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        if(event.sensor.getType() == Sensor.TYPE_LIGHT)
        {
            // values[0] is illuminance in lux.
            checkAndDrawOverlayView(getColorForChangedSensorValues(event.values[0],this));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Can call from UI to start Sensor event
     */
    public void startSensor()
    {
        Intent sIntent = new Intent(getApplicationContext(),EyeSaverService.class);
        sIntent.setAction(ACTION_START_ACTION);
        startService(sIntent);
    }

    /**
     * Can call from UI to stop Sensor event
     */
    public void stopSensor()
    {
        Intent sIntent = new Intent(getApplicationContext(),EyeSaverService.class);
        sIntent.setAction(ACTION_STOP_ACTION);
        startService(sIntent);
    }

    /**
     * This method is used to start the Sensor Event
     * Without a light sensor a fixed colored overlay is created instead
     */
    public void startLightSensor()
    {
        mLightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if(mLightSensor != null) {
            // Reset so the first sensor event creates the overlay and later events update its
            // colour.
            isOverlayViewCreated = false;
            mSensorManager.registerListener(this, mLightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        else
         createOverlayView();
    }

    /**
     * This method will stop the Sensor event and remove the Overlay View
     */
    public void stopLightSensor()
    {
        destroyOverlayView();
        EyeSaverRepo.getInstance().setOverlayViewCreated(false);
        if (mSensorManager != null)
            mSensorManager.unregisterListener(this);
    }

    /**
     * This method will get Color according to changed ambient Light Brightness Value
     */
    public  int getColorForChangedSensorValues(float changedBrightness,Context context)
    {
        EyeSaverLightFilter.getInstance().setRedLightFilter(context);
        // Lux is rounded before the band lookup, e.g. 12.6 becomes 13.
        return EyeSaverLightFilter.getInstance().getRedColor(Math.round(changedBrightness));
    }

    /**
     *  This method Checks and Create Overlay View if it is not created and If it is already created
     *  then simply change its color depends on sensor brightness value
     */
    private void checkAndDrawOverlayView(int mColor)
    {
        // The first event only creates the view; its colour is applied from the second event on.
        // The flag is set true even when creation was skipped, so no later event creates the view
        // until startLightSensor resets it.
        if(!EyeSaverRepo.getInstance().getOverlayViewCreated() && checkSystemDrawPermissionFromView() && !isOverlayViewCreated)
        {
            createOverlayView();
        }
        else if (EyeSaverRepo.getInstance().getOverlayViewCreated() && isOverlayViewCreated)
        {
            updateOverlayView(mColor);
        }
        isOverlayViewCreated = true;
    }

    /**
     * A method to Check System Alert Permission Granted or not
     */
    public boolean checkSystemDrawPermissionFromView()
    {
        // Below API 23 the permission is granted at install, so this returns true on those
        // versions.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(this);
        }
        else {
            return true;
        }
    }

    /**
     * A method to Create Overlay View if its is not created
     */
    public void createOverlayView() {
        // The stored flag keeps a second view from being added.
        if (!EyeSaverRepo.getInstance().getOverlayViewCreated()) {
            createLayoutParams();
            mOverlayView = new OverlayView(this);
            mWindowManager.addView(mOverlayView, mParams);

            // Fixed overlay color when no light sensor is available
            if (mLightSensor == null) {
                mOverlayView.setViewRenderer(new OverlayView.ViewRenderer() {
                    @Override
                    public void drawOverlay(Canvas mCanvas) {
                        // Fixed tint: alpha 100 of 255, red 255, green round(255 × 0.76) = 194,
                        // blue 0.
                        mCanvas.drawARGB(ALPHA, COLOR_RED, Math.round(COLOR_RED * PER_COLOR_GREEN), COLOR_BLUE);
                    }
                });
                mOverlayView.invalidate();
            }
            EyeSaverRepo.getInstance().setOverlayViewCreated(true);
        }
    }

    /**
     * A method to destroy Overlay View if its is created already
     */
    public void destroyOverlayView()
    {
        // The in-memory flag is cleared even when there is no view to remove.
        isOverlayViewCreated = false;
        if(EyeSaverRepo.getInstance().getOverlayViewCreated() && mOverlayView != null)
        {
            mWindowManager.removeView(mOverlayView);
            mOverlayView = null;
            EyeSaverRepo.getInstance().setOverlayViewCreated(false);
            EyeSaverRepo.getInstance().setEyeSaverSetting(false);
        }
    }

    /**
     * A method to update already created Overlay view with updated color
     */
    public void updateOverlayView(final int mColor)
    {
        if(EyeSaverRepo.getInstance().getOverlayViewCreated() && mOverlayView != null) {
            mOverlayView.setViewRenderer(new OverlayView.ViewRenderer() {
                @Override
                public void drawOverlay(Canvas mCanvas) {
                    // Green follows red at 76 %. For example, mColor 200 gives green 152 and blue
                    // 0.
                    mCanvas.drawARGB(ALPHA, mColor, Math.round(mColor * PER_COLOR_GREEN), COLOR_BLUE);
                }
            });
            mOverlayView.invalidate();
        }
    }

    /**
     * Create LayoutParams for Overlay View Creation
     */
    private void createLayoutParams()
    {
        final int windowType;
        // From API 26 overlay windows must use TYPE_APPLICATION_OVERLAY; earlier versions use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Not focusable and not touchable, so input reaches the apps underneath. TRANSLUCENT lets
        // the alpha in drawARGB blend with the screen.
        mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE|
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN|
                        WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR,
                PixelFormat.TRANSLUCENT);
    }

    /**
     *
     * Class to declare Binder object for the Service
     * Method called to bind with this instance of service
     */
    public class EyeServiceBinder extends Binder {

        public EyeSaverService getInstance()
        {
            return  mEyeSaverService_instance;
        }
    }

    /**
     * Receives "isChecked" and "finish" messages. The close action sets it to null.
     */
    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

}
