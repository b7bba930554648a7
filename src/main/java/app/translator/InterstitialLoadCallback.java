/*
 * Receives the outcome of each interstitial load. On success, it stores the ad in
 * InterstitialAdManager, sets the global loaded flag and attaches a FullScreenCallback built from
 * this callback. On failure, it clears both and retries through the manager while Translator's
 * shared retry counter stays under 3.
 */
package app.translator;

import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import ingles.espanol.Translator;

class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    InterstitialLoadCallback(InterstitialAdManager ref, Context con, String id) {
        super();
        manager = ref;
        context = con;
        adUnitId = id;
    }

    final InterstitialAdManager manager;
    final Context context;
    final String adUnitId;

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        Translator.interstitialLoaded = true;
        manager.interstitialAd = ad;
        // The full-screen callback reads manager, context and adUnitId from this object, so these
        // fields must stay set.
        ad.setFullScreenContentCallback(new FullScreenCallback(this));
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        manager.interstitialAd = null;
        Translator.interstitialLoaded = false;
        // With the shared counter at 0, the first two failures reload and the third stops. Failed
        // shows add to the same count.
        Translator.interstitialRetries++;
        if (Translator.interstitialRetries < 3) {
            manager.loadAd(context, adUnitId);
        }
        manager.analytics.trackEvent(context, "Admob", "Interstitial", "Failed: " + loadAdError);
    }
}
