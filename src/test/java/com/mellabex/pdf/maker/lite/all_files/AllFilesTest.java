/*
 * Checks the screen that lists PDF files from the PDFLite folder in external storage. A tap on a
 * row starts a viewer intent for that row's file, and a long press asks in a dialog whether to
 * delete it. Files are created in the folder before open() is called, and the row count is then
 * read from the list's adapter. fileOfRow turns a row's shown name back into a File, so the
 * assertions do not rely on the order of the rows. longPressAndAnswer drives the delete dialog and
 * then lets the main looper run.
 */
package com.mellabex.pdf.maker.lite.all_files;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.mellabex.pdf.maker.lite.R;
import com.mellabex.pdf.maker.lite.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AllFilesTest {

    File folder = new File(Environment.getExternalStorageDirectory(), "PDFLite");

    private AllFilesActivity open() throws Exception {
        return Screens.fromTile(5, AllFilesActivity.class);
    }

    /**
     * Rebuilds the file behind a row from the name shown in it. The row must already be laid out,
     * or findViewHolderForAdapterPosition returns null and the cast line throws.
     */
    private static File fileOfRow(RecyclerView list, int position) {
        String name = ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txt_pdf_file_name)).getText().toString();
        return new File(Environment.getExternalStorageDirectory(), "PDFLite/" + name);
    }

    /**
     * Long-presses a row, presses one button on the most recent dialog, then idles the main looper
     * so that work posted by the click runs before the caller asserts.
     */
    private static void longPressAndAnswer(RecyclerView list, int position, int button) {
        list.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void pdfFilesAreListedOpenedAndDeleted() throws Exception {
        // mkdir's result is ignored, so the test also works when the folder already exists.
        folder.mkdir();
        assertTrue(new File(folder, "team.pdf").createNewFile());
        assertTrue(new File(folder, "calls.pdf").createNewFile());
        // notes.txt is not a PDF, so only two of the three files may be listed.
        assertTrue(new File(folder, "notes.txt").createNewFile());
        AllFilesActivity screen = open();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.all_files_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());

        // The name is read before the tap because the same file is deleted later on. The test does
        // not assume which of the two PDFs comes first.
        File first = fileOfRow(list, 0);
        Screens.tap(list, 0);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(Uri.fromFile(first), view.getData());

        // The negative answer must leave both the file and its row in place.
        longPressAndAnswer(list, 0, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(first.exists());
        assertEquals(2, list.getAdapter().getItemCount());

        // The positive answer removes the file from disk, drops one row and shows the success
        // toast.
        longPressAndAnswer(list, 0, DialogInterface.BUTTON_POSITIVE);
        assertFalse(first.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("File deleted successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noFolderGivesAnEmptyList() throws Exception {
        // No folder is created here, so the screen must open on an empty list.
        assertEquals(0, ((RecyclerView) open().findViewById(R.id.all_files_recycler_view)).getAdapter().getItemCount());
    }
}
