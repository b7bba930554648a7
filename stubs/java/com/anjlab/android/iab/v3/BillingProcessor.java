/*
 * Stand-in for anjlab's in-app billing BillingProcessor (the Play Store's billing service is not on
 * this machine). It answers unpaid: the service is unavailable and a subscription ends cancelled,
 * unless a test's own call sets serviceAvailable and the purchase that the store reports.
 */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class BillingProcessor {
    /** Only a test sets these. */
    public static boolean serviceAvailable;
    public static TransactionDetails purchase;
    private final IBillingHandler handler;
    private boolean initialized;

    public BillingProcessor(Context context, String licenseKey, String merchantId, IBillingHandler handler) {
        this.handler = handler;
    }

    public static boolean isIabServiceAvailable(Context context) {
        return serviceAvailable;
    }

    public void initialize() {
        if (serviceAvailable) {
            initialized = true;
            handler.onBillingInitialized();
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean subscribe(Activity activity, String productId) {
        if (!initialized) return false;
        if (purchase == null) {
            handler.onBillingError(1, null); // the user cancelled
        } else {
            handler.onProductPurchased(productId, purchase);
        }
        return true;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
        initialized = false;
    }

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }
}
