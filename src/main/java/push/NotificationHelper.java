/*
 * Builds and posts one notification for each push message, from the fields its caller passes in.
 * showNotification makes sure the channel exists, chooses the tap target, wraps it in a
 * PendingIntent, and adds a big picture when loadPicture can fetch and decode one. Both the
 * request code of the PendingIntent and the notification id come from pushId's hash. The picture
 * download blocks the calling thread until it ends.
 */
package push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import ingles.espanol.R;
import ingles.espanol.SplashScreenActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Posts a push message as a notification. A tap opens the link when there is one, and the app
 * otherwise; a picture at bigImg is shown as a big picture.
 */
public enum NotificationHelper {

    INSTANCE;

    private static final String CHANNEL_ID = "push";

    public void showNotification(Context context, String title, String description, String link, String pushId, String bigImg) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists with the same values changes nothing, so
            // doing it on every message is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // The link must not be null, because isEmpty is called on it. The caller may not be an
        // Activity, so NEW_TASK is needed to start one.
        Intent intent = link.isEmpty() ? new Intent(context, SplashScreenActivity.class)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_IMMUTABLE exists only from API 23, hence the version check. FLAG_UPDATE_CURRENT
        // replaces the extras of a pending intent that has the same request code.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent tap = PendingIntent.getActivity(context, pushId.hashCode(), intent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.rosa)
                .setContentTitle(title)
                .setContentText(description)
                .setContentIntent(tap)
                .setAutoCancel(true);
        Bitmap picture = loadPicture(bigImg);
        if (picture != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture));
        }
        // The same pushId gives the same id, so a repeated message replaces its earlier
        // notification instead of adding a second one.
        manager.notify(pushId.hashCode(), builder.build());
    }

    private Bitmap loadPicture(String url) {
        // An empty url means there is no picture. A null url would throw here.
        if (url.isEmpty()) return null;
        try (InputStream in = new URL(url).openStream()) {
            // decodeStream gives null for bytes that are not an image, which leaves the plain
            // style. Only IOException is caught.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
