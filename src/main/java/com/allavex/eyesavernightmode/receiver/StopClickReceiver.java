/*
 * Turns the eye saver off from a notification click, mirroring the start receiver with false: it
 * stores the setting, switches the notification to its paused state, and sends the stop action, on
 * which EyeSaverService removes the overlay and unregisters its sensor listener.
 */
package com.allavex.eyesavernightmode.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.allavex.eyesavernightmode.helper.NotificationHelper;
import com.allavex.eyesavernightmode.repo.EyeSaverRepo;
import com.allavex.eyesavernightmode.services.EyeSaverService;

public class StopClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Stored first, so a service created by this intent finds the setting off in onCreate and
        // does not start the sensor only to stop it at once.
        EyeSaverRepo.getInstance().setEyeSaverSetting(false);

        NotificationHelper.getInstance().setPlayPauseNotification(context,false);

        // Start Eye Saver Service with Stop action on Stop_Action Notification Click
        Intent stopIntent = new Intent(context,EyeSaverService.class);
        stopIntent.setAction(EyeSaverService.ACTION_STOP_ACTION);
        context.startService(stopIntent);
    }
}
