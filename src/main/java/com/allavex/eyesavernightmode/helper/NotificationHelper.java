/*
 * Lazily creates one shared instance that builds the app's ongoing custom notification from the
 * custom_notification layout, always under id 103. showNotification must receive the service as
 * its context. It puts that service in the foreground with the notification, whose play, pause and
 * close buttons send broadcasts to three receivers, and it shows pause or play according to the
 * stored setting. setPlayPauseNotification re-posts under the same id to switch which button is
 * visible. closeNotification cancels it along with the app's other notifications.
 */
package com.allavex.eyesavernightmode.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.allavex.eyesavernightmode.R;
import com.allavex.eyesavernightmode.activity.EyeSaverActivity;
import com.allavex.eyesavernightmode.receiver.CloseClickReceiver;
import com.allavex.eyesavernightmode.receiver.StartClickReceiver;
import com.allavex.eyesavernightmode.receiver.StopClickReceiver;
import com.allavex.eyesavernightmode.repo.EyeSaverRepo;
import com.allavex.eyesavernightmode.services.EyeSaverService;

public class NotificationHelper {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static NotificationHelper mNotifHelper;

    /**
     * Every method uses this same id, so an update replaces the foreground notification and a
     * cancel removes it.
     */
    private final int NOTIFICATION_ID = 103;

    private NotificationManager notificationManager = null;

    /**
     * Set only by showNotification.
     */
    private EyeSaverService mService;
    private NotificationHelper() {
    }

    public static NotificationHelper getInstance() {
        if (mNotifHelper == null) {
            mNotifHelper = new NotificationHelper();
        }
        return mNotifHelper;
    }

    public void setPlayPauseNotification(Context context, boolean isPlay) {
        // The manager is fetched from the given context on every call.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification);

        // Tapping the notification body opens EyeSaverActivity.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, new Intent(context, EyeSaverActivity.class), 0);
        // When isPlay is true the pause button shows and play hides, so the button offered is the
        // one that stops.
        if(isPlay) {
            contentView.setViewVisibility(R.id.status_bar_pause, View.VISIBLE);
            contentView.setViewVisibility(R.id.status_bar_play, View.GONE);
        } else {
            contentView.setViewVisibility(R.id.status_bar_pause, View.GONE);
            contentView.setViewVisibility(R.id.status_bar_play, View.VISIBLE);
        }
        contentView.setTextViewText(R.id.status_bar_app_name,context.getResources().getString(R.string.app_name_short));
        contentView.setTextViewText(R.id.status_bar_sub_line,context.getResources().getString(R.string.status_bar_app_sub_line));

        Notification notification = new NotificationCompat.Builder(context)
                .setCustomContentView(contentView)
                .setSmallIcon(R.mipmap.ic_eye_saver)
                .setContentIntent(pIntent)
                .setOngoing(true)
                .setAutoCancel(true)
                .build();

        // getSystemService may return null, in which case nothing is posted.
        if(notificationManager != null)
            notificationManager.notify(NOTIFICATION_ID, notification);
    }

    public void showNotification(Context context) {
        // The context must be an EyeSaverService; any other type throws ClassCastException here.
        mService = (EyeSaverService) context;
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
        contentView.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
        // As in setPlayPauseNotification: pause while the stored setting is on, otherwise play.
        boolean isPlay = EyeSaverRepo.getInstance().getEyeSaverSetting();
        contentView.setViewVisibility(R.id.status_bar_pause, isPlay ? View.VISIBLE : View.GONE);
        contentView.setViewVisibility(R.id.status_bar_play, isPlay ? View.GONE : View.VISIBLE);

        // The flags make a tap clear the existing task and start the activity fresh, the way a
        // launcher entry would.
        Intent intent = new Intent(context, EyeSaverActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);

        // All three use request code 0 but target different receiver classes, so the system keeps
        // them as separate pending intents.
        PendingIntent playIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, StartClickReceiver.class), 0);
        PendingIntent pauseIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, StopClickReceiver.class), 0);
        PendingIntent closeIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, CloseClickReceiver.class), 0);

        contentView.setOnClickPendingIntent(R.id.status_bar_play,playIntent);
        contentView.setOnClickPendingIntent(R.id.status_bar_pause,pauseIntent);
        contentView.setOnClickPendingIntent(R.id.status_bar_close,closeIntent);
        contentView.setTextViewText(R.id.status_bar_app_name,context.getResources().getString(R.string.app_name_short));
        contentView.setTextViewText(R.id.status_bar_sub_line,context.getResources().getString(R.string.status_bar_app_sub_line));

        Notification notification = new NotificationCompat.Builder(context)
                .setCustomContentView(contentView)
                .setSmallIcon(R.mipmap.ic_eye_saver)
                .setContentIntent(pIntent)
                .setOngoing(true)
                .setAutoCancel(true)
                .build();
        // startForeground posts the notification and marks the service as foreground in one step.
        mService.startForeground(NOTIFICATION_ID, notification);
    }

    public void closeNotification(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null) {
            // After the app's own id is cancelled, cancelAll also removes any other notifications
            // the app posted.
            notificationManager.cancel(NOTIFICATION_ID);
            notificationManager.cancelAll();
        }
    }
}
