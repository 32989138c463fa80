/*
 * Turns messages into calls on the main activity. The "isChecked" flag picks the on or off button
 * animation. The "finish" flag stops the service, closes the notification, unbinds and finishes
 * the activity.
 */
package com.allavex.eyesavernightmode.handler;

import android.os.Handler;
import android.os.Message;

import com.allavex.eyesavernightmode.activity.EyeSaverActivity;

import java.lang.ref.WeakReference;

public class UICommunicator extends Handler {

    /**
     * The weak reference lets the activity be collected while messages are still pending.
     */
    private final WeakReference<EyeSaverActivity> activity;

    public UICommunicator(EyeSaverActivity mActivity) {
        this.activity = new WeakReference<>(mActivity);
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            // get returns null once the activity is collected, and the resulting
            // NullPointerException is caught below.
            EyeSaverActivity mActivity = activity.get();
            super.handleMessage(msg);
            if((msg.getData().getBoolean("isChecked"))) {
                mActivity.setAnimationOverOnButton();
            } else {
                mActivity.setAnimationOverOffButton();
            }

            // Teardown order: stop the service, remove the notification, unbind, then finish.
            if((msg.getData().getBoolean("finish"))) {
                mActivity.stopService();
                mActivity.closeNotification();
                mActivity.unBoundToActivity();
                mActivity.finish();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
