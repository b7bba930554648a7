/*
 * Stand-in for Google Play Billing's PurchasesResponseListener (the Play Store is not on this machine).
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
