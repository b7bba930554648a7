/*
 * Full-screen callback attached to each loaded interstitial. It reaches the manager, context and
 * ad unit ID through the load callback that created it. Dismissal or a failed show clears the
 * stored ad and the global loaded flag. A failed show also shares Translator's retry counter with
 * load failures to decide whether to reload.
 */
package app.translator;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import ingles.espanol.Translator;

class FullScreenCallback extends FullScreenContentCallback {
    FullScreenCallback(InterstitialLoadCallback ref) {
        super();
        loadCallback = ref;
    }

    final InterstitialLoadCallback loadCallback;

    @Override
    public void onAdDismissedFullScreenContent() {
        // Clearing the ad and the flag makes showIfReady return false until a new load succeeds.
        loadCallback.manager.interstitialAd = null;
        loadCallback.manager.analytics.trackEvent(loadCallback.context, "Admob", "Interstitial", "Closed");
        Translator.interstitialLoaded = false;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        loadCallback.manager.interstitialAd = null;
        Translator.interstitialLoaded = false;
        // The counter is shared with load failures. With it at 0, the first two failures (1, 2)
        // trigger a reload and the third (3) does not.
        Translator.interstitialRetries++;
        if (Translator.interstitialRetries < 3) {
            loadCallback.manager.loadAd(loadCallback.context, loadCallback.adUnitId);
        }
        loadCallback.manager.analytics.trackEvent(loadCallback.context, "Admob", "Interstitial", "Failed: " + adError.toString());
    }

    @Override
    public void onAdShowedFullScreenContent() {
    }
}
