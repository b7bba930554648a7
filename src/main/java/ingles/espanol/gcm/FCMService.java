/*
 * Receives push data messages and turns their payload into a local notification, and separately
 * registers this device's Firebase token with the app's server. registerToken asks Firebase for
 * the current token, stores it with the app version code in the settings preferences, then passes
 * it to PushRegistrar to send. Both outcomes of that send are reported to the analytics tracker,
 * after which every request PushRegistrar queued is cancelled. onNewToken stores nothing itself,
 * so the token reaches the server only when registerToken is called.
 */
package ingles.espanol.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import push.NotificationHelper;
import push.RegistrationCallback;

import app.translator.AnalyticsTracker;
import app.translator.TranslatorHelper;

public class FCMService extends FirebaseMessagingService {

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static FCMService instance;

    private final AnalyticsTracker logger = AnalyticsTracker.TRANSLATOR;
    private final TranslatorHelper settings = TranslatorHelper.TRANSLATOR;

    public static FCMService getInstance() {
        if (instance == null) instance = new FCMService();
        return instance;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Each missing data key becomes an empty string, so showNotification never gets null for
        // these five fields; the "Extra" key is passed as the push id.
        String title = remoteMessage.getData().get("Title") != null ? remoteMessage.getData().get("Title") : "";
        String link = remoteMessage.getData().get("Link") != null ? remoteMessage.getData().get("Link") : "";
        String description = remoteMessage.getData().get("Description") != null ? remoteMessage.getData().get("Description") : "";
        String bigImg = remoteMessage.getData().get("BigImg") != null ? remoteMessage.getData().get("BigImg") : "";
        String push_id = remoteMessage.getData().get("Extra") != null ? remoteMessage.getData().get("Extra") : "";

        NotificationHelper.INSTANCE.showNotification(this, title, description, link, push_id, bigImg);
    }

    @Override
    public void onNewToken(String token) {
        // Only defers to the base class; a new token is saved and sent only through registerToken.
        super.onNewToken(token);
    }

    public void registerToken(final Context context) {

        final SharedPreferences prefs = settings.getPreferences(context);

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {

                        // On failure the exception text is logged and nothing is stored or sent.
                        if (!task.isSuccessful()) {
                            //noinspection ConstantConditions
                            logger.trackEvent(context, "Register FCM", "Fail", task.getException().toString());
                            return;
                        }

                        String regid = task.getResult();
                        int appVersion = settings.getVersionCode(context);

                        // Token and version code are saved before the server call, so they stay
                        // stored even if that call fails; apply writes them in the background.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("registration_id", regid);
                        editor.putInt("appVersion", appVersion);
                        editor.apply();

                        PushRegistrar.INSTANCE.sendRegistration(regid, new RegistrationCallback() {
                            @Override
                            public void onSuccess(String status) {
                                logger.trackEvent(context, "Register FCM", "Ok", "Fine");
                                // Cancels every request tagged with PushRegistrar in its shared
                                // queue once the outcome is known.
                                PushRegistrar.INSTANCE.cancelRequests();
                            }

                            @Override
                            public void onError(String error) {
                                logger.trackEvent(context, "Register FCM", "Fail", error);
                                PushRegistrar.INSTANCE.cancelRequests();
                            }
                        });
                    }
                });
    }

}
