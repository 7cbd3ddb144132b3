/*
 * Checks the contacts screen against phone rows inserted at ContactsContract's phone URI. Rows are
 * sorted by name and marked with where they are stored, and the selected contacts go into the
 * saved PDF. Search narrows the list, and the select all menu item selects or deselects with the
 * rules traced below. A save that fails can be retried under another name. setUp registers
 * PhoneProvider and grants READ_CONTACTS. contact() inserts one row per call, and each test opens
 * the screen only after its rows exist.
 */
package com.mellabex.pdf.maker.lite.contacts;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellabex.pdf.maker.lite.R;
import com.mellabex.pdf.maker.lite.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import phone.PhoneProvider;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        PhoneProvider.register();
        Screens.grant(Manifest.permission.READ_CONTACTS);
    }

    /**
     * display_name holds the name and data1 the number. account_type_and_data_set picks the
     * storage label: com.google gives the Google icon and "Storage: Google", and null gives
     * "Storage: Phone".
     */
    private void contact(String name, String number, String account) {
        ContentValues row = new ContentValues();
        row.put("display_name", name);
        row.put("data1", number);
        row.put("account_type_and_data_set", account);
        context.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, row);
    }

    private ContactsActivity open() throws Exception {
        return Screens.fromTile(0, ContactsActivity.class);
    }

    @Test
    public void selectedContactsAreWrittenToPdf() throws Exception {
        // Bob is inserted first, so it is the sort by name, not the insertion order, that puts
        // Alice at position 0.
        contact("Bob Jones", "555-0202", null);
        contact("Alice Smith", "555-0101", "com.google");
        ContactsActivity screen = open();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.contacts_recyclerview);
        assertEquals(2, list.getAdapter().getItemCount());
        // Sorted by name: Alice, stored in her Google account, comes first.
        View alice_row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Alice Smith", ((TextView) alice_row.findViewById(R.id.txt_contact_name)).getText().toString());
        assertEquals(R.drawable.google_icon, shadowOf(((ImageView) alice_row.findViewById(R.id.iv_stored_in)).getDrawable()).getCreatedFromResId());

        // Both rows are selected before create. The PDF must still list Alice before Bob.
        Screens.tap(list, 0);
        Screens.tap(list, 1);
        shadowOf(screen).clickMenuItem(R.id.action_create_pdf);
        File pdf = Screens.save(screen, "team");

        String text = Screens.text(pdf);
        assertTrue(text, text.contains("CONTACTS"));
        // indexOf gives -1 for a missing name, so a missing Alice fails alice >= 0 and a missing
        // Bob fails alice < bob.
        int alice = text.indexOf("Alice Smith"), bob = text.indexOf("Bob Jones");
        assertTrue(text, alice >= 0 && alice < bob);
        assertTrue(text, text.contains("555-0101") && text.contains("Storage: Google"));
        assertTrue(text, text.contains("555-0202") && text.contains("Storage: Phone"));
        assertEquals("Your file has been created successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void searchSelectAllAndEmptySelection() throws Exception {
        contact("Alice Smith", "555-0101", null);
        contact("Bob Jones", "555-0202", null);
        ContactsActivity screen = open();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.contacts_recyclerview);

        // Nothing is selected yet, so create only shows a toast.
        shadowOf(screen).clickMenuItem(R.id.action_create_pdf);
        assertEquals("Please select at least one contact.", ShadowToast.getTextOfLatestToast());

        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // The query is upper case while the stored name is "Alice Smith", so the filter must
        // ignore case. Idling the looper lets the filter apply before the rows are counted.
        search.setQuery("ALI", false);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());

        // Select all takes the rows shown; the next tap deselects them.
        shadowOf(screen).clickMenuItem(R.id.action_select_all);
        assertEquals(1, screen.contacts_adapter.selected_contacts_list.size());
        shadowOf(screen).clickMenuItem(R.id.action_select_all);
        assertEquals(0, screen.contacts_adapter.selected_contacts_list.size());

        // Clearing the query brings both rows back.
        search.setQuery("", false);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());

        // Alice, checked and then hidden by the filter, stays selected through select all, and
        // deselect all unchecks her too.
        Screens.tap(list, 0);
        // With only Bob shown, select all adds him while Alice stays selected, which gives two.
        search.setQuery("BOB", false);
        shadowOf(getMainLooper()).idle();
        shadowOf(screen).clickMenuItem(R.id.action_select_all);
        assertEquals(2, screen.contacts_adapter.selected_contacts_list.size());
        // The second select all deselects both, including Alice, who is hidden by the filter.
        shadowOf(screen).clickMenuItem(R.id.action_select_all);
        search.setQuery("", false);
        shadowOf(getMainLooper()).idle();
        assertEquals(0, screen.contacts_adapter.selected_contacts_list.size());
        // Once the filter is cleared, Alice's row is bound again and its checkbox must match the
        // cleared selection.
        assertFalse(((CheckBox) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkbox_select_contact)).isChecked());
    }

    @Test
    public void fileThatCannotBeWrittenIsNotAnnouncedAndAnotherNameWorks() throws Exception {
        contact("Alice Smith", "555-0101", null);
        ContactsActivity screen = open();
        Screens.tap((RecyclerView) screen.findViewById(R.id.contacts_recyclerview), 0);
        shadowOf(screen).clickMenuItem(R.id.action_create_pdf);
        // The failed save must leave the selection intact, because the next create still has to
        // print Alice.
        Screens.saveFails(screen);

        shadowOf(screen).clickMenuItem(R.id.action_create_pdf);
        assertTrue(Screens.text(Screens.save(screen, "team")).contains("Alice Smith"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyPhoneSaysSo() throws Exception {
        // No rows are inserted: the list is empty and a toast says so.
        ContactsActivity screen = open();
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.contacts_recyclerview)).getAdapter().getItemCount());
        assertEquals("No saved contact found.", ShadowToast.getTextOfLatestToast());
    }
}
