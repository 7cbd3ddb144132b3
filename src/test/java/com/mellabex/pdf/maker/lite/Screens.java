package com.mellabex.pdf.maker.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.itextpdf.text.pdf.parser.SimpleTextExtractionStrategy;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a person does: starts the home screen, taps tiles, rows and menu items, and
 * answers the file name dialog. AsyncTasks run on real threads, so each step waits for them.
 */
public class Screens {

    /**
     * Idles the main looper until the condition holds, for ten seconds at most.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * Waits until the latest dialog, the screen's loading dialog, has closed.
     */
    public static void waitForLoading() throws Exception {
        final Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> loading == null || !loading.isShowing());
    }

    public static MainActivity home() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForLoading();
        return main;
    }

    /**
     * Starts the home screen and taps one of its tiles.
     */
    public static MainActivity tapTile(int tile) throws Exception {
        MainActivity main = home();
        tap((RecyclerView) main.findViewById(R.id.rv_main), tile);
        return main;
    }

    /**
     * Taps the tile on a new home screen and starts the screen that it opens.
     */
    public static <T extends Activity> T fromTile(int tile, Class<T> screen) throws Exception {
        return opened(tapTile(tile), screen);
    }

    public static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Taps the item at this position of a list or grid.
     */
    public static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Starts the screen that the activity asked for last, with the intent it gave, and waits for
     * its loading dialog.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T opened(Activity from, Class<T> screen) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was opened", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        waitForLoading();
        return activity;
    }

    /**
     * Types the name into the "File name" dialog, taps Save and waits for the file to be written.
     */
    public static File save(Activity activity, String name) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        waitForLoading();
        return new File(Environment.getExternalStorageDirectory(), "PDFLite/" + name + ".pdf");
    }

    /**
     * Saves under a name whose folder does not exist, so the file cannot be written: the screen
     * says so, posts no notification and stays open for another name.
     */
    public static void saveFails(Activity activity) throws Exception {
        assertFalse(save(activity, "no_folder/name").exists());
        assertEquals("Your file could not be created.", ShadowToast.getTextOfLatestToast());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        assertFalse(activity.isFinishing());
    }

    /**
     * The PDF's text in the order it was written, so that the lines of one table cell stay
     * together.
     */
    public static String text(File pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf.getPath());
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, page, new SimpleTextExtractionStrategy())).append('\n');
        }
        reader.close();
        return text.toString();
    }
}
