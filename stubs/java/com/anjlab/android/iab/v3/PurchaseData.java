/*
 * Stand-in for anjlab's PurchaseData (the Play Store's billing service is not on this machine).
 */
package com.anjlab.android.iab.v3;

import java.util.Date;

public class PurchaseData {
    public String orderId;
    public Date purchaseTime;
}
