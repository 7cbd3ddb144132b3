/*
 * Lists the device's phone contacts and writes the chosen ones into an A4 PDF. On create, a
 * background task reads every phone row from the contacts provider and builds a ContactsAdapter,
 * which the UI thread then attaches to the RecyclerView; the search box and the select-all item
 * work on that adapter. The create-PDF item asks for a file name, sets file and root, makes the
 * PDFLite folder and starts a second task that writes the adapter's selection list into
 * contact_doc, reporting progress per contact. Both menu handlers use contacts_adapter, which
 * exists only after the loading task has assigned it.
 */
package com.mellabex.pdf.maker.lite.contacts;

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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import java.util.List;

public class ContactsActivity extends AppCompatActivity {

    String TAG = "ContactsActivity";

    RecyclerView contacts_recyler_view;
    ContactsAdapter contacts_adapter;
    String[] projection;
    ContentResolver contentResolver;
    Cursor cursor;
    /**
     * Decides what the select-all item does next: true checks every shown row, false clears the
     * selection; each press flips it.
     */
    boolean select_all_next = true;
    /**
     * Typed name plus ".pdf"; for the input report it becomes report.pdf.
     */
    String file_name;
    /**
     * Full output path, external storage directory + "/PDFLite/" + file_name, opened by the writer
     * and passed to the notification.
     */
    String file;
    /**
     * The PDFLite folder path with a trailing slash, read by create_pdf_directory.
     */
    String root;
    /**
     * Every PDF task in this activity writes into this one document; onPostExecute finishes the
     * activity once a file has been written.
     */
    Document contact_doc = new Document(PageSize.A4);
    private AdView adView;
    /**
     * Container of the banner; made visible only once an ad has loaded.
     */
    private LinearLayout adLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's back arrow simply closes this screen.
        if (toolbar != null) {
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_back));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        contacts_recyler_view = (RecyclerView) findViewById(R.id.contacts_recyclerview);
        contacts_recyler_view.setLayoutManager(new LinearLayoutManager(this));
        // Loading runs off the UI thread; contacts_adapter stays unset until its background step
        // finishes.
        loadContactsAsync();
        displayBannerAd();
    }

    private void loadContactsAsync() {
        LoadContactsAsyncTask loadContactsAsyncTask = new LoadContactsAsyncTask();
        loadContactsAsyncTask.execute();
    }

    public void displayBannerAd() {
        adLayout = (LinearLayout) findViewById(R.id.ad_layout);
        adView = (AdView) findViewById(R.id.adView);
        // The request marks the emulator and one further device id as test devices, so those
        // devices receive test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("TEST_DEVICE_ID")
                .build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The banner area appears only on success; a failed load just calls the parent and
                // leaves visibility as the layout sets it.
                adLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.contacts_menu, menu);
        MenuItem search = menu.findItem(R.id.action_search);
        SearchView search_view = (SearchView) MenuItemCompat.getActionView(search);
        // Every change of the query text refilters the adapter's shown rows at once; returning
        // false in both callbacks keeps the search view's default handling.
        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                contacts_adapter.filter(newText);
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Creating a PDF needs at least one entry in the selection list; otherwise only a toast is
        // shown and no dialog opens.
        if (item.getItemId() == R.id.action_create_pdf) {
            if (contacts_adapter.selected_contacts_list.size() > 0) {
                getFileName();
            } else
                Toast.makeText(this, "Please select at least one contact.", Toast.LENGTH_LONG).show();
        } else if (item.getItemId() == R.id.action_select_all) {
            // Alternates between select-all and deselect-all on each press; row taps do not change
            // select_all_next.
            if (select_all_next) {
                contacts_adapter.select_all_contacts();
                select_all_next = false;
            } else {
                contacts_adapter.deselect_all_contacts();
                select_all_next = true;
            }

        }
        return true;
    }

    private void create_pdf_directory() {
        // Creates only the last folder level under the external storage directory; an existing
        // folder is left as is.
        File pdf_creation_directory = new File(root);
        if (!pdf_creation_directory.exists()) {
            pdf_creation_directory.mkdir();
        }
    }

    /**
     * Shows a dialog with a text field; Save builds the paths and starts the write, Cancel only
     * closes the dialog.
     */
    private void getFileName() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("File name");
        builder.setMessage("Name of file to save: ");

        final EditText editText = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        editText.setLayoutParams(lp);
        builder.setView(editText);

        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Example: entering invoice gives file_name invoice.pdf and file external storage
                // directory + /PDFLite/invoice.pdf.
                file_name = editText.getText().toString() + ".pdf";
                file = Environment.getExternalStorageDirectory().toString() + "/PDFLite/" + file_name;
                // root must be set before writeBookInBackground, because create_pdf_directory reads
                // it to create the folder.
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
     * The folder is made here, on the UI thread, before the task opens the FileOutputStream that
     * needs it.
     */
    private void writeBookInBackground() {
        create_pdf_directory();
        CreatePdfAsyncTask createPdfAsyncTask = new CreatePdfAsyncTask();
        createPdfAsyncTask.execute();
    }

    /**
     * Runs on the loading task's background thread. It queries the phone-number table, so a
     * contact with two numbers yields two entries, sorted by display name ascending; a null cursor
     * gives an empty list.
     */
    public List<ContactInformation> getContacts() {

        List<ContactInformation> contacts_list = new ArrayList<>();

        // The column order here fixes the indexes 0 to 4 read in the loop below; reordering one
        // means reordering the other.
        projection = new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,
                ContactsContract.RawContacts.ACCOUNT_TYPE_AND_DATA_SET};

        contentResolver = getContentResolver();
        cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection,
                null,
                null,
                ContactsContract.Contacts.DISPLAY_NAME + " ASC");

        if (cursor != null) {
            if (cursor.getCount() == 0) {
                // Called from a background thread, so the toast is shown on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ContactsActivity.this, "No saved contact found.", Toast.LENGTH_LONG).show();
                    }
                });
            }
            while (cursor.moveToNext()) {

                String id = cursor.getString(0);
                String name = cursor.getString(1);
                final String phoneNumber = cursor.getString(2);
                String image_thumb = cursor.getString(3);
                // Account type plus data set, later mapped to a storage label in the PDF and to an
                // icon in the list.
                String stored_in = cursor.getString(4);
                Bitmap bit_thumb = null;
                // A contact without a thumbnail, or whose thumbnail fails to load, keeps a null
                // bitmap; the list and the PDF then draw the default contact icon.
                if (image_thumb != null) {
                    try {
                        bit_thumb = MediaStore.Images.Media.getBitmap(contentResolver,
                                Uri.parse(image_thumb));
                    } catch (IOException e) {
                        Log.e(TAG, "IOException while loading image = " + e.toString());
                    }
                }
                ContactInformation contactInformation = new ContactInformation();
                contactInformation.setContact_image(bit_thumb);
                contactInformation.setContact_name(name);
                contactInformation.setContact_number(phoneNumber);
                contactInformation.setContact_uri(image_thumb);
                contactInformation.setChecked(false);
                contactInformation.setStored_in(stored_in);

                contacts_list.add(contactInformation);

            }
            // Closing after the loop releases the query; the returned objects hold plain values
            // and no longer depend on it.
            cursor.close();
        }
        return contacts_list;
    }

    /**
     * Builds the adapter in doInBackground and attaches it only in onPostExecute, because views
     * may be touched only on the UI thread; the dialog cannot be cancelled meanwhile.
     */
    private class LoadContactsAsyncTask extends AsyncTask<Void, Void, ContactsAdapter> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ContactsActivity.this);
            pd.setMessage("Loading Contacts...");
            pd.setIndeterminate(false);
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected ContactsAdapter doInBackground(Void... voids) {
            // Assigns the shared field directly; the returned value is the same object that
            // onPostExecute attaches.
            contacts_adapter = new ContactsAdapter(ContactsActivity.this, getContacts());
            return contacts_adapter;
        }

        @Override
        protected void onPostExecute(ContactsAdapter contactsAdapter) {
            super.onPostExecute(contactsAdapter);
            contacts_recyler_view.setAdapter(contacts_adapter);
            if (pd != null) {
                pd.dismiss();
            }
        }
    }

    /**
     * Progress values are contact counts as doubles, so the percentage in onProgressUpdate is not
     * integer division.
     */
    private class CreatePdfAsyncTask extends AsyncTask<Void, Double, Void> {

        ProgressDialog progressDialog;
        /**
         * Set from the selection size before the first publishProgress, so onProgressUpdate never
         * divides by this initial zero.
         */
        double total_contacts = 0;
        double progress;
        /**
         * Set once the whole file has been written; a write that fails leaves it false.
         */
        boolean file_written = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e(TAG, "onPreExecute()");
            progressDialog = new ProgressDialog(ContactsActivity.this);
            progressDialog.setMessage("Creating file");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A FileNotFoundException or DocumentException escaping the writer skips the next
            // line, leaving file_written false; both are only logged.
            try {
                writeContactsOnPdfBook();
                file_written = true;
            } catch (FileNotFoundException e) {
                Log.e(TAG, "FileNotFoundException: " + e);
            } catch (DocumentException e) {
                Log.e(TAG, "DocumentException: " + e);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Double... values) {
            super.onProgressUpdate(values);
            // Example: after the 3rd of 4 contacts values[0] is 3.0, giving 3 / 4 * 100 = 75,
            // shown as 75%.
            progress = (values[0] / total_contacts) * 100;
            progressDialog.setMessage("Creating file: " + (int) progress + "%");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.cancel();
            // A file that could not be written is not announced, and the screen stays open so
            // that another name can be tried.
            if (!file_written) {
                Toast.makeText(ContactsActivity.this, "Your file could not be created.", Toast.LENGTH_LONG).show();
                return;
            }
            // On success the notification gets the full path, then a toast and a sound follow, and
            // finish closes the screen.
            Commons.sendNotification(ContactsActivity.this, file);
            Toast.makeText(ContactsActivity.this, "Your file has been created successfully.", Toast.LENGTH_LONG).show();
            Commons.playNotificationSound(ContactsActivity.this);
            finish();
        }

        /**
         * Writes a title and, for each selected contact in list order, a two-column table with the
         * picture left and text right, followed by a rule and a blank line. Failures adding a
         * single element are logged and the loop goes on; the declared exceptions come from
         * creating the stream and the writer.
         */
        private void writeContactsOnPdfBook() throws FileNotFoundException, DocumentException {
            // The writer must be attached before open(), and open() must come before any add; a
            // missing folder makes the stream throw FileNotFoundException.
            PdfWriter.getInstance(contact_doc, new FileOutputStream(file));
            contact_doc.open();


            Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 25, Font.BOLD);
            Font header_font = new Font(Font.FontFamily.TIMES_ROMAN, 35, Font.BOLD);
            // Blue 35-point title; contact text uses the 25-point bold font.
            header_font.setColor(0, 0, 255);
            Paragraph main_paragraph = new Paragraph();
            main_paragraph.setFont(header_font);
            main_paragraph.setAlignment(Paragraph.ALIGN_CENTER);
            // Chunk.NEWLINE concatenated into the String adds its line-break text, giving a blank
            // line after the title.
            main_paragraph.add("CONTACTS " + Chunk.NEWLINE + Chunk.NEWLINE);
            try {
                contact_doc.add(main_paragraph);
            } catch (DocumentException e) {
                Log.e(TAG, "Exception: " + e);
            }

            total_contacts = contacts_adapter.selected_contacts_list.size();

            for (int i = 0; i < contacts_adapter.selected_contacts_list.size(); i++) {
                Paragraph main_paragraph1 = new Paragraph();
                Paragraph name_number_paragraph = new Paragraph();

                // Two columns, so the picture cell and the text cell share one row.
                PdfPTable pdfPTable = new PdfPTable(2);
                PdfPCell pdfPCell = new PdfPCell();

                String c_name = contacts_adapter.selected_contacts_list.get(i).getContact_name();
                String c_number = contacts_adapter.selected_contacts_list.get(i).getContact_number();
                String c_storage = contacts_adapter.selected_contacts_list.get(i).getStored_in();
                Bitmap bitmap = contacts_adapter.selected_contacts_list.get(i).getContact_image();
                // A missing picture is replaced by the app's default contact drawable, so every
                // entry gets an image.
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.ic_contact_default);
                }

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument 0 is ignored; these bytes are what
                // iText decodes into an Image.
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
                byte[] c_picture = stream.toByteArray();
                try {
                    Image c_image = Image.getInstance(c_picture);
                    pdfPCell.setImage(c_image);
                    pdfPCell.setBorder(Rectangle.NO_BORDER);
                    pdfPCell.setVerticalAlignment(Element.ALIGN_TOP);
                    pdfPTable.addCell(pdfPCell);
                } catch (BadElementException e) {
                    Log.e(TAG, "CHECKPOINT: BadElementException: " + e);
                } catch (IOException e) {
                    Log.e(TAG, "CHECKPOINT: IOException: " + e);
                }

                name_number_paragraph.setFont(smallBold);
                name_number_paragraph.setAlignment(Paragraph.ALIGN_RIGHT);
                name_number_paragraph.add(c_name + Chunk.NEWLINE + Chunk.NEWLINE);
                name_number_paragraph.add(c_number + Chunk.NEWLINE + Chunk.NEWLINE);
                // Substring checks run in order and the first hit wins: com.google gives Google,
                // com.viber.voip gives Voip, vnd.sec.contact.sim or SIM Account gives Sim, and
                // null or an unmatched type gives Phone. Unlike the list's exact matches, any type
                // containing google is labelled Google.
                if (c_storage == null)
                    name_number_paragraph.add("Storage: Phone" + Chunk.NEWLINE + Chunk.NEWLINE);
                else if (c_storage.contains("google")) {
                    name_number_paragraph.add("Storage: Google" + Chunk.NEWLINE + Chunk.NEWLINE);
                } else if (c_storage.contains("whatsapp")) {
                    name_number_paragraph.add("Storage: Whatsapp" + Chunk.NEWLINE + Chunk.NEWLINE);
                } else if (c_storage.contains("voip")) {
                    name_number_paragraph.add("Storage: Voip" + Chunk.NEWLINE + Chunk.NEWLINE);
                } else if (c_storage.contains("skype")) {
                    name_number_paragraph.add("Storage: Skype" + Chunk.NEWLINE + Chunk.NEWLINE);
                } else if (c_storage.contains("sim") || c_storage.contains("SIM")) {
                    name_number_paragraph.add("Storage: Sim" + Chunk.NEWLINE + Chunk.NEWLINE);
                } else
                    name_number_paragraph.add("Storage: Phone" + Chunk.NEWLINE + Chunk.NEWLINE);

                PdfPCell pdfPCell1 = new PdfPCell(name_number_paragraph);
                // Top padding of 30 points moves the text down beside the picture.
                pdfPCell1.setPaddingTop(30f);
                pdfPCell1.setBorder(Rectangle.NO_BORDER);
                pdfPTable.addCell(pdfPCell1);
                try {
                    main_paragraph1.add(pdfPTable);
                    contact_doc.add(main_paragraph1);
                    // Line width 2, full width, dark gray, offset -1, then an empty line to space
                    // out the next contact.
                    contact_doc.add(new LineSeparator(2, 100f, BaseColor.DARK_GRAY, Element.ALIGN_CENTER, -1));
                    contact_doc.add(Chunk.NEWLINE);
                } catch (DocumentException e) {
                    Log.e(TAG, "CHECKPOINT: DocumentException 2: " + e);
                }
                // Reported after each contact is added, so the last call yields 100%.
                publishProgress((double) (i + 1));
            }
            // Closing finishes the PDF and its file; it is reached only if no exception escaped
            // earlier.
            contact_doc.close();

        }
    }
}
