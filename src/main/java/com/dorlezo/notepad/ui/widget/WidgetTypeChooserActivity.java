/*
 * Shows the content types from a string-array resource as a list. When one is tapped, it
 * broadcasts an assign action to NotepadWidgetSmall and then closes. The broadcast carries the
 * widget id from the launching Intent and the chosen type id. The activity must be started with an
 * Intent whose extras hold the small widget id.
 */
package com.dorlezo.notepad.ui.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorlezo.notepad.R;
import com.dorlezo.notepad.utils.Extras;

import java.util.ArrayList;
import java.util.Arrays;

public class WidgetTypeChooserActivity extends SherlockActivity {

    private ListView mListContentTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_type_chooser);
        initialActionBar();

        mListContentTypes = (ListView) findViewById(R.id.list_content_types);
        ArrayList<String> contentTypes = new ArrayList<String>(
                Arrays.asList(getResources().getStringArray(R.array.content_types)));
        mListContentTypes.setAdapter(new ContentTypesAdapter(this, contentTypes));

        // getExtras() returns null for an Intent without extras, so a launch without them throws
        // here. A missing key reads as 0. The value is read once, before any tap, and is captured
        // by the click listener below.
        int widgetId = getIntent().getExtras().getInt(Extras.SMALL_WIDGET_ID);

        mListContentTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Content type ids start at 1
                int contentTypeIndex = position + 1;
                Intent intent = new Intent(WidgetTypeChooserActivity.this,
                        NotepadWidgetSmall.class);
                intent.setAction(NotepadWidgetSmall.ACTION_TYPE_ASSIGN);
                intent.putExtra(Extras.SMALL_WIDGET_ID, widgetId);
                intent.putExtra(Extras.CONTENT_TYPE_ID, contentTypeIndex);
                sendBroadcast(intent);
                finish();
            }
        });
    }

    private void initialActionBar(){
        getSupportActionBar().hide();
    }
}
