/*
 * Stand-in for Google Mobile Ads' OnInitializationCompleteListener (AdMob is not on this machine).
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
