/*
 * Robolectric tests of FCMService: turning a message's data into a notification, and registering
 * the token with the push server. The message tests build a RemoteMessage from a Bundle and hand
 * it straight to onMessageReceived. The registration tests use the local server started through
 * TestSupport. They poll with waitFor for the outcome event the service tracks, because the
 * request is answered asynchronously through Volley.
 */
package ingles.espanol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;

import app.translator.TranslatorHelper;

import com.google.firebase.messaging.RemoteMessage;

import ingles.espanol.gcm.FCMService;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class FCMServiceTest extends TestSupport {

    /**
     * Fails unless exactly one notification was posted, then returns that one.
     */
    private static Notification onlyNotification() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /**
     * A fresh service is created for each message, and onMessageReceived is called directly rather
     * than through Firebase delivery.
     */
    private static void receive(Bundle data) {
        Robolectric.buildService(FCMService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void aMessageBecomesANotification() throws Exception {
        // A real 40 by 20 PNG is written to the cache dir, so its file: URI can serve as BigImg
        // with no network.
        File picture = new File(app().getCacheDir(), "big.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bundle data = new Bundle();
        data.putString("Title", "New lesson");
        data.putString("Description", "Irregular verbs");
        data.putString("Link", "https://example.com/lesson");
        data.putString("Extra", "42");
        data.putString("BigImg", picture.toURI().toString());
        receive(data);

        Notification notification = onlyNotification();
        assertEquals("New lesson", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Irregular verbs", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // EXTRA_PICTURE is set only by the big-picture style, so its presence shows that the file
        // was fetched and decoded.
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        // The saved intent is the one wrapped in the PendingIntent. Since the message has a link,
        // it must be ACTION_VIEW on that link.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://example.com/lesson", tap.getDataString());
    }

    @Test
    public void aMessageWithoutKeysGivesAnEmptyNotificationThatOpensTheApp() {
        // With an empty bundle, the title and text are expected to be "" rather than missing. With
        // no link, a tap opens the splash screen.
        receive(new Bundle());
        Notification notification = onlyNotification();
        assertEquals("", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void registerTokenStoresItAndSendsTheDeviceToThePushServer() throws Exception {
        startServer();
        // The registrations are counted first, so the later check needs exactly one new entry,
        // whatever earlier tests left on the server.
        int before = new JSONArray(serverGet("/push/api-user/")).length();
        SharedPreferences prefs = TranslatorHelper.TRANSLATOR.getPreferences(app());
        // A stored install referrer must come back in the request as "ref".
        prefs.edit().putString("installReferer", "utm_source=test").apply();
        FCMService.getInstance().registerToken(app());
        // registerToken returns before the request ends, so the test waits for the "Register FCM"
        // "Ok" "Fine" event tracked on success.
        waitFor("the registration", () -> tracked("Register FCM", "Ok", "Fine"));

        String token = prefs.getString("registration_id", null);
        assertNotNull(token);
        // The stored appVersion is expected to be 1, the version code of the app under test.
        assertEquals(1, prefs.getInt("appVersion", 0));
        JSONArray registrations = new JSONArray(serverGet("/push/api-user/"));
        assertEquals(before + 1, registrations.length());
        // The newest entry on the server is taken to be this device's.
        JSONObject sent = registrations.getJSONObject(registrations.length() - 1);
        // Every field must be present in the request, even those with no value, such as "billing"
        // when nothing has been bought.
        for (String key : new String[]{"gcm_regid", "name", "package", "version", "language", "country", "ver_code",
                "ver_name", "source", "billing", "fb", "tw", "ig", "wa", "ch", "ads", "uid", "ref", "debug", "emulator"}) {
            assertTrue(key, sent.has(key));
        }
        assertEquals(token, sent.getString("gcm_regid"));
        assertEquals("ingles.espanol", sent.getString("package"));
        // The uid sent must equal the id kept under "uID", so that id must exist by the time the
        // request is built.
        assertEquals(prefs.getString("uID", null), sent.getString("uid"));
        assertEquals("utm_source=test", sent.getString("ref"));
        // nothing bought yet: no billing data, ads not removed
        assertEquals("", sent.getString("billing"));
        assertEquals(0, sent.getInt("ads"));
    }

    @Test
    public void withTheServerDownTheFailureIsTrackedAndTheTokenKept() throws Exception {
        // With the server stopped, Volley's NoConnectionError should reach the tracked failure
        // event.
        stopServer();
        FCMService.getInstance().registerToken(app());
        waitFor("the failure", () -> tracked("Register FCM", "Fail", "com.android.volley.NoConnectionError"));
        // The token stays stored even though sending it failed.
        assertNotNull(TranslatorHelper.TRANSLATOR.getPreferences(app()).getString("registration_id", null));
    }
}
