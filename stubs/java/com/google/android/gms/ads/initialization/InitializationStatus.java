/*
 * Stand-in for Google Mobile Ads' InitializationStatus (AdMob is not on this machine).
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
