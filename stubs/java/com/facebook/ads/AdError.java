/*
 * Stand-in for Facebook Audience Network's AdError (not on this machine).
 */
package com.facebook.ads;

public class AdError {
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorCode + ": " + errorMessage;
    }
}
