/*
 * Robolectric tests of the home screen. They check that it shows eight tiles in two columns (three
 * in landscape), that tiles 0 to 4 ask for a missing permission, that the guide tile opens a
 * screen its back arrow can close, and that the rate tile opens the store page. Every test builds
 * its own screens through the Screens helpers, which start the home screen and wait for its
 * loading dialog to close.
 */
package com.mellabex.pdf.maker.lite;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mellabex.pdf.maker.lite.call_logs.CallLogsActivity;
import com.mellabex.pdf.maker.lite.contacts.ContactsActivity;
import com.mellabex.pdf.maker.lite.sms.SMSActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeScreenShowsEightTilesInTwoColumns() throws Exception {
        // Screens.home returns only once the loading dialog is gone, so the grid is filled by the
        // time it is inspected.
        MainActivity main = Screens.home();

        assertEquals("PDF Maker Lite", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.rv_main);
        assertEquals(8, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The ad stand-in serves no ad, so ad_layout stays as the layout sets it.
        assertEquals(View.GONE, main.findViewById(R.id.ad_layout).getVisibility());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeUsesThreeColumns() throws Exception {
        // The land qualifier starts the home screen with landscape resources, where one more
        // column is expected.
        RecyclerView grid = (RecyclerView) Screens.home().findViewById(R.id.rv_main);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    /**
     * Tiles 0 to 4 ask for their permission when it is missing; for tiles 0 to 2 the answer opens
     * the screen or, when refused, shows a toast.
     */
    @Test
    public void tilesAskForMissingPermissions() throws Exception {
        // Indexed by tile: contacts, SMS, call log, storage and camera for tiles 0 to 4.
        String[] permissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // Only tiles 0 to 2 have an answer checked, so only they need the screen they open.
        Class<?>[] screens = {ContactsActivity.class, SMSActivity.class, CallLogsActivity.class};
        for (int tile = 0; tile < 5; tile++) {
            // A new home screen each time: Android answers a second request at once while the
            // first is open.
            MainActivity main = Screens.tapTile(tile);
            // The system's permission dialog, not the screen, is started.
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
            // The request's own code and permissions are passed back unchanged, so the activity
            // matches the answer to the request it made.
            ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
            assertArrayEquals(new String[]{permissions[tile]}, request.requestedPermissions);
            if (tile < 3) {
                // A granted answer must start the tile's screen straight away.
                main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
                assertEquals(screens[tile].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
                // The same request answered as denied must start nothing and show the toast
                // checked below.
                main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
                assertNull(shadowOf(main).getNextStartedActivity());
                // Tiles 0 to 2 are all expected to show this same toast text.
                assertEquals("Grant permission to make PDF of contacts", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void howToUseTileOpensTheGuideWithBackArrow() throws Exception {
        // Screens.fromTile taps tile 6 and starts the screen it asked for, failing unless that
        // screen is HowToUseActivity.
        HowToUseActivity guide = Screens.fromTile(6, HowToUseActivity.class);

        Toolbar toolbar = (Toolbar) guide.findViewById(R.id.toolbar);
        assertEquals("How to use", toolbar.getTitle());
        String text = ((TextView) guide.findViewById(R.id.txt_how_to_use)).getText().toString();
        // The guide text is passed as the failure message, so a failing run shows what the guide
        // said.
        assertTrue(text, text.contains("Create PDF") && text.contains("PDFLite") && text.contains("All files"));
        // The back arrow is the toolbar's only image button.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // isFinishing becomes true once the arrow's listener has called finish.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void rateTileOpensTheStoreLink() throws Exception {
        // The rate tile opens nothing inside the app, so the test only inspects the intent it
        // starts.
        MainActivity main = Screens.tapTile(7);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The store link must carry the app's package name as its id parameter.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.mellabex.pdf.maker.lite"), rate.getData());
    }
}
