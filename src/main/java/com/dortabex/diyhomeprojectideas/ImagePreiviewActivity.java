/*
 * Shows one image, loaded by Picasso from the image_path extra into a TouchImageView, under a
 * banner ad and above a bottom bar with share, set-as and favorite actions. Share and set-as both
 * copy what the image view currently draws into a JPEG under the public Pictures/share folder and
 * expose it through FileProvider. Share then opens an ACTION_SEND chooser, and set-as opens an
 * ACTION_ATTACH_DATA chooser. Each first calls checkStoragePermission with its own request code,
 * 74 for share and 73 for set-as, and onRequestPermissionsResult uses that code to resume set-as.
 * Favorite records the file_name extra in the default SharedPreferences.
 */
package com.dortabex.diyhomeprojectideas;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.Date;

public class ImagePreiviewActivity extends AppCompatActivity {
    TouchImageView imageView;
    AdView adView;

    /**
     * Callers must hold storage permission first, and both call paths check it. Any failure while
     * writing the file returns before the chooser opens.
     */
    private void setAsWallpaper() {
        // Get Bitmap from Image View
        imageView.setDrawingCacheEnabled(true);
        Bitmap image = imageView.getDrawingCache();
        // Inialize File Object
        File root =
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "share");

        // Create Diectory File if not exist
        // mkdirs also returns false when the folder already exists, so this log appears on every
        // save after the first.
        if (!root.mkdirs()) {
            Log.e("ImageSaver", "Directory not created");
        }

        // Get Date Time as filename
        // Some locales write dates with slashes, which would point into missing folders.
        String filename = DateFormat.getDateTimeInstance().format(new Date()).replace('/', '-');
        // Files are named by the formatted current date-time, so two saves with the same formatted
        // time write the same file and the later one replaces the earlier.
        File imageFile = new File(root, filename + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(imageFile);
            try {
                // Quality 100 gives the largest JPEG; close sits in finally so the stream is
                // released even when compress throws.
                image.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Open Dialog
        Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
        // getUriForFile throws IllegalArgumentException unless this authority belongs to a
        // FileProvider whose paths cover the share folder.
        Uri uri = FileProvider.getUriForFile(this, "com.dortabex.diyhomeprojectideas.provider", imageFile);
        setAsIntent.setDataAndType(uri, "image/*");
        setAsIntent.putExtra("mimeType", "image/*");
        // These grants let the app picked in the chooser use the content URI without storage
        // permission of its own.
        setAsIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        setAsIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivity(Intent.createChooser(setAsIntent, "Set as:"));
    }

    /*
     * Request for permission for android 6.0 or later
     * */
    private boolean checkStoragePermission(int requestCode){
        // Check WRITE_EXTERNAL_STORAGE permission
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Returns true only when the write can go ahead now. On API 23 and later without the
            // permission it starts the system request and returns false, and the answer comes
            // later to onRequestPermissionsResult with requestCode. Below API 23 the permission is
            // granted at install, and checkSelfPermission does not exist there.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Request the permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                return false;
            } else {
                // Storage permission has been granted
                return true;
            }
        } else{
            // Storage permission has been granted
            return true;
        }
    }
    /**
     * Picasso loads asynchronously and shows ic_error if the path fails, so share and set-as copy
     * whatever the view holds when tapped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_image_preiview);
            imageView = findViewById(R.id.image);
            String imagePath = getIntent().getStringExtra("image_path");
            Picasso.with(this).load(imagePath).error(R.drawable.ic_error).into(imageView);

            // configure ads
            adView = findViewById(R.id.ad_view);
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            BottomNavigationView navigation = findViewById(R.id.bottom_navigation);
            navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                            // Share repeats the same save steps as setAsWallpaper, but sends the
                            // URI as EXTRA_STREAM in an ACTION_SEND chooser. Without storage
                            // permission it only asks for it; the user taps share again.
                            if(item.getItemId() == R.id.action_share) {
                                    if(!checkStoragePermission(74)) {
                                            return false;
                                    }
                                    // Get Bitmap from Image View
                                    imageView.setDrawingCacheEnabled(true);
                                    Bitmap image = imageView.getDrawingCache();
                                    // Inialize File Object
                                    File root =
                                            new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "share");

                                    // Create Diectory File if not exist
                                    if (!root.mkdirs()) {
                                            Log.e("ImageSaver", "Directory not created");
                                    }

                                    // Get Date Time as filename
                                    String filename = DateFormat.getDateTimeInstance().format(new Date()).replace('/', '-');
                                    File imageFile = new File(root, filename + ".jpg");
                                    try {
                                            FileOutputStream out = new FileOutputStream(imageFile);
                                            try {
                                                    image.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                            } finally {
                                                    out.close();
                                            }
                                    } catch (Exception e) {
                                            e.printStackTrace();
                                            return false;
                                    }

                                    // Open Dialog
                                    Uri uri = FileProvider.getUriForFile(ImagePreiviewActivity.this, "com.dortabex.diyhomeprojectideas.provider", imageFile);
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("image/*");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                    startActivity(Intent.createChooser(shareIntent, "Share via"));
                            } else if(item.getItemId() == R.id.action_wallpaper) {
                                // If permission is already held, set-as runs at once; otherwise
                                // onRequestPermissionsResult starts it when request 73 is granted.
                                if(checkStoragePermission(73)){
                                    setAsWallpaper();
                                }

                            } else if(item.getItemId() == R.id.action_favorite) {
                                    // The file name is both key and value, so favoriting the same
                                    // file twice leaves one entry; apply writes in the background.
                                    String fileName = getIntent().getStringExtra("file_name");
                                    SharedPreferences prefs =
                                            PreferenceManager.getDefaultSharedPreferences(ImagePreiviewActivity.this);
                                    prefs.edit()
                                            .putString(fileName, fileName).apply();
                                    Toast.makeText(ImagePreiviewActivity.this, "Successfully added to favorites", Toast.LENGTH_LONG).show();
                            }
                            // Returning false keeps BottomNavigationView from marking any of these
                            // actions as selected, so each acts as a one-off button.
                            return false;
                    }
            });

            Toast.makeText(this, "Pinch to zoom image", Toast.LENGTH_LONG).show();

    }

    @Override
    protected void onDestroy() {
            // The banner is destroyed before super.onDestroy, and paused and resumed around the
            // matching super calls below.
            if (adView != null) {
                    adView.destroy();
            }
            super.onDestroy();
    }

    @Override
    protected void onPause() {
            if (adView != null) {
                    adView.pause();
            }
            super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If request is cancelled, the result arrays are empty. Only set-as (73) goes on by itself.
        if (requestCode == 73 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setAsWallpaper();
        }
    }
    @Override
    protected void onResume() {
            super.onResume();
            if (adView != null) {
                    adView.resume();
            }
    }
}
