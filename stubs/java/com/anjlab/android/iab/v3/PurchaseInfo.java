/*
 * Stand-in for anjlab's PurchaseInfo (the Play Store's billing service is not on this machine): the
 * store's purchase JSON, its signature and the data read from the JSON.
 */
package com.anjlab.android.iab.v3;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

public class PurchaseInfo {
    public final String responseData;
    public final String signature;
    public final PurchaseData purchaseData;

    public PurchaseInfo(String responseData, String signature) throws JSONException {
        this.responseData = responseData;
        this.signature = signature;
        JSONObject json = new JSONObject(responseData);
        purchaseData = new PurchaseData();
        purchaseData.orderId = json.optString("orderId");
        purchaseData.purchaseTime = new Date(json.optLong("purchaseTime"));
    }
}
