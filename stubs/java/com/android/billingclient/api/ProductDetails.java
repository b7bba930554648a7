/*
 * Stand-in for Google Play Billing's ProductDetails (the Play Store is not on this machine): a
 * subscription with one offer, whose token is derived from the product id.
 */
package com.android.billingclient.api;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class ProductDetails {
    private final String productId;
    private final SubscriptionOfferDetails offer;

    ProductDetails(String productId) {
        this.productId = productId;
        this.offer = new SubscriptionOfferDetails(UUID.nameUUIDFromBytes(("offer:" + productId).getBytes(StandardCharsets.UTF_8)).toString());
    }

    public String getProductId() {
        return productId;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return Collections.singletonList(offer);
    }

    public static class SubscriptionOfferDetails {
        private final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }
}
