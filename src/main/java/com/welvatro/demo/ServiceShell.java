/*
 * Forwards Android service lifecycle callbacks to a ServiceInterface object whose class is
 * resolved at run time through the util ClassLoader, from a config key and a default class name.
 * The object is created lazily by loadImpl on the first callback that needs it and bound back to
 * this shell, and then the onAfterImplLoaded hook runs. Each callback catches and logs any
 * exception, so a class that fails to load leaves _s null and later calls log and return a
 * fallback or do nothing.
 */
package com.welvatro.demo;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import com.welvatro.util.Log;

public abstract class ServiceShell extends Service {
	private final String LOG_ID;
	private final String implClassNameConfigKey;
	private final String implClassNameDefault;
	private final int defaultStartType;
	protected ServiceInterface _s;
	
	protected ServiceShell(String logid, String defClassName)
	{
		this.LOG_ID = logid;
		this.implClassNameConfigKey = null;
		this.implClassNameDefault = defClassName;
		this.defaultStartType = Service.START_NOT_STICKY;
	}
	
	protected ServiceShell(String logid, String configKey, String defClassName, int defStartType)
	{
		this.LOG_ID = logid;
		this.implClassNameConfigKey = configKey;
		this.implClassNameDefault = defClassName;
		this.defaultStartType = defStartType;
	}
	
	private void loadImpl()
	{
		// Guarded so the object is built once; while it stays null, every lazy callback retries
		// the load.
		if (_s == null) {
			try {
				_s = (ServiceInterface)com.welvatro.util.ClassLoader.getDynamicClass(this, implClassNameConfigKey, implClassNameDefault).newInstance();
				_s.bindService(this);
				onAfterImplLoaded();
			} catch (Exception ex) {
				Log.e(LOG_ID, "Caught exception: ", ex);
			}
		}
	}
	
	@Override
	public void onCreate() {
		try {
			loadImpl();
			_s.onCreate();
		} catch (Exception ex) {
			Log.e(LOG_ID, "Caught exception: ", ex);
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			loadImpl();
			return _s.onStartCommand(intent, flags, startId);
		} catch (Exception ex) {
			Log.e(LOG_ID, "Caught exception: ", ex);
			// Also reached when loading failed, since _s.onStartCommand then throws a
			// NullPointerException that this catch absorbs.
			return defaultStartType;
		}
	}
	
	@Override
	public void onDestroy() {
		try {
			loadImpl();
			_s.onDestroy();
		} catch (Exception ex) {
			Log.e(LOG_ID, "Caught exception: ", ex);
		}
	}
	

	@Override
	public IBinder onBind(Intent intent) {
		try {
			loadImpl();
			return _s.onBind(intent);
		} catch (Exception ex) {
			Log.e(LOG_ID, "Caught exception: ", ex);
			return null;
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			// Unlike the lifecycle callbacks this never triggers a load, so the event is forwarded
			// only if an earlier callback created the object.
			if (null != _s) {
				_s.onConfigurationChanged(newConfig);
			}
		} catch (Exception ex) {
			Log.e(LOG_ID, "Caught exception: ", ex);
		}
	}

	@Override
	public void onLowMemory() {
		try {
			if (null != _s) {
				_s.onLowMemory();
			}
		} catch (Exception ex) {
			Log.e(LOG_ID, "Caught exception: ", ex);
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		try {
			if (null != _s) {
				return _s.onUnbind(intent);
			}
		} catch (Exception ex) {
			Log.e(LOG_ID, "Caught exception: ", ex);
		}
		return false;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		try {
			loadImpl();
			_s.onRebind(intent);
		} catch (Exception ex) {
			Log.e(LOG_ID, "Caught exception: ", ex);
		}
	}

	/**
	 * Runs once per successful load, after bindService returned, so a subclass can rely on the
	 * object being bound.
	 */
	protected void onAfterImplLoaded() {
		// subclass hook, called after the implementation has been loaded
	}
	
}
