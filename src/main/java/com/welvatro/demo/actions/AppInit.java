package com.welvatro.demo.actions;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvatro.demo.BuildConfig;
import com.welvatro.demo.PermissionValidator;
import com.welvatro.demo.R;
import com.welvatro.util.Log;
import com.welvatro.util.Persistence;
import com.welvatro.util.ResourceProxy;
import com.welvatro.util.SystemConfig;
import com.welvatro.util.ZipExpander;

import java.io.File;
import java.lang.reflect.Method;

public class AppInit implements Runnable {
	private static final String LOG_ID = "AppInit";

	protected final Context ctx;
	protected final SharedPreferences mPrefs;
	public boolean _initialInstall;

	/**
	 * The application context is kept so this Runnable does not hold on to a shorter-lived
	 * context.
	 */
	public AppInit(Context ctx)
	{
		this.ctx = ctx.getApplicationContext();
		mPrefs = ctx.getSharedPreferences("app_meta", Context.MODE_PRIVATE);
	}

	@Override
	public void run()
	{
		Log.i(LOG_ID, "Run()  Enter");
		// All steps are skipped without runtime permissions. Extraction runs first and lib init
		// last, after core init.
		if (PermissionValidator.checkAppPermissions(ctx)) {
			extractLib();
			appCoreInit();
			recordInstallTime();
			initLib();
		}
	}

	/* init resource proxy, persistence and system config */
	protected void appCoreInit()
	{
            ResourceProxy.init(R.bool.class, R.string.class);
            Persistence.init(ctx);
            SystemConfig.init(ctx);
	}

	/**
	 * Removes extracted (canned) files from the system
	 * 
	 * @param ctx The application context
	 * @param cannedZipFileName This should match the zip file name from which
	 *                          the files were extracted.
	 * @param cannedOutputDirPrefix This must match the prefix indicating the output
	 *                              directories for the expanded files that were
	 *                              extracted from the zip.
	 */
	public static void clearExtractedFiles(
                Context ctx,
                String cannedZipFileName,
                String cannedOutputDirPrefix)
	{
		Log.i(LOG_ID, "Clearing extracted & dynamic files.");
		File filesDir = ctx.getFilesDir();
		
		try {
			// The dex name is derived from the zip name, so "lib.jar" becomes "lib.dex".
			File cannedZip = new File(filesDir, cannedZipFileName);
			cannedZip.delete();
			
			File cannedOutdex = new File(ctx.getDir("canned-outdex", Context.MODE_PRIVATE), cannedZipFileName.replace(".jar", ".dex"));
			cannedOutdex.delete();
			
			if (null != cannedOutputDirPrefix) {
				// With prefix "canned-", this clears files/canned-lib.
				clearDir(new File(filesDir, cannedOutputDirPrefix + "lib"));
			}
		} catch (Exception ex) {
			Log.e(LOG_ID, "Failed to clear extracted files: ", ex);
		}

	}
	
	/**
	 * Deletes everything below dir but leaves dir itself in place.
	 */
	public static void clearDir(final File dir)
	{
		Log.i(LOG_ID, "Clearing " + dir.getAbsolutePath());
		if (!dir.exists()) {
			return;
		}
		File[] children = dir.listFiles();
		// listFiles() returns null when dir is not a directory or cannot be read
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				clearDir(child);
				child.delete();
			} else {
				child.delete();
			}
		}
	}

	protected void extractLib()
	{
		boolean extractedOK = mPrefs.getBoolean("zipsExpanded2", false);
		final int extractedVC = mPrefs.getInt("zipsExpandedForVC", -1);
		// A previous extraction recorded for an older version code is wiped and redone. A missing
		// value reads as -1 and counts as older.
		if (extractedOK && extractedVC < BuildConfig.VERSION_CODE) {
			Log.i(LOG_ID, "Canned lib out of date, clearing and re-extracting.");
			clearExtractedFiles(ctx, "lib.jar", "canned-");
			extractedOK = false;
		}

		if (!extractedOK) {
			try {
                ZipExpander.expandAssets(ctx);
                ZipExpander.expandLibs(ctx, "lib.jar", "canned-");
				// The flags are written only after both expansions succeed, so a failure leaves
				// extraction pending for the next run.
				SharedPreferences.Editor ed = mPrefs.edit();
				ed.putBoolean("zipsExpanded2", true);
				ed.putInt("zipsExpandedForVC", BuildConfig.VERSION_CODE);
				ed.apply();
			} catch (Exception ex) {
				Log.e(LOG_ID, "Caught exception: ", ex);
			}
		}
	}
	
	protected void initLib()
	{
		try {
			Class<?> cls = com.welvatro.util.ClassLoader.getDynamicClass(ctx, null, "com.welvatro.demo.lib.Lib");
			Method m = cls.getMethod("init", Context.class);
			// init is a static method, so it is invoked with a null receiver.
			m.invoke(null, ctx);
		} catch (Exception ex) {
			Log.e(LOG_ID, "Failed to init lib, or lib init resulted in exception: ", ex);
		}
	}

	protected void recordInstallTime()
	{
		try {
			long tstampInstall = mPrefs.getLong("tstamp_install", 0L);
				   
			// A value of 0 means no install time is recorded. _initialInstall is set only on the
			// run that writes it.
			if (0L == tstampInstall) {
				Log.i(LOG_ID, "*** new install (or recent wipe) ***");
				tstampInstall = System.currentTimeMillis();
				SharedPreferences.Editor ed = mPrefs.edit();
				ed.putLong("tstamp_install", tstampInstall);
				ed.apply();
				_initialInstall = true;
			} else {
				Log.i(LOG_ID, "*** existing install, tstamp_install = " + tstampInstall);
			}
		} catch (Exception ex) {
			Log.e(LOG_ID, "Caught exception: ", ex);
		}
	}
	
}
