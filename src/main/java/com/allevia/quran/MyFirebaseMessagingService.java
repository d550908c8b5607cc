/*
 * Builds a local notification from each incoming FCM message while the user's receive_notification
 * preference is on, and subscribes the device to a topic named after the app package whenever a
 * new token arrives. onMessageReceived first loads preferences and a scaled launcher icon. It then
 * handles the data payload if that has any entry, or otherwise the notification payload; the
 * message_data flag decides which branch runs. Both branches open NotificationActivity with the
 * title and message on tap, and both add Delete and Share buttons handled by NotificationReceiver,
 * except when a data message brings a downloadable image. Messages marked as hadith are also
 * stored through savePreferences, which relies on the preferences field set at the start of
 * onMessageReceived.
 */
package com.allevia.quran;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.allevia.hwarch.R;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/**
 * Turns incoming FCM messages into local notifications. A data payload is handled first, and the
 * notification payload only when the message carries no data payload.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Set from the application context on each message and used in both branches to build intents,
     * look up strings and reach the notification manager.
     */
    public Context context;
    public SharedPreferences preferences;
    /**
     * True once a data payload was handled, which skips the notification-payload branch for the
     * same message; it is reset on every call.
     */
    public boolean message_data=false;
    /**
     * Fields rather than locals, so each message overwrites the text left by the previous one.
     */
    public String title,message,img_url;
    
    public MyFirebaseMessagingService() {
        super();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Loaded before anything else on every message, because savePreferences writes through
        // this field.
        preferences= PreferenceManager.getDefaultSharedPreferences(MyFirebaseMessagingService.this);
        boolean receive_notification=preferences.getBoolean("receive_notification",true);
        // A missing key counts as on; with the preference off, nothing is shown or saved.
        if(!receive_notification){return;}
        context = getApplicationContext();
        message_data=false;
        // The scaled icon is cached in a field, so decoding happens once per service instance; if
        // decoding fails the field stays null and notifications go out without a large icon.
        if (mNotificationIcon==null) {
            try {
                Bitmap icon_bitmap= BitmapFactory.decodeResource(getResources() ,R.mipmap.ic_launcher);
                // Each side is cut to a third with integer division, e.g. a 192×192 launcher
                // bitmap becomes 64×64.
                mNotificationIcon= Bitmap.createScaledBitmap(icon_bitmap,icon_bitmap.getWidth()/3,icon_bitmap.getHeight()/3, true);
            } catch (Exception | OutOfMemoryError e) {}
        }

        //Handle Data Payload
        if (remoteMessage.getData().size() > 0) {
            message_data=true;
            title=remoteMessage.getData().getOrDefault("title",null);
            message=remoteMessage.getData().getOrDefault("message",null);
            // A missing img_url stays null, which skips the download below and leads to the text
            // layout with action buttons.
            img_url=remoteMessage.getData().getOrDefault("img_url",null);
            
            //Try to change Button's color.
            try {ButtonColor = Color.parseColor(remoteMessage.getData().getOrDefault("ButtonColor",null));}
            catch (Exception ignored) {}
            
            // Stays null when there is no URL, when the download throws an IOException, or when
            // the bytes do not decode; null selects the BigTextStyle layout below.
            Bitmap bitmap_large_icon=null;
            try
            {
                if (img_url!=null)
                {
                    URL url = new URL(img_url);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // Connect and read timeouts of 75000 ms each, so a slow server can hold this
                    // handler for up to 75 s per phase before the IOException ends the attempt.
                    connection.setConnectTimeout(75000);
                    connection.setReadTimeout(75000);
                    connection.setDoInput(true);
                    connection.connect();
                    // try-with-resources closes the stream, and finally disconnects even if
                    // decoding throws.
                    try (InputStream input = connection.getInputStream()) {
                        bitmap_large_icon=BitmapFactory.decodeStream(input);
                    } finally {
                        connection.disconnect();
                    }
                }
            } catch (IOException ex) {}
            
            
            try {
                // nextInt((60000 - 1) + 1) is nextInt(60000), giving ids from 0 to 59999. The same
                // id is used as the notification id, as the tap intent's request code and as the
                // id that NotificationReceiver cancels.
                int notificationId=new Random().nextInt((60000 - 1) + 1);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                Intent NotifyIntent = new Intent(context , NotificationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putString("message", message);
                bundle.putString("img_url", img_url);
                NotifyIntent.putExtras(bundle);
                // FLAG_ONE_SHOT lets the tap intent fire once. FLAG_IMMUTABLE supplies the
                // explicit mutability flag that newer Android releases require.
                int pendingflags=PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
                // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP with
                // SINGLE_TOP reuses an existing NotificationActivity at the top of the stack
                // instead of stacking another one.
                NotifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Each notification's own id as request code keeps its open intent, and so its text,
                // apart from the other notifications' intents.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, NotifyIntent, pendingflags);
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder;
                // The channel id must match the channel created further down for Android O and
                // later.
                notificationBuilder = new NotificationCompat.Builder(context, "admin_channel")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setColor(ButtonColor)
                        .setTicker(context.getString(R.string.app_name))
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
                // With a downloaded image, the expanded view is the custom notification_big_view
                // layout, filled with the title, message and image and shown at maximum priority.
                // Without one, BigTextStyle shows the full message with the app name as summary.
                if (bitmap_large_icon!=null) {
                    @SuppressLint("RemoteViewLayout") RemoteViews mRemoteViews=new RemoteViews(context.getPackageName(), R.layout.notification_big_view);
                    notificationBuilder.setCustomBigContentView(mRemoteViews);
                    notificationBuilder.setPriority(Notification.PRIORITY_MAX);
                    mRemoteViews.setTextViewText(R.id.tv_title, title);
                    mRemoteViews.setTextViewText(R.id.tv_text,message);
                    mRemoteViews.setImageViewBitmap(R.id.iv_logo,bitmap_large_icon);
                    notificationBuilder.setContentIntent(pendingIntent);
                    notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                } else {
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.bigText(message);
                    bigTextStyle.setSummaryText(context.getString(R.string.app_name));
                    notificationBuilder.setStyle(bigTextStyle);
                }
                // The cached launcher icon is applied whichever layout was chosen.
                if (mNotificationIcon!=null) {notificationBuilder.setLargeIcon(mNotificationIcon);}
                
                
                //Add Quick Buttons Only if bitmap_large_icon==null
                if (bitmap_large_icon==null) {
                    //SHARE
                    Intent notificationshare = new Intent();
                    // NotificationReceiver switches on this action string, and the notificationId
                    // extra tells it which notification to cancel.
                    notificationshare.setAction("SHARE");
                    notificationshare.putExtra("message",message);
                    notificationshare.putExtra("title",title);
                    notificationshare.putExtra("notificationId",notificationId);
                    notificationshare.setClass(context,NotificationReceiver.class);
                    // The request code comes from uptime in milliseconds truncated to int. Two
                    // intents made in the same millisecond still differ because their actions
                    // differ, so neither replaces the other.
                    int uniqueInt = (int) SystemClock.uptimeMillis();
                    PendingIntent pendingNotificationshareIntent = PendingIntent.getBroadcast(context, uniqueInt, notificationshare, PendingIntent.FLAG_UPDATE_CURRENT  | PendingIntent.FLAG_IMMUTABLE);
                    //CANCEL
                    Intent notificationcancel = new Intent();
                    notificationcancel.setAction("DELETE");
                    notificationcancel.putExtra("notificationId",notificationId);
                    notificationcancel.setClass(context,NotificationReceiver.class);
                    uniqueInt = (int) SystemClock.uptimeMillis();
                    PendingIntent pendingNotificationcancelIntent = PendingIntent.getBroadcast(context, uniqueInt, notificationcancel, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    
                    // Delete is added before Share here, so it shows first; the
                    // notification-payload branch adds them in the opposite order.
                    String deletebtn=getString(R.string.delete);
                    NotificationCompat.Action deleteAction = new NotificationCompat.Action(0, deletebtn, pendingNotificationcancelIntent);
                    notificationBuilder.addAction(deleteAction);

                    String sharebtn=getString(R.string.share_notification);
                    NotificationCompat.Action shareAction = new NotificationCompat.Action(0, sharebtn, pendingNotificationshareIntent);
                    notificationBuilder.addAction(shareAction);
                }

                // Since android Oreo notification channel is needed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel whose id already exists does not reset the user's
                    // settings for it, so this can run on every message.
                    NotificationChannel adminChannel = new NotificationChannel("admin_channel", "Quran", NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(adminChannel);
                }
                // Any exception while building or posting is swallowed, so no notification
                // appears, but the hadith check below still runs.
                notificationManager.notify(notificationId, notificationBuilder.build());
            } catch (Exception ignored) {}
            
            //Save last hadith to be displayed
            String isHadith=remoteMessage.getData().getOrDefault("hadith",null);
            // Only the exact string "true" marks a hadith, and each saved one replaces the
            // previously stored title and message.
            if (isHadith!=null && isHadith.equals("true")) {
                savePreferences("saved_hadith_message", message);
                savePreferences("saved_hadith_title", title);
            }

        }

        //Handle Notification Payload
        if (!message_data && remoteMessage.getNotification() != null) {
            // The tap intent built here carries a title and message but no img_url, so
            // NotificationActivity shows no picture for these messages.
            try
            {
                title=remoteMessage.getNotification().getTitle();
                message=remoteMessage.getNotification().getBody();

                //Save last hadith to be displayed
                String hadith=remoteMessage.getData().getOrDefault("hadith",null);
                if (hadith!=null && hadith.equals("true")) {
                    savePreferences("saved_hadith_message", message);
                    savePreferences("saved_hadith_title", title);
                }

                // Uses the same 0 to 59999 id range as the data branch.
                int notificationId=new Random().nextInt((60000 - 1) + 1);
                Intent notifyIntent = new Intent(context , NotificationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putString("message", message);
                notifyIntent.putExtras(bundle);
                int pendingflags=PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
                notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, notifyIntent, pendingflags);
                
                // Unlike the data branch, this branch sets the expanded title explicitly and has
                // no image layout, so its notifications use BigTextStyle with both action buttons.
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.setBigContentTitle(title);
                bigTextStyle.bigText(message);
                bigTextStyle.setSummaryText(context.getString(R.string.app_name));
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "admin_channel")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setTicker(context.getString(R.string.app_name))
                        .setContentTitle(title)
                        .setColor(ButtonColor)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setStyle(bigTextStyle);
                
                if (mNotificationIcon!=null) {notificationBuilder.setLargeIcon(mNotificationIcon);}

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                Intent notificationshare = new Intent();
                notificationshare.setAction("SHARE");
                notificationshare.putExtra("message",message);
                notificationshare.putExtra("title", title);
                notificationshare.putExtra("notificationId",notificationId);
                notificationshare.setClass(context,NotificationReceiver.class);
                int uniqueInt = (int) SystemClock.uptimeMillis();
                PendingIntent pendingNotificationshareIntent;
                // On Android 12 and later the share intent gets only FLAG_IMMUTABLE. On earlier
                // releases it gets only FLAG_UPDATE_CURRENT, which leaves it mutable there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingNotificationshareIntent = PendingIntent.getBroadcast(context, uniqueInt, notificationshare, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingNotificationshareIntent = PendingIntent.getBroadcast(context, uniqueInt, notificationshare, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                //CANCEL
                Intent notificationcancel = new Intent();
                notificationcancel.setAction("DELETE");
                notificationcancel.putExtra("notificationId",notificationId);
                notificationcancel.setClass(context,NotificationReceiver.class);
                uniqueInt = (int) SystemClock.uptimeMillis();
                PendingIntent pendingcancelIntent = PendingIntent.getBroadcast(context, uniqueInt, notificationcancel, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                // Share is added first here, so it sits before Delete.
                String sharebtn=getString(R.string.share_notification);
                NotificationCompat.Action shareAction = new NotificationCompat.Action(0, sharebtn, pendingNotificationshareIntent);
                notificationBuilder.addAction(shareAction);
                
                String deletebtn=getString(R.string.delete);
                NotificationCompat.Action deleteAction = new NotificationCompat.Action(0, deletebtn, pendingcancelIntent);
                notificationBuilder.addAction(deleteAction);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel adminChannel = new NotificationChannel("admin_channel", "Quran", NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(adminChannel);
                }
                notificationManager.notify(notificationId, notificationBuilder.build());

            } catch (Exception ignored) {}
        }
    }
    
    
    // Method to save preferences
    public void savePreferences(String key, String value) {
        // commit writes synchronously before returning. preferences must already be set, as
        // onMessageReceived does first.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
    
    
    //To get Unique Button's color
    public int ButtonColor=0xff00ff00;

    // Icon for Notification
    public Bitmap mNotificationIcon;


    /**
     * The token value is not used here. The device subscribes to the topic named after its
     * package, so messages sent to that topic reach it.
     */
    @Override
    public void onNewToken(String Token) {
        FirebaseMessaging FCM = FirebaseMessaging.getInstance();
        // Subscribe to the topic named after the app's package
        String topic=getApplicationContext().getPackageName();
        FCM.subscribeToTopic(topic);
    }
}
