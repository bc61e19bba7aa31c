/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry here): the listener that ad
 * views and interstitials report to. Every callback does nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
