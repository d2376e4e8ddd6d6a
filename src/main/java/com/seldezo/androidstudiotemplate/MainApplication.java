/*
 * Registers the app's notification channel once at process start and keeps the Application
 * instance in a static field for global access.
 */
package com.seldezo.androidstudiotemplate;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;
import android.os.Build;

public class MainApplication extends Application {

    public static final String CHANNEL_ID_NORMAL = "channel_id_normal";

    public static MainApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        addChannel();

        application = this;
    }

    private void addChannel() {
        // Notification channels exist only from API 26, so older devices skip registration
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The channel is registered under CHANNEL_ID_NORMAL with the literal name shown and
            // default importance; creating an already existing id again does not reset the user's
            // settings for it.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID_NORMAL,
                    "通知",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(Color.WHITE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // A null system service just leaves the channel unregistered.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
}
