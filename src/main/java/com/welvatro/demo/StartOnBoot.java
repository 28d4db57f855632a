/*
 * Handles a broadcast by starting the activity for a configured action when permissions are
 * granted and a demo-mode flag is set, or by starting the permission check when they are not.
 */
package com.welvatro.demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welvatro.util.SystemConfig;

public class StartOnBoot extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("cm_StartOnBoot", "------------------------------ on boot called: "+intent.toString());

		final String MAIN_INTENT_ACTION = context.getString(R.string.start_main_intent);

		if (PermissionValidator.checkAppPermissions(context)) {
			Boolean receiveOnBoot = SystemConfig.isDemoMode(context, "_receive_boot_completed");
			// An empty action string in resources disables the launch even with the flag set.
			if (receiveOnBoot && MAIN_INTENT_ACTION.equals("") == false) {
				Log.i("StartOnBoot", "demo mode ON");
				Intent mainIntent = new Intent(MAIN_INTENT_ACTION);
				// NEW_TASK is needed because a receiver's context is not an activity.
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(mainIntent);

			} else {
				//DO NOT START Main Activity
				Log.i("StartOnBoot", "demo mode OFF");
			}
		} else { //App is missing runtime permissions
			PermissionValidator.startPermissionsCheck(context);
		}


	}
}
