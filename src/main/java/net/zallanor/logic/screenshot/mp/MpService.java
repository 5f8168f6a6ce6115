/*
 * Puts itself in the foreground with a low-importance notification, declaring the media-projection
 * type from API 29. It reports the outcome on EventBus: a started event on success, or a failed
 * event followed by stopSelf when building the notification or entering the foreground throws. It
 * is not bindable. ScreenShotHelper stops it when the projection ends, and MpPermissionActivity
 * stops it when no projection is obtained.
 */
package net.zallanor.logic.screenshot.mp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import org.greenrobot.eventbus.EventBus;

import net.zallanor.data.event.MediaProjectionEvent;
import net.zallanor.utils.TLog;

/**
 * Foreground service of type mediaProjection, which must run before the projection is taken (API 29+).
 * Posts MediaProjectionEvent started once in the foreground, failed when it cannot get there.
 */
public class MpService extends Service {

    private static final String CHANNEL_ID = "zallanor_screenshot";
    private static final int NOTIFICATION_ID = 7301;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = getSystemService(NotificationManager.class);
                // Creating a channel with an existing id only updates that channel, so doing it on
                // every start adds no duplicates.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "截图", NotificationManager.IMPORTANCE_LOW));
                builder = new Notification.Builder(this, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(this);
            }
            Notification notification = builder
                    .setSmallIcon(android.R.drawable.ic_menu_camera)
                    .setContentTitle("自动截图中")
                    .build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Any runtime exception from startForeground is caught below and reported as a
                // failed event.
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
            // Posted only after startForeground has returned, because MpPermissionActivity takes
            // the projection when this event arrives.
            EventBus.getDefault().post(MediaProjectionEvent.startedEvent());
        } catch (RuntimeException e) {
            TLog.e("G2G", "screen capture service failed: " + e.getMessage());
            EventBus.getDefault().post(MediaProjectionEvent.failedEvent());
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service; binding returns nothing.
        return null;
    }
}
