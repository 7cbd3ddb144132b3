/*
 * Shows the home screen: a grid of eight image tiles built by MainRecyclerAdapter, plus a banner
 * ad that is loaded again on every resume. onCreate calls init, which sets the toolbar, picks the
 * grid's column count from the orientation and starts MainRecyclerAsync to attach the adapter
 * behind a progress dialog. A tap on a tile comes back through clickListener with its position,
 * and that position selects the screen to open. Positions 0 to 4 first check a runtime permission
 * on Android 6.0 and later. When the user grants a request for contacts, SMS or call logs, the
 * flow continues in onRequestPermissionsResult.
 */
package com.mellabex.pdf.maker.lite;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mellabex.pdf.maker.lite.all_files.AllFilesActivity;
import com.mellabex.pdf.maker.lite.call_logs.CallLogsActivity;
import com.mellabex.pdf.maker.lite.contacts.ContactsActivity;
import com.mellabex.pdf.maker.lite.images.ImagesActivity;
import com.mellabex.pdf.maker.lite.mobile_specifications.MobileSpecificationsActivity;
import com.mellabex.pdf.maker.lite.sms.SMSActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends AppCompatActivity implements MainRecyclerAdapter.MainRecyclerClickListener {

    private LinearLayout adLayout;
    private AdView adView;
    RecyclerView rv_main;
    Toolbar toolbar;
    MainRecyclerAdapter mainRecyclerAdapter;
    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult;
     * each must stay distinct so that a result can be traced back to the tile that asked for it.
     */
    int PERMISSION_REQUEST_READ_CONTACTS = 101,
            PERMISSION_REQUEST_READ_SMS = 102,
            PERMISSION_REQUEST_READ_CALL_LOGS = 103,
            PERMISSION_REQUEST_CAMERA = 104,
            PERMISSION_REQUEST_MEDIA = 105;

    /**
     * Tile icons in display order; the index of each entry is the position clickListener switches
     * on, so 0 is contacts and 7 is rate us. Reordering this array changes which screen each tile
     * opens unless the switch cases are reordered to match.
     */
    int images_array[] = new int[]{
            R.drawable.ic_contacts,
            R.drawable.ic_messages,
            R.drawable.ic_call_logs,
            R.drawable.ic_images,
            R.drawable.ic_specifications,
            R.drawable.all_files_250,
            R.drawable.ic_how_to_use,
            R.drawable.ic_rate_us};

    private String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs from onResume, a new ad request is built and loaded each time the
        // activity returns to the foreground, not only when it is created.
        displayBannerAd();
    }

    public void displayBannerAd() {
        adLayout = (LinearLayout) findViewById(R.id.ad_layout);
        adView = (AdView) findViewById(R.id.adView);

        // The two test-device entries make those devices receive test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("TEST_DEVICE_ID")
                .build();

        adView.loadAd(adRequest);
        // The listener is set after loadAd; the ad layout is only ever switched to VISIBLE here,
        // on a successful load, and a failed load leaves its visibility as it was.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
    }

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        rv_main = (RecyclerView) findViewById(R.id.rv_main);
        if (rv_main != null) {
            rv_main.setHasFixedSize(true);
        }

        // Portrait gives a two-column grid and landscape gives three, so the eight tiles fill four
        // rows in portrait or three rows in landscape, with the last row holding two.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            rv_main.setLayoutManager(new GridLayoutManager(this, 2));
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rv_main.setLayoutManager(new GridLayoutManager(this, 3));
        }

        loadRecyclerViewAsync();
    }

    private void loadRecyclerViewAsync() {
        MainRecyclerAsync mainRecyclerAsync = new MainRecyclerAsync();
        mainRecyclerAsync.execute();
    }

    /**
     * Builds the tile adapter in doInBackground, off the main thread, and attaches it in
     * onPostExecute, on the main thread. The progress dialog is not cancelable, so it blocks input
     * from onPreExecute until onPostExecute cancels it.
     */
    private class MainRecyclerAsync extends AsyncTask<Void, Void, MainRecyclerAdapter> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e(TAG, "onPreExecute()");

            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setTitle("PDF Maker Lite");
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected MainRecyclerAdapter doInBackground(Void... params) {

            mainRecyclerAdapter = new MainRecyclerAdapter(MainActivity.this, images_array, MainActivity.this);
            return mainRecyclerAdapter;
        }

        @Override
        protected void onPostExecute(MainRecyclerAdapter mainRecyclerAdapter) {
            super.onPostExecute(mainRecyclerAdapter);
            // Runs on the main thread after doInBackground returns, so the grid gets its adapter
            // only once loading has finished, and only then is the dialog dismissed.
            rv_main.setAdapter(new MainRecyclerAdapter(MainActivity.this, images_array, MainActivity.this));
            progressDialog.cancel();
        }
    }

    /**
     * Receives the answer to a request made in clickListener. Each handled branch opens the screen
     * the tile asked for only when the first result is granted. An empty grantResults, as when the
     * request is interrupted, counts as denied and shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_READ_CONTACTS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent contact_intent = new Intent(MainActivity.this, ContactsActivity.class);
                startActivity(contact_intent);
            } else {
                Toast.makeText(this, "Grant permission to make PDF of contacts", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == PERMISSION_REQUEST_READ_SMS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent sms_intent = new Intent(MainActivity.this, SMSActivity.class);
                startActivity(sms_intent);
            } else {
                Toast.makeText(this, "Grant permission to make PDF of contacts", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == PERMISSION_REQUEST_READ_CALL_LOGS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent call_logs_intent = new Intent(MainActivity.this, CallLogsActivity.class);
                startActivity(call_logs_intent);
            } else {
                Toast.makeText(this, "Grant permission to make PDF of contacts", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Called by MainRecyclerAdapter's view holder with the tapped item's adapter position. Any
     * value outside 0 to 7, including the -1 that RecyclerView reports for a holder that is no
     * longer bound, falls to default and does nothing.
     */
    @Override
    public void clickListener(View view, int position) {
        switch (position) {
            case 0:
                // On Android 6.0 (API 23) and above, dangerous permissions are checked at run
                // time; below that they are granted at install, so the screen opens straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS};
                        // Opening ContactsActivity is deferred until onRequestPermissionsResult,
                        // which runs once the user answers the READ_CONTACTS prompt.
                        requestPermissions(PERMISSIONS, PERMISSION_REQUEST_READ_CONTACTS);
                    } else {
                        Intent contact_intent = new Intent(MainActivity.this, ContactsActivity.class);
                        startActivity(contact_intent);
                    }
                } else {
                    Intent contact_intent = new Intent(MainActivity.this, ContactsActivity.class);
                    startActivity(contact_intent);
                }
                break;
            case 1:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                        String[] PERMISSIONS = {Manifest.permission.READ_SMS};
                        requestPermissions(PERMISSIONS, PERMISSION_REQUEST_READ_SMS);
                    } else {
                        Intent sms_intent = new Intent(MainActivity.this, SMSActivity.class);
                        startActivity(sms_intent);
                    }
                } else {
                    Intent sms_intent = new Intent(MainActivity.this, SMSActivity.class);
                    startActivity(sms_intent);
                }
                break;
            case 2:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                        String[] PERMISSION = {Manifest.permission.READ_CALL_LOG};
                        requestPermissions(PERMISSION, PERMISSION_REQUEST_READ_CALL_LOGS);
                    } else {
                        Intent call_logs_intent = new Intent(MainActivity.this, CallLogsActivity.class);
                        startActivity(call_logs_intent);
                    }
                } else {
                    Intent call_logs_intent = new Intent(MainActivity.this, CallLogsActivity.class);
                    startActivity(call_logs_intent);
                }
                break;
            // The images tile asks for WRITE_EXTERNAL_STORAGE under PERMISSION_REQUEST_MEDIA
            // before it opens ImagesActivity.
            case 3:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        requestPermissions(PERMISSIONS, PERMISSION_REQUEST_MEDIA);
                    } else {
                        Intent images_intent = new Intent(MainActivity.this, ImagesActivity.class);
                        startActivity(images_intent);
                    }
                } else {
                    Intent images_intent = new Intent(MainActivity.this, ImagesActivity.class);
                    startActivity(images_intent);
                }

                break;
            // The specifications tile requires CAMERA under PERMISSION_REQUEST_CAMERA before it
            // opens MobileSpecificationsActivity.
            case 4:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        String[] PERMISSIONS = {Manifest.permission.CAMERA};
                        requestPermissions(PERMISSIONS, PERMISSION_REQUEST_CAMERA);
                    } else {
                        Intent specifications_intent = new Intent(MainActivity.this, MobileSpecificationsActivity.class);
                        startActivity(specifications_intent);
                    }
                } else {
                    Intent specifications_intent = new Intent(MainActivity.this, MobileSpecificationsActivity.class);
                    startActivity(specifications_intent);
                }

                break;
            // Positions 5 to 7 need no permission and open their target at once.
            case 5:
                Intent all_files_intent = new Intent(MainActivity.this, AllFilesActivity.class);
                startActivity(all_files_intent);
                break;
            case 6:
                Intent how_to_use_intent = new Intent(MainActivity.this, HowToUseActivity.class);
                startActivity(how_to_use_intent);
                break;
            case 7:
                // Opens the app's store listing through whatever handles ACTION_VIEW for a web
                // address, such as a browser or the store app.
                Intent intent_rate = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mellabex.pdf.maker.lite"));
                startActivity(intent_rate);
                break;
            default:
                break;
        }
    }
}
