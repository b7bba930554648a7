/*
 * Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (the Play Store is not on this machine).
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
