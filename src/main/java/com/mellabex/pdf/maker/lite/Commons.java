package com.mellabex.pdf.maker.lite;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import java.io.File;

/**
 * What every screen does once its PDF is written.
 */
public class Commons {

    /**
     * Posts a notification that names the created file. Tapping it opens the file in a PDF viewer,
     * as a tap in All files does. Each file gets its own notification.
     */
    public static void sendNotification(Context context, String file) {
        File pdf_file = new File(file);
        Intent pdf_open_file_intent = new Intent(Intent.ACTION_VIEW);
        pdf_open_file_intent.setDataAndType(Uri.fromFile(pdf_file), "application/pdf");
        pdf_open_file_intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        PendingIntent pending_intent = PendingIntent.getActivity(context, 0, pdf_open_file_intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.all_files_250)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(pdf_file.getName() + " has been created.")
                .setContentIntent(pending_intent)
                .setAutoCancel(true);

        NotificationManager notification_manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification_manager.notify(file.hashCode(), builder.build());
    }

    /**
     * Plays the default notification sound. A device with none set gives no ringtone.
     */
    public static void playNotificationSound(Context context) {
        Uri notification_uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone ringtone = RingtoneManager.getRingtone(context, notification_uri);
        if (ringtone != null) {
            ringtone.play();
        }
    }
}
