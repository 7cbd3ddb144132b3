/*
 * Shows the device's brand, model, board, Android release, screen size, total RAM, Bluetooth
 * presence and front and back camera megapixels, filling text views once in onCreate, and loads a
 * banner ad. The options menu's create-PDF item asks for a file name; its Save button sets the
 * paths in the fields file and root, then writeBookInBackground makes the PDFLite folder on
 * external storage and starts CreatePdfAsyncTask. That task writes an A4 PDF from the text views'
 * current contents off the UI thread, then on the UI thread either notifies and toasts success or
 * toasts failure.
 */
package com.mellabex.pdf.maker.lite.mobile_specifications;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellabex.pdf.maker.lite.Commons;
import com.mellabex.pdf.maker.lite.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MobileSpecificationsActivity extends AppCompatActivity {

    /**
     * Log tag used by every Log.e call in this activity, including those inside the inner task.
     */
    String TAG = MobileSpecificationsActivity.class.getSimpleName();

    /**
     * Filled once in onCreate and read back by writeSpecsInBackground, so the PDF repeats exactly
     * what the screen shows.
     */
    TextView txt_brand,
            txt_model,
            txt_board,
            txt_android_version,
            txt_resolution,
            txt_ram,
            txt_bluetooth,
            txt_front_camera,
            txt_back_camera;

    private LinearLayout adLayout;
    private AdView adView;

    /**
     * Set only by the Save button: root is the PDFLite folder path and file is root plus
     * file_name, so both must be set before writeBookInBackground runs.
     */
    String file_name, file, root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_specifications);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_back));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // Must run before the setText calls below, which would otherwise hit null fields.
        init();
        txt_brand.setText(Build.BRAND);
        txt_model.setText(Build.MODEL);
        txt_board.setText(Build.BOARD);
        txt_android_version.setText(Build.VERSION.RELEASE);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, a 1080 by 1920 display shows "1080x1920".
        txt_resolution.setText(dm.widthPixels + "x" + dm.heightPixels);

        txt_ram.setText(getTotalRAM());

        // getDefaultAdapter returns null on hardware without Bluetooth; only presence is reported,
        // not whether Bluetooth is switched on.
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        if (bluetooth == null) {
            // Device does not support Bluetooth
            Log.e(TAG, "Bluetooth: Does not exists");
            txt_bluetooth.setText("No");
        } else {
            txt_bluetooth.setText("Present");
        }

        txt_back_camera.setText(backCameraDetector());
        txt_front_camera.setText(frontCameraDetector());

        displayBannerAd();
    }

    /**
     * Method for AdMob Banner Ad.
     */
    public void displayBannerAd() {
        // The ad layout is made visible only from onAdLoaded, so a failed load leaves it in
        // whatever state the layout file gives it.
        adLayout = (LinearLayout) findViewById(R.id.ad_layout);
        adView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("TEST_DEVICE_ID")
                .build();

        adView.loadAd(adRequest);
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

    /**
     * Returns the picture size of camera index 0 in megapixels as text such as "12 MP", "-1 MP"
     * when index 0 is not back-facing, or "Not found" when any step throws.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public String backCameraDetector() {
        String cam_val = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CameraManager cManager = (CameraManager) getSystemService(CAMERA_SERVICE);
            try {
                cManager.getCameraCharacteristics("0").getKeys().get(0);
            } catch (CameraAccessException e) {
                Log.e(TAG, "CameraAccessException : " + e);
            }
        }
        // This block runs on every SDK level, and it looks only at camera index 0.
        try {
            int mp = -1;
            Log.e(TAG, "Sdk is less than lollipop");
            Camera.getNumberOfCameras();
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo( 0, info );
            if( info.facing == Camera.CameraInfo.CAMERA_FACING_BACK ) {
                // The no-argument open() takes the first back-facing camera; it is released right
                // after reading parameters so the camera is not held by this screen.
                Camera cam = Camera.open();
                Camera.Parameters p = cam.getParameters();
                Camera.Size pictureSize = p.getPictureSize();
                cam.release();
                float resolution = pictureSize.height * pictureSize.width;
                Log.e(TAG, "resolution = " + resolution);
                // Dividing by 1,024,000 gives the rounded figure: 4000 x 3000 = 12,000,000 pixels
                // becomes about 11.72, which rounds to 12 MP.
                resolution = resolution / 1024000f;
                Log.e(TAG, "resolution = " + resolution);
                mp = Math.round(resolution);
            }
            Log.e(TAG, "mp = " + mp);
            cam_val = Integer.toString(mp) + " MP";

        } catch (Exception e) {
            cam_val = "Not found";
            Log.e(TAG, "Exception while getting back camera : " + e);
        }
        return cam_val;
    }

    /**
     * Same idea as the back camera, but for camera index 1, which must be front-facing, and it
     * divides by 1,000,000 instead.
     */
    public String frontCameraDetector() {
        String cam_val = "";
        int mp = -1;
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(1, info);
            if (Camera.CameraInfo.CAMERA_FACING_FRONT == info.facing) {
                Camera cam = Camera.open(1);
                Camera.Parameters p = cam.getParameters();
                Camera.Size pictureSize = p.getPictureSize();
                cam.release();
                // The pixel product is an int before the float division: 1920 x 1080 = 2,073,600
                // gives 2.07, which rounds to 2 MP.
                mp = Math.round(pictureSize.height * pictureSize.width / 1000000f);
            }
            // If index 1 is not front-facing, mp stays -1 and the text reads "-1 MP".
            cam_val = Integer.toString(mp) + " MP";

        } catch (Exception e) {
            Log.e(TAG, "Exception :: " + e);
            cam_val = "Not found";
        }
        return cam_val;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.common_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the create-PDF item does anything, yet true is returned for every item.
        if (id == R.id.action_create_pdf) {
            getFileName();
        }
        return true;
    }

    /**
     * Builds the file-name dialog; nothing is written unless Save is pressed.
     */
    private void getFileName() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("File name");
        alert.setMessage("Name of file to save: ");

        final EditText editText = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        editText.setLayoutParams(lp);
        alert.setView(editText);

        alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // ".pdf" is always appended, so an empty entry gives a file named just ".pdf".
                file_name = editText.getText().toString() + ".pdf";

                Log.e(TAG, "file name = " + file_name);

                file = Environment.getExternalStorageDirectory().toString() + "/PDFLite/" + file_name;
                root = Environment.getExternalStorageDirectory().toString() + "/PDFLite/";

                // Runs on the UI thread right after file and root are set, which the directory
                // step and the writer depend on.
                writeBookInBackground();
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    private void writeBookInBackground() {

        // Creating the directory for document.
        create_pdf_directory();

        /*
        *  Calling this async task for writing the file.
        */
        CreatePdfAsyncTask createPdfAsyncTask = new CreatePdfAsyncTask();
        createPdfAsyncTask.execute();
    }

    /**
     * mkdir makes only the last folder level; a failure is just logged, after which opening the
     * output stream fails and the task reports that the file could not be created.
     */
    private void create_pdf_directory() {

        // Create directory in external storage.
        File pdf_creation_directory = new File(root);

        if (!pdf_creation_directory.exists()) {
            boolean directory_created = pdf_creation_directory.mkdir();

            if (directory_created) {
                Log.e(TAG, "Directory created successfully.");
            } else {
                Log.e(TAG, "Directory is not created.");
            }
        }
    }

    private void writeSpecsInBackground() throws FileNotFoundException, DocumentException {

        // The writer must be attached before open(), and close() finishes and writes out the PDF.
        Document mobile_specs_document = new Document(PageSize.A4);
        PdfWriter.getInstance(mobile_specs_document, new FileOutputStream(file));
        mobile_specs_document.open();

        Font header_font = new Font(Font.FontFamily.TIMES_ROMAN, 35, Font.BOLD);
        Font specs_font = new Font(Font.FontFamily.TIMES_ROMAN, 25, Font.BOLD);

        header_font.setColor(0, 0, 255);

        Paragraph header_paragraph = new Paragraph();
        // The font is set before any text is added, because strings added to the paragraph take
        // its current font.
        header_paragraph.setFont(header_font);
        header_paragraph.setAlignment(Paragraph.ALIGN_CENTER);
        // Chunk.NEWLINE is joined into the string as line breaks, leaving blank lines after the
        // heading and between entries.
        header_paragraph.add("Device Specifications " + Chunk.NEWLINE + Chunk.NEWLINE + Chunk.NEWLINE);
        mobile_specs_document.add(header_paragraph);

        Paragraph specs_paragraph = new Paragraph();
        specs_paragraph.setFont(specs_font);
        specs_paragraph.setAlignment(Paragraph.ALIGN_CENTER);
        specs_paragraph.add("Brand: " + txt_brand.getText() + Chunk.NEWLINE + Chunk.NEWLINE);
        specs_paragraph.add("Model: " + txt_model.getText() + Chunk.NEWLINE + Chunk.NEWLINE);
        specs_paragraph.add("Board: " + txt_board.getText() + Chunk.NEWLINE + Chunk.NEWLINE);
        specs_paragraph.add("Android Version: " + txt_android_version.getText() + Chunk.NEWLINE + Chunk.NEWLINE);
        specs_paragraph.add("Screen Resolution: " + txt_resolution.getText() + Chunk.NEWLINE + Chunk.NEWLINE);
        specs_paragraph.add("RAM: " + txt_ram.getText() + Chunk.NEWLINE + Chunk.NEWLINE);
        specs_paragraph.add("Bluetooth: " + txt_bluetooth.getText() + Chunk.NEWLINE + Chunk.NEWLINE);
        specs_paragraph.add("Front Camera: " + txt_front_camera.getText() + Chunk.NEWLINE + Chunk.NEWLINE);
        specs_paragraph.add("Back Camera: " + txt_back_camera.getText() + Chunk.NEWLINE + Chunk.NEWLINE);
        mobile_specs_document.add(specs_paragraph);

        mobile_specs_document.close();
    }

    /*===============================================================
                        METHODS OF ASYNC TASK CLASS
        ===============================================================*/
    private class CreatePdfAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Shown in onPreExecute and cancelled in onPostExecute, both on the UI thread; it is not
         * cancelable, so the user waits for the write to end.
         */
        ProgressDialog progressDialog;
        /**
         * Set once the whole file has been written; a write that fails leaves it false.
         */
        boolean file_written = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e(TAG, "onPreExecute()");

            progressDialog = new ProgressDialog(MobileSpecificationsActivity.this);
            progressDialog.setMessage("Creating file");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread; only FileNotFoundException and DocumentException are caught,
            // and either leaves file_written false.
            try {
                writeSpecsInBackground();
                file_written = true;
            } catch (FileNotFoundException e) {
                Log.e(TAG, "FileNotFoundException: " + e);
            } catch (DocumentException e) {
                Log.e(TAG, "DocumentException: " + e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.cancel();
            // A file that could not be written is not announced.
            if (!file_written) {
                Toast.makeText(MobileSpecificationsActivity.this, "Your file could not be created.", Toast.LENGTH_LONG).show();
                return;
            }

            // Reached only after a full write, passing the file path to the shared notification
            // helpers.
            Commons.sendNotification(MobileSpecificationsActivity.this, file);
            Commons.playNotificationSound(MobileSpecificationsActivity.this);

            Toast.makeText(MobileSpecificationsActivity.this, "Your file has been created successfully.", Toast.LENGTH_LONG).show();
        }
    }

    //Method to initialize xml id's
    private void init() {
        txt_brand = (TextView) findViewById(R.id.txt_brand);
        txt_model = (TextView) findViewById(R.id.txt_model);
        txt_board = (TextView) findViewById(R.id.txt_board);
        txt_android_version = (TextView) findViewById(R.id.txt_android_version);
        txt_resolution = (TextView) findViewById(R.id.txt_resolution);
        txt_ram = (TextView) findViewById(R.id.txt_ram);
        txt_bluetooth = (TextView) findViewById(R.id.txt_bluetooth);
        txt_front_camera = (TextView) findViewById(R.id.txt_front_camera);
        txt_back_camera = (TextView) findViewById(R.id.txt_back_camera);

    }

    //Method to get Total Ram
    public String getTotalRAM() {

        // Keeps at most two decimals and drops trailing zeros, so 3.50 prints as "3.5".
        DecimalFormat twoDecimalForm = new DecimalFormat("#.##");

        String lastValue = "";
        RandomAccessFile reader = null;
        String load = null;
        try {

            reader = new RandomAccessFile("/proc/meminfo", "r");

            // Only the first line is read, which in /proc/meminfo is the total memory in kB.
            load = reader.readLine();
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);

            String value = "";
            // The last run of digits on the line is kept, so a line like "MemTotal: 3809000 kB"
            // yields 3809000.
            while (m.find()) {
                value = m.group(1);
            }

            reader.close();
            double totRam = Double.parseDouble(value);

            double mb = totRam / 1024.0;
            double gb = totRam / 1048576.0;
            double tb = totRam / 1073741824.0;

            // Thresholds are strict: 3809000 kB gives about 3.63 GB, but exactly 1048576 kB has gb
            // equal to 1 and so shows "1024 MB".
            if (tb > 1) {
                lastValue = twoDecimalForm.format(tb).concat(" TB");
            } else if (gb > 1) {
                lastValue = twoDecimalForm.format(gb).concat(" GB");
            } else if (mb > 1) {
                lastValue = twoDecimalForm.format(mb).concat(" MB");
            } else {
                lastValue = twoDecimalForm.format(totRam).concat(" KB");
            }

        } catch (IOException ex) {
            // On a read error the empty string is returned and shown as the RAM value.
            Log.e(TAG, "IOException :: " + ex);
        }
        return lastValue;
    }


}
