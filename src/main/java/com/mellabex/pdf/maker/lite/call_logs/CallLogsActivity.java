/*
 * Shows the device call log in a list and exports the rows the user checks into a PDF. onResume
 * reads the call-log provider into a list, and a background task wraps it in an adapter for the
 * recycler view; when nothing is read, an empty-state label shows instead. The create item asks
 * for a file name, makes the output folder, then a second background task writes one six-cell
 * table per checked row. It finds each row by its record id in the adapter's list. A successful
 * export sends a notification, plays a sound and closes the screen.
 */
package com.mellabex.pdf.maker.lite.call_logs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellabex.pdf.maker.lite.Commons;
import com.mellabex.pdf.maker.lite.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fields here are shared between the UI thread and the two background tasks: temp_list is filled
 * in onResume before the loading task reads it, and file, root and all_call_logs_doc are set
 * before the PDF task runs.
 */
public class CallLogsActivity extends AppCompatActivity {

    String TAG = "CallLogsActivity";

    AllCallsAdapter all_calls_adapter;
    RecyclerView all_calls_recycler_view;
    int record_id = 0;
    boolean all_selected = false;
    List<AllCallsInformation> temp_list;

    TextView txt_no_call_logs;

    String file, file_name, root;
    /**
     * Created once with the activity, then opened and closed inside writeLogsOnPdf.
     */
    Document all_call_logs_doc = new Document(PageSize.A4);
    /**
     * Font settings shared by every row of the PDF; the date font's colour is set when writing
     * starts, so every time and duration cell gets the same colour.
     */
    Font msg_date_font = new Font(Font.FontFamily.TIMES_ROMAN, 16, Font.BOLD);
    Font name_font = new Font(Font.FontFamily.TIMES_ROMAN, 22, Font.ITALIC);
    Font number_font = new Font(Font.FontFamily.TIMES_ROMAN, 18, Font.NORMAL);

    //AdMob
    private AdView adView;
    private LinearLayout adLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_logs);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(toolbar != null){
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_back));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        txt_no_call_logs = (TextView) findViewById(R.id.txt_no_call_logs);
        all_calls_recycler_view = (RecyclerView) findViewById(R.id.all_calls_recycler_view);
        // The recycler view needs a layout manager before it can lay out rows; the adapter is
        // attached later, by the loading task.
        all_calls_recycler_view.setLayoutManager(new LinearLayoutManager(this));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The call log is read again on every resume, on the main thread, so returning to this
        // screen rebuilds the list with every row unchecked.
        temp_list = getAllCallLogs();
        // A null result, not an empty list, means the query gave no rows or no cursor, and the
        // list and the empty-state label are swapped to match.
        if (temp_list != null) {
            if(txt_no_call_logs.getVisibility() == View.VISIBLE){
                txt_no_call_logs.setVisibility(View.GONE);
                all_calls_recycler_view.setVisibility(View.VISIBLE);
            }
            loadCallLogsAsync();
        }else {
            if(all_calls_recycler_view.getVisibility() == View.VISIBLE){
                all_calls_recycler_view.setVisibility(View.GONE);
            }
            txt_no_call_logs.setVisibility(View.VISIBLE);
        }

        displayBannerAd();
    }

    private void loadCallLogsAsync() {
        LoadCallLogsAsyncTask loadCallLogsAsyncTask = new LoadCallLogsAsyncTask();
        loadCallLogsAsyncTask.execute();
    }

    /**
     * Shows a non-cancelable progress dialog while the adapter is built off the main thread; the
     * list itself was already read in onResume, so only adapter construction runs in the
     * background.
     */
    private class LoadCallLogsAsyncTask extends AsyncTask<Void, Void, AllCallsAdapter> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(CallLogsActivity.this);
            pd.setMessage("Loading Call logs...");
            pd.setIndeterminate(false);
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected AllCallsAdapter doInBackground(Void... params) {
            // The adapter is stored in the activity field as well as returned, because the menu
            // handlers and the PDF task read selections through that field.
            all_calls_adapter = new AllCallsAdapter(CallLogsActivity.this, temp_list);
            return all_calls_adapter;
        }

        @Override
        protected void onPostExecute(AllCallsAdapter allCallsAdapter) {
            super.onPostExecute(allCallsAdapter);
            // The field and the parameter hold the same adapter from doInBackground. Dismissing
            // here, on the UI thread, is the only way the non-cancelable dialog goes away.
            all_calls_recycler_view.setAdapter(all_calls_adapter);
            if (pd != null) {
                pd.dismiss();
            }
        }
    }

    // Ad loading method
    public void displayBannerAd() {
        // Runs on each resume, so a new ad request is sent every time the screen returns. The ad
        // container is shown only after an ad loads; on failure nothing changes, so it keeps the
        // visibility the layout gives it.
        adLayout = (LinearLayout) findViewById(R.id.ad_layout);
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("TEST_DEVICE_ID")
                .build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adLayout.setVisibility(LinearLayout.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
    }

    //returns list of call logs
    private List<AllCallsInformation> getAllCallLogs() {
        List<AllCallsInformation> list_all_calls_data = new ArrayList<>();
        // Call-log provider URI; the date DESC sort puts the newest calls first, and a null cursor
        // is handled the same way as an empty one.
        Uri all_calls_uri = Uri.parse("content://call_log/calls");
        // Column order here fixes the cursor indices used below: 0 number, 1 name, 2 date, 3
        // duration, 4 type, 5 photo_id.
        String[] projection = new String[]{"number", "name", "date", "duration", "type", "photo_id"};
        Cursor all_calls_cursor = getContentResolver().query(all_calls_uri, projection, null, null, "date DESC");
        record_id = 0;
        if (all_calls_cursor != null && all_calls_cursor.getCount() > 0) {
            while (all_calls_cursor.moveToNext()) {
                AllCallsInformation all_calls_information = new AllCallsInformation();
                // record_id is later used as a position in the adapter's list, so it starts at 0
                // on every read (onResume reads again) and advances by exactly one per row added,
                // in the same order as the list.
                all_calls_information.setRecord_id(record_id);
                record_id++;
                all_calls_information.setContact_number(all_calls_cursor.getString(0));
                // A null name column is replaced by Unsaved, which is then what both the list and
                // the PDF show for that row.
                if (all_calls_cursor.getString(1) == null) {
                    all_calls_information.setContact_name("Unsaved");
                } else {
                    all_calls_information.setContact_name(all_calls_cursor.getString(1));
                }
                // The date column holds milliseconds since the epoch as text; it is formatted once
                // here, so the PDF prints this string rather than the raw value.
                all_calls_information.setCall_time(getReadableDate(all_calls_cursor.getString(2)));
                all_calls_information.setCall_duration(all_calls_cursor.getString(3));
                all_calls_information.setCall_type(all_calls_cursor.getString(4));
                // A photo id of 0 is treated by the PDF writer as no photo and gets the default
                // contact image.
                all_calls_information.setContact_image_id(all_calls_cursor.getInt(5));
                all_calls_information.setChecked(false);
                list_all_calls_data.add(all_calls_information);
            }
            all_calls_cursor.close();
        } else {
            if (all_calls_cursor != null) {
                all_calls_cursor.close();
            }
            // No rows, or no cursor, gives null, which onResume uses to show the empty-state label
            // instead of the list.
            list_all_calls_data = null;
        }
        return list_all_calls_data;
    }

    //returns date of call in readable format
    private String getReadableDate(String date) {
        // Long.parseLong throws on a null or non-numeric date, which would stop the whole read. hh
        // is the 12-hour clock, so only the AM/PM marker tells morning from evening.
        CharSequence meaningful_data_time = DateFormat.format("dd/MM/yy @ hh:mmAA", new Date(Long.parseLong(date)));
        return meaningful_data_time.toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_call_logs, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_create_pdf) {
            // Export needs the adapter to exist and at least one row checked; selected_logs_list
            // holds record ids, not row objects.
            if (all_calls_adapter != null && all_calls_adapter.selected_logs_list.size() > 0) {
                getFileName();
            } else {
                Toast.makeText(this, "Please select at least one item.", Toast.LENGTH_LONG).show();
            }
        } else if (item.getItemId() == R.id.action_select_all && all_calls_adapter != null) {
            // all_selected remembers the last select-all action so the same menu item toggles
            // between selecting and clearing all rows.
            if (all_selected) {
                all_calls_adapter.deselectAllCallLogs();
                all_selected = false;
            } else {
                all_calls_adapter.selectAllCallLogs();
                all_selected = true;
            }
        }
        // Every item is reported as handled, including select-all pressed before the adapter
        // exists, which then does nothing.
        return true;
    }

    /**
     * The export starts only from the Save button; Cancel just closes the dialog and leaves the
     * selection as it was.
     */
    private void getFileName() {
        // Set up the input
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("File name");
        builder.setMessage("Name of file to save: ");
        final EditText editText = new EditText(this);
        LinearLayout.LayoutParams lp;
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        editText.setLayoutParams(lp);
        builder.setView(editText);
        // Set up the buttons
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Here you get get input text from the Edittext
                file_name = editText.getText().toString()+".pdf";
                file = Environment.getExternalStorageDirectory().toString() + "/PDFLite/" + file_name;
                root = Environment.getExternalStorageDirectory().toString()+"/PDFLite/";
                writeBookInBackground();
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

    private void writeBookInBackground() {
        // The folder is made on the UI thread before the task starts, so the FileOutputStream
        // opened in the task can point to a path inside it.
        create_pdf_directory();
        CreatePdfAsyncTask createPdfAsyncTask = new CreatePdfAsyncTask();
        createPdfAsyncTask.execute();
    }

    // Makes sure the output directory exists
    private void create_pdf_directory() {
        final File pdf_creation_directory = new File(root);
        if (!pdf_creation_directory.exists()) {
            // mkdir makes only the PDFLite level. If the folder is still missing, opening the
            // output stream throws FileNotFoundException and the task reports that the file could
            // not be created.
            pdf_creation_directory.mkdir();
        }
    }

    /**
     * Writes every selected log into the PDF at file, one table per log, reporting progress after
     * each one. The activity finishes once the file is written, so the single all_call_logs_doc
     * instance is opened and closed only once per screen.
     */
    class CreatePdfAsyncTask extends AsyncTask<Void, Double, Void> {

        ProgressDialog progressDialog;
        double progress;
        /**
         * Set in doInBackground before the first progress report, so onProgressUpdate does not
         * divide by this initial 0 while rows are being written.
         */
        double total_logs = 0;
        /**
         * Set once the whole file has been written; a write that fails leaves it false.
         */
        boolean file_written = false;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e(TAG, "onPreExecute()");
            progressDialog = new ProgressDialog(CallLogsActivity.this);
            progressDialog.setMessage("Creating file");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Only the two checked exceptions are caught here; file_written turns true only when
            // writeLogsOnPdf returns normally.
            try {
                writeLogsOnPdf();
                file_written = true;
            } catch (FileNotFoundException e) {
                Log.e(TAG, "FileNotFoundException ");
            } catch (DocumentException e) {
                Log.e(TAG, "DocumentException ");
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Double... values) {
            super.onProgressUpdate(values);
            // values[0] is the count of logs written so far: with 4 selected, after the third row
            // 3 / 4 * 100 gives 75%. The cast drops any fraction, so 1 of 3 shows 33%.
            progress = (values[0] / total_logs) * 100;
            progressDialog.setMessage("Creating file: " + (int) progress + "%");

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.cancel();
            // A file that could not be written is not announced, and the screen stays open so
            // that another name can be tried.
            if (!file_written) {
                Toast.makeText(CallLogsActivity.this, "Your file could not be created.", Toast.LENGTH_LONG).show();
                return;
            }
            // The notification, the toast and the sound follow a successful write; file is the
            // full path built from the chosen name, and finishing the activity ends the export
            // flow.
            Commons.sendNotification(CallLogsActivity.this, file);
            Toast.makeText(CallLogsActivity.this,"Your file has been created successfully.",Toast.LENGTH_LONG).show();
            Commons.playNotificationSound(CallLogsActivity.this);
            finish();
        }

        private void writeLogsOnPdf() throws FileNotFoundException, DocumentException {
            // The writer must be attached to the document before open(). It writes into the file
            // at file, creating or overwriting it, and closing the document at the end also closes
            // that stream.
            PdfWriter.getInstance(all_call_logs_doc, new FileOutputStream(file));
            all_call_logs_doc.open();
            msg_date_font.setColor(0, 100, 100);
            // Taken from the same list the loop walks, so progress reaches exactly 100% on the
            // last row.
            total_logs = all_calls_adapter.selected_logs_list.size();
            for (int i = 0; i < all_calls_adapter.selected_logs_list.size(); i++) {
                Paragraph main_paragraph = new Paragraph();
                // Selections are record ids used as indexes into the adapter's list, which works
                // because record ids were assigned as list positions when the log was read.
                int record_id = all_calls_adapter.selected_logs_list.get(i);
                int photo_id = all_calls_adapter.all_calls_information_list.get(record_id).getContact_image_id();
                Bitmap bitmap;
                // Photo id 0 takes the default icon directly; otherwise the contact photo is
                // looked up, and a missing or undecodable photo also falls back to the default, so
                // bitmap is not null when compressed.
                if(photo_id == 0){
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_contact_default);
                }else{
                    bitmap = getBitmapFromPhotoId(photo_id);
                }
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_contact_default);
                }
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument is ignored; the PNG bytes are what
                // iText's Image.getInstance reads.
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
                byte[] bitmap_byte  = stream.toByteArray();
                Image c_image = null;
                // If iText cannot read the bytes, the error is logged and c_image stays null, and
                // the cell below is still added, so the export goes on.
                try {
                    c_image = Image.getInstance(bitmap_byte);
                    c_image.scaleAbsolute(70, 70); // resize on width and height direction
                    c_image.setAlignment(Image.LEFT);
                } catch (BadElementException e) {
                    Log.e(TAG, "CHECKPOINT: BadElementException: " + e);
                } catch (IOException e) {
                    Log.e(TAG, "CHECKPOINT: IOException: " + e);
                }

                // Six columns, and exactly six cells follow for each log: photo, name, number,
                // time, duration and call-type icon. iText lays out only complete rows, so the
                // cell count must match the column count.
                PdfPTable pdfPTable = new PdfPTable(6);

                PdfPCell pdfPCell = new PdfPCell();
                pdfPCell.setBorder(Rectangle.NO_BORDER);
                pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                pdfPCell.setImage(c_image);
                pdfPTable.addCell(pdfPCell);

                Paragraph internal_paragraph = new Paragraph();
                internal_paragraph.setFont(name_font);
                internal_paragraph.add(all_calls_adapter.all_calls_information_list.get(record_id).getContact_name());
                PdfPCell pdfPCell1 = new PdfPCell(internal_paragraph);
                pdfPCell1.setBorder(Rectangle.NO_BORDER);
                pdfPCell1.setVerticalAlignment(Element.ALIGN_MIDDLE);
                pdfPCell1.setHorizontalAlignment(Element.ALIGN_CENTER);
                pdfPTable.addCell(pdfPCell1);

                Paragraph internal_paragraph1 = new Paragraph();
                internal_paragraph1.setFont(number_font);
                internal_paragraph1.add(all_calls_adapter.all_calls_information_list.get(record_id).getContact_number());
                PdfPCell pdfPCell2 = new PdfPCell(internal_paragraph1);
                pdfPCell2.setBorder(Rectangle.NO_BORDER);
                pdfPCell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
                pdfPCell2.setHorizontalAlignment(Element.ALIGN_CENTER);
                pdfPTable.addCell(pdfPCell2);

                Paragraph internal_paragraph2 = new Paragraph();
                internal_paragraph2.setFont(msg_date_font);
                internal_paragraph2.add(all_calls_adapter.all_calls_information_list.get(record_id).getCall_time());
                PdfPCell pdfPCell3 = new PdfPCell(internal_paragraph2);
                pdfPCell3.setBorder(Rectangle.NO_BORDER);
                pdfPCell3.setVerticalAlignment(Element.ALIGN_MIDDLE);
                pdfPCell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                pdfPTable.addCell(pdfPCell3);

                Paragraph internal_paragraph3 = new Paragraph();
                internal_paragraph3.setFont(msg_date_font);
                // The duration column is whole seconds as text; for example 125 becomes 00:02:05
                // through getTimeInReadableFormat.
                int seconds = Integer.parseInt(all_calls_adapter.all_calls_information_list.get(record_id).getCall_duration());
                String call_duration_time = getTimeInReadableFormat(seconds);
                internal_paragraph3.add(call_duration_time);
                PdfPCell pdfPCell4 = new PdfPCell(internal_paragraph3);
                pdfPCell4.setBorder(Rectangle.NO_BORDER);
                pdfPCell4.setVerticalAlignment(Element.ALIGN_MIDDLE);
                pdfPCell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                pdfPTable.addCell(pdfPCell4);

                // The type text goes into this paragraph, and each branch below then sets an icon
                // on the same cell.
                Paragraph internal_paragraph4 = new Paragraph();
                internal_paragraph4.add(all_calls_adapter.all_calls_information_list.get(record_id).getCall_type());
                // Type "1" gets the received-call icon and "2" the dialled-call icon; any other
                // value falls to the missed-call icon. The three branches differ only in the
                // drawable they decode.
                if(all_calls_adapter.all_calls_information_list.get(record_id).getCall_type().equals("1")){
                    Bitmap call_type_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_received_call);
                    ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
                    call_type_bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream1);
                    bitmap_byte  = stream1.toByteArray();
                    c_image = null;
                    try {
                        c_image = Image.getInstance(bitmap_byte);
                        c_image.scaleAbsolute(70, 70); // resize on width and height direction
                        c_image.setAlignment(Image.LEFT);
                    } catch (BadElementException e) {
                        Log.e(TAG, "CHECKPOINT: BadElementException: " + e);
                    } catch (IOException e) {
                        Log.e(TAG, "CHECKPOINT: IOException: " + e);
                    }
                    PdfPCell pdfPCell5 = new PdfPCell(internal_paragraph4);
                    pdfPCell5.setBorder(Rectangle.NO_BORDER);
                    pdfPCell5.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    pdfPCell5.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pdfPCell5.setImage(c_image);
                    pdfPTable.addCell(pdfPCell5);
                }else if(all_calls_adapter.all_calls_information_list.get(record_id).getCall_type().equals("2")){
                    Bitmap call_type_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_dialled_call);
                    ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
                    call_type_bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream1);
                    bitmap_byte  = stream1.toByteArray();
                    c_image = null;
                    try {
                        c_image = Image.getInstance(bitmap_byte);
                        c_image.scaleAbsolute(70, 70); // resize on width and height direction
                        c_image.setAlignment(Image.LEFT);
                    } catch (BadElementException e) {
                        Log.e(TAG, "CHECKPOINT: BadElementException: " + e);
                    } catch (IOException e) {
                        Log.e(TAG, "CHECKPOINT: IOException: " + e);
                    }
                    PdfPCell pdfPCell5 = new PdfPCell(internal_paragraph4);
                    pdfPCell5.setBorder(Rectangle.NO_BORDER);
                    pdfPCell5.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    pdfPCell5.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pdfPCell5.setImage(c_image);
                    pdfPTable.addCell(pdfPCell5);
                }else {
                    Bitmap call_type_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_missed_call);
                    ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
                    call_type_bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream1);
                    bitmap_byte  = stream1.toByteArray();
                    c_image = null;
                    try {
                        c_image = Image.getInstance(bitmap_byte);
                        c_image.scaleAbsolute(70, 70); // resize on width and height direction
                        c_image.setAlignment(Image.LEFT);
                    } catch (BadElementException e) {
                        Log.e(TAG, "CHECKPOINT: BadElementException: " + e);
                    } catch (IOException e) {
                        Log.e(TAG, "CHECKPOINT: IOException: " + e);
                    }
                    PdfPCell pdfPCell5 = new PdfPCell(internal_paragraph4);
                    pdfPCell5.setBorder(Rectangle.NO_BORDER);
                    pdfPCell5.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    pdfPCell5.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pdfPCell5.setImage(c_image);
                    pdfPTable.addCell(pdfPCell5);
                }

                main_paragraph.add(pdfPTable);
                main_paragraph.add(Chunk.NEWLINE);
                all_call_logs_doc.add(main_paragraph);
                // After each table: a 2-point dark-grey rule across the full width, offset 1 point
                // below the baseline, then a blank line to space out the next entry.
                all_call_logs_doc.add(new LineSeparator(2, 100, BaseColor.DARK_GRAY, Element.ALIGN_CENTER, -1));
                all_call_logs_doc.add(Chunk.NEWLINE);
                // Progress counts finished logs starting from 1, so the last report equals
                // total_logs.
                publishProgress((double) (i+1));
            }
            // Closing finishes the PDF and its output stream; it is reached only after every
            // selected log has been added.
            all_call_logs_doc.close();
        }

    }

    /**
     * Splits whole seconds into hours, minutes and seconds: 3725 seconds gives 01:02:05. Scaling
     * to milliseconds and dividing back gives the same values as working in seconds directly.
     */
    private String getTimeInReadableFormat(int received_seconds) {
        long milliseconds = received_seconds * 1000;
        long seconds = (milliseconds / 1000) % 60;
        long minutes = (milliseconds / (60 * 1000)) % 60;
        long hours = (milliseconds / (60 * 60 * 1000)) % 24;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Reads the photo blob from the contacts Data row whose _ID equals photo_id. It returns null
     * when no row matches, the blob is null, or the bytes cannot be decoded, and the caller then
     * falls back to the default image.
     */
    private Bitmap getBitmapFromPhotoId(int photo_id) {
        Bitmap contact_image;
        Cursor cursor = getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO},
                ContactsContract.Data._ID + "=?",
                new String[]{Integer.toString(photo_id)}, null);
        byte[] contact_byte_photo = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contact_byte_photo = cursor.getBlob(0);
            }
            cursor.close();
        }

        if (contact_byte_photo != null) {
            contact_image = BitmapFactory.decodeByteArray(contact_byte_photo, 0, contact_byte_photo.length);
        } else {
            contact_image = null;
        }
        return contact_image;
    }
}
