/*
 * Handles the Share and Delete buttons on the notifications that MyFirebaseMessagingService
 * builds, choosing what to do by the intent's action.
 */
package com.allevia.quran;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.allevia.hwarch.R;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Returns early because a switch on a null string would throw.
        if( intent == null || intent.getAction() == null ) {
            return;
        }

        NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        switch (intent.getAction()) {
            case "SHARE":
                String message=intent.getStringExtra("message");
                String title=intent.getStringExtra("title");
                // Open the share chooser with the notification text
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                Intent chooserIntent=Intent.createChooser(shareIntent, context.getString(R.string.app_name));
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooserIntent);
                // Closes the notification once the chooser has been started; 6000 is only the
                // fallback id used when the extra is missing.
                nMgr.cancel(intent.getIntExtra("notificationId", 6000));
                try {
                    // unregisterReceiver throws IllegalArgumentException when this receiver was
                    // not registered through a Context. The exception is caught, and the
                    // notification is already cancelled by then.
                    context.unregisterReceiver(this);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            break;

            case "DELETE":
                nMgr.cancel(intent.getIntExtra("notificationId", 6000));
                try {
                    context.unregisterReceiver(this);
                } catch (IllegalArgumentException ignored) { }
            break;
        }
    }
}
