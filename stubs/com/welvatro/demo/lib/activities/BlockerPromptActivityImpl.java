/*
 * Stand-in for the demo library's BlockerPromptActivityImpl, which ships apart from the app in
 * lib.jar and can't be had here: a plain screen saying that the demo is blocked.
 */
package com.welvatro.demo.lib.activities;

import android.os.Bundle;

import com.welvatro.demo.lib.DemoActivity;
import com.welvatro.util.SystemConfig;

public class BlockerPromptActivityImpl extends DemoActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        show(SystemConfig.getApplicationName(mActivity) + "\nis blocked");
    }
}
