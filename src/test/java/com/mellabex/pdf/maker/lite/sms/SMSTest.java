/*
 * Checks the SMS screen against messages inserted into the sms provider and a contact inserted
 * into the contacts provider. Threads are listed newest first, named from a matching contact or
 * else the number, with a snippet and a message count. Select all writes the threads to a PDF in
 * which received lines start left of sent ones. setUp registers PhoneProvider and grants READ_SMS,
 * and message() and twoThreads() fill the provider before open(). In one test KeepingCursors is
 * set up in place of the provider to record each cursor, so that the test can require every one to
 * be closed. lineStarts reads text positions back from the first page through iText.
 */
package com.mellabex.pdf.maker.lite.sms;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;
import com.mellabex.pdf.maker.lite.R;
import com.mellabex.pdf.maker.lite.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import phone.PhoneProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SMSTest {

    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        PhoneProvider.register();
        Screens.grant(Manifest.permission.READ_SMS);
    }

    private void message(String box, int thread, String address, long date, String body) {
        ContentValues row = new ContentValues();
        row.put("thread_id", thread);
        row.put("address", address);
        row.put("date", date);
        row.put("body", body);
        context.getContentResolver().insert(Uri.parse("content://sms/" + box), row);
    }

    /**
     * The phone stand-in, keeping each cursor that it hands out so that a test can see it closed.
     */
    public static class KeepingCursors extends PhoneProvider {

        /**
         * Filled in query order and checked only after the screen has loaded.
         */
        final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Recorded before being returned, so the list holds each cursor the screen was given.
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    /**
     * Thread 1 with Alice, a saved contact, received and sent; thread 2, older, from an unsaved
     * number.
     */
    private void twoThreads() {
        // Alice's number matches the address of thread 1, so that thread is titled with her name.
        // Thread 2's number has no contact and is shown as it is.
        ContentValues alice = new ContentValues();
        alice.put("display_name", "Alice Smith");
        alice.put("data1", "555-0101");
        context.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, alice);
        message("inbox", 1, "555-0101", 1000000000000L, "Are you coming");
        // Sent 60000 ms after the received message, so it is thread 1's latest message and becomes
        // its snippet.
        message("sent", 1, "555-0101", 1000000060000L, "On my way");
        // 900000000000 ms is earlier than both messages in thread 1, so thread 2 lists second.
        message("inbox", 2, "555-0303", 900000000000L, "Who is this");
    }

    private SMSActivity open() throws Exception {
        return Screens.fromTile(1, SMSActivity.class);
    }

    /**
     * The left edge of each line of text on the PDF's first page.
     */
    private static Map<String, Float> lineStarts(File pdf) throws Exception {
        // Keyed by trimmed text, so text drawn twice on the page keeps only the last position.
        final Map<String, Float> starts = new HashMap<>();
        PdfReader reader = new PdfReader(pdf.getPath());
        new PdfReaderContentParser(reader).processContent(1, new RenderListener() {
            public void renderText(TextRenderInfo info) {
                // get(0) is the x of the baseline's start, the left edge of that text chunk.
                starts.put(info.getText().trim(), info.getBaseline().getStartPoint().get(0));
            }

            // Block and image events carry nothing needed here, so these handlers are empty.
            public void beginTextBlock() {
            }

            public void endTextBlock() {
            }

            public void renderImage(ImageRenderInfo info) {
            }
        });
        reader.close();
        return starts;
    }

    @Test
    public void selectedThreadsAreWrittenToPdf() throws Exception {
        twoThreads();
        SMSActivity screen = open();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.sms_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // Newest thread first: its latest message is the snippet, its contact's name the title.
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Alice Smith", ((TextView) first.findViewById(R.id.txt_thread_name)).getText().toString());
        assertEquals("On my way", ((TextView) first.findViewById(R.id.txt_snippet)).getText().toString());
        // Thread 1 holds two messages, one received and one sent.
        assertEquals("2", ((TextView) first.findViewById(R.id.txt_message_count)).getText().toString());
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("555-0303", ((TextView) second.findViewById(R.id.txt_thread_name)).getText().toString());

        shadowOf(screen).clickMenuItem(R.id.action_select_all);
        shadowOf(screen).clickMenuItem(R.id.action_create_pdf);
        File pdf = Screens.save(screen, "chats");

        String text = Screens.text(pdf);
        assertTrue(text, text.contains("Alice Smith") && text.contains("555-0101"));
        assertTrue(text, text.contains("555-0303") && text.contains("Who is this"));
        // Each message is followed by its date.
        assertTrue(text, text.matches("(?s).*Who is this\\s+\\d\\d/\\d\\d/\\d{4} @ .*"));
        // Only the first page is read, where both messages of thread 1 must be drawn.
        Map<String, Float> starts = lineStarts(pdf);
        // Received messages stand on the left, sent ones on the right.
        assertTrue(starts.toString(), starts.get("Are you coming") < starts.get("On my way"));
        assertTrue(screen.isFinishing());
    }

    /**
     * A thread whose latest message, a draft, is neither received nor sent takes its name from
     * its received message, not from the thread before it; every cursor read is closed.
     */
    @Test
    public void threadWithNoSentMessageIsNamedFromItsInbox() throws Exception {
        // Set up for the same four authorities, so the inserts and the screen's queries all reach
        // this instance and each cursor is recorded.
        KeepingCursors phone = Robolectric.setupContentProvider(KeepingCursors.class, "com.android.contacts;sms;call_log;media");
        twoThreads();
        ContentValues draft = new ContentValues();
        draft.put("type", 3);
        draft.put("thread_id", 2);
        draft.put("date", 900000060000L);
        draft.put("body", "Not sent yet");
        context.getContentResolver().insert(Uri.parse("content://sms"), draft);

        RecyclerView list = (RecyclerView) open().findViewById(R.id.sms_recycler_view);
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        // The name comes from the received message's number, 555-0303, because the draft has no
        // address.
        assertEquals("555-0303", ((TextView) second.findViewById(R.id.txt_thread_name)).getText().toString());
        assertEquals("Not sent yet", ((TextView) second.findViewById(R.id.txt_snippet)).getText().toString());
        // A cursor left open by any of the screen's queries fails here.
        for (Cursor cursor : phone.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void fileThatCannotBeWrittenIsNotAnnounced() throws Exception {
        message("inbox", 1, "555-0101", 1000000000000L, "Hello");
        SMSActivity screen = open();
        shadowOf(screen).clickMenuItem(R.id.action_select_all);
        shadowOf(screen).clickMenuItem(R.id.action_create_pdf);
        Screens.saveFails(screen);
    }

    @Test
    public void tapTogglesAndEmptySelection() throws Exception {
        message("inbox", 1, "555-0101", 1000000000000L, "Hello");
        SMSActivity screen = open();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.sms_recycler_view);

        // Tapping toggles: the first tap adds the thread id and the second removes it.
        Screens.tap(list, 0);
        assertEquals(1, screen.sms_adapter.list_of_thread_ids_to_print.size());
        Screens.tap(list, 0);
        assertEquals(0, screen.sms_adapter.list_of_thread_ids_to_print.size());
        shadowOf(screen).clickMenuItem(R.id.action_create_pdf);
        assertEquals("Please select at least one thread.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noMessagesSaysSo() throws Exception {
        // No messages are inserted, so the no-SMS text is visible.
        assertEquals(View.VISIBLE, open().findViewById(R.id.txt_no_sms).getVisibility());
    }
}
