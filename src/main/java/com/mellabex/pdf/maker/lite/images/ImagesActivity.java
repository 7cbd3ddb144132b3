/*
 * Lets the user pick phone images from a three-column grid and writes them into an A4 PDF in the
 * PDFLite folder. onCreate starts a background load that queries the media store and builds the
 * adapter while a non-cancellable progress dialog is shown. The create-PDF menu item needs at
 * least one selection and then asks for a file name. Save fills file, file_name and root and
 * starts the writing task, which reads the adapter's selected paths and reports progress per page.
 * On success it notifies, plays the sound and finishes.
 */
package com.mellabex.pdf.maker.lite.images;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImagesActivity extends AppCompatActivity {

    String TAG = "ImagesActivity";

    RecyclerView images_recycler_view;
    TextView txt_no_images;
    ImagesAdapter images_adapter;
    /**
     * Tracks only the select-all toggle; single taps leave it as it is, so after select all and a
     * few single deselections the next press still clears every image.
     */
    boolean all_selected = false;
    /**
     * Set by the Save handler and read by the writing task: entering report gives file = <external
     * storage>/PDFLite/report.pdf.
     */
    String file, file_name, root;
    /**
     * One Document for the activity. The activity finishes after the PDF task, so it is opened and
     * closed once.
     */
    Document images_doc = new Document(PageSize.A4);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images);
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

        txt_no_images = (TextView) findViewById(R.id.txt_no_images);
        images_recycler_view = (RecyclerView) findViewById(R.id.images_recycler_view);
        images_recycler_view.setLayoutManager(new GridLayoutManager(this, 3));
        // images_adapter stays null until the background load creates it, which is why the menu
        // handler checks it for null.
        new LoadImagesAsyncTask().execute();
    }

    /**
     * The phone's images, newest first.
     */
    private List<ImageInformation> getAllImages() {
        List<ImageInformation> all_images_list = new ArrayList<>();
        // Only the DATA column is requested, so column 0 of each row is the image's file path.
        Cursor images_cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty; a non-null cursor is closed once every row has been
        // read.
        if (images_cursor != null) {
            while (images_cursor.moveToNext()) {
                ImageInformation image_information = new ImageInformation();
                image_information.setImage_path(images_cursor.getString(0));
                all_images_list.add(image_information);
            }
            images_cursor.close();
        }
        return all_images_list;
    }

    private class LoadImagesAsyncTask extends AsyncTask<Void, Void, ImagesAdapter> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ImagesActivity.this);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected ImagesAdapter doInBackground(Void... params) {
            images_adapter = new ImagesAdapter(ImagesActivity.this, getAllImages());
            return images_adapter;
        }

        @Override
        protected void onPostExecute(ImagesAdapter imagesAdapter) {
            super.onPostExecute(imagesAdapter);
            // An empty adapter is still attached, with the no-images message shown above it.
            if (images_adapter.getItemCount() == 0) {
                txt_no_images.setVisibility(View.VISIBLE);
            }
            images_recycler_view.setAdapter(images_adapter);
            pd.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu comes from the sms_menu resource; of its items, only action_create_pdf and
        // action_select_all are handled here.
        getMenuInflater().inflate(R.menu.sms_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_create_pdf) {
            // Pressing create before loading has finished finds a null adapter and shows this
            // toast.
            if (images_adapter != null && images_adapter.selected_images_list.size() > 0) {
                getFileName();
            } else {
                Toast.makeText(this, "Please select at least one image.", Toast.LENGTH_LONG).show();
            }
        } else if (item.getItemId() == R.id.action_select_all && images_adapter != null) {
            // The same menu item alternates between selecting and clearing all images.
            if (all_selected) {
                images_adapter.deselectAllImages();
                all_selected = false;
            } else {
                images_adapter.selectAllImages();
                all_selected = true;
            }
        }
        return true;
    }

    private void getFileName() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("File name");
        builder.setMessage("Name of file to save: ");
        final EditText editText = new EditText(this);
        editText.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        builder.setView(editText);
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                file_name = editText.getText().toString() + ".pdf";
                // mkdir below creates only PDFLite itself, so a name such as a/b points into a
                // folder that does not exist, and opening the file fails.
                file = Environment.getExternalStorageDirectory().toString() + "/PDFLite/" + file_name;
                root = Environment.getExternalStorageDirectory().toString() + "/PDFLite/";
                // The folder must exist before the task opens the file in it.
                new File(root).mkdir();
                new CreatePdfAsyncTask().execute();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Writes the selected images, one per page in the order selected, each scaled to fit the page.
     */
    class CreatePdfAsyncTask extends AsyncTask<Void, Double, Void> {

        ProgressDialog progressDialog;
        /**
         * A double, so that the progress division is done in floating point rather than integer
         * arithmetic.
         */
        double total_images = 0;
        /**
         * Set once the whole file has been written; a write that fails leaves it false.
         */
        boolean file_written = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ImagesActivity.this);
            progressDialog.setMessage("Creating file");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                writeImagesOnPdf();
                // Reached only when every page has been written and the document closed without an
                // exception.
                file_written = true;
            } catch (IOException e) {
                // Failures are only logged here; the user is told in onPostExecute through
                // file_written.
                Log.e(TAG, "IOException: " + e);
            } catch (DocumentException e) {
                Log.e(TAG, "DocumentException: " + e);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Double... values) {
            super.onProgressUpdate(values);
            // With 3 of 8 images written, 3.0 / 8 * 100 = 37.5, which the int cast shows as 37%.
            progressDialog.setMessage("Creating file: " + (int) (values[0] / total_images * 100) + "%");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.cancel();
            // A file that could not be written is not announced, and the screen stays open so
            // that another name can be tried.
            if (!file_written) {
                Toast.makeText(ImagesActivity.this, "Your file could not be created.", Toast.LENGTH_LONG).show();
                return;
            }
            // The notification is keyed by the path's hash code, and tapping it opens this file.
            Commons.sendNotification(ImagesActivity.this, file);
            Toast.makeText(ImagesActivity.this, "Your file has been created successfully.", Toast.LENGTH_LONG).show();
            Commons.playNotificationSound(ImagesActivity.this);
            finish();
        }

        private void writeImagesOnPdf() throws IOException, DocumentException {
            // The writer must be attached before open. FileOutputStream creates or overwrites the
            // file and throws FileNotFoundException, an IOException, when the folder is missing.
            PdfWriter.getInstance(images_doc, new FileOutputStream(file));
            images_doc.open();
            total_images = images_adapter.selected_images_list.size();
            // iText's A4 page is 595 x 842 points, and its default margins are 36, so each image
            // gets a 523 x 770 area.
            float page_width = images_doc.getPageSize().getWidth() - images_doc.leftMargin() - images_doc.rightMargin();
            float page_height = images_doc.getPageSize().getHeight() - images_doc.topMargin() - images_doc.bottomMargin();
            for (int i = 0; i < images_adapter.selected_images_list.size(); i++) {
                // A path that iText cannot read or decode throws, which ends the loop and leaves
                // file_written false.
                Image image = Image.getInstance(images_adapter.selected_images_list.get(i));
                // Scaling keeps the aspect ratio: a 1000 x 2000 image scales by min(0.523, 0.385),
                // giving 385 x 770.
                image.scaleToFit(page_width, page_height);
                // A new page is not started while the current one is still empty.
                images_doc.newPage();
                images_doc.add(image);
                // Reporting i + 1 makes the last page show 100%.
                publishProgress((double) (i + 1));
            }
            // Closing writes the end of the PDF and closes the output stream; until then the file
            // is incomplete.
            images_doc.close();
        }
    }
}
