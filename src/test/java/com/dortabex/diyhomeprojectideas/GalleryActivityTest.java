/*
 * Robolectric tests of GalleryActivity. They read its items, adapter and recyclerView fields
 * directly, and reach its private pageSize and retryAdPositions by reflection. The tests cover the
 * first page of each gallery, adding the second page once when the list is scrolled to its end,
 * how many rows each gallery holds with large pages, opening a preview from a row, and where
 * failed native ads are recorded.
 */
package com.dortabex.diyhomeprojectideas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /** Opens a gallery with the extras that MainActivity's buttons send. */
    private GalleryActivity open(String galleryId, int titleId) throws Exception {
        // Uses a page size of 14 rows.
        return open(galleryId, titleId, 14);
    }

    private GalleryActivity open(String galleryId, int titleId, int pageSize) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class);
        intent.putExtra("title", RuntimeEnvironment.getApplication().getString(titleId));
        intent.putExtra("gallery_id", galleryId);
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class, intent);
        // pageSize is set on the created instance before setup() runs onCreate, so the first page
        // already uses it.
        Field size = GalleryActivity.class.getDeclaredField("pageSize");
        size.setAccessible(true);
        size.setInt(controller.get(), pageSize);
        GalleryActivity activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void scrollToEnd(GalleryActivity activity) {
        // Scrolling to the last row triggers the adapter's scroll check.
        activity.recyclerView.scrollToPosition(activity.adapter.getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachGalleryShowsItsOwnFirstPageAndUpCloses() throws Exception {
        int[] titles = {R.string.tombol_satu, R.string.tombol_dua, R.string.tombol_tiga};
        Set<AssetItem> firstImages = new HashSet<>();
        for (int i = 0; i < titles.length; i++) {
            GalleryActivity activity = open(String.valueOf(i + 1), titles[i]);
            Toolbar toolbar = activity.findViewById(R.id.toolbar);
            assertEquals(activity.getString(titles[i]), toolbar.getTitle());
            assertEquals(activity.getString(R.string.publisher_name), toolbar.getSubtitle());
            assertEquals(14, activity.adapter.getItemCount());
            AssetItem firstImage = tap(activity, 1);
            // Row 1 of gallery i must be the entry at index i * 28 + 1 of items, for example index
            // 29 for the second gallery.
            assertEquals(activity.items.get(i * 28 + 1), firstImage);
            firstImages.add(firstImage);

            shadowOf(activity).clickMenuItem(android.R.id.home);
            assertTrue(activity.isFinishing());
        }
        assertEquals(3, firstImages.size());
    }

    @Test
    public void scrollingToTheEndAppendsTheSecondPageOnce() throws Exception {
        GalleryActivity activity = open("2", R.string.tombol_dua);
        scrollToEnd(activity);
        // 15 rows means the 14 loaded rows plus the null loading row.
        assertEquals(15, activity.adapter.getItemCount());
        activity.recyclerView.scrollToPosition(14);
        shadowOf(Looper.getMainLooper()).idle();
        View loadingRow = activity.recyclerView.findViewHolderForAdapterPosition(14).itemView;
        assertTrue(((ViewGroup) loadingRow).getChildAt(0) instanceof ProgressBar);

        // Two seconds of looper time let the next page arrive. 28 rows means 14 + 14 with the
        // loading row gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(28, activity.adapter.getItemCount());
        scrollToEnd(activity);
        // Row 27 of the adapter must open the entry at index 55 of items.
        assertEquals(activity.items.get(55), tap(activity, 27));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A second scroll to the end leaves 28 rows, so no further page is appended.
        assertEquals(28, activity.adapter.getItemCount());
    }

    @Test
    public void itemsFillingLessThanThreePagesShowInTheFirstGalleries() throws Exception {
        // the 84 items fill two pages of 50, as 23 items fill two pages of 14
        assertEquals(50, open("1", R.string.tombol_satu, 50).adapter.getItemCount());
        // With 50-row pages the three galleries are expected to show 50, 34 and 0 rows.
        assertEquals(34, open("2", R.string.tombol_dua, 50).adapter.getItemCount());
        assertEquals(0, open("3", R.string.tombol_tiga, 50).adapter.getItemCount());
    }

    /** Taps a row and returns the item whose preview it opens. */
    private static AssetItem tap(GalleryActivity activity, int position) {
        activity.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePreiviewActivity.class.getName(), intent.getComponent().getClassName());
        for (Object item : activity.items) {
            if (item instanceof AssetItem && ((AssetItem) item).getName().equals(intent.getStringExtra("file_name"))) {
                assertEquals("file:///android_asset/items/" + ((AssetItem) item).getName(), intent.getStringExtra("image_path"));
                return (AssetItem) item;
            }
        }
        return null;
    }

    @Test
    public void tappingAnImageOpensItsPreview() throws Exception {
        GalleryActivity activity = open("3", R.string.tombol_tiga);
        // The first image row of gallery 3 maps to index 57 of items.
        assertEquals(activity.items.get(57), tap(activity, 1));
    }

    @Test
    public void failedNativeAdsStayHiddenAndTheirPositionsAreKept() throws Exception {
        GalleryActivity activity = open("1", R.string.tombol_satu);
        // Advances the clock by twelve ad failure delays so that the failure callback of each ad
        // has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(12 * AdRequest.FAILURE_DELAY_MS));
        Field retry = GalleryActivity.class.getDeclaredField("retryAdPositions");
        retry.setAccessible(true);
        // Twelve failed ad positions are expected, every seventh index from 0 to 77.
        assertEquals(Arrays.asList(0, 7, 14, 21, 28, 35, 42, 49, 56, 63, 70, 77), retry.get(activity));
        // A failed ad view stays in items but is hidden.
        assertEquals(View.GONE, ((NativeExpressAdView) activity.items.get(7)).getVisibility());
    }
}
