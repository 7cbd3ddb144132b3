package com.mellabex.pdf.maker.lite;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * The application the manifest names. It holds the display options that every Universal Image
 * Loader call of the app shares.
 */
public class PDFMakerLiteApplication extends Application {

    public static DisplayImageOptions options;

    @Override
    public void onCreate() {
        super.onCreate();
        // Images are kept in the memory and disk caches, so the grids do not decode them again
        // when they scroll back.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}
