/*
 * Stand-in for Facebook Audience Network's Ad (not on this machine).
 */
package com.facebook.ads;

public interface Ad {
}
