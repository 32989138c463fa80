/*
 * Turns the eye saver on from a notification click: it stores the setting as true, switches the
 * notification to its playing state, and sends the start action to EyeSaverService, which
 * registers the light-sensor listener or draws a fixed overlay.
 */
package com.allavex.eyesavernightmode.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.allavex.eyesavernightmode.helper.NotificationHelper;
import com.allavex.eyesavernightmode.repo.EyeSaverRepo;
import com.allavex.eyesavernightmode.services.EyeSaverService;

public class StartClickReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored first, so a service created by this intent already finds the setting on in
        // onCreate and starts the sensor there.
        EyeSaverRepo.getInstance().setEyeSaverSetting(true);

        NotificationHelper.getInstance().setPlayPauseNotification(context,true);

        // Start Eye Saver Service with Start action on Start_Action Notification Click
        Intent startIntent = new Intent(context,EyeSaverService.class);
        startIntent.setAction(EyeSaverService.ACTION_START_ACTION);
        context.startService(startIntent);
    }
}
