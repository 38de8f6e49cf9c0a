/*
 * Turns incoming Firebase data messages into an app badge update and a local notification.
 * onMessageReceived reads only the data map. A notification_badge value is passed to BadgeService.
 * When both notification_title and notification_body are non-empty, a notification is posted on
 * the "default" channel, which is created on Android 8.0+ if it is absent. Messages of type news
 * also get a tap action that opens the main activity with the news id.
 */
package nl.ixmeno.inceptionmms.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import nl.ixmeno.inceptionmms.ActivityStarter;
import nl.ixmeno.inceptionmms.R;

/**
 * Messaging service to listen for incoming notification data
 *
 */
public class MessagingService extends FirebaseMessagingService {

    private static final String TAG = "MessagingService";

    public MessagingService() {}

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // get data
        if (remoteMessage.getData().size() > 0) {

            // update badge (if available)
            if (remoteMessage.getData().get("notification_badge") != null) {
                String sBadgeValue = remoteMessage.getData().get("notification_badge");
                // A non-numeric badge value makes parseInt throw NumberFormatException before any
                // notification is built; BadgeService turns zero or negative values into 0 and
                // removes the badge.
                int badgeValue = Integer.parseInt(sBadgeValue);
                BadgeService notifierService  = BadgeService.getInstance();
                notifierService.setBadgeNumber(getApplicationContext(), badgeValue);
            }

            String messageBody = remoteMessage.getData().get("notification_body");
            String messageTitle = remoteMessage.getData().get("notification_title");

            // Both title and body must be present and non-empty; a badge-only message updates the
            // count without showing anything.
            if ( (messageBody != null && !messageBody.isEmpty()) && (messageTitle != null && !messageTitle.isEmpty()) ) {

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());

                // The id of the channel.
                String CHANNEL_ID = "default";

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager notiManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationChannel notiChannel = notiManager.getNotificationChannel(CHANNEL_ID);
                    // The channel is created only when the lookup finds none, so later messages
                    // reuse the existing one.
                    if (notiChannel == null) {
                        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Default Channel", NotificationManager.IMPORTANCE_DEFAULT);
                        channel.setDescription("Default Channel");
                        notiManager.createNotificationChannel(channel);
                    }
                }

                // initialize the notification builder
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);

                // set the content for the notification
                notificationBuilder.setContentText(messageBody);
                notificationBuilder.setContentTitle(messageTitle);

                // set the notification icon
                notificationBuilder.setSmallIcon(R.drawable.ic_launcher);

                // play the default notification sound on Android versions < API 26
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // On Android 8.0+ the sound comes from the channel's settings, so the builder
                    // sound is set only on older versions.
                    notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                }

                String id = remoteMessage.getData().get("id");
                String type = remoteMessage.getData().get("type");

                // we have news to show
                if(type != null && type.equals("news")) {
                    Bundle bundle = new Bundle();
                    // The news id must be a numeric string; a missing or non-numeric id makes
                    // Long.parseLong throw.
                    bundle.putLong("id", Long.parseLong(id));
                    bundle.putBoolean("notificated", true);
                    Intent targetIntent = new Intent(ActivityStarter.INCEPTION_MAIN_ACTIVITY);
                    targetIntent.putExtras(bundle);
                    // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP
                    // brings an existing main activity forward and closes the activities above it.
                    targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The request code is random in 0–99 so successive news intents are kept
                    // apart; FLAG_UPDATE_CURRENT gives a matching existing PendingIntent this
                    // news item's extras.
                    PendingIntent contentIntent = PendingIntent.getActivity(this, (int) (Math.random() * 100), targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // Tapping dismisses the notification; notifications that are not news get no
                    // content intent.
                    notificationBuilder.setAutoCancel(true);
                    notificationBuilder.setContentIntent(contentIntent);
                }

                // Every notification uses id 0, so a new one replaces the previously shown
                // notification instead of adding another.
                notificationManager.notify(0, notificationBuilder.build());

            }
        }
    }

    @Override
    public void onNewToken(String token) {
        // The token is neither stored nor sent anywhere by this method.
        Log.d(TAG, "Refreshed token.");
    }

}
