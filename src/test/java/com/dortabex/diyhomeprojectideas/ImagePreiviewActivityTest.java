/*
 * Robolectric tests of the image preview screen. Before each test, external storage and its public
 * folders point at one temp folder, files left in Pictures/share are deleted, item_05.png is
 * opened, and the default locale is switched. After each test the locale is restored. The tests
 * check pinch zoom through synthetic two-finger events and the clamping of its scale. They also
 * check the share and set-as flows, which ask for storage permission with codes 74 and 73, then
 * save a JPEG and offer it through a chooser as a FileProvider URI. A last test checks that a
 * favorite is stored once under its file name.
 */
package com.dortabex.diyhomeprojectideas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ImagePreiviewActivityTest {

    /** FileProvider keeps its roots for the whole run, so every test uses this one folder. */
    private static Path storage;

    private ImagePreiviewActivity activity;
    private final Locale locale = Locale.getDefault();

    @Before
    public void openPreview() throws Exception {
        // Static, so the folder created by the first test is reused by every later one.
        if (storage == null) {
            storage = Files.createTempDirectory("external");
        }
        // as on a device, the public Pictures folder lies inside external storage
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        // Clears earlier tests' files so that providerUriOfNewFile can expect exactly one saved
        // file.
        for (File file : sharedFiles()) {
            file.delete();
        }
        activity = open("item_05.png");
        // its dates hold slashes, as in 2026/12/13 4:02:59
        Locale.setDefault(Locale.JAPAN);
    }

    @After
    public void restoreLocale() {
        // Puts back the locale saved when the test object was created, so later tests start from
        // it.
        Locale.setDefault(locale);
    }

    /** Opens the preview with the extras that a gallery sends, and waits for Picasso's image. */
    static ImagePreiviewActivity open(String fileName) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePreiviewActivity.class);
        intent.putExtra("image_path", "file:///android_asset/items/" + fileName);
        intent.putExtra("file_name", fileName);
        ImagePreiviewActivity preview = Robolectric.buildActivity(ImagePreiviewActivity.class, intent).setup().get();
        // Picasso decodes off the main thread. Each pass therefore sleeps 10 ms of real time and
        // then advances the looper 20 ms so the result can be delivered. It stops once a drawable
        // is set, after at most 500 passes.
        for (int i = 0; i < 500 && preview.imageView.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return preview;
    }

    private File[] sharedFiles() {
        // listFiles returns null while Pictures/share does not exist, and that case is turned into
        // an empty array.
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "share").listFiles();
        return files == null ? new File[0] : files;
    }

    private Intent chosen(String title) {
        // The chooser carries its title as EXTRA_TITLE and wraps the real intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private Uri providerUriOfNewFile() {
        File[] files = sharedFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".jpg") && files[0].length() > 0);
        // The expected URI is the one the provider gives for the single saved file, so any other
        // path fails the comparison.
        return FileProvider.getUriForFile(activity, "com.dortabex.diyhomeprojectideas.provider", files[0]);
    }

    private static float scaleOf(TouchImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // Fit and zoom both scale equally on the two axes, so MSCALE_X alone gives the total
        // on-screen scale.
        return values[Matrix.MSCALE_X];
    }

    /** Two fingers go down spanStart px apart around (160, 200) and move, in four steps, to spanEnd px apart. */
    private static void pinch(TouchImageView view, float spanStart, float spanEnd) {
        long time = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The two pointers need different ids. The first keeps the default id 0.
        properties[1].id = 1;
        for (int step = 0; step <= 4; step++) {
            // Example: from 200 to 300 the spans are 200, 225, 250, 275 and 300.
            float span = spanStart + (spanEnd - spanStart) * step / 4;
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[0].x = 160 - span / 2;
            coords[1].x = 160 + span / 2;
            coords[0].y = coords[1].y = 200;
            if (step == 0) {
                // ACTION_DOWN reports a pointer count of 1, so only the first finger's coordinates
                // are used.
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
            }
            // The second finger goes down at pointer index 1, which is encoded in the action bits.
            // Every later step moves both fingers.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void showsTheImageAndPinchZoomsItWithinLimits() {
        assertNotNull(activity.imageView.getDrawable());
        float fitted = scaleOf(activity.imageView);
        pinch(activity.imageView, 200, 300);
        float zoomed = scaleOf(activity.imageView);
        // A span grown from 200 to 300 has to raise the scale by more than 10% but less than 50%
        // over the fit.
        assertTrue(zoomed > fitted * 1.1f && zoomed < fitted * 1.5f);
        pinch(activity.imageView, 1000, 200);
        // Pinching in far below the fit is clamped back to the fitted scale.
        assertEquals(fitted, scaleOf(activity.imageView), 0.001f);
        pinch(activity.imageView, 200, 1000);
        pinch(activity.imageView, 200, 1000);
        // Two large spreads would go past MAX_SCALE, so the total is clamped to four times the
        // fitted scale.
        assertEquals(fitted * 4, scaleOf(activity.imageView), 0.001f);
    }

    @Test
    public void shareAsksForStorageFirstThenSendsTheSavedJpegThroughTheFileProvider() {
        activity.findViewById(R.id.action_share).performClick();
        // The first tap, without permission, only asks for it, with request code 74.
        assertEquals(74, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(74, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A granted result for code 74 neither starts anything nor saves a file, so a second tap
        // is needed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, sharedFiles().length);

        activity.findViewById(R.id.action_share).performClick();
        Intent send = chosen("Share via");
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(providerUriOfNewFile(), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void setAsAsksForStorageFirstThenOffersTheImage() {
        activity.findViewById(R.id.action_wallpaper).performClick();
        // Set as uses request code 73.
        assertEquals(73, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).clearNextStartedActivities();
        assertEquals(0, sharedFiles().length);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(73, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Unlike share, a granted result for code 73 goes straight on to the chooser, with the
        // saved file as its data.
        Intent attach = chosen("Set as:");
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(providerUriOfNewFile(), attach.getData());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void favoriteIsStoredOnceByFileName() {
        activity.findViewById(R.id.action_favorite).performClick();
        assertEquals("Successfully added to favorites", ShadowToast.getTextOfLatestToast());
        // The second tap must not add another entry, so the preferences hold exactly one pair
        // whose key and value are both the file name.
        activity.findViewById(R.id.action_favorite).performClick();
        assertEquals(Collections.singletonMap("item_05.png", "item_05.png"),
                PreferenceManager.getDefaultSharedPreferences(activity).getAll());
    }
}
