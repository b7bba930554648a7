package app.translator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import ingles.espanol.MainActivity;
import ingles.espanol.R;
import ingles.espanol.Translator;

import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single-instance enum with the app's shared helpers: preferences, the remote config kept from the
 * server, device details for push registration, and the move from the splash to the main screen.
 */
public enum TranslatorHelper {

    TRANSLATOR;

    // Apps whose presence is reported at push registration, by getAppInstalledCode's argument 1 to 5
    private static final String[] TRACKED_APPS = {"com.facebook.katana", "com.twitter.android",
            "com.instagram.android", "com.whatsapp", "com.android.chrome"};

    public SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("Translator", Context.MODE_PRIVATE);
    }

    /**
     * The user id is made once and kept as "uID".
     */
    public String getOrCreateUserId(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String userId = prefs.getString("uID", "0");
        if (userId.equals("0")) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString("uID", userId).apply();
        }
        return userId;
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * Each character as its decimal code, joined by "-": "ab" gives "97-98".
     */
    public String encodeCharCodes(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (i > 0) sb.append('-');
            sb.append((int) text.charAt(i));
        }
        return sb.toString();
    }

    /**
     * Keeps the server's config; the next start reads it.
     */
    public void parseConfig(String json, SharedPreferences prefs, Context context) {
        try {
            prefs.edit().putString("config", new JSONObject(json).toString()).apply();
        } catch (JSONException e) {
            AnalyticsTracker.TRANSLATOR.trackEvent(context, "Json", "Parse", "Error: " + e);
        }
    }

    private JSONObject getConfig(Context context) {
        try {
            return new JSONObject(getPreferences(context).getString("config", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * 0 when the key is missing or no config has been kept yet.
     */
    public int getConfigInt(Context context, String key) {
        return getConfig(context).optInt(key, 0);
    }

    public boolean canShowFacebookAds(Context context) {
        return getConfigInt(context, "facebook") == 1;
    }

    public boolean shouldReadReferrer(Context context) {
        return getConfigInt(context, "referrer") == 1;
    }

    /**
     * The exit-app policy: a page of the config's "exit_url" opens in place of an ad.
     */
    public boolean isExitApp(Context context) {
        return getConfigInt(context, "exit_app") == 1;
    }

    public void openCustomTab(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getConfig(context).optString("exit_url")));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void setUp(Context context) {
        setActive(true, context);
    }

    public void setActive(boolean active, Context context) {
        Translator.activityVisible = active;
    }

    /**
     * True once the splash has opened the main screen, so that it closes when it comes back.
     */
    public boolean shouldFinish(Context context) {
        return Translator.splashState == 2;
    }

    public void openMainScreen(Context context) {
        // a splash that has handed over already (its other timers may still fire) opens nothing
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        Translator.splashState = 2;
        context.startActivity(new Intent(context, MainActivity.class));
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * importance 1 shows the Facebook interstitial, 2 the AdMob one; then the main screen opens.
     */
    public void showAdAndContinue(int importance, AnalyticsTracker tracker, Context context) {
        boolean shown = false;
        if (importance == 1) {
            shown = InterstitialAdManager2.TRANSLATOR.showInterstitial(context);
        } else if (importance == 2) {
            shown = InterstitialAdManager.TRANSLATOR.showIfReady(context, (AppCompatActivity) context);
        }
        tracker.trackEvent(context, "Splash", "Interstitial " + importance, shown ? "Shown" : "Not shown");
        openMainScreen(context);
    }

    /**
     * The display name of a language code, from the same arrays as the language pickers; the code
     * itself when it is not listed.
     */
    public String getLanguageName(String code, Context context) {
        int index = Arrays.asList(context.getResources().getStringArray(R.array.language_codes)).indexOf(code);
        return index < 0 ? code : context.getResources().getStringArray(R.array.language_names)[index];
    }

    public void applyStatusBarColor(Context context, Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.primaryColorDark));
        }
    }

    /**
     * Upper-cases the first letter of each word: "female 1" gives "Female 1".
     */
    public String toTitleCase(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            sb.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = Character.isWhitespace(c);
        }
        return sb.toString();
    }

    /**
     * The SIM's country, or the device locale's when there is none, upper case.
     */
    public String getCountryCode(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = manager != null ? manager.getSimCountryIso() : null;
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        return country.toUpperCase(Locale.ROOT);
    }

    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    private PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return new PackageInfo();
        }
    }

    public int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    public String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    /**
     * The store that installed the app, "" when unknown.
     */
    public String getInstallerPackage(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer != null ? installer : "";
    }

    /**
     * 1 when the app behind the argument (1 to 5: fb, tw, ig, wa, ch) is installed, 0 otherwise.
     */
    public int getAppInstalledCode(int app, Context context) {
        try {
            context.getPackageManager().getPackageInfo(TRACKED_APPS[app - 1], 0);
            return 1;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for");
    }

    /**
     * Updates the security provider through Google Play services; without them it goes on.
     */
    public void updateSecurityProvider(Context context) {
        try {
            ProviderInstaller.installIfNeeded(context);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            AnalyticsTracker.TRANSLATOR.trackEvent(context, "Security", "Provider", "Error: " + e);
        }
    }
}
