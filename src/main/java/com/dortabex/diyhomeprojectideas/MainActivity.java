/*
 * Home screen that shows four image buttons, a banner ad, an interstitial ad and an image slider,
 * all styled from bundled assets. onCreate loads the button and background images, wires each
 * button, starts ad loading and posts loadSliderImages one second later. A button click goes
 * through the shared interstitialAd: when an ad is ready it is shown, and the listener from
 * createAdListener opens the matching section through openSection once the ad is closed; otherwise
 * the section opens at once. The slider needs storage permission, so checkStoragePermissions may
 * ask for it, and onRequestPermissionsResult calls loadSliderImages again under request code 73. A
 * back press asks for confirmation before ending the process.
 */
package com.dortabex.diyhomeprojectideas;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Tag for the log lines written by the listeners from createAdListener.
     */
    private static String TAG = "MainActivity";

    ConstraintLayout backgroundLayout;
    /**
     * Looked up in onCreate; each gets its picture from assets and a click listener that leads to
     * one section.
     */
    ImageView buttonOne, buttonTwo, buttonThree, buttonFavorite;
    /**
     * Read from string resources in onCreate and passed as the "title" extra to GalleryActivity
     * for sections 1 to 3, both by the click listeners and by openSection.
     */
    String titleOne, titleTwo, titleThree;

    /**
     * One instance shared by all four buttons; every click replaces its listener, so when the ad
     * closes only the most recently clicked section opens.
     */
    InterstitialAd interstitialAd;
    AdView adView;
    int tapCount = 0;
    int currentPosition = 0;

    /**
     * Writes the bitmap as JPEG at quality 100 into a "slider" folder under the public Pictures
     * directory, replacing any file with the same name. The File is returned even when writing
     * fails, so the caller can get a path to an empty or absent file.
     */
    private File saveBitmap(Bitmap bitmap, String fileName) {

        File sliderDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "slider");

        // mkdirs also returns false when the folder already exists, in which case this line is
        // logged and saving still goes ahead.
        if (!sliderDirectory.mkdirs()) {
            Log.e("ImageSaver", "Directory not created");
        }
        File file = new File(sliderDirectory, fileName);

        try {
            // The error is only printed.
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // A null bitmap, as loadBitmapFromAssets returns for undecodable data, throws
                // NullPointerException here; the finally closes the stream and the outer catch
                // prints the error.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return file;
    }

    /**
     * Builds a listener bound to one section number. Closing the ad requests the next ad and then
     * opens that section, so the user reaches it only after dismissing the ad; a load failure only
     * requests another ad and opens nothing.
     */
    private AdListener createAdListener(final int adPosition) {

        return new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d(TAG, "Ad failed to load, code : " + errorCode);
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
                openSection(adPosition);
            }
        };
    }

    /**
     * Maps 1 to 3 to GalleryActivity with the matching title and gallery_id string, and 4 to
     * FavoriteActivity; zero, negative values and values above 4 do nothing. Example:
     * openSection(2) starts GalleryActivity with gallery_id "2" and titleTwo.
     */
    private void openSection(int sectionId) {

        if (sectionId > 0) {

            Intent intent;

            switch (sectionId) {

                case 1:
                    intent = new Intent(MainActivity.this, GalleryActivity.class);
                    intent.putExtra("title", titleOne);
                    intent.putExtra("gallery_id", "1");
                    startActivity(intent);
                    break;
                case 2:
                    intent = new Intent(MainActivity.this, GalleryActivity.class);
                    intent.putExtra("title", titleTwo);
                    intent.putExtra("gallery_id", "2");
                    startActivity(intent);
                    break;
                case 3:
                    intent = new Intent(MainActivity.this, GalleryActivity.class);
                    intent.putExtra("title", titleThree);
                    intent.putExtra("gallery_id", "3");
                    startActivity(intent);
                    break;
                case 4:
                    intent = new Intent(MainActivity.this, FavoriteActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Lists the assets under "items", copies each of the first ten to external storage through
     * loadBitmapFromAssets and saveBitmap, and adds one slide per copied file. It does nothing
     * while checkStoragePermissions returns false; onRequestPermissionsResult calls it again after
     * a grant.
     */
    private void loadSliderImages() {

        if (checkStoragePermissions()) {

            SliderLayout sliderShow = findViewById(R.id.slider);
            List<AssetItem> images = new ArrayList<>();
            AssetManager assetManager = getAssets();

            try {

                // If listing throws, images stays empty and the slider is left unconfigured.
                String[] assetFiles = assetManager.list("items");

                for (int i = 0; i < assetFiles.length; i++) {

                    AssetItem assetItem = new AssetItem();
                    assetItem.setName(assetFiles[i]);

                    images.add(assetItem);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            if (images.size() > 0) {

                // Caps the slides at ten: with 15 assets only indexes 0 to 9 are used, and with 3
                // assets the inner check skips i = 3 to 9.
                for (int i = 0; i < 10; i++) {

                    if (images.size() > i) {

                        String imagePath = "items/" + images.get(i).getName();

                        try {

                            // The slide shows the copy on storage, not the asset itself.
                            File imageFile = saveBitmap(loadBitmapFromAssets(imagePath), images.get(i).getName());

                            DefaultSliderView sliderView = new DefaultSliderView(MainActivity.this);

                            sliderView.image(imageFile);
                            sliderView.setScaleType(BaseSliderView.ScaleType.CenterCrop);
                            sliderView.bundle(new Bundle());
                            // The click bundle points at the asset path rather than the copied
                            // file, so the preview reads straight from assets.
                            sliderView.getBundle().putString("image_path", "file:///android_asset/items/" + images.get(i).getName());
                            sliderView.getBundle().putString("file_name", images.get(i).getName());
                            sliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                @Override
                                public void onSliderClick(BaseSliderView baseSliderView) {

                                    try {
                                        Intent intent = new Intent(MainActivity.this, ImagePreiviewActivity.class);
                                        // If a bundle key is missing, get returns null and
                                        // toString throws; the empty catch then leaves the click
                                        // without effect.
                                        intent.putExtra("image_path", baseSliderView.getBundle().get("image_path").toString());
                                        intent.putExtra("file_name", baseSliderView.getBundle().get("file_name").toString());
                                        startActivity(intent);
                                    } catch (Exception e) {
                                    }
                                }
                            });

                            sliderShow.addSlider(sliderView);

                        } catch (Exception e) {
                            // A failure on one asset skips only that slide; the loop goes on with
                            // the next index.
                            e.printStackTrace();
                        }
                    }
                }

                // Transformer, indicator and the 4000 ms interval are set whenever at least one
                // asset was listed, even if every slide failed.
                sliderShow.setPresetTransformer(SliderLayout.Transformer.Accordion);
                sliderShow.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                sliderShow.setDuration(4000);
            }
        }
    }

    /**
     * Below API 23 it returns true, since these permissions are granted at install there. From API
     * 23 it collects whichever of write and read are not yet granted, requests them under code 73
     * and returns false; it returns true only when both are already granted.
     */
    private boolean checkStoragePermissions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int permissionCheckWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permissionCheckRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

            List<String> listPermissionsNeeded = new ArrayList<>();

            if (permissionCheckWrite != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (permissionCheckRead != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (!listPermissionsNeeded.isEmpty()) {

                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 73);

                return false;
            }
        }

        return true;
    }

    /**
     * decodeStream returns null for data it cannot decode, so callers can receive null without an
     * exception.
     */
    public Bitmap loadBitmapFromAssets(String filePath) throws IOException {
        // open throws IOException for a missing asset, which the png-then-jpg blocks in onCreate
        // depend on to keep the earlier image.
        AssetManager assetManager = getAssets();
        InputStream istr = assetManager.open(filePath);
        try {
            return BitmapFactory.decodeStream(istr);
        } finally {
            // Closing in finally releases the stream even when decoding throws.
            istr.close();
        }
    }

    /**
     * Searches the store for the publisher name from resources, first through the market scheme;
     * when no app handles it, ActivityNotFoundException leads to the web search instead, whose own
     * startActivity is not inside the try.
     */
    public void openMoreApps() {
        String pub = getResources().getString(R.string.publisher_name);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "market://search?q=pub:" + pub)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/search?q=pub:" + pub)));
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with a confirmation dialog: "Yes" finishes the
        // activity and then ends the whole process with System.exit(0), while "No" has no listener
        // and only dismisses.
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Closing Application")
                .setMessage("Are you sure you want to close this application?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        System.exit(0);
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Mobile Ads is initialised only when the app_id resource is not empty.
        if (!getResources().getString(R.string.app_id).isEmpty()) {
            MobileAds.initialize(this, getResources().getString(R.string.app_id));
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        toolbar.setSubtitle(getResources().getString(R.string.publisher_name));
        setSupportActionBar(toolbar);

        currentPosition = 0;

        backgroundLayout = findViewById(R.id.background);
        buttonOne = findViewById(R.id.tombol_satu);
        buttonTwo = findViewById(R.id.tombol_dua);
        buttonThree = findViewById(R.id.tombol_tiga);
        buttonFavorite = findViewById(R.id.tombol_favorit);

        titleOne = getResources().getString(R.string.tombol_satu);
        titleTwo = getResources().getString(R.string.tombol_dua);
        titleThree = getResources().getString(R.string.tombol_tiga);

        // Each image is tried as png first, and the finally always tries jpg too. If the jpg is
        // missing, open throws, the catch prints it and the png stays; if both exist, the jpg
        // replaces the png; if neither does, the view keeps its layout image.
        try {
            //set image for button 1
            buttonOne.setImageBitmap(loadBitmapFromAssets("tombol_1.png"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                //set image for button 1
                buttonOne.setImageBitmap(loadBitmapFromAssets("tombol_1.jpg"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            //set image for button 2
            buttonTwo.setImageBitmap(loadBitmapFromAssets("tombol_2.png"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                //set image for button 2
                buttonTwo.setImageBitmap(loadBitmapFromAssets("tombol_2.jpg"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            //set image for button 3
            buttonThree.setImageBitmap(loadBitmapFromAssets("tombol_3.png"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                //set image for button 3
                buttonThree.setImageBitmap(loadBitmapFromAssets("tombol_3.jpg"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            //set image for favorite button
            buttonFavorite.setImageBitmap(loadBitmapFromAssets("tombol_favorit.png"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                //set image for favorite button
                buttonFavorite.setImageBitmap(loadBitmapFromAssets("tombol_favorit.jpg"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Same png-then-jpg order for the background, so a background.jpg always takes priority
        // over background.png.
        try {
            //set background layout
            InputStream background = getAssets().open("background.png");
            backgroundLayout.setBackground(Drawable.createFromStream(background, null));
            background.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                //set background layout
                InputStream background = getAssets().open("background.jpg");
                backgroundLayout.setBackground(Drawable.createFromStream(background, null));
                background.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        buttonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener is replaced before showing so that closing the ad opens section 1.
                // With no ad ready the gallery opens directly, and the catch repeats that so a
                // failing ad call still leads to the gallery.
                try {
                    interstitialAd.setAdListener(createAdListener(1));
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        Intent intent = new Intent(MainActivity.this, GalleryActivity.class);
                        intent.putExtra("title", titleOne);
                        intent.putExtra("gallery_id", "1");
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    Intent intent = new Intent(MainActivity.this, GalleryActivity.class);
                    intent.putExtra("title", titleOne);
                    intent.putExtra("gallery_id", "1");
                    startActivity(intent);
                }
            }
        });

        buttonTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Same flow as the first button, bound to section 2 and titleTwo.
                    interstitialAd.setAdListener(createAdListener(2));
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        Intent intent = new Intent(MainActivity.this, GalleryActivity.class);
                        intent.putExtra("title", titleTwo);
                        intent.putExtra("gallery_id", "2");
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    Intent intent = new Intent(MainActivity.this, GalleryActivity.class);
                    intent.putExtra("title", titleTwo);
                    intent.putExtra("gallery_id", "2");
                    startActivity(intent);
                }
            }
        });

        buttonThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Same flow as the first button, bound to section 3 and titleThree.
                    interstitialAd.setAdListener(createAdListener(3));
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        Intent intent = new Intent(MainActivity.this, GalleryActivity.class);
                        intent.putExtra("title", titleThree);
                        intent.putExtra("gallery_id", "3");
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    Intent intent = new Intent(MainActivity.this, GalleryActivity.class);
                    intent.putExtra("title", titleThree);
                    intent.putExtra("gallery_id", "3");
                    startActivity(intent);
                }
            }
        });

        buttonFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Section 4 leads to FavoriteActivity, both after the ad and on the direct
                    // paths.
                    interstitialAd.setAdListener(createAdListener(4));
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        Intent intent = new Intent(MainActivity.this, FavoriteActivity.class);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    Intent intent = new Intent(MainActivity.this, FavoriteActivity.class);
                    startActivity(intent);
                }
            }
        });

        //Ads
        adView = findViewById(R.id.ad_view);
        // The banner is made visible and loaded once here; onPause, onResume and onDestroy forward
        // the lifecycle to it.
        adView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        String adUnitID = getResources().getString(R.string.ads_unit_id_interstitial);
        interstitialAd.setAdUnitId(adUnitID);
        // This first listener only retries after a failed load; the first button click replaces it
        // with one from createAdListener.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        });
        AdRequest adRequestInterstitial = new AdRequest.Builder().build();
        // Starts the first interstitial load so an ad may be ready before any button is clicked.
        interstitialAd.loadAd(adRequestInterstitial);

        //Slider Images
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Runs on the main thread 1000 ms after onCreate, and may bring up the permission
                // request from checkStoragePermissions.
                loadSliderImages();
            }
        }, 1000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning true shows the menu; its items are handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Releases the banner before the activity is torn down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_about) {

            // Shown as the version when the package lookup throws.
            String version = "1.0";

            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
            alertbox.setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle("About Application")
                    .setMessage(getResources().getString(R.string.app_name) + " version : " + version)
                    .setNegativeButton("Ok", null)
                    .show();

            return true;
        }

        if (id == R.id.action_more_app) {
            // Returns true so the selection is not passed on to the superclass.
            openMoreApps();
            return true;
        }

        // Items other than about and more apps fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {

        if (adView != null) {
            // Pauses the banner while the activity is not in the foreground.
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            // Matches the code used in checkStoragePermissions. Only the first result is checked:
            // when both were requested that is the write permission, and loadSliderImages
            // re-checks both, asking again if read is still denied.
            case 73: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    loadSliderImages();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adView != null) {
            // Resumes the banner paused in onPause.
            adView.resume();
        }
    }
}
