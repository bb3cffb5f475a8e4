/*
 * Builds and posts a notification whose content is one custom RemoteViews layout. The constructor
 * creates the views once. setBuilder creates the channel on Android 8.0 and later, and then the
 * builder. Callers change views through getRemoteViews, call send with an id to post or update the
 * notification, and call cancel with the same id to remove it.
 */
package com.miretix.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

/**
 * Description: 自定义布局（RemoteViews）的通知
 */
public class NotificationUtil {
    private final Context context;
    private final NotificationManager manager;
    private final RemoteViews remoteViews;
    private NotificationCompat.Builder builder;

    /**
     * @param layoutRes 通知的布局，只能使用RemoteViews支持的控件
     */
    public NotificationUtil(Context context, int layoutRes) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        remoteViews = new RemoteViews(context.getPackageName(), layoutRes);
    }

    /**
     * 创建通知（android 8.0起同时创建通知渠道）
     *
     * @param isSound   是否响铃
     * @param isVibrate 是否震动
     * @param channelId 通知渠道id（也作渠道名称）
     */
    public void setBuilder(boolean isSound, boolean isVibrate, String channelId) {
        // From 8.0 on, the channel's importance, sound and vibration decide behaviour; below it,
        // the defaults set on the builder do.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelId,
                    isSound ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW);
            // A low-importance channel already makes no sound; clearing the sound removes it
            // explicitly as well.
            if (!isSound) channel.setSound(null, null);
            channel.enableVibration(isVibrate);
            manager.createNotificationChannel(channel);
        }
        // Sound without vibration gives defaults = DEFAULT_SOUND only; with neither, 0 adds no
        // default effects.
        int defaults = 0;
        if (isSound) defaults |= NotificationCompat.DEFAULT_SOUND;
        if (isVibrate) defaults |= NotificationCompat.DEFAULT_VIBRATE;
        // The application icon serves as the small icon, and the builder keeps remoteViews itself,
        // so later changes to it appear when send builds again.
        builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setCustomContentView(remoteViews)
                .setDefaults(defaults);
    }

    /**
     * 每次返回同一个RemoteViews，修改后调用send生效
     */
    public RemoteViews getRemoteViews() {
        return remoteViews;
    }

    /**
     * 发出（或更新）通知，需先调用setBuilder
     */
    public void send(int id) {
        // build() runs on every send, so each call sends the current state of the shared
        // RemoteViews; an id already showing is updated in place.
        manager.notify(id, builder.build());
    }

    public void cancel(int id) {
        manager.cancel(id);
    }
}
