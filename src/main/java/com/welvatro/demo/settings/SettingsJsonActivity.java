/*
 * Displays a string extra as selectable, scrollable text, titled by another extra. The text is
 * re-indented by four spaces when it parses as a JSON object.
 */
package com.welvatro.demo.settings;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvatro.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one JSON value of the diagnostics, indented, under its key as the title.
 */
public class SettingsJsonActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));

        String json = getIntent().getStringExtra("jsonstr");
        // A value that is not a JSON object, such as an array or plain text, throws here and keeps
        // its original string.
        try {
            json = new JSONObject(json).toString(4);
        } catch (JSONException ex) {
            Log.e("", "Not a JSON object, shown as it is: ", ex);
        }

        TextView text = new TextView(this);
        text.setPadding(24, 24, 24, 24);
        text.setTextIsSelectable(true);
        text.setText(json);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
