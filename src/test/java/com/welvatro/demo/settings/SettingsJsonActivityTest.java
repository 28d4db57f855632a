/*
 * Launches SettingsJsonActivity under Robolectric with "title" and "jsonstr" extras, then checks
 * the activity title and the text view holding the JSON, reached as the first child of the first
 * child of the content view.
 */
package com.welvatro.demo.settings;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SettingsJsonActivityTest {

    @Test
    public void showsTheTitleAndTheIndentedJson() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsJsonActivity.class)
                .putExtra("title", "layout").putExtra("jsonstr", "{\"screen\":\"home\"}");

        SettingsJsonActivity activity = Robolectric.buildActivity(SettingsJsonActivity.class, intent).setup().get();

        assertEquals("layout", activity.getTitle());
        ViewGroup scroll = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The compact {"screen":"home"} must come back pretty-printed: each brace on its own line,
        // and the pair indented four spaces with a space after the colon.
        assertEquals("{\n    \"screen\": \"home\"\n}", ((TextView) scroll.getChildAt(0)).getText().toString());
    }
}
