/*
 * Lists the device's SMS conversations, lets the user tick some of them, and writes the messages
 * of the ticked ones into one PDF on external storage. onCreate first records column positions
 * from the conversations, inbox and sent providers in int fields, and getAllSMS later reads its
 * own cursors by those positions, so indexesFromCursor must run before any list is built. onResume
 * builds the list on the main thread to count it and, if it has entries, builds it again on a
 * background task into an SMSAdapter. The create-PDF menu item asks for a file name, makes the
 * folder, and runs a second task that writes each selected thread into the shared Document,
 * reports progress and, on success, notifies and closes the screen.
 */
package com.mellabex.pdf.maker.lite.sms;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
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
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SMSActivity extends AppCompatActivity {

    RecyclerView sms_recycler_view;
    TextView txt_no_sms;
    /**
     * Column positions captured by indexesFromCursor and reused by getAllSMS on later cursors over
     * the same providers. A provider with no rows leaves its positions at the int default of 0,
     * and getColumnIndex gives -1 for a column the provider lacks.
     */
    int thread_id_index, thread_snippet_column_index, thread_total_messages_index, sender_number_column_index, receiver_number_column_index, message_time_column_index, inbox_last_message_body_index, sent_box_last_message_body_index, message_sent_time_column_index;
    String TAG = "SMSFragment";
    SMSAdapter sms_adapter;
    /**
     * Set together by the Save button of the name dialog: file_name is the typed text plus ".pdf",
     * root is the PDFLite folder, and file is root plus file_name; the PDF task reads root and
     * file.
     */
    String file, root, file_name;
    /**
     * Tracks which of the adapter's two calls the select-all item makes next; it changes only on
     * menu presses, not when single threads are ticked.
     */
    boolean all_selected = false;
    /**
     * One Document for the activity. The activity finishes once the PDF task has written its file,
     * so it is opened and closed once.
     */
    Document sms_thread_doc = new Document(PageSize.A4);
    /**
     * Column order matters: writeThreadsOnPdf reads by position, with 0 as type, 1 as date, 2 as
     * address and 3 as body.
     */
    String[] projection = new String[]{"type", "date", "address", "body"};
    /**
     * Reopened for each selected thread inside writeThreadsOnPdf and closed after that thread is
     * written.
     */
    Cursor messages_cursor;
    /**
     * Body text of each message in the PDF; the date line after it switches to msg_date_font.
     */
    Font msg_body_font = new Font(Font.FontFamily.TIMES_ROMAN, 25.0f, Font.BOLD);
    /**
     * Rebuilt for every header and message, so no paragraph is added to the document twice.
     */
    Paragraph inbox_paragraph, sent_paragraph, header_paragraph;
    Font msg_date_font = new Font(Font.FontFamily.TIMES_ROMAN, 18.0f, Font.BOLD);
    /**
     * Its colour, and that of msg_date_font, is set in writeThreadsOnPdf just before the first
     * paragraph uses it.
     */
    Font header_font = new Font(Font.FontFamily.TIMES_ROMAN, 32.0f, Font.BOLD);
    private AdView adView;
    private LinearLayout adLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null) {
            // The back arrow closes the screen instead of relying on the action bar's up
            // navigation.
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_back));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // Must come before onResume, because getAllSMS reads cursors by the positions stored here.
        indexesFromCursor();
        txt_no_sms = (TextView) findViewById(R.id.txt_no_sms);
        sms_recycler_view = (RecyclerView) findViewById(R.id.sms_recycler_view);
        sms_recycler_view.setLayoutManager(new LinearLayoutManager(this));

        displayBannerAd();//advert
    }

    /**
     * Loads one banner request; the ad container is only made visible from onAdLoaded, so a failed
     * load leaves it as the layout set it.
     */
    public void displayBannerAd() {

        adLayout = (LinearLayout) findViewById(R.id.ad_layout);
        adView = (AdView) findViewById(R.id.adView);
        // The request marks the emulator and one named device as test devices.
        AdRequest mAdRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("TEST_DEVICE_ID").build();
        adView.loadAd(mAdRequest);
        adView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();
                adLayout.setVisibility(View.VISIBLE); //show the ad
            }

            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The full list is built here on the main thread only to learn its size; an empty result
        // shows the no-messages text and the loading task is not started.
        int size = getAllSMS().size();
        if (size == 0) {
            txt_no_sms.setVisibility(View.VISIBLE);
        } else {
            loadSMSAsync();
        }

    }

    private void loadSMSAsync() {
        LoadSMSAsyncTask loadSMSAsyncTask = new LoadSMSAsyncTask();
        loadSMSAsyncTask.execute();
    }

    /**
     * Only column positions are taken from these cursors; no row values are kept. The inbox and
     * sent providers are queried only when the conversations provider returns at least one row,
     * and each cursor is closed once its positions are read.
     */
    private void indexesFromCursor() {
        Uri thread_uri = Uri.parse("content://sms/conversations/");
        Cursor thread_cursor = getContentResolver().query(thread_uri, null, null, null, null);
        if (thread_cursor != null) {
            if (thread_cursor.getCount() > 0) {
                thread_cursor.moveToFirst();
                thread_id_index = thread_cursor.getColumnIndex("thread_id");
                thread_total_messages_index = thread_cursor.getColumnIndex("msg_count");
                thread_snippet_column_index = thread_cursor.getColumnIndex("snippet");

                //inbox indexes
                Uri inbox_uri = Uri.parse("content://sms/inbox/");
                Cursor inbox_cursor = getContentResolver().query(inbox_uri, null, null, null, null);
                if (inbox_cursor != null) {
                    if (inbox_cursor.getCount() > 0) {
                        inbox_cursor.moveToFirst();
                        sender_number_column_index = inbox_cursor.getColumnIndex("address");
                        message_time_column_index = inbox_cursor.getColumnIndex("date");
                        inbox_last_message_body_index = inbox_cursor.getColumnIndex("body");
                    }
                    inbox_cursor.close();
                }

                //outbox indexes
                Uri sentbox_uri = Uri.parse("content://sms/sent");
                Cursor sentbox_cursor = getContentResolver().query(sentbox_uri, null, null, null, null);
                if (sentbox_cursor != null) {
                    if (sentbox_cursor.getCount() > 0) {
                        sentbox_cursor.moveToFirst();
                        receiver_number_column_index = sentbox_cursor.getColumnIndex("address");
                        message_sent_time_column_index = sentbox_cursor.getColumnIndex("date");
                        sent_box_last_message_body_index = sentbox_cursor.getColumnIndex("body");
                    }
                    sentbox_cursor.close();
                }
            }
            thread_cursor.close();
        }
    }

    /**
     * Builds one SMSInformation per conversation, newest first by the "date DESC" sort. For each
     * thread it queries the inbox and sent rows with that thread id, picks one row for the contact
     * number and time, then turns the number into a contact name and photo, using the raw number
     * and the default picture when the contacts lookup gives no name.
     */
    private List<SMSInformation> getAllSMS() {
        List<SMSInformation> data = new ArrayList<>();

        String thread_name = null;
        String date_time = null;

        Uri threads_uri = Uri.parse("content://sms/conversations/");
        Cursor threads_cursor = getContentResolver().query(threads_uri, null, null, null, "date DESC");

        Uri inbox_uri = Uri.parse("content://sms/inbox/");
        Uri outbox_uri = Uri.parse("content://sms/sent");

        if (threads_cursor != null) {
            while (threads_cursor.moveToNext()) {
                // default contact bitmap
                Bitmap bitmap_of_contact = BitmapFactory.decodeResource(getResources(), R.drawable.ic_contact_default);
                String temp_contact_number;
                String temp_thread_id = threads_cursor.getString(thread_id_index);    //id of thread
                String message_count = threads_cursor.getString(thread_total_messages_index);
                String thread_snippet = threads_cursor.getString(thread_snippet_column_index);

                // The thread id is passed as a selection argument; no sort order is given, so the
                // row read below is the first one the provider returns for the thread.
                Cursor inbox_cursor = getContentResolver().query(inbox_uri, null, "thread_id=?", new String[]{temp_thread_id},
                        null);
                Cursor outbox_cursor = getContentResolver().query(outbox_uri, null, "thread_id=?", new String[]{temp_thread_id},
                        null);
                String[] temp_contact_info;
                if (inbox_cursor != null && inbox_cursor.getCount() > 0) {
                    inbox_cursor.moveToFirst();
                    String temp_message_body = inbox_cursor.getString(inbox_last_message_body_index);
                    // The thread snippet is compared with the body of the first inbox row of this
                    // thread. If they match, or the thread has no sent row, name and time come from
                    // the inbox row. Otherwise they come from the first sent row.
                    if (thread_snippet.equals(temp_message_body) || outbox_cursor == null || outbox_cursor.getCount() == 0) {
                        //from inbox
                        temp_contact_number = inbox_cursor.getString(sender_number_column_index);
                        date_time = inbox_cursor.getString(message_time_column_index);     //timestamp of message
                        date_time = dateInReadableForm(date_time);
                        temp_contact_info = getContactName(temp_contact_number);
                        // A number with no contacts match gives a null name, so the list shows the
                        // number itself and keeps the default picture.
                        if (temp_contact_info[0] == null) {
                            thread_name = temp_contact_number;
                        } else {
                            thread_name = temp_contact_info[0];
                            String path_of_bitmap = temp_contact_info[1];
                            if (path_of_bitmap != null) {
                                try {
                                    // The thumbnail URI from the contacts lookup is loaded through
                                    // MediaStore; if it cannot be read, the IOException is logged
                                    // and the default picture stays.
                                    bitmap_of_contact = MediaStore.Images.Media.getBitmap(this.getContentResolver(),
                                            Uri.parse(path_of_bitmap));
                                } catch (IOException e) {
                                    Log.e(TAG, "IOException: image not found");
                                }
                            }
                        }
                    } else {
                        //from outbox
                        if (outbox_cursor != null && outbox_cursor.getCount() > 0) {
                            outbox_cursor.moveToFirst();
                            temp_contact_number = outbox_cursor.getString(receiver_number_column_index);
                            date_time = outbox_cursor.getString(message_sent_time_column_index);
                            date_time = dateInReadableForm(date_time);
                            temp_contact_info = getContactName(temp_contact_number);
                            if (temp_contact_info[0] == null) {
                                thread_name = temp_contact_number;
                            } else {
                                thread_name = temp_contact_info[0];
                                String path_of_bitmap = temp_contact_info[1];
                                if (path_of_bitmap != null) {
                                    try {
                                        bitmap_of_contact = MediaStore.Images.Media.getBitmap(this.getContentResolver(),
                                                Uri.parse(path_of_bitmap));
                                    } catch (IOException e) {
                                        Log.e(TAG, "IOException: image not found");
                                    }
                                }
                            }
                        }
                    }

                } else {
                    // A thread with no inbox rows takes its number and time from the first sent
                    // row.
                    if (outbox_cursor != null && outbox_cursor.getCount() > 0) {
                        outbox_cursor.moveToFirst();
                        temp_contact_number = outbox_cursor.getString(receiver_number_column_index);
                        date_time = outbox_cursor.getString(message_sent_time_column_index);
                        date_time = dateInReadableForm(date_time);
                        temp_contact_info = getContactName(temp_contact_number);
                        if (temp_contact_info[0] == null) {
                            thread_name = temp_contact_number;
                        } else {
                            thread_name = temp_contact_info[0];
                            String path_of_bitmap = temp_contact_info[1];
                            if (path_of_bitmap != null) {
                                try {
                                    bitmap_of_contact = MediaStore.Images.Media.getBitmap(this.getContentResolver(),
                                            Uri.parse(path_of_bitmap));
                                } catch (IOException e) {
                                    Log.e(TAG, "IOException: image not found");
                                }
                            }
                        }
                    }
                }
                // Both cursors of the thread are closed here, whichever of them was read.
                if (inbox_cursor != null) {
                    inbox_cursor.close();
                }
                if (outbox_cursor != null) {
                    outbox_cursor.close();
                }
                SMSInformation smsInformation = new SMSInformation();
                // The thread id text from the provider is parsed to int here; the adapter later
                // hands back these ints as the selection to print.
                smsInformation.setThread_id(Integer.parseInt(temp_thread_id));
                smsInformation.setThread_name(thread_name);
                smsInformation.setThread_snippet(thread_snippet);
                smsInformation.setThread_date_time(date_time);
                smsInformation.setTotal_messages_in_thread(message_count);
                smsInformation.setThread_bitmap(bitmap_of_contact);
                // Every thread starts unticked; selection lives in the adapter from here on.
                smsInformation.setIsChecked(false);
                data.add(smsInformation);

            }
        }
        threads_cursor.close();
        return data;
    }

    /**
     * Turns a millisecond timestamp string into the short form shown in the list. It formats as
     * "MM,dd,yy,h:mm AA" and splits on commas into month, day, two-digit year and time. When all
     * three date parts equal today's, only the time is returned, for example "4:05 PM"; otherwise
     * it returns day/month.
     */
    private String dateInReadableForm(String raw_date_time) {
        CharSequence meaning_ful_date_time = DateFormat.format("MM,dd,yy,h:mm AA", new Date(Long.parseLong(raw_date_time)));
        Calendar calendar = Calendar.getInstance();
        int current_date = calendar.get(Calendar.DATE);
        // Calendar months count from 0, while the formatted "MM" counts from 1, hence the +1.
        int current_month = calendar.get(Calendar.MONTH) + 1;
        // Reduced to two digits to match the "yy" part of the formatted string.
        int current_year = calendar.get(Calendar.YEAR) % 100;

        String[] string_array = meaning_ful_date_time.toString().split(",");
        int month_in_raw = Integer.parseInt(string_array[0]);
        int date_in_raw = Integer.parseInt(string_array[1]);
        // today's messages show the time only, older ones show date/month
        if (date_in_raw == current_date && month_in_raw == current_month && Integer.parseInt(string_array[2]) == current_year) {
            meaning_ful_date_time = string_array[3];
        } else {
            // The day is rebuilt from its parsed int and loses any leading zero, while the month
            // keeps its two-digit string form.
            meaning_ful_date_time = date_in_raw + "/" + string_array[0];
        }


        return meaning_ful_date_time.toString();
    }

    /**
     * Returns the display name at index 0 and the photo thumbnail URI at index 1. When the lookup
     * finds no contact both entries stay null; the array itself is null only when the query
     * returns no cursor.
     */
    private String[] getContactName(String contact_number) {
        ContentResolver cr = getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(contact_number));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI}, null, null, null);
        String[] contact_info = null;
        if (cursor != null) {
            contact_info = new String[2];
            if (cursor.moveToFirst()) {
                contact_info[0] = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                contact_info[1] = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI));
            }
            cursor.close();
        }

        return contact_info;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sms_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A PDF needs a loaded adapter and at least one ticked thread; otherwise only a toast
        // appears.
        if (item.getItemId() == R.id.action_create_pdf) {
            if (sms_adapter != null && sms_adapter.list_of_thread_ids_to_print.size() > 0) {
                getFileName();
            } else {
                Toast.makeText(this, "Please select at least one thread.", Toast.LENGTH_LONG).show();
            }
        } else if (item.getItemId() == R.id.action_select_all && sms_adapter != null) {
            // Alternates between deselecting and selecting all, based on all_selected rather than
            // on how many threads are ticked.
            if (all_selected) {
                sms_adapter.deselectAllThreads();
                all_selected = false;
            } else {
                sms_adapter.selectAllThreads();
                all_selected = true;
            }

        }

        // Every item, handled or not, is reported as consumed.
        return true;
    }

    /**
     * Asks for a file name in a dialog. Only Save goes on to write the PDF; Cancel just closes the
     * dialog and writes nothing.
     */
    private void getFileName() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("File name");
        builder.setMessage("Name of file to save: ");
        // Set up the input
        final EditText editText = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        editText.setLayoutParams(lp);
        builder.setView(editText);
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                file_name = editText.getText().toString() + ".pdf";
                // The paths are set before writeBookInBackground, which creates root and then has
                // the task open file.
                file = Environment.getExternalStorageDirectory().toString() + "/PDFLite/" + file_name;
                root = Environment.getExternalStorageDirectory().toString() + "/PDFLite/";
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

    /**
     * mkdir makes only the last folder level, which is enough here because the parent is the
     * external storage root.
     */
    private void create_pdf_directory() {
        File pdf_creation_directory = new File(root);
        if (!pdf_creation_directory.exists()) {
            pdf_creation_directory.mkdir();

        }

    }

    private void writeBookInBackground() {
        // The folder has to exist before the task opens a FileOutputStream inside it.
        create_pdf_directory();
        CreatePdfAsyncTask createPdfAsyncTask = new CreatePdfAsyncTask();
        createPdfAsyncTask.execute();
    }

    /**
     * Shows a progress dialog that cannot be cancelled, builds the conversation list and adapter
     * off the main thread, then attaches the adapter to the RecyclerView on the main thread.
     */
    private class LoadSMSAsyncTask extends AsyncTask<Void, Integer, SMSAdapter> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(SMSActivity.this);
            pd.setMessage("Loading Messages...");
            pd.setIndeterminate(false);
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected SMSAdapter doInBackground(Void... params) {
            // The adapter field is set here, so the menu handlers see it from this point on;
            // getAllSMS runs all provider queries and bitmap decoding on this background thread.
            sms_adapter = new SMSAdapter(SMSActivity.this, getAllSMS());
            return sms_adapter;
        }

        @Override
        protected void onPostExecute(SMSAdapter smsAdapter) {
            super.onPostExecute(smsAdapter);
            sms_recycler_view.setAdapter(sms_adapter);
            if (pd != null) {
                pd.dismiss();
            }
        }
    }

    /**
     * Writes the selected threads to the file chosen in the name dialog. writeThreadsOnPdf runs in
     * the background and publishes the number of threads done; onProgressUpdate turns that into a
     * percentage, and onPostExecute either reports failure and keeps the screen or notifies and
     * finishes.
     */
    class CreatePdfAsyncTask extends AsyncTask<Void, Double, Void> {
        ProgressDialog progressDialog;
        /**
         * Held as a double so the progress ratio is not cut by integer division; it is set inside
         * writeThreadsOnPdf before any progress is published.
         */
        double total_threads = 0;
        double progress;
        /**
         * Set once the whole file has been written; a write that fails leaves it false.
         */
        boolean file_written = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SMSActivity.this);
            progressDialog.setMessage("Creating file");
            progressDialog.setProgress(10);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                writeThreadsOnPdf();
                // Reached only when writeThreadsOnPdf returns without throwing.
                file_written = true;
            } catch (FileNotFoundException e) {
                // Both failures are only logged; file_written stays false and onPostExecute shows
                // the failure toast.
                Log.e(TAG, "FileNotFoundException ");
            } catch (DocumentException e) {
                Log.e(TAG, "DocumentException ");
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Double... values) {
            super.onProgressUpdate(values);
            // Example: with 4 threads selected, finishing the second publishes 2.0, giving 2 / 4 *
            // 100 = 50 and the message "Creating file: 50%".
            progress = (values[0] / total_threads) * 100;
            progressDialog.setMessage("Creating file: " + (int) progress + "%");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.cancel();
            // A file that could not be written is not announced, and the screen stays open so
            // that another name can be tried.
            if (!file_written) {
                Toast.makeText(SMSActivity.this, "Your file could not be created.", Toast.LENGTH_LONG).show();
                return;
            }

            Commons.sendNotification(SMSActivity.this, file);
            Toast.makeText(SMSActivity.this, "Your file has been created successfully.", Toast.LENGTH_LONG).show();
            Commons.playNotificationSound(SMSActivity.this);
            finish();
        }

        /**
         * Opens a PdfWriter on file and opens the shared document, then for each selected thread
         * id queries every SMS row of that thread and writes a centred header followed by one
         * paragraph per message, ending the thread with a separator line. The document is closed
         * after the last thread.
         */
        private void writeThreadsOnPdf() throws FileNotFoundException, DocumentException {
            // The FileOutputStream throws FileNotFoundException when the path cannot be opened for
            // writing, which ends the write before the document is opened.
            PdfWriter.getInstance(sms_thread_doc, new FileOutputStream(file));
            sms_thread_doc.open();
            header_font.setColor(0, 100, 200);
            msg_date_font.setColor(0, 100, 100);
            total_threads = sms_adapter.list_of_thread_ids_to_print.size();

            String temp_contact_name;

            for (int i = 0; i < sms_adapter.list_of_thread_ids_to_print.size(); i++) {
                int thread_id = sms_adapter.list_of_thread_ids_to_print.get(i);
                //use a paragraph to print the information
                messages_cursor = getContentResolver().query(Uri.parse("content://sms/"), projection, "thread_id=" + thread_id, null, null);
                if (messages_cursor != null && messages_cursor.getCount() > 0) {
                    messages_cursor.moveToFirst();

                    header_paragraph = new Paragraph();
                    header_paragraph.setFont(header_font);
                    header_paragraph.setAlignment(Element.ALIGN_CENTER);
                    // The header is taken from the address column of the first row of the thread.
                    temp_contact_name = getContactNameOfNumber(messages_cursor.getString(2));

                    // With no contact name the header is the number plus a blank line; otherwise
                    // it is the name, a blank line, then the number.
                    if (temp_contact_name == null) {
                        header_paragraph.add(messages_cursor.getString(2) + "\n" + " " + "\n");
                        sms_thread_doc.add(header_paragraph);
                    } else {
                        header_paragraph.add(temp_contact_name);
                        header_paragraph.add(Chunk.NEWLINE);
                        header_paragraph.add(Chunk.NEWLINE);
                        header_paragraph.add(messages_cursor.getString(2) + Chunk.NEWLINE);
                        header_paragraph.add(Chunk.NEWLINE);
                        sms_thread_doc.add(header_paragraph);
                    }

                    // Steps back before the first row so the while loop's moveToNext visits the
                    // first row as well.
                    messages_cursor.moveToPrevious();
                    while (messages_cursor.moveToNext()) {

                        // Type "1" is a received message in the SMS provider: it is left-aligned
                        // with a 120-point right indent. Every other type is right-aligned with a
                        // 120-point left indent, like a chat layout.
                        if (messages_cursor.getString(0).equals("1")) {
                            inbox_paragraph = new Paragraph();
                            inbox_paragraph.setFont(msg_body_font);
                            inbox_paragraph.setAlignment(Element.ALIGN_LEFT);
                            inbox_paragraph.setIndentationRight(120);
                            inbox_paragraph.setLeading(25);
                            inbox_paragraph.add(messages_cursor.getString(3));
                            inbox_paragraph.add(Chunk.NEWLINE);
                            // Changing the paragraph's font after the body means the date line
                            // that follows is added in the smaller date font.
                            inbox_paragraph.setFont(msg_date_font);
                            inbox_paragraph.add(getFormattedDate(messages_cursor.getString(1)) + Chunk.NEWLINE + Chunk.NEWLINE);
                            sms_thread_doc.add(inbox_paragraph);
                        } else {
                            sent_paragraph = new Paragraph();
                            sent_paragraph.setFont(msg_body_font);
                            sent_paragraph.setAlignment(Element.ALIGN_RIGHT);
                            sent_paragraph.setIndentationLeft(120);
                            sent_paragraph.setLeading(25);
                            sent_paragraph.add(messages_cursor.getString(3) + Chunk.NEWLINE);
                            sent_paragraph.setFont(msg_date_font);
                            sent_paragraph.add(getFormattedDate(messages_cursor.getString(1)) + Chunk.NEWLINE + Chunk.NEWLINE);
                            sms_thread_doc.add(sent_paragraph);
                        }
                    }
                    // A 2-point dark grey rule across 100 percent of the width, set 1 point below
                    // the baseline, separates one thread from the next.
                    sms_thread_doc.add(new LineSeparator(2f, 100, BaseColor.DARK_GRAY, Element.ALIGN_CENTER, -1));
                    sms_thread_doc.add(new Chunk("\n"));
                }
                if (messages_cursor != null) {
                    messages_cursor.close();
                }

                // Progress is published for every thread, including those with no rows, so the
                // percentage reaches 100 after the last one.
                publishProgress((double) i + 1);
            }
            // Reached only when no exception is thrown, so the file is finished only on the
            // success path.
            sms_thread_doc.close();
        }
    }

    /**
     * Looks up only the display name for the PDF header; it returns null when the contacts lookup
     * has no match or returns no cursor.
     */
    private String getContactNameOfNumber(String contact_number) {
        ContentResolver cr = getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(contact_number));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        String contact_name = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contact_name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
            cursor.close();
        }

        return contact_name;
    }

    /**
     * Formats a millisecond timestamp string as "dd/MM/yyyy @ h:mm AA" for each message line in
     * the PDF, always with the full date, unlike the short form used in the list.
     */
    private String getFormattedDate(String raw_date_time) {
        CharSequence meaning_ful_date_time = DateFormat.format("dd/MM/yyyy @ h:mm AA", new Date(Long.parseLong(raw_date_time)));
        return meaning_ful_date_time.toString();
    }

}
