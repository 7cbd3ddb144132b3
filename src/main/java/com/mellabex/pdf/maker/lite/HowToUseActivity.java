/*
 * Shows the usage guide, whose text comes from the activity_how_to_use layout, under a toolbar
 * whose back arrow finishes the activity.
 */
package com.mellabex.pdf.maker.lite;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Tells how to use the app; the text is the layout's.
 */
public class HowToUseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_use);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The arrow is set on the toolbar after it becomes the support action bar, and the
        // listener below ends this screen when the arrow is tapped.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
