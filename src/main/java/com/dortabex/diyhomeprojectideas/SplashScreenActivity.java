/*
 * Splash screen that requests an interstitial ad with the splash ad unit as soon as it is created
 * and shows it the moment it loads. Either a failed load or closing the ad starts MainActivity and
 * finishes the splash, so the user moves on in both cases.
 */
package com.dortabex.diyhomeprojectideas;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashScreenActivity extends AppCompatActivity {

    int attempts = 0;
    InterstitialAd interstitialAd;

    /**
     * The listener reads the interstitialAd field, which onCreate assigns before loadAd, so
     * onAdLoaded finds it set.
     */
    private AdListener createAdListener() {

        return new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                interstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // With no ad to show, the app moves straight on to the home screen.
                Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onAdClosed() {
                // Closing the ad is the normal route to the home screen.
                Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        //load interstital ads
        interstitialAd = new InterstitialAd(this);
        String adUnitID = getResources().getString(R.string.ads_unit_id_splash);
        interstitialAd.setAdUnitId(adUnitID);
        interstitialAd.setAdListener(createAdListener());
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        // Once the splash is gone, a late ad must neither show nor reopen the app.
        interstitialAd.setAdListener(new AdListener() {
        });
        super.onDestroy();
    }
}
