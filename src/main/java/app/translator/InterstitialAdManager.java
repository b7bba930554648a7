/*
 * Holds the one interstitial ad for the app and decides whether to show it. loadAd starts a load
 * whose callback stores the ad here and sets Translator.interstitialLoaded. showIfReady shows the
 * ad only when both are set.
 */
package app.translator;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import ingles.espanol.Translator;

public enum InterstitialAdManager {
    TRANSLATOR;
    public InterstitialAd interstitialAd;
    final AnalyticsTracker analytics = AnalyticsTracker.TRANSLATOR;
    private final TranslatorHelper policy = TranslatorHelper.TRANSLATOR;
    private boolean showing;

    /**
     * Synchronized so concurrent callers each get a consistent true/false. When policy.isExitApp
     * holds, a custom tab opens instead and false is returned. Otherwise the result is true only
     * when an ad was loaded and handed to show.
     */
    public synchronized boolean showIfReady(Context context, AppCompatActivity activity) {
        showing = false;
        if (policy.isExitApp(context)) {
            policy.openCustomTab(context);
        } else {
            if (interstitialAd != null && Translator.interstitialLoaded) {
                showing = true;
                interstitialAd.show(activity);
            }
        }
        return showing;
    }

    public void loadAd(Context context, String adUnitId) {
        // Each load gets a fresh callback carrying this manager, the context and the unit ID, so
        // later retries can repeat the same load.
        InterstitialAd.load(context, adUnitId, new AdRequest.Builder().build(), new InterstitialLoadCallback(this, context, adUnitId));
    }

}
