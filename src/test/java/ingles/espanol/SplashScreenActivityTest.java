/*
 * Drives the splash activity through Robolectric under different kept configs, network states,
 * purchase flags and ad-load outcomes. Each test then checks which screen the splash hands over to
 * and which analytics events were logged. A config must be kept before the splash starts, because
 * the splash reads it while it is being set up. Waiting tests depend on waitFor idling the main
 * looper while the app's threads and timers run in real time. Started activities are read from the
 * application's queue one at a time, so each assertStarted consumes one intent.
 */
package ingles.espanol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import app.translator.InterstitialAdManager;
import app.translator.TranslatorHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SplashScreenActivityTest extends TestSupport {
    /**
     * The shared helper instance, so its preferences are the same ones the splash reads.
     */
    private final TranslatorHelper helper = TranslatorHelper.TRANSLATOR;

    private SharedPreferences prefs() {
        return helper.getPreferences(app());
    }

    /**
     * Stores the JSON through the same parseConfig path that a fetched config takes, so the next
     * splash start sees it as a kept config.
     */
    private void keepConfig(String json) {
        helper.parseConfig(json, prefs(), app());
    }

    /**
     * setup() runs create, start and resume, so any work the splash does synchronously on start
     * has already happened when this returns.
     */
    private static ActivityController<SplashScreenActivity> startSplash() {
        return Robolectric.buildActivity(SplashScreenActivity.class).setup();
    }

    /** Starts the splash and waits until it hands over to the main screen. */
    private static ActivityController<SplashScreenActivity> runToTheMainScreen() throws InterruptedException {
        ActivityController<SplashScreenActivity> splash = startSplash();
        waitFor("the main screen", () -> splash.get().isFinishing());
        return splash;
    }

    @Test
    public void startKeepsTheConfigAndOpensTheMainScreen() throws Exception {
        startServer();
        ActivityController<SplashScreenActivity> splash = startSplash();
        // no config kept yet: importance 0 opens the main screen at once
        assertStarted(MainActivity.class);
        assertTrue(splash.get().isFinishing());
        // The config fetch to the server finishes in the background, so the test polls
        // preferences. Any uID other than the default "0" given here means the fetch stored an id.
        waitFor("the config", () -> prefs().getString("config", null) != null);
        assertFalse(prefs().getString("uID", "0").equals("0"));
        splash.destroy();

        // the next start reads the kept config, which lets Facebook ads run
        startSplash().destroy();
        // The flag is reset to false before each test, so true here can only come from the second
        // start reading the config the first one stored.
        assertTrue(Translator.facebookEnabled);
    }

    private static void goOffline() {
        // With no active network info set, the connectivity check sees the device as offline.
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    @Test
    public void offlineTheMainScreenOpensAfterTwoSeconds() throws Exception {
        goOffline();
        // Wall-clock time is used because the splash's timers run in real time, not on
        // Robolectric's paused clock.
        long start = System.currentTimeMillis();
        ActivityController<SplashScreenActivity> splash = startSplash();
        // Unlike the importance 0 path, nothing is started during setup while offline; the
        // handover only comes from the timer.
        assertNull(nextStartedActivity());
        waitFor("the main screen", () -> splash.get().isFinishing());
        assertTrue(System.currentTimeMillis() - start >= 2000);
        assertStarted(MainActivity.class);
        splash.destroy();
    }

    @Test
    public void aPurchasedUserReachesTheMainScreenOnceAfterTwoSeconds() throws Exception {
        prefs().edit().putBoolean("isPurchased", true).apply();
        goOffline(); // the purchase's timer and the offline one both end at 2 s
        ActivityController<SplashScreenActivity> splash = startSplash();
        assertNull(nextStartedActivity());
        waitFor("the main screen", () -> splash.get().isFinishing());
        // The extra half second lets a second timer fire if it were going to. The always-true
        // waitFor then idles the looper so any second start it posted is delivered.
        Thread.sleep(500);
        waitFor("both timers", () -> true);
        assertStarted(MainActivity.class);
        // An empty queue after one MainActivity start proves the two 2 s timers opened the main
        // screen only once.
        assertNull(nextStartedActivity());
        splash.destroy();
    }

    @Test
    public void importanceTwoShowsTheAdmobInterstitialThenTheMainScreen() throws Exception {
        keepConfig("{\"importance\": 2}");
        ActivityController<SplashScreenActivity> splash = runToTheMainScreen();
        assertTrue(tracked("Admob", "Interstitial", "Closed"));
        assertTrue(tracked("Splash", "Interstitial 2", "Shown"));
        assertStarted(MainActivity.class);
        // the ad is gone once shown: no ad is shown again
        assertFalse(InterstitialAdManager.TRANSLATOR.showIfReady(splash.get(), splash.get()));
        splash.destroy();
    }

    @Test
    public void withNoAdNetworkTheMainScreenOpensAfterTheRetries() throws Exception {
        keepConfig("{\"importance\": 1, \"facebook\": 0}");
        ActivityController<SplashScreenActivity> splash = startSplash();
        // AdMob is switched off after setup and Facebook by the config, so every load attempt
        // finds no ad network. The test only requires that the main screen still opens once the
        // retries run out.
        Translator.admobEnabled = false; // as with an empty AdMob app id
        waitFor("the main screen", () -> splash.get().isFinishing());
        assertStarted(MainActivity.class);
        splash.destroy();
    }

    @Test
    public void importanceOneShowsTheFacebookInterstitialThenTheMainScreen() throws Exception {
        keepConfig("{\"importance\": 1, \"facebook\": 1}");
        ActivityController<SplashScreenActivity> splash = runToTheMainScreen();
        assertTrue(tracked("Facebook Ads", "Interstitial", "Closed"));
        assertFalse(tracked("Admob", "Interstitial", "Closed"));
        assertStarted(MainActivity.class);
        splash.destroy();
    }

    @Test
    public void failedAdLoadsAreTriedThreeTimesThenTheMainScreenOpensWithoutAnAd() throws Exception {
        keepConfig("{\"importance\": 1, \"facebook\": 1}");
        // Both ad classes fail every load while these flags are set; TestSupport clears them
        // before the next test.
        com.google.android.gms.ads.interstitial.InterstitialAd.failLoads = true;
        com.facebook.ads.InterstitialAd.failLoads = true;
        ActivityController<SplashScreenActivity> splash = runToTheMainScreen();
        // Three retries and three attempts are the count this test expects before the splash gives
        // up on the ad.
        assertEquals(3, Translator.interstitialRetries);
        assertEquals(3, Translator.interstitialAttempts);
        assertFalse(tracked("Facebook Ads", "Interstitial", "Closed"));
        assertFalse(tracked("Admob", "Interstitial", "Closed"));
        assertStarted(MainActivity.class);
        splash.destroy();
    }

    @Test
    public void theExitAppPolicyOpensItsPageInPlaceOfTheAd() throws Exception {
        keepConfig("{\"importance\": 2, \"exit_app\": 1, \"exit_url\": \"https://example.com/new-app\"}");
        ActivityController<SplashScreenActivity> splash = runToTheMainScreen();
        // started activities come back latest first
        assertStarted(MainActivity.class);
        // The second intent is the exit page, which was therefore started before the main screen.
        // It is an implicit VIEW intent carrying the configured URL as its data.
        Intent page = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://example.com/new-app", page.getDataString());
        assertFalse(tracked("Admob", "Interstitial", "Closed"));
        splash.destroy();
    }
}
