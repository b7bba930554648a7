/*
 * Lets the user buy a monthly subscription through the anjlab BillingProcessor and records the
 * purchase locally. onCreate builds the processor and wires the buy button. The button starts the
 * subscription flow only when the network, the billing service and onBillingInitialized have all
 * been confirmed, and otherwise shows an error toast. A completed purchase is saved to preferences
 * as an encoded pipe-separated record with isPurchased set to true. A dialog then restarts the app
 * from the splash screen, which reads isPurchased at startup.
 */
package ingles.espanol;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import ingles.espanol.gcm.FCMService;

import app.translator.AnalyticsTracker;
import app.translator.TranslatorHelper;

public class Subscription extends AppCompatActivity
        implements BillingProcessor.IBillingHandler{
    /**
     * Set only by onBillingInitialized. Until then the buy button shows the error toast instead of
     * subscribing.
     */
    private boolean billingReady;
    BillingProcessor billingProcessor;
    private Context context;
    private AppCompatActivity activity;
    private SharedPreferences prefs;
    private FCMService fcmService;
    private final TranslatorHelper appHelper=TranslatorHelper.TRANSLATOR;
    private final AnalyticsTracker logger=AnalyticsTracker.TRANSLATOR;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The processor handles results of its own purchase flow. Anything it does not claim goes
        // to the default handling.
        if (!this.billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_subscription);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        context = this;
        this.activity=this;
        fcmService=FCMService.getInstance();
        prefs =this.appHelper.getPreferences(this);
        // Read once when the screen is created. An already-purchased user sees a disabled buy
        // button.
        final boolean isPurchased = prefs.getBoolean("isPurchased",false);
        billingProcessor = new BillingProcessor(this, "YOUR_LICENSE_KEY", "YOUR_MERCHANT_ID", this);
        billingProcessor.initialize();
        Button buy = this.findViewById(R.id.buyButton);
        if (isPurchased) {
            buy.setEnabled(false);
        }
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if (appHelper.isNetworkAvailable(context) && billingReady && BillingProcessor.isIabServiceAvailable(context) &&
                            billingProcessor.isInitialized()) {
                        billingProcessor.subscribe(activity, "translator_monthly");
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.subscribe_error), Toast.LENGTH_LONG).show();
                    }
            }
        });
        TextView gplay = this.findViewById(R.id.gplay);
        gplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appHelper.isNetworkAvailable(context)){
                    // Opens the store's subscription management page for this product and package,
                    // and only when the network is available.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/account/subscriptions?sku=translator_monthly&package=" + context.getPackageName())));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Releases the processor's billing connection before the activity is torn down.
        if (this.billingProcessor != null) {
            this.billingProcessor.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Only the action bar's up arrow is handled here, and it acts like back.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        this.onBackPressed();
        return true;
    }

    @Override
    public void onProductPurchased(final String productId, final TransactionDetails details) {
        // A null details object stores nothing and shows no dialog.
        if (details != null) {
            String installerPackageName = details.purchaseInfo.signature;
            final long purchaseTime = details.purchaseInfo.purchaseData.purchaseTime.getTime();
            final String orderId = details.purchaseInfo.purchaseData.orderId;
            final String purchaseToken = String.valueOf(details.purchaseInfo.purchaseData.purchaseTime);
            final String purchaseTimeText = String.valueOf(purchaseTime);
            // Six pipe-separated fields, starting with the stored user id and the product id. The
            // record is stored encoded with the same encodeCharCodes used for the splash request.
            String dataToStore=this.prefs.getString("uID",appHelper.getOrCreateUserId(this)) + "|" + productId + "|" + orderId + "|" + purchaseToken + "|" + purchaseTimeText + "|" + installerPackageName;
            SharedPreferences.Editor editor =  this.prefs.edit();
            editor.putString("purchaseInfo", appHelper.encodeCharCodes(dataToStore));
            editor.putBoolean("isPurchased",true);
            editor.apply();
            this.fcmService.registerToken(this.context);
            logger.trackEvent(context, "Subscription", "Result", "Success from: ");
            this.showReloadDialog();
        }
    }

    @Override
    public void onBillingInitialized() {
        this.billingReady = true;
    }

    /**
     * Restored purchase history is not applied to isPurchased here.
     */
    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(final int errorCode, final Throwable error) {
            // Every billing error is logged and shown as the same toast, whatever the error code.
            logger.trackEvent(context, "Subscription", "Result", "Error: "+error);
            Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.subscribe_error), Toast.LENGTH_LONG).show();
    }

    @SuppressLint("InflateParams")
    private void showReloadDialog() {
        // Non-cancelable, so the OK button is the only way out and always ends the process.
        final Dialog dialog = new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(this.context);
        LinearLayout dialogView = (LinearLayout) inflater.inflate(R.layout.subscription_ok, null);
        Button ok = dialogView.findViewById(R.id.subscription_reload_button);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Restart the app from the splash screen shortly after exiting
                Intent mStartActivity = new Intent(Subscription.this, SplashScreenActivity.class);
                int mPendingIntentId = 34456;
                // FLAG_CANCEL_CURRENT replaces any earlier pending intent with this request code.
                // The alarm then fires 150 ms later to relaunch the splash after the process
                // exits.
                PendingIntent mPendingIntent = PendingIntent.getActivity(Subscription.this, mPendingIntentId, mStartActivity,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                if (mgr != null) {
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 150, mPendingIntent);
                }
                // If no AlarmManager was obtained, the process still exits without relaunching.
                System.exit(0);
            }
        });
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        dialog.show();
    }
}
