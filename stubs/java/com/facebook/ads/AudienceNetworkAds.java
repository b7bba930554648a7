/*
 * Stand-in for Facebook Audience Network, which is not on this machine: nothing to set up.
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
