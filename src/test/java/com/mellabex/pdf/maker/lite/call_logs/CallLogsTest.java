package com.mellabex.pdf.maker.lite.call_logs;

import android.Manifest;
import android.content.ContentValues;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellabex.pdf.maker.lite.MainActivity;
import com.mellabex.pdf.maker.lite.R;
import com.mellabex.pdf.maker.lite.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import phone.PhoneProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallLogsTest {

    @Before
    public void setUp() {
        // Registered before any row is inserted, so that call() and the screen both reach it.
        PhoneProvider.register();
        Screens.grant(Manifest.permission.READ_CALL_LOG);
    }

    /**
     * Inserts one row using the call log's column names. type is a raw int: the test below expects
     * 2 to show the dialled icon and 3 the missed one.
     */
    private static void call(String number, String name, long date, int duration, int type) {
        ContentValues row = new ContentValues();
        row.put("number", number);
        row.put("name", name);
        row.put("date", date);
        row.put("duration", duration);
        row.put("type", type);
        RuntimeEnvironment.getApplication().getContentResolver().insert(android.net.Uri.parse("content://call_log/calls"), row);
    }

    private static void seed() {
        // The unsaved call is 60000 ms, one minute, older than Alice's, so it lists second. Its 5
        // seconds print as 00:00:05. Alice's 3725 seconds print as 01:02:05, since 3725 = 3600 +
        // 120 + 5.
        call("555-0303", null, 1000000000000L, 5, 3);
        call("555-0101", "Alice Smith", 1000000060000L, 3725, 2);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Requires each seeded call with its name, number and duration. "Unsaved" stands for the row
     * inserted with a null name.
     */
    private static void assertPdfHoldsBothCalls(File pdf) throws Exception {
        // The six columns are narrow: words break across lines, so spaces are left out.
        String text = Screens.text(pdf).replaceAll("\\s", "");
        assertTrue(text, text.contains("AliceSmith") && text.contains("555-0101") && text.contains("01:02:05"));
        assertTrue(text, text.contains("Unsaved") && text.contains("555-0303") && text.contains("00:00:05"));
    }

    @Test
    public void selectedCallsAreWrittenToPdf() throws Exception {
        seed();
        CallLogsActivity screen = Screens.fromTile(2, CallLogsActivity.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.all_calls_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // Newest first; a number saved as no contact reads "Unsaved".
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Alice Smith", text(first, R.id.txt_contact_name_or_number));
        assertEquals(R.drawable.ic_dialled_call, shadowOf(((ImageView) first.findViewById(R.id.iv_call_type)).getDrawable()).getCreatedFromResId());
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Unsaved", text(second, R.id.txt_contact_name_or_number));
        assertEquals(R.drawable.ic_missed_call, shadowOf(((ImageView) second.findViewById(R.id.iv_call_type)).getDrawable()).getCreatedFromResId());

        // Row 1 is tapped before row 0. The PDF check only needs both calls to be present, in any
        // order.
        Screens.tap(list, 1);
        Screens.tap(list, 0);
        shadowOf(screen).clickMenuItem(R.id.action_create_pdf);
        // The file returned by Screens.save is the one parsed for its text.
        assertPdfHoldsBothCalls(Screens.save(screen, "calls"));
        // After a successful save the screen closes itself.
        assertTrue(screen.isFinishing());
    }

    /**
     * Home, then back: onResume reads the logs again, and the ids used as list indexes must start
     * at 0 again.
     */
    @Test
    public void callsAreWrittenAfterTheScreenWasLeftAndResumed() throws Exception {
        seed();
        MainActivity main = Screens.tapTile(2);
        // Builds the screen from the intent that the main screen started, so the test can drive
        // its lifecycle by hand through the controller.
        ActivityController<CallLogsActivity> controller = Robolectric.buildActivity(CallLogsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Screens.waitForLoading();
        // Leaving and coming back runs onResume a second time. The second waitForLoading lets that
        // reload finish before anything is selected.
        controller.pause().stop().restart().start().resume();
        Screens.waitForLoading();

        CallLogsActivity screen = controller.get();
        // Select all is used instead of taps so that every row from the second load is chosen.
        shadowOf(screen).clickMenuItem(R.id.action_select_all);
        shadowOf(screen).clickMenuItem(R.id.action_create_pdf);
        assertPdfHoldsBothCalls(Screens.save(screen, "resumed"));
    }

    @Test
    public void fileThatCannotBeWrittenIsNotAnnounced() throws Exception {
        seed();
        CallLogsActivity screen = Screens.fromTile(2, CallLogsActivity.class);
        shadowOf(screen).clickMenuItem(R.id.action_select_all);
        shadowOf(screen).clickMenuItem(R.id.action_create_pdf);
        // Left to Screens.saveFails: a save that cannot write its file must not be announced as
        // created.
        Screens.saveFails(screen);
    }

    @Test
    public void emptyLogAndEmptySelection() throws Exception {
        // Nothing is seeded: the empty-log text must be visible, and create with no selection only
        // shows a toast.
        CallLogsActivity screen = Screens.fromTile(2, CallLogsActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_no_call_logs).getVisibility());
        shadowOf(screen).clickMenuItem(R.id.action_create_pdf);
        assertEquals("Please select at least one item.", ShadowToast.getTextOfLatestToast());
    }
}
