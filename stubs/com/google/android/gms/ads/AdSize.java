/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): an ad's size in dp. */
package com.google.android.gms.ads;

public final class AdSize {

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
