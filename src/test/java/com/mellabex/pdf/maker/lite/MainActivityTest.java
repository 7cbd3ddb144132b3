package com.mellabex.pdf.maker.lite;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeScreenShowsEightTilesInTwoColumns() throws Exception {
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
        RecyclerView grid = (RecyclerView) Screens.home().findViewById(R.id.rv_main);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }
}
