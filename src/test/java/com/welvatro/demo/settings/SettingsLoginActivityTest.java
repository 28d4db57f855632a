/*
 * Drives SettingsLoginActivity's login button through three password states and reads each outcome
 * from the latest toast and from the activities the application recorded as started. An empty
 * field and a wrong value each give a toast and start nothing. The value of the settings_password
 * string resource starts DiagnosticsTabActivity and leaves the login screen finishing.
 */
package com.welvatro.demo.settings;

import android.app.Application;
import android.widget.EditText;

import com.welvatro.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsLoginActivityTest {

    @Test
    public void onlyTheRightPasswordOpensTheDiagnostics() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsLoginActivity login = Robolectric.buildActivity(SettingsLoginActivity.class).setup().get();
        EditText password = (EditText) login.findViewById(R.id.password);

        login.findViewById(R.id.login_button).performClick();
        assertEquals("Enter the password", ShadowToast.getTextOfLatestToast());
        // Null shows the empty field started nothing; because getNextStartedActivity takes from
        // the queue, the final check sees only what the right password started.
        assertNull(shadowOf(app).getNextStartedActivity());

        password.setText("0000");
        login.findViewById(R.id.login_button).performClick();
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        password.setText(app.getString(R.string.settings_password));
        login.findViewById(R.id.login_button).performClick();
        assertEquals(DiagnosticsTabActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
