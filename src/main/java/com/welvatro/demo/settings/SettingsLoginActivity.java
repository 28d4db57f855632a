/*
 * Guards the diagnostics behind a password that is compared with a string resource. A match opens
 * DiagnosticsTabActivity and closes this screen; any other input gets a toast. While the root
 * layout's listener reports the soft keyboard as shown, the title is hidden.
 */
package com.welvatro.demo.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welvatro.demo.InputListenerRelativeLayout;
import com.welvatro.demo.R;

/**
 * Asks for the settings password before the diagnostics open.
 */
public class SettingsLoginActivity extends Activity {

    private EditText mPassword;
    private View mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_login);
        mPassword = (EditText) findViewById(R.id.password);
        mTitle = findViewById(R.id.login_title);

        // The title makes room for the keyboard while it is shown.
        ((InputListenerRelativeLayout) findViewById(R.id.login_root)).setListener(new InputListenerRelativeLayout.InputWindowListener() {
            @Override
            public void show() {
                mTitle.setVisibility(View.GONE);
            }

            @Override
            public void hidden() {
                mTitle.setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(mPassword.getText().toString());
            }
        });
    }

    /**
     * The checks run in this order: empty input shows a toast and keeps the text, and a mismatch
     * clears the field before its toast. Only an exact, case-sensitive match moves on.
     */
    private void login(String password) {
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.password_empty, Toast.LENGTH_SHORT).show();
        } else if (!password.equals(getString(R.string.settings_password))) {
            mPassword.setText("");
            Toast.makeText(this, R.string.password_wrong, Toast.LENGTH_SHORT).show();
        } else {
            startActivity(new Intent(this, DiagnosticsTabActivity.class));
            // Finishing takes the login off the back stack, so Back from the diagnostics does not
            // return to the password prompt.
            finish();
        }
    }
}
