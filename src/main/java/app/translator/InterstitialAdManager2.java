package app.translator;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import ingles.espanol.R;
import ingles.espanol.Translator;

public enum InterstitialAdManager2 {
    TRANSLATOR;
    public InterstitialAd interstitialAd;
    private final TranslatorHelper appPreferences = TranslatorHelper.TRANSLATOR;
    private final AnalyticsTracker tracker = AnalyticsTracker.TRANSLATOR;

    /**
     * Returns true when the exit-app path opens a custom tab instead of an ad. Otherwise it
     * returns true only if a loaded ad is actually shown. A missing or unloaded ad gives false.
     */
    public boolean showInterstitial(Context context) {
        Log.d("Nilo", "showInterstitial FBInter");
        if(appPreferences.isExitApp(context)){
            appPreferences.openCustomTab(context);
        }else {
            boolean show = false;
            if (interstitialAd != null) if (interstitialAd.isAdLoaded()) show = interstitialAd.show();
            return show;
        }

        return true;
    }

    public void loadInterstitial(final Context context){
        // Each call replaces the previous ad object. The listener captures this context, so
        // retries reuse it. The previous ad is destroyed first.
        if (interstitialAd != null)
            interstitialAd.destroy();
        interstitialAd = new InterstitialAd(context, context.getResources().getString(R.string.facebookInterstitial));
        // Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                tracker.trackEvent(context, "Facebook Ads", "Interstitial", "Closed");
                // Cleared so that a dismissed ad is not reported as ready. A new load is needed
                // before showing again.
                Translator.interstitialLoaded = false;
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback; retry loading up to three attempts
                Translator.interstitialAttempts++;
                // This class never resets the counter. Starting from 0, the first and second
                // errors retry (counts 1 and 2) and the third does not, so a load gets three tries
                // in total.
                if(Translator.interstitialAttempts<3)
                    loadInterstitial(context);
                Translator.interstitialLoaded = false;
                tracker.trackEvent(context, "Facebook Ads", "Interstitial", "Error: "+adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Translator.interstitialLoaded = true;
            }

            @Override
            public void onAdClicked(Ad ad) {
                tracker.trackEvent(context, "Facebook Ads", "Interstitial", "Click");
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback

            }
        };

        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());

    }
}
