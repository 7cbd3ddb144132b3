/*
 * Lists the PDF files found in the PDFLite folder on external storage, the same folder the image
 * screen writes to. onCreate scans the folder once, wraps the names in SingleFileInformation
 * objects and hands them to AllFilesAdapter for a vertical list.
 */
package com.mellabex.pdf.maker.lite.all_files;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.mellabex.pdf.maker.lite.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the PDF files in the PDFLite folder, the folder every screen writes its PDF to.
 */
public class AllFilesActivity extends AppCompatActivity {

    RecyclerView all_files_recycler_view;
    AllFilesAdapter all_files_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_files);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_back));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        all_files_recycler_view = (RecyclerView) findViewById(R.id.all_files_recycler_view);
        // A LinearLayoutManager lays the files out as one vertical column.
        all_files_recycler_view.setLayoutManager(new LinearLayoutManager(this));
        // The list is built once, during creation, from the folder as it is at that moment.
        all_files_adapter = new AllFilesAdapter(this, getAllFiles());
        all_files_recycler_view.setAdapter(all_files_adapter);
    }

    /**
     * One entry per .pdf file in the folder; no folder, or no file in it, gives an empty list.
     */
    private List<SingleFileInformation> getAllFiles() {
        List<SingleFileInformation> all_files_list = new ArrayList<>();
        // listFiles returns null when PDFLite is missing or cannot be listed, which the check
        // below turns into an empty list.
        File[] files = new File(Environment.getExternalStorageDirectory(), "PDFLite").listFiles();
        if (files != null) {
            for (File file : files) {
                // The match is case-sensitive, so "notes.pdf" is listed but "NOTES.PDF" is not.
                if (file.getName().endsWith(".pdf")) {
                    SingleFileInformation single_file_information = new SingleFileInformation();
                    // Only the name is kept; the entries stay in whatever order listFiles returns
                    // them, unsorted.
                    single_file_information.setFile_name(file.getName());
                    all_files_list.add(single_file_information);
                }
            }
        }
        return all_files_list;
    }
}
