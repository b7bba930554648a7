/*
 * Sends app analytics through one enum instance. trackScreen reports a screen view to Firebase.
 * trackEvent writes the event to the debug log and, when the network helper reports a connection,
 * forwards it to App Center, Firebase and the Facebook logger. Firebase and Facebook are reached
 * only after initFirebase and initFacebook have set their fields; until then those sinks are
 * skipped, while App Center is always called.
 */
package app.translator;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.microsoft.appcenter.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;

public enum AnalyticsTracker {

    TRANSLATOR;

    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Static, unlike the Firebase field, so it belongs to the class rather than the enum constant;
     * it stays null until initFacebook runs.
     */
    public static AppEventsLogger facebookLogger;

    /**
     * Does nothing until initFirebase has run; the screen class sent is the activity's local class
     * name.
     */
    public void trackScreen(Activity activity, String screen_name) {
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screen_name);
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.getLocalClassName());
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    public void trackEvent(Context context, String category, String action, String label) {
        Log.d("Translator", "Event" +
                                    "\n-----------" +
                                    "\nCategory: " + category +
                                    "\nAction: " + action +
                                    "\nLabel: " + label);

        // Without a connection nothing is sent anywhere; the event survives only in the log line
        // above.
        if (TranslatorHelper.TRANSLATOR.isNetworkAvailable(context)) {
            // Analytics
            Map<String, String> properties = new HashMap<String, String>();
            // content
            String content_key = "App";
            String content_value = action + " -> " + label;
            properties.put(content_key, content_value);
            Analytics.trackEvent(category, properties);

            // Firebase
            if (firebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("Action", action);
                bundle.putString("Label", label);
                // Spaces become underscores, so category "Facebook Ads" is logged to Firebase as
                // event "Facebook_Ads".
                firebaseAnalytics.logEvent(category.replaceAll(" ", "_"), bundle);
            }

            // Facebook
            if (facebookLogger != null) {
                // Log to facebook
                Bundle params = new Bundle();
                // The action is the parameter key and the label its value, e.g. key "Interstitial"
                // with value "Closed".
                params.putString(action, label);
                facebookLogger.logEvent(category, params);
            }
        }
    }

    public void initFacebook(Context context) {
        facebookLogger = AppEventsLogger.newLogger(context);
    }

    public void initFirebase(Context context) {
        // Initialize Firebase
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }
}
