/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry here): a full-screen ad.
 * loadAd fails as AdRequest describes, so isLoaded stays false and show does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd implements AdRequest.AdListenerSource {

    private AdListener adListener;
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public AdListener getAdListener() {
        return adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // The SDK throws here if no ad unit ID is set.
        AdRequest.reportNoNetwork(this);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
