/*
 * Handles Firebase Cloud Messaging callbacks: a new token is stored and posted to the server, and
 * each incoming push becomes either an on-screen dialog or a status-bar notification. onNewToken
 * turns both push settings on and then hands the token to sendPushTokenToServer. onMessageReceived
 * filters out pushes when they are disabled or arrive within ten seconds of the last accepted one.
 * It then saves the message to the "push_pref" preferences and checks whether this app's process
 * is in the foreground. A foreground app opens TopActivity straight away; otherwise
 * generateNotification builds a notification that opens TopActivity when tapped.
 */
package com.seldezo.androidstudiotemplate;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.seldezo.androidstudiotemplate.model.PushMessageModel;
import com.seldezo.androidstudiotemplate.util.JsonCacheManagerBuilder;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.net.RequestPoolManager;
import com.quanovo.libv2.setting.AppSettingManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.arnx.jsonic.JSON;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Log tag and preference keys; NOTIFY_ID is the request code of the notification's
     * PendingIntent.
     */
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    private static final int NOTIFY_ID = 1;
    private static final String PUSH_PREF_NAME = "push_pref";
    private static final String PREF_MAX_NUMBER = "max_number";

    @Override
    public void onNewToken(String refreshedToken) {
        // Both push switches are set to true on every token refresh, so any earlier opt-out is
        // overwritten when the token changes.
        super.onNewToken(refreshedToken);
        Log.d(TAG, "Refreshed token");

        // default is enable
        AppSettingManager am = new AppSettingManager(MainApplication.application);
        am.setBoolean("is_enable_push_message", true);
        am.setBoolean("is_enable_push_vibrate", true);

        sendPushTokenToServer(refreshedToken);
    }

    /**
     * Saves the token under "registrationId" first and then queues a POST with the token and app
     * name, version and status through the shared RequestPoolManager.
     */
    private void sendPushTokenToServer(String refreshedToken) {
        AppSettingManager am = new AppSettingManager(this);
        am.setString("registrationId", refreshedToken);

        String appName = "jp.co.dianashoesapp";
        String appVersion = "1.3.8";
        String appStatus = "production";
        // The status is whatever follows the first hyphen in the version; "1.3.8" has no hyphen
        // and stays "production", while "1.3.8-beta" would send "beta".
        String[] appVers = appVersion.split("-");
        if (appVers.length >= 2 && !"".equals(appVers[1])) {
            appStatus = appVers[1];
        }

        JsonCacheManager jcm = JsonCacheManagerBuilder.build(this);
        RequestPoolManager client = RequestPoolManager.getInstance(getApplicationContext(), jcm);
        HashMap<String, String> params = new HashMap<>();
        params.put("pushtoken", refreshedToken);
        params.put("app_name", appName);
        params.put("app_version", appVersion);
        params.put("app_status", appStatus);
        Log.d(TAG, "url:" + AppConfig.getURLUpdatePushTokenForPOST());
        client.addRequest(AppConfig.getURLUpdatePushTokenForPOST(), "POST", params);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "onMessageReceived");

        // Nothing at all is done for a push while the push setting is off, so the message is
        // neither saved nor shown.
        boolean isEnablePush = new AppSettingManager(getApplicationContext()).getBoolean("is_enable_push_message");
        if (!isEnablePush) {
            Log.d(TAG, "exit onMessage() why KEY_IS_ENABLE_PUSH_MESSAGE is false.");
            return;
        }

        long pushReceivedTime = System.currentTimeMillis();

        // check double push
        AppSettingManager asm = new AppSettingManager(getApplicationContext());
        // -1L is treated as no earlier push; the stored time only moves on when a push is
        // accepted.
        long last = asm.getLong("push_receive");
        // Example: last accepted at 1,000,000 ms and a new push at 1,008,000 ms gives 8,000 ms,
        // not over 10,000, so the new push is dropped; at 1,011,000 ms it is accepted and the time
        // is stored.
        if (last == -1L || (pushReceivedTime - last) > 10 * 1000) {
            asm.setLong("push_receive", pushReceivedTime);
        } else {
            return;
        }

        // check app status top/background
        int importance = 0;
        List<String> launcherList = new ArrayList<>();
        List<ActivityManager.RunningAppProcessInfo> procInfos = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningAppProcesses();
        PackageManager pm = getPackageManager();
        if (procInfos != null) {
            for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                try {
                    // The loop stops at this app's own process; earlier processes have their
                    // labels looked up, and an unknown name is logged and skipped.
                    if (getPackageName().equals(procInfo.processName)){
                        importance = procInfo.importance;
                        break;
                    }
                    ApplicationInfo info = pm.getApplicationInfo(procInfo.processName, 0);
                    launcherList.add((String) pm.getApplicationLabel(info));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        boolean isInBackground = (importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);

        // The push is parsed from the data payload only, not from any notification payload.
        PushMessageModel pushMsg = PushMessageModel.from(remoteMessage.getData());

        // save
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PUSH_PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Every push is written under key "0" with max_number 0, so the preferences hold just the
        // latest message; commit() writes synchronously before the screen or notification is
        // shown.
        String index = String.valueOf(0);
        editor.putString(index, JSON.encode(pushMsg));
        int max = 0;
        editor.putInt(PREF_MAX_NUMBER, max);
        editor.commit();

        // In the foreground the push opens TopActivity with the alert dialog flag set;
        // FLAG_ACTIVITY_NEW_TASK is needed because a Service has no activity task to start into.
        if (!isInBackground) {
            Intent intent = new Intent(getApplicationContext(), TopActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("extras_is_kicked_from_push", true);
            intent.putExtra("extras_push_alert_dialog_open", true);
            intent.putExtra("extras_push_id", pushMsg.getPushid());
            startActivity(intent);
        } else {
            generateNotification(getApplicationContext(), pushMsg, importance);
        }

    }

    /**
     * Builds and posts a notification whose tap opens TopActivity with the push id and the dialog
     * flag off.
     */
    private static void generateNotification(Context context, PushMessageModel pushMsg, int number) {
        long when = System.currentTimeMillis();

        NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        String title = context.getString(R.string.notification_title);
        Intent intent = new Intent(context, TopActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extras_is_kicked_from_push", true);
        intent.putExtra("extras_push_alert_dialog_open", false);
        intent.putExtra("extras_push_id", pushMsg.getPushid());

        AppSettingManager am = new AppSettingManager(context);
        boolean isEnableVibrate = am.getBoolean("is_enable_push_vibrate");

        // Intent とって
        int flag = PendingIntent.FLAG_CANCEL_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pending = PendingIntent.getActivity(context, NOTIFY_ID, intent, flag );
        NotificationCompat.Builder bld = null;

        // Channel を使う場合
        String channelId = "channel_id_normal";
        bld = new NotificationCompat.Builder(context, channelId);

        // Builder とって
        bld.setContentIntent(pending)
                .setWhen(when)
                .setAutoCancel(true)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(pushMsg.getAlert())
                .setContentIntent(pending);
        final int NOTIFICATION_ICON_VERSION = 21;
        // API 21 and later get the monochrome icon, older versions the full one.
        bld.setSmallIcon(Build.VERSION.SDK_INT >= NOTIFICATION_ICON_VERSION ? R.drawable.icon_notification_mono: R.drawable.icon_notification);
        // The vibration pattern is only set when the vibrate setting is on.
        if (isEnableVibrate) {
            bld.setVibrate(AppConfig.PUSH_NOTIFY_VIBRATE_PATTERN);
        }

        // Notification をセットして
        Notification notification = bld.build();
        // The notification id is always 0, so each new push replaces the one already shown.
        manager.notify(0, notification);
    }
}
