/*
 * Robolectric tests of the home screen. They cover the extras sent by the gallery and favorites
 * buttons, the About dialog and the store search link, and the confirm dialog shown before
 * closing. They check that the slider waits for storage permission, then copies ten images to
 * Pictures/slider and opens a preview when tapped. A nested subclass fakes a build whose third
 * button image exists only as a .jpg file.
 */
package com.dortabex.diyhomeprojectideas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void openHomeScreen() {
        // setup() runs create, start and resume, so the views and menu are ready.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void buttonsOpenTheGalleriesAndFavorites() {
        int[] buttons = {R.id.tombol_satu, R.id.tombol_dua, R.id.tombol_tiga};
        int[] titles = {R.string.tombol_satu, R.string.tombol_dua, R.string.tombol_tiga};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(activity.getString(titles[i]), intent.getStringExtra("title"));
            // gallery_id is sent as a string, "1" to "3", in button order.
            assertEquals(String.valueOf(i + 1), intent.getStringExtra("gallery_id"));
        }
        activity.findViewById(R.id.tombol_favorit).performClick();
        assertEquals(FavoriteActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuShowsAboutAndOpensMoreApps() {
        shadowOf(activity).clickMenuItem(R.id.action_about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("About Application", ((TextView) about.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText());
        // The message is the app name followed by " version : 1.0".
        assertEquals(activity.getString(R.string.app_name) + " version : 1.0",
                ((TextView) about.findViewById(android.R.id.message)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.action_more_app);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store link is a market search for the publisher's name.
        assertEquals("market://search?q=pub:" + activity.getString(R.string.publisher_name),
                intent.getData().toString());
    }

    @Test
    public void backAsksBeforeClosingAndNoKeepsTheScreen() {
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button dismisses the dialog. Idling lets the dismissal finish, and the
        // activity must still not be finishing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void sliderWaitsForStoragePermissionThenShowsTenImages() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one second the home screen has asked for permission with code 73, and the slider
        // is still empty.
        assertEquals(73, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(0, slides().getCount());
        // Cleared so that the next getNextStartedActivity returns the intent started by the slide
        // tap.
        shadowOf(activity).clearNextStartedActivities();

        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Both storage permissions are granted before the result is delivered, and after it the
        // slider holds ten slides.
        activity.onRequestPermissionsResult(73, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(10, slides().getCount());
        File sliderFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "slider");
        assertEquals(10, sliderFolder.list().length);
        assertTrue(new File(sliderFolder, "item_10.png").length() > 0);

        Method sliderView = slides().getClass().getMethod("getSliderView", int.class);
        // Slide index 2 must open item_03.png, so each slide opens the item numbered one higher
        // than its index.
        Object slide = sliderView.invoke(slides(), 2);
        ((android.view.View) slide.getClass().getMethod("getView").invoke(slide)).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePreiviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("file:///android_asset/items/item_03.png", intent.getStringExtra("image_path"));
        assertEquals("item_03.png", intent.getStringExtra("file_name"));
    }

    /** The home screen of a build that ships its third button image only as tombol_3.jpg. */
    public static class JpgThirdButtonActivity extends MainActivity {
        @Override
        public Bitmap loadBitmapFromAssets(String filePath) throws IOException {
            if (filePath.equals("tombol_3.png")) {
                throw new FileNotFoundException(filePath);
            }
            return super.loadBitmapFromAssets(filePath.equals("tombol_3.jpg") ? "tombol_3.png" : filePath);
        }
    }

    @Test
    public void aButtonImageShippedOnlyAsJpgIsShown() {
        MainActivity home = Robolectric.buildActivity(JpgThirdButtonActivity.class).setup().get();
        assertNotNull(((ImageView) home.findViewById(R.id.tombol_tiga)).getDrawable());
    }

    /** The slider library keeps its adapter private. */
    private PagerAdapter slides() throws Exception {
        // getRealAdapter is private in SliderLayout, so it is opened by reflection.
        Method realAdapter = SliderLayout.class.getDeclaredMethod("getRealAdapter");
        realAdapter.setAccessible(true);
        return (PagerAdapter) realAdapter.invoke(activity.findViewById(R.id.slider));
    }
}
