/*
 * Checks the images screen against PNGs copied into external storage and listed in the media
 * store. Images are listed newest first, thumbnails load, selected images are written to a PDF one
 * per page in the order they were tapped, and select all toggles. The remaining tests cover a save
 * that fails and an empty store. setUp registers PhoneProvider and grants WRITE_EXTERNAL_STORAGE,
 * and image() runs before open() so that the screen finds the rows. imageWidth reads a page's
 * embedded picture back through iText, which tells the pages apart by width.
 */
package com.mellabex.pdf.maker.lite.images;

import android.Manifest;
import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.mellabex.pdf.maker.lite.R;
import com.mellabex.pdf.maker.lite.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import phone.PhoneProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImagesTest {

    @Before
    public void setUp() {
        PhoneProvider.register();
        Screens.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Copies one of the app's own PNGs into the phone's pictures and lists it in the media store.
     */
    private static void image(String drawable, long date_added) throws Exception {
        // Files.copy throws if the target already exists, so each drawable can be added only once
        // per test.
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/" + drawable + ".png");
        file.getParentFile().mkdirs();
        Files.copy(new File("src/main/res/drawable/" + drawable + ".png").toPath(), file.toPath());
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        // DATE_ADDED sets the list order: the larger value is listed first.
        row.put(MediaStore.Images.Media.DATE_ADDED, date_added);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    private ImagesActivity open() throws Exception {
        return Screens.fromTile(3, ImagesActivity.class);
    }

    @Test
    public void selectedImagesAreWrittenOnePerPage() throws Exception {
        // ic_images, added later with 2, takes position 0, and ic_contact_default, with 1, takes
        // position 1.
        image("ic_contact_default", 1);
        image("ic_images", 2);
        ImagesActivity screen = open();
        final RecyclerView grid = (RecyclerView) screen.findViewById(R.id.images_recycler_view);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Universal Image Loader shows each thumbnail.
        Screens.waitUntil(() -> ((ImageView) grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_image)).getDrawable() != null);

        // Newest first: position 1 is the 96 pixel wide picture, selected first.
        Screens.tap(grid, 1);
        // Pages follow the order of the taps, not the list. Row 1, 96 wide, is tapped first and
        // becomes page 1; row 0, 160 wide, becomes page 2.
        Screens.tap(grid, 0);
        shadowOf(screen).clickMenuItem(R.id.action_create_pdf);
        File pdf = Screens.save(screen, "album");

        // Reads the saved file back to count its pages and measure each page's image.
        PdfReader reader = new PdfReader(pdf.getPath());
        assertEquals(2, reader.getNumberOfPages());
        assertEquals(96, imageWidth(reader, 1));
        assertEquals(160, imageWidth(reader, 2));
        reader.close();
        assertEquals("Your file has been created successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    private static int imageWidth(PdfReader reader, int page) {
        // Takes whichever XObject key comes first. Because a mask has the same width, either entry
        // gives the answer.
        PdfDictionary images = reader.getPageResources(page).getAsDict(PdfName.XOBJECT);
        // A picture with transparency brings its mask, of the same size, along.
        PdfDictionary image = images.getAsStream(images.getKeys().iterator().next());
        return image.getAsNumber(PdfName.WIDTH).intValue();
    }

    @Test
    public void selectAllTogglesAndEmptySelection() throws Exception {
        image("ic_images", 1);
        ImagesActivity screen = open();

        // With one image, the first select all selects it and the second clears it, which leaves
        // nothing to create from.
        shadowOf(screen).clickMenuItem(R.id.action_select_all);
        assertEquals(1, screen.images_adapter.selected_images_list.size());
        shadowOf(screen).clickMenuItem(R.id.action_select_all);
        assertEquals(0, screen.images_adapter.selected_images_list.size());
        shadowOf(screen).clickMenuItem(R.id.action_create_pdf);
        assertEquals("Please select at least one image.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileThatCannotBeWrittenIsNotAnnounced() throws Exception {
        image("ic_images", 1);
        ImagesActivity screen = open();
        shadowOf(screen).clickMenuItem(R.id.action_select_all);
        shadowOf(screen).clickMenuItem(R.id.action_create_pdf);
        Screens.saveFails(screen);
    }

    @Test
    public void noImagesSaysSo() throws Exception {
        // No media rows are inserted, so the no-images text is visible.
        assertEquals(View.VISIBLE, open().findViewById(R.id.txt_no_images).getVisibility());
    }
}
