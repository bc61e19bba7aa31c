/*
 * Builds a list of the asset names under "items", with a NativeExpressAdView slot at each
 * multiple-of-7 index, and shows a window of that list page by page in a RecyclerView. onCreate
 * fills the list, posts ad sizing, cuts the pages into runs of pageCount and picks a run from the
 * gallery_id extra. It then hands the first page to an ItemAdapter, whose load-more callback
 * appends later pages after a delay. Inline ads load one at a time along a 0, 7, 14 chain, while a
 * separate banner follows the activity's pause, resume and destroy.
 */
package com.dortabex.diyhomeprojectideas;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends AppCompatActivity {
        /**
         * Holds AssetItem entries and ad views mixed together; every index used below counts both
         * kinds.
         */
        public List<Object> items;
        public RecyclerView recyclerView;
        public ItemAdapter adapter;
        public String galleryId = "";
        private AdView adView;
        /**
         * 14 is two ad cycles of 7, so each page starts on an ad slot and, if full, holds ads at
         * its first and eighth places.
         */
        private int pageSize = 14;
        /**
         * Stays 0 until onCreate computes it after loadItems, so getNextPageItems returns nothing
         * before that.
         */
        private int pageCount = 0;
        private int currentPage = 1;
        private List<Integer> retryAdPositions = new ArrayList<>();
        /**
         * Starts at 1 so that the limit check lets exactly pageCount pages through.
         */
        int pagesLoaded = 1;

    /**
     * Whether the ad loads or fails, the callback moves on to position + 7, so only one inline
     * request is in flight at a time. The chain ends past the list end or at the first position
     * that holds no ad view.
     */
    private void loadAdAt(final int position) {
        if (position >= items.size()) {
            return;
        }
        Object item = items.get(position);
        if (item instanceof NativeExpressAdView) {
            final NativeExpressAdView expressView = (NativeExpressAdView) item;

            expressView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    expressView.setVisibility(View.VISIBLE);
                    loadAdAt(position + 7);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.e("MainActivity", "The previous Native Express ad failed to load. Attempting to"
                                    + " load the next Native Express ad in the items list.");
                    loadAdAt(position + 7);
                    retryAdPositions.add(position);
                }
            });
            // Ad size and unit id must already be set by configureAds, and the listener is
            // attached before the request so its result reaches it.
            expressView.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Returns the items for currentPage as the half-open range [start, end), clipped to the
     * list size. For example, with pageSize 14 and currentPage 2 it returns indices 14 to 27.
     * After pageCount calls it returns an empty list, because pagesLoaded starts at 1.
     */
    private List<Object> getNextPageItems() {
        List<Object> itemSet = new ArrayList<>();
        // stop once the page limit is reached
        if(pagesLoaded > pageCount){
            return itemSet;
        }
        // Example: currentPage 8 gives start 98 and end 112, and with 100 items only indices 98
        // and 99 are returned.
        int start = (currentPage-1) * pageSize;
        int end = pageSize * currentPage;

        for(int i = start; i < end; i++) {
            if(i < items.size()) {
                itemSet.add(items.get(i));
            }
        }
        currentPage++;
        pagesLoaded++;
        return itemSet;
    }

    private void loadItems() {
            items = new ArrayList<>();
            // populate items from assets
            AssetManager assetManager = getAssets();
            try {
                String[] fileNames = assetManager.list("items");
                for(int i = 0; i < fileNames.length; i++) {
                        AssetItem assetItem = new AssetItem();
                        assetItem.setName(fileNames[i]);
                        items.add(assetItem);
                        // The insert lands before items already added: at i = 7, [ad, A0..A7]
                        // becomes [ad, A0..A5, ad, A6, A7]. This pass stops at the name count, so
                        // the tail of the longer list gets no ads here.
                        if(i % 7 == 0) {
                                // This local adView hides the banner field of the same name.
                                NativeExpressAdView adView = new NativeExpressAdView(this);
                                items.add(i, adView);
                        }
                }

                // iterate items and add ads every nth position
                for(int i = 0; i < items.size(); i++) {
                        // ignore if its ad
                        if(items.get(i) instanceof NativeExpressAdView) {
                                continue;
                        }
                        // The second pass covers the whole, longer list, and the item pushed aside
                        // moves to i + 1, so the scan keeps going as the list grows.
                        if(i % 7 == 0) {
                                NativeExpressAdView adView = new NativeExpressAdView(this);
                                items.add(i, adView);
                        }
                }
            } catch (IOException e) {
                    e.printStackTrace();
            }
    }

    /**
     * The posted Runnable runs only after onCreate returns, so by then the adapter is attached,
     * even though this is called before setAdapter.
     */
    private void configureAds() {

        // Use a Runnable to ensure that the RecyclerView has been laid out before setting the
        // ad size for the Native Express ad. This allows us to set the Native Express ad's
        // width to match the width of the card layout.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                final float scale = getResources().getDisplayMetrics().density;
                for(int i = 0; i < items.size(); i += 7) {
                        if(items.get(i) instanceof NativeExpressAdView) {
                                final NativeExpressAdView nativeExpressAdView = (NativeExpressAdView) items.get(i);
                                RelativeLayout outerFrame = findViewById(R.id.id_card_view);
                                // A gallery whose slice of the list is empty shows no card to size ads by.
                                if (outerFrame == null) {
                                        return;
                                }
                                int cardWidth = outerFrame.getWidth() - outerFrame.getPaddingLeft() - outerFrame.getPaddingRight();
                                // Converts pixels to dp for AdSize: a 1080 px card with 24 px
                                // padding per side at density 3.0 gives 1032 / 3 = 344 dp wide.
                                int adWidth = (int) (cardWidth / scale);
                                nativeExpressAdView.setAdSize(new AdSize(adWidth, 320));
                                nativeExpressAdView.setAdUnitId(getResources().getString(R.string.ads_unit_id_native));
                                // Hidden until onAdLoaded shows it, so a slot that never fills
                                // takes no space.
                                nativeExpressAdView.setVisibility(View.GONE);
                        }
                }
                // Skipped by the early return above, in which case no inline ad loads.
                loadAdAt(0);
            }
        });
    }

    /**
     * Order matters: loadItems must come before pageCount is computed, and currentPage must be
     * shifted before the first getNextPageItems call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_gallery);
            String galleryTitle = getIntent().getStringExtra("title");
            galleryId = getIntent().getStringExtra("gallery_id");
            // configure ads
            adView = findViewById(R.id.ad_view);
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            Toolbar tb = findViewById(R.id.toolbar);
            tb.setTitle(galleryTitle);
            tb.setSubtitle(getResources().getString(R.string.publisher_name));
            setSupportActionBar(tb);

            if(getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            // Load items into RecyclerView.
            recyclerView = findViewById(R.id.recyclerview_item);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setItemViewCacheSize(20);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(RecyclerView.DRAWING_CACHE_QUALITY_HIGH);
            // Load items into the list.
            loadItems();
            // Configure ads
            configureAds();

            // how many pages should be shown
            pageCount = (int) Math.ceil(Math.ceil(items.size() / (double) pageSize) / 3);

            // set the initial currentPage based on gallery id
            switch (galleryId) {
                    // With 100 list items there are ceil(100 / 14) = 8 pages and pageCount =
                    // ceil(8 / 3) = 3, so "1" starts at page 1, "2" at page 4 and any other id at
                    // page 7. galleryId must not be null, since switching on a null String throws
                    // NullPointerException.
                    case "1":
                            currentPage = 1;
                            break;
                    case "2":
                            currentPage = currentPage + pageCount;
                            break;
                    default:
                            currentPage = currentPage + (pageCount * 2);
                            break;
            }


        // create adapter with the first page of items
            List<Object> nextPageItems = getNextPageItems();
            // getNextPageItems has already advanced currentPage and pagesLoaded, so the first
            // load-more fetches the following page.
            adapter = new ItemAdapter(nextPageItems, recyclerView);
            // subscribe into loadmore listener
            adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                                adapter.showLoading();
                                // The spinner shows for a fixed 2000 ms before the fetch, and once
                                // pageCount pages are out the fetch is empty and only the spinner
                                // is removed.
                                new Handler().postDelayed(new Runnable() {
                                @Override
                                        public void run() {
                                                // get available next set of items
                                                // as pagination support
                                                List<Object> itemSet = getNextPageItems();
                                                adapter.hideLoading();
                                                for(Object item: itemSet) {
                                                        adapter.addItem(item);
                                                }
                                                adapter.setLoaded();
                                        }
                                }, 2000);
                    }
            });
            recyclerView.setAdapter(adapter);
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
            switch(mItem.getItemId()) {
                    case android.R.id.home:
                            // The up arrow closes this screen, and the event still goes to super,
                            // whose result is returned.
                            finish();
                            break;
            }


            return super.onOptionsItemSelected(mItem);
    }

    @Override
    protected void onPause() {
            if (adView != null) {
                    // The banner is paused before super.onPause and resumed after super.onResume.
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
