/*
 * Shows a spinning splash image while it starts services and decides when to leave for the main
 * screen, and whether to show an ad first. onCreate reads stored preferences and checks for an
 * immediate Play update. It posts the user id to a remote config endpoint and starts analytics and
 * the two ad networks. It then branches on a stored "importance" value. The two polling timers
 * share retryCount and hand control to each other every two seconds until an ad is ready or the
 * retries run out. proceedToNext then shows an ad or opens the main screen, unless an update flow
 * has begun. Static flags on Translator carry state between this activity and the rest of the app.
 */
package ingles.espanol;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import ingles.espanol.gcm.FCMService;

import app.translator.AnalyticsTracker;
import app.translator.InterstitialAdManager;
import app.translator.InterstitialAdManager2;
import app.translator.TranslatorHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SplashScreenActivity extends AppCompatActivity implements InstallReferrerStateListener
        , SplashCallback {

    /**
     * Set once the immediate update flow has launched. While it is true, proceedToNext does
     * nothing, so neither an ad nor the main screen opens over the update.
     */
    private boolean updateStarted;
    private Context context;
    /**
     * Read from config in onCreate to pick the startup branch, and passed to showAdAndContinue
     * when proceedToNext(true) takes the ad path.
     */
    private int importance;
    /**
     * Shared by both pollers and incremented on every schedule, before the task runs. With
     * maxRetries 2, the first schedule makes it 1, a retry makes it 2, and the second run then
     * sees 2 and leaves, so waiting stops after about four seconds.
     */
    private int retryCount=0;
    private int maxRetries=2;
    private String userId;
    private SharedPreferences prefs;
    private final TranslatorHelper appHelper=TranslatorHelper.TRANSLATOR;
    private final AnalyticsTracker logger=AnalyticsTracker.TRANSLATOR;
    private final InterstitialAdManager interstitialAds=InterstitialAdManager.TRANSLATOR;
    private final InterstitialAdManager2 facebookAds=InterstitialAdManager2.TRANSLATOR;
    /**
     * Holds only the most recently scheduled task, so onDestroy can cancel the pending one. Tasks
     * replaced here have already run.
     */
    private TimerTask splashTimer;
    private RequestQueue volleyQueue;
    private InstallReferrerClient referrerClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Cleared so onResume does not jump to the main screen until this activity has been
        // stopped at least once.
        Translator.splashState=0;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash_screen);
        prefs =appHelper.getPreferences(this);
        if(prefs != null) {
            // Purchased users get the main screen after two seconds. The rest of onCreate still
            // runs, including the importance branch.
            if(prefs.getBoolean("isPurchased",false)){
                splashTimer = new TimerTask() {
                    @Override
                    public void run()
                    {
                        appHelper.openMainScreen(context);
                    }
                };
                new Timer().schedule(splashTimer, 2000L);
            }
            // "0" is the default meaning no stored id yet, so an id is generated and saved. Later
            // launches take the saved value.
            if(prefs.getString("uID","0").equals("0")){
                prefs.edit().putString("uID",appHelper.getOrCreateUserId(context)).apply();
                userId=appHelper.getOrCreateUserId(context);
            }else{
                userId=prefs.getString("uID",appHelper.getOrCreateUserId(context));
            }
        }
        if (appHelper.isNetworkAvailable(this)){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                // In-app update check
                AppUpdateManager manager = AppUpdateManagerFactory.create(context);
                // The check completes asynchronously, possibly after the importance branch has
                // already scheduled timers. The updateStarted flag is what holds those timers
                // back.
                manager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        try {
                            manager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, 3545);
                            updateStarted = true;
                        } catch (IntentSender.SendIntentException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }
            logger.initFirebase(this);
            logger.initFacebook(this);
            // The config is fetched with a POST to the serverUrl resource plus "/translator.json".
            String configUrl = this.getResources().getString(R.string.serverUrl) + "/translator.json";
            Request<String> configRequest = new StringRequest(Request.Method.POST, configUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The round trip turns text whose characters each carry one UTF-8
                                // byte back into proper Unicode. For example, the two characters
                                // "Ã©" encode as "%C3%A9" and decode as "é".
                                appHelper.parseConfig(URLDecoder.decode(URLEncoder.encode(response, "iso8859-1"), "UTF-8"), prefs, context);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    logger.trackEvent(context,"Json","Read","Error: "+error);
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // The only body parameter is the user id, encoded with encodeCharCodes. userId
                    // stays null if prefs was null.
                    params.put("request", appHelper.encodeCharCodes(userId));
                    return params;
                }
            };
            // The tag lets onDestroy cancel this request through cancelAll(this).
            configRequest.setTag(this);
            volleyQueue = Volley.newRequestQueue(this);
            volleyQueue.add(configRequest);
            // An empty app id resource leaves the ad network off, and its enabled flag stays false
            // for the pollers.
            if (!this.getResources().getString(R.string.admob_app_id).equals("")) {
                Translator.admobEnabled = true;
                MobileAds.initialize(this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        // The interstitial is loaded only after SDK initialization reports
                        // completion.
                        if (!getResources().getString(R.string.intersticial_ad_unit_id).equals("")) {
                            interstitialAds.loadAd(context, getResources().getString(R.string.intersticial_ad_unit_id));
                        }
                    }
                });
            }
            if (appHelper.canShowFacebookAds(this) && !this.getResources().getString(R.string.facebook_app_id).equals("")) {
                Translator.facebookEnabled = true;
                AudienceNetworkAds.initialize(this);
                if (!this.getResources().getString(R.string.facebookInterstitial).equals("")) {
                    facebookAds.loadInterstitial(context);
                }
            }
            appHelper.setUp(this);
            FCMService.getInstance().registerToken(this);
            // 0 opens the main screen at once, 1 polls the Audience Network ad first, and 2 polls
            // the AdMob ad first. 3 leaves now with whichever ad is already loaded, and any other
            // value leaves through showAdAndContinue with this importance.
            importance = appHelper.getConfigInt(this, "importance");
            switch (importance) {

                case 0:
                    appHelper.openMainScreen(this);
                    break;
                case 1:
                    scheduleAdTimer();
                    break;
                case 2:
                    scheduleInterstitialTimer();
                    break;
                case 3:
                    proceedToNext(false);
                    break;
                default:
                    proceedToNext(true);
                    break;
            }
        }else{
            // Offline, no ad network is started. After two seconds proceedToNext(false) uses a
            // loaded ad if the flags show one, and otherwise opens the main screen.
            splashTimer = new TimerTask() {
                public void run()
                {
                    proceedToNext(false);
                }
            };
            new Timer().schedule(splashTimer, 2000L);
        }
        ImageView imageView = findViewById(R.id.rosa);
        // Full turn each second, repeated until the activity goes away.
        ObjectAnimator animation = ObjectAnimator.ofFloat(imageView, "rotation", 0.0f, 360.0f);
        animation.setDuration(1000);
        animation.setRepeatCount(ObjectAnimator.INFINITE);
        animation.start();
        if(appHelper.shouldReadReferrer(this)){
            referrerClient = InstallReferrerClient.newBuilder(context).build();
            try {
                // Results arrive in onInstallReferrerSetupFinished, since this activity is the
                // listener.
                referrerClient.startConnection(this);
            } finally {
                logger.trackEvent(context,"Referer","Error","No");
            }
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // volleyQueue is null when onCreate took the offline path.
        if(volleyQueue != null){
            volleyQueue.cancelAll(this);
            volleyQueue.stop();
        }
        if(splashTimer != null){
            splashTimer.cancel();
        }
        appHelper.setActive(false, this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        // splashState is 1 only after onStop. Returning here after leaving, for example after an
        // ad or the update screen, sends the user straight to the main screen.
        if (Translator.splashState == 1){
            appHelper.openMainScreen(this);
        }
        if (appHelper.shouldFinish(this)){
            finish();
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        if (appHelper.shouldFinish(this)){
            finish();
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        // Marks that the splash has left the foreground, which onResume checks.
        Translator.splashState = 1;
    }

    /**
     * Polls the Audience Network interstitial every two seconds. When that network is disabled, it
     * hands off to the AdMob poller, sharing the same retry budget.
     */
    private void scheduleAdTimer(){
        splashTimer = new TimerTask() {
            @Override
            public void run()
            {
                if (Translator.facebookEnabled) {
                    if(retryCount==maxRetries){
                        proceedToNext(false);
                    }else{
                        if(facebookAds.interstitialAd!=null && retryCount <= maxRetries){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // isAdLoaded is checked on the UI thread. Not loaded yet means
                                    // another two-second wait, which raises retryCount again.
                                    if (facebookAds.interstitialAd.isAdLoaded()) {
                                        proceedToNext(true);
                                    }else{
                                        scheduleAdTimer();
                                    }
                                }
                            });
                        }else{
                            proceedToNext(false);
                        }
                    }
                }else if(retryCount==maxRetries){
                    // When this network is off and retries are spent, the splash leaves without
                    // waiting for the other network.
                    proceedToNext(false);
                }else{
                    scheduleInterstitialTimer();
                }
            }
        };
        retryCount++;
        new Timer().schedule(splashTimer, 2000L);
    }

    /**
     * Mirror of scheduleAdTimer for AdMob. Readiness comes from the static
     * Translator.interstitialLoaded flag rather than from the ad object.
     */
    public void scheduleInterstitialTimer(){
        splashTimer = new TimerTask() {
            @Override
            public void run()
            {
                if (Translator.admobEnabled) {
                    if(retryCount==maxRetries){
                        proceedToNext(false);
                    }else{
                        if(interstitialAds.interstitialAd!=null && retryCount <= maxRetries){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (Translator.interstitialLoaded) {
                                        // adReady is set before showing, so the code that displays
                                        // the ad sees it as ready.
                                        Translator.adReady = true;
                                        proceedToNext(true);
                                    }else{
                                        scheduleInterstitialTimer();
                                    }
                                }
                            });
                        }else{
                            proceedToNext(false);
                        }
                    }
                }else if(retryCount==maxRetries){
                    proceedToNext(false);
                }else{
                    scheduleAdTimer();
                }
            }
        };
        retryCount++;
        new Timer().schedule(splashTimer, 2000L);
    }

    /**
     * With true, it hands straight to showAdAndContinue using importance. With false, it prefers a
     * loaded AdMob ad, then a loaded Audience Network ad, then the main screen.
     */
    public void proceedToNext(boolean isAdInterstitial){
        if (!updateStarted) {
            if (isAdInterstitial) {
                appHelper.showAdAndContinue(importance, logger, context);
            }else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (interstitialAds.interstitialAd != null && Translator.interstitialLoaded) {
                            Translator.adReady = true;
                            // Passes 2 for AdMob and 1 for Audience Network below, the same
                            // numbers the importance switch uses to choose those pollers.
                            appHelper.showAdAndContinue(2, logger, context);
                        } else if (facebookAds.interstitialAd != null && facebookAds.interstitialAd.isAdLoaded()) {
                            Translator.adReady = true;
                            appHelper.showAdAndContinue(1, logger, context);
                        } else {
                            appHelper.openMainScreen(context);
                        }
                    }
                });
            }
        }
    }


    @Override
    public void onInstallReferrerSetupFinished(final int responseCode) {
        // Only a successful setup stores the referrer under "installReferer" and closes the
        // connection. Other response codes leave nothing stored.
        if(responseCode == InstallReferrerClient.InstallReferrerResponse.OK){
            try {
                String referrerUrl = referrerClient.getInstallReferrer().getInstallReferrer();
                if (prefs != null) {
                    prefs.edit().putString("installReferer", referrerUrl).apply();
                }
                referrerClient.endConnection();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Nothing is retried after a disconnect.
     */
    @Override
    public void onInstallReferrerServiceDisconnected() {

    }
}
