package ingles.espanol;

import android.app.Application;
import android.content.Context;

import com.android.billingclient.api.BillingClient;

/**
 * The application. Its static fields hold the state that the screens, the ad managers and billing
 * share.
 */
public class Translator extends Application {

	private static Translator instance;

	// 0 while the splash shows, 1 once it has stopped, 2 once it has opened the main screen
	public static int splashState;
	public static boolean admobEnabled;
	public static boolean facebookEnabled;
	public static boolean adReady;
	public static boolean interstitialLoaded;
	public static int interstitialRetries;
	public static int interstitialAttempts;
	public static boolean databaseReady;
	public static boolean activityVisible;
	public static boolean purchaseCompleted;
	public static BillingClient billingClient;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static Translator getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	public static Context getContext() {
		return instance;
	}
}
