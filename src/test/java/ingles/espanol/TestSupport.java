/*
 * Base class for the app's Robolectric tests. Robolectric builds a fresh application for each
 * test, but static fields survive, so every flag and singleton field the tests depend on is put
 * back before each test. It also provides helpers: waitFor polls a condition while idling the main
 * looper, started activities are read back from the application, and analytics events are matched
 * in the log. A local Python server on a fixed port is started at most once per JVM and stopped by
 * a shutdown hook.
 */
package ingles.espanol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.translator.AnalyticsTracker;
import app.translator.InterstitialAdManager;
import app.translator.InterstitialAdManager2;
import app.translator.TranslationDatabase;

import com.android.billingclient.api.BillingClient;
import com.anjlab.android.iab.v3.BillingProcessor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Base of the tests: resets the static state that the app and the stand-ins keep from one test's
 * application to the next, and runs the stub server from stubs/ when a test needs it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
    /**
     * serverUp treats anything that accepts a connection on this port as the server.
     */
    static final int PORT = 8731;
    private static Process server;

    @Before
    public void resetStaticState() throws Exception {
        Translator.splashState = 0;
        Translator.admobEnabled = false;
        Translator.facebookEnabled = false;
        Translator.adReady = false;
        Translator.interstitialLoaded = false;
        Translator.interstitialRetries = 0;
        Translator.interstitialAttempts = 0;
        Translator.databaseReady = false;
        Translator.purchaseCompleted = false;
        Translator.billingClient = null;
        InterstitialAdManager.TRANSLATOR.interstitialAd = null;
        InterstitialAdManager2.TRANSLATOR.interstitialAd = null;
        set(AnalyticsTracker.TRANSLATOR, "firebaseAnalytics", null);
        AnalyticsTracker.facebookLogger = null;
        set(null, TranslationDatabase.class.getDeclaredField("instance"), null);
        com.google.android.gms.ads.interstitial.InterstitialAd.failLoads = false;
        com.facebook.ads.InterstitialAd.failLoads = false;
        BillingClient.purchases.clear();
        BillingProcessor.serviceAvailable = false;
        BillingProcessor.purchase = null;
    }

    private static void set(Object owner, String name, Object value) throws Exception {
        set(owner, owner.getClass().getDeclaredField(name), value);
    }

    private static void set(Object owner, Field field, Object value) throws Exception {
        field.setAccessible(true);
        field.set(owner, value);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until done, as the app's own threads and timers run. */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Gives any condition at most 20 s before the test fails with the name of what it was
        // waiting for.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A final idle delivers work posted by the same step that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nextStartedActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    static void assertStarted(Class<?> activity) {
        Intent intent = nextStartedActivity();
        // A null intent is compared as null instead of throwing, so the failure message shows the
        // expected class.
        assertEquals(activity.getName(), intent == null ? null : intent.getComponent().getClassName());
    }

    /** Whether AnalyticsTracker wrote this event to its debug log; the label is matched by prefix. */
    static boolean tracked(String category, String action, String label) {
        // The label is matched as a prefix: "From: " also matches an event whose label is "From: "
        // followed by a source.
        return ShadowLog.getLogsForTag("Translator").stream().anyMatch(l -> l.msg.startsWith(
                "Event\n-----------\nCategory: " + category + "\nAction: " + action + "\nLabel: " + label));
    }

    static void startServer() throws Exception {
        // A server left running by an earlier test is reused, so the process starts at most once.
        if (serverUp()) return;
        server = new ProcessBuilder("python3", "stubs/server.py", String.valueOf(PORT))
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/stub-server.log")))
                .start();
        // The hook is registered only when this JVM starts the process, and it stops the server
        // when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(TestSupport::stopServer));
        long end = System.currentTimeMillis() + 10000;
        // Polls every 50 ms for up to 10 s until the port accepts connections.
        while (!serverUp()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the stub server did not start");
            Thread.sleep(50);
        }
    }

    static void stopServer() {
        if (server != null) {
            server.destroy();
            try {
                // Waiting for exit frees the port before the field is cleared.
                server.waitFor();
            } catch (InterruptedException ignored) {
            }
            server = null;
        }
    }

    private static boolean serverUp() {
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static String serverGet(String path) throws IOException {
        // Reads the whole response body and decodes it as UTF-8.
        try (InputStream in = new URL("http://127.0.0.1:" + PORT + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
