/*
 * Builds the favorites screen. It loads a banner ad, shows a toolbar with an up arrow, then turns
 * every entry of the default SharedPreferences into an AssetItem row shown through ItemAdapter. No
 * OnLoadMoreListener is set, so the adapter's scroll check never fires and the list stays as built
 * in onCreate. The ad view is paused, resumed and destroyed along with the activity.
 */
package com.dortabex.diyhomeprojectideas;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Lists the images stored as favorites by ImagePreiviewActivity (file name as key and value in
 * the default SharedPreferences), sorted by name, in the gallery's layout.
 */
public class FavoriteActivity extends AppCompatActivity {
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // configure ads
        adView = findViewById(R.id.ad_view);
        adView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        Toolbar tb = findViewById(R.id.toolbar);
        tb.setTitle("Favorites");
        tb.setSubtitle(getResources().getString(R.string.publisher_name));
        setSupportActionBar(tb);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Typed as List<Object> because ItemAdapter takes mixed rows. With no stored entries it
        // stays empty and the screen shows zero rows.
        List<Object> items = new ArrayList<>();
        // The TreeMap copy orders entries by key, so item_07.png comes before item_40.png. Every
        // entry in the default preferences becomes a row, and String.valueOf turns any non-string
        // value into text.
        for (Object fileName : new TreeMap<>(PreferenceManager.getDefaultSharedPreferences(this).getAll()).values()) {
            AssetItem assetItem = new AssetItem();
            assetItem.setName(String.valueOf(fileName));
            items.add(assetItem);
        }
        RecyclerView recyclerView = findViewById(R.id.recyclerview_item);
        // This must happen before ItemAdapter is built, because its constructor reads and casts
        // the layout manager and later uses it on every scroll.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ItemAdapter(items, recyclerView));
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mItem) {
        // The toolbar's up arrow closes the screen. The item is still passed on to super.
        if (mItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(mItem);
    }

    @Override
    protected void onPause() {
        // The ad is paused before super.onPause, and in onResume it is resumed only after
        // super.onResume.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
