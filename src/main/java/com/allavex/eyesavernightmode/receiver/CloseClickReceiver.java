/*
 * Handles a notification click by dismissing the notification through NotificationHelper and then
 * sending the close action to EyeSaverService, whose close branch removes the overlay and sensor
 * listener when the setting is on, tells any registered handler to finish, and stops the service.
 */
package com.allavex.eyesavernightmode.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.allavex.eyesavernightmode.helper.NotificationHelper;
import com.allavex.eyesavernightmode.services.EyeSaverService;

public class CloseClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationHelper.getInstance().closeNotification(context);

        // Start Eye Saver Service with Close action on Close_Action Notification Click
        Intent mIntent = new Intent(context,EyeSaverService.class);
        mIntent.setAction(EyeSaverService.ACTION_CLOSE_ACTION);
        // startService delivers the intent to onStartCommand, creating the service first if it is
        // not running.
        context.startService(mIntent);
    }
}
