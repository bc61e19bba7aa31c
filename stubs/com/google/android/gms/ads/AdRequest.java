/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry here). No ad network is
 * reachable, so every request fails as on a device without network: the listener is told
 * ERROR_CODE_NETWORK_ERROR on the main thread, FAILURE_DELAY_MS after loadAd.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdRequest {

    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final long FAILURE_DELAY_MS = 500;

    private AdRequest() {
    }

    /** Posts the network failure to whichever listener the ad holds when the report is due. */
    static void reportNoNetwork(final AdListenerSource source) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                AdListener listener = source.getAdListener();
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
                }
            }
        }, FAILURE_DELAY_MS);
    }

    interface AdListenerSource {
        AdListener getAdListener();
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
