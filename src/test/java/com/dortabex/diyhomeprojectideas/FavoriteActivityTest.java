/*
 * Robolectric tests that favorites made in the preview screen appear in FavoriteActivity, one row
 * per file name and in key order. The tests also check that a tap on a row opens the preview with
 * the same extras a gallery sends, and that the list is empty when nothing was stored.
 */
package com.dortabex.diyhomeprojectideas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

    private static FavoriteActivity openFavorites() {
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        // Runs the work still posted to the main looper before the test inspects the views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void listsTheImagesMadeFavoriteInThePreview() throws Exception {
        // item_40.png is added twice, but it is stored under a single key, which leaves two rows.
        for (String fileName : new String[]{"item_40.png", "item_07.png", "item_40.png"}) {
            ImagePreiviewActivity preview = ImagePreiviewActivityTest.open(fileName);
            preview.findViewById(R.id.action_favorite).performClick();
        }

        FavoriteActivity activity = openFavorites();
        assertEquals("Favorites", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        RecyclerView list = activity.findViewById(R.id.recyclerview_item);
        assertEquals(2, list.getAdapter().getItemCount());

        // Position 1 is item_40.png, because the key order puts item_07.png first.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePreiviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("item_40.png", intent.getStringExtra("file_name"));
        assertEquals("file:///android_asset/items/item_40.png", intent.getStringExtra("image_path"));
    }

    @Test
    public void showsAnEmptyListWithoutFavorites() {
        RecyclerView list = openFavorites().findViewById(R.id.recyclerview_item);
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
