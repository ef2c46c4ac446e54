/*
 * Schedules one-shot local notifications through AlarmManager. createAndScheduleNotification first
 * cancels earlier alarms under the same msgID. It then builds a notification whose tap opens
 * MainWebViewActivity and hands it to scheduleNotification, which wraps it in a broadcast to
 * LocalNotificationReceiver with msgID as the action. Each alarm's random request code is stored
 * through HLSharePreference, and suspendPendingNotifications walks that stored list to rebuild
 * matching PendingIntents and cancel them.
 */
package com.ixravio.healthelife_android.util;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ixravio.healthelife_android.R;
import com.ixravio.healthelife_android.broadcastReceiver.LocalNotificationReceiver;
import com.ixravio.healthelife_android.libraries.hlcommonslib.sharedPreferences.HLSharePreference;
import com.ixravio.healthelife_android.libraries.hlcommonslib.util.HLConstants;
import com.ixravio.healthelife_android.presenter.MainWebViewActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

/**
 * Helper util for creating notifications and creating and scheduling
 * Local notifications.
 */
public class LocalNotificationUtil {

    /**
     * A shared source for both the notification-id extra and the broadcast request code drawn on
     * each schedule.
     */
    private static Random randomGenerator = new Random();

    /**
     * Creates and schedules a local notification.
     */
    public static void createAndScheduleNotification(Context context, NotificationType notificationType,
                                                     String title, String content, int everyXDays,
                                                     int atHourOfDay, String webViewURLSuffix, String msgID) {
        //suspend all pending notifications with the same action
        LocalNotificationUtil.suspendPendingNotifications(context, msgID);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //Create main activity intent
        Intent mainIntent = new Intent(context, MainWebViewActivity.class);

        // webViewURLSuffix and msgID must be non-null. An empty suffix leaves the extra out, so
        // the activity gets no msg-url.
        if (!webViewURLSuffix.isEmpty()) {
            // IF THE NOTIFICATION URL SUFFIX IS NOT EMPTY, PASS THE SUFFIX DOWN
            // IN THE INTENT, TO LOAD A FIXED URL IN THE WEBVIEW
            mainIntent.putExtra("msg-url", webViewURLSuffix);
        }

        //pending intent, one per msgID so each notification keeps its own "msg-url"
        PendingIntent pendingIntent = PendingIntent.getActivity(context, msgID.hashCode(), mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        //create notification OBJ
        Notification notification = createNotification(notificationType, title, content, notificationManager, R.drawable.ic_notification_icon, pendingIntent, context);

        //Schedule local notification
        LocalNotificationUtil.scheduleNotification(context, notification, everyXDays, atHourOfDay, msgID);
    }

    /**
     * Returns today's date moved forward by everyXDays at atHourOfDay, with minutes and seconds at
     * zero, in local time. Called at 14:35 with (1, 9), it yields tomorrow at 09:00. With 0 days
     * and an hour already passed, the time lies in the past, and AlarmManager delivers such an
     * alarm right away.
     */
    public static long getTimeInMillisecondsUntil(int everyXDays, int atHourOfDay) {
        // create a Calendar object
        Calendar calendar = Calendar.getInstance();
        // set hour of the day to the right time
        calendar.set(Calendar.HOUR_OF_DAY, atHourOfDay);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // add a nr of days to the current time
        calendar.add(Calendar.DATE, everyXDays);
        return calendar.getTimeInMillis();
    }

    /**
     * Sets a single alarm rather than a repeating one; everyXDays only offsets its trigger time.
     * The action string is what suspendPendingNotifications later matches on, since PendingIntent
     * matching ignores extras.
     */
    public static void scheduleNotification(Context context, Notification notification, int everyXDays, int atHourOfDay, String action) {
        Intent notificationIntent = new Intent(context, LocalNotificationReceiver.class);
        //Set Intent's action name
        notificationIntent.setAction(action);
        notificationIntent.putExtra(HLConstants.NOTIFICATION_ID, randomGenerator.nextInt());
        notificationIntent.putExtra(HLConstants.NOTIFICATION, notification);
        // The code is saved so suspendPendingNotifications can rebuild this PendingIntent.
        // FLAG_UPDATE_CURRENT swaps in the new extras if one with the same code and action already
        // exists.
        int requestCode = randomGenerator.nextInt();
        HLSharePreference.saveRequestCode(requestCode, context);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long timeInMilliSeconds = getTimeInMillisecondsUntil(everyXDays, atHourOfDay);
        // RTC_WAKEUP reads the time as wall-clock milliseconds and wakes the device when the alarm
        // fires.
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMilliSeconds, pendingIntent);
    }

    public static void suspendPendingNotifications(Context context, String action) {

        // Each stored code is tried with this action. A code registered under a different action
        // yields a different PendingIntent, so only alarms for this action are cancelled.
        ArrayList<Integer> requestCodes = HLSharePreference.getRequestCodes(context);

        Intent notificationIntent = new Intent(context, LocalNotificationReceiver.class);
        //Set Intent's action name
        notificationIntent.setAction(action);

        for (Integer currentRequestCode : requestCodes) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, currentRequestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void registerChannel(NotificationManager notificationManager, String name, String description, String channelId) {
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(channelId, name, importance);
        channel.setDescription(description);
        // Creating a channel whose id already exists does not reset its importance, so this can
        // run before every notification.
        notificationManager.createNotificationChannel(channel);
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Notification createNotification(NotificationType notificationType, String title, String content, NotificationManager notificationManager,
                                                  int iconResId, PendingIntent pendingIntent, Context context) {
        // Every type registers its channel here. Every type carries the same channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Register Oreo notification channel
            switch (notificationType) {
                // All three types fall through to one registration that uses the generic channel
                // name and description strings.
                case TRACKER_NOTIFICATION:
                case CHALLENGE_NOTIFICATION:
                case GENERIC_NOTIFICATION: {
                    String channelName = context.getString(R.string.GENERIC_NOTIFICATION_CHANNEL_NAME);
                    String channelDescription = context.getString(R.string.GENERIC_NOTIFICATION_CHANNEL_DESCRIPTION);
                    registerChannel(notificationManager, channelName, channelDescription, notificationType.channelId);
                    break;
                }
                default:
                    break;
            }

        }

        //BUILD NOTIFICATION OBJ
        NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
        textStyle.bigText(content);

        // This literal equals the channel id of each NotificationType, so on Oreo and later the
        // notification lands in the channel just registered.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "APP_GENERIC_NOTIFICATIONS");
        builder.setSmallIcon(iconResId);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setStyle(textStyle);
        builder.setContentIntent(pendingIntent);
        // Removes the notification once the user taps it and the content intent fires.
        builder.setAutoCancel(true);

        // True only on API level 24, the single version in this range.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }

        return builder.build();
    }

    /**
     * Each type carries the channel id that createNotification registers for it, and all three
     * share one id.
     */
    public enum NotificationType {

        GENERIC_NOTIFICATION("APP_GENERIC_NOTIFICATIONS"),
        TRACKER_NOTIFICATION("APP_GENERIC_NOTIFICATIONS"),
        CHALLENGE_NOTIFICATION("APP_GENERIC_NOTIFICATIONS");
        private final String channelId;

        NotificationType(String channelId) {
            this.channelId = channelId;
        }
    }
}
