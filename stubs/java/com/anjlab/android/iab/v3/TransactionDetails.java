/*
 * Stand-in for anjlab's TransactionDetails (the Play Store's billing service is not on this
 * machine).
 */
package com.anjlab.android.iab.v3;

public class TransactionDetails {
    public final PurchaseInfo purchaseInfo;

    public TransactionDetails(PurchaseInfo info) {
        purchaseInfo = info;
    }
}
