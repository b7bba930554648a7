/*
 * Robolectric tests of how AnalyticsTracker passes events on to Firebase and the Facebook logger,
 * and of LocaleMapper's code lookup. Each service's output is checked through its lines in
 * ShadowLog. The tracker's own record is checked through tracked, which is inherited from
 * TestSupport.
 */
package ingles.espanol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import app.translator.AnalyticsTracker;
import app.translator.LocaleMapper;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class AnalyticsTrackerTest extends TestSupport {
    private final AnalyticsTracker tracker = AnalyticsTracker.TRANSLATOR;

    /**
     * Returns true when any line under the tag contains every part. Since every string contains
     * "", logged(tag, "") matches any line at all.
     */
    private static boolean logged(String tag, String... parts) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> {
            for (String part : parts) if (!l.msg.contains(part)) return false;
            return true;
        });
    }

    @Test
    public void anEventReachesEachServiceAndAScreenReachesFirebase() {
        tracker.initFirebase(app());
        tracker.initFacebook(app());
        tracker.trackEvent(app(), "Facebook Ads", "Interstitial", "Closed");
        assertTrue(tracked("Facebook Ads", "Interstitial", "Closed"));
        // The category "Facebook Ads" is expected as "Facebook_Ads", with the action and label as
        // parameters.
        assertTrue(logged("FirebaseAnalytics", "Facebook_Ads ", "Action=Interstitial", "Label=Closed"));
        assertTrue(logged("AppEventsLogger", "Facebook Ads Bundle[{Interstitial=Closed}]"));

        // Only creating the activity is needed to log a screen_view with the screen's name and
        // class.
        Robolectric.buildActivity(SubscriptionActivity.class).create();
        assertTrue(logged("FirebaseAnalytics", "screen_view ", "screen_name=Subscription", "screen_class=SubscriptionActivity"));
    }

    @Test
    public void offlineOrBeforeTheirInitTheServicesAreSkipped() {
        // This event comes before either init, so only the tracker's own record should see it.
        tracker.trackEvent(app(), "Json", "Read", "Error");
        tracker.initFirebase(app());
        tracker.initFacebook(app());
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next event counts as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        tracker.trackEvent(app(), "Facebook Ads", "Interstitial", "Closed");

        assertTrue(tracked("Json", "Read", "Error"));
        assertTrue(tracked("Facebook Ads", "Interstitial", "Closed"));
        // Because logged with "" matches any line, these two checks prove that neither service
        // logged anything.
        assertFalse(logged("FirebaseAnalytics", ""));
        assertFalse(logged("AppEventsLogger", ""));
    }

    @Test
    public void localeFromCodeGivesTheFixedLocaleOrTheDefault() {
        assertEquals(Locale.GERMANY, LocaleMapper.INSTANCE.localeFromCode("de")); // language "de", country "DE"
        // An unknown code such as "xx" falls back to the device's default locale.
        assertEquals(Locale.getDefault(), LocaleMapper.INSTANCE.localeFromCode("xx"));
    }
}
