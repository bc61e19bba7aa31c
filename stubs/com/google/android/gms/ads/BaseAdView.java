/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry here): the view that holds
 * an ad. It only stores its settings; loadAd fails as AdRequest describes, so it stays empty.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseAdView extends FrameLayout implements AdRequest.AdListenerSource {

    private AdListener adListener;
    private AdSize adSize;
    private String adUnitId;

    BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The SDK throws here unless the ad size and ad unit ID are set first.
     */
    public void loadAd(AdRequest adRequest) {
        AdRequest.reportNoNetwork(this);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
