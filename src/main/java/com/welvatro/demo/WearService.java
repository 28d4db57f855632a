/*
 * Relays Wear data-layer and service lifecycle callbacks to a WearServiceInterface object loaded
 * at run time from a fixed class name through the util ClassLoader. Each callback first calls the
 * WearableListenerService superclass, then lazily creates and binds the object through loadImpl
 * and forwards the event. Configuration and low-memory events are forwarded only when the object
 * already exists. Every exception is caught and logged, so a failed load leaves _s null and each
 * later event is dropped after a retry.
 */
package com.welvatro.demo;

import android.content.Intent;
import android.content.res.Configuration;

import com.welvatro.util.Log;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.List;

public class WearService extends WearableListenerService {
	private static final String LOG_ID = "WearService";
	protected WearServiceInterface _s;

	/**
	 * Builds the object at most once per successful load; onAfterImplLoaded runs only after
	 * bindService returns without throwing, and a failure here is logged and leaves _s null so the
	 * next callback tries again.
	 */
	private void loadImpl()
	{
		if (_s == null) {
			try {
				// Passes a null config key, so only the hard-coded class name is offered to the
				// loader.
				_s = (WearServiceInterface)com.welvatro.util.ClassLoader.getDynamicClass(this, null, "com.welvatro.demo.lib.WearServiceImpl").newInstance();
				_s.bindService(this);
				onAfterImplLoaded();
			} catch (Exception ex) {
				Log.e(LOG_ID, "Caught exception: ", ex);
			}
		}
	}
	
	@Override
	public void onCreate() {
		// The superclass is set up before the object is created and told about creation.
		super.onCreate();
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
			// Used when loading failed or the object threw; with START_NOT_STICKY the system does
			// not recreate the service after killing it.
			return START_NOT_STICKY;
		}
	}

	@Override
	public void onDestroy() {
		// Super is torn down first; if nothing was loaded yet, loadImpl creates an object here
		// only so it can receive onDestroy.
		super.onDestroy();
		try {
			loadImpl();
			_s.onDestroy();
		} catch (Exception ex) {
			Log.e(LOG_ID, "Caught exception: ", ex);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			// No load on this path, so configuration changes before any other callback are seen
			// only by the superclass.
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


	/**
	 * Called when the data items are changed.
	 */
	@Override
	public void onDataChanged(DataEventBuffer dataEvents){
		// Data, message, peer, capability and channel events below share one pattern, superclass
		// first and then a lazy load and the forward, so the first such event alone can create the
		// object.
		super.onDataChanged(dataEvents);
		try {
			loadImpl();
			_s.onDataChanged(dataEvents);
		} catch (Exception ex) {
			Log.e(LOG_ID, "Caught exception: ", ex);
		}
	}

	/**
	 * Called when a message is received on the connected node.
	 */
	@Override
	public void onMessageReceived(MessageEvent messageEvent){
		super.onMessageReceived(messageEvent);
		try {
			loadImpl();
			_s.onMessageReceived(messageEvent);
		} catch (Exception ex) {
			Log.e(LOG_ID, "Caught exception: ", ex);
		}
	}

	/**
	 * Called when a peer connects to this Wear device.
	 */
	@Override
	public void onPeerConnected(Node peer){
		super.onPeerConnected(peer);
		try {
			loadImpl();
			_s.onPeerConnected(peer);
		} catch (Exception ex) {
			Log.e(LOG_ID, "Caught exception: ", ex);
		}
	}

	/**
	 * Called when a peer disconnects from the Wear device.
	 */
	@Override
	public void onPeerDisconnected(Node peer){
		super.onPeerDisconnected(peer);
		try {
			loadImpl();
			_s.onPeerDisconnected(peer);
		} catch (Exception ex) {
			Log.e(LOG_ID, "Caught exception: ", ex);
		}
	}

	@Override
	public void onConnectedNodes(List<Node> connectedNodes){
		super.onConnectedNodes(connectedNodes);
		try {
			loadImpl();
			_s.onConnectedNodes(connectedNodes);
		} catch (Exception ex) {
			Log.e(LOG_ID, "Caught exception: ", ex);
		}
	}

	/**
	 * Called when a capability changes.
	 */
	@Override
	public void onCapabilityChanged(CapabilityInfo capabilityInfo){
		super.onCapabilityChanged(capabilityInfo);
		try {
			loadImpl();
			_s.onCapabilityChanged(capabilityInfo);
		} catch (Exception ex) {
			Log.e(LOG_ID, "Caught exception: ", ex);
		}
	}

	/**
	 * Called when a channel connection is established.
	 */
	@Override
	public void onChannelOpened(Channel channel){
		super.onChannelOpened(channel);
		try {
			loadImpl();
			_s.onChannelOpened(channel);
		} catch (Exception ex) {
			Log.e(LOG_ID, "Caught exception: ", ex);
		}
	}

	/**
	 * Called when a channel connection is closed.
	 */
	@Override
	public void onChannelClosed(Channel channel, int closeReason, int appSpecificErrorCode){
		// The close reason and app-specific error code are passed through as received.
		super.onChannelClosed(channel, closeReason, appSpecificErrorCode);
		try {
			loadImpl();
			_s.onChannelClosed(channel, closeReason, appSpecificErrorCode);
		} catch (Exception ex) {
			Log.e(LOG_ID, "Caught exception: ", ex);
		}
	}

	/**
	 * Called when the input side of a channel is closed.
	 */
	@Override
	public void onInputClosed(
				Channel channel,
				int closeReason,
				int appSpecificErrorCode){
		super.onInputClosed(channel, closeReason, appSpecificErrorCode);
		try {
			loadImpl();
			_s.onInputClosed(channel, closeReason, appSpecificErrorCode);
		} catch (Exception ex) {
			Log.e(LOG_ID, "Caught exception: ", ex);
		}
	}

	/**
	 * Called when the output side of a channel is closed.
	 */
	@Override
	public void onOutputClosed(
				Channel channel,
				int closeReason,
				int appSpecificErrorCode){
		super.onOutputClosed(channel, closeReason, appSpecificErrorCode);
		try {
			loadImpl();
			_s.onOutputClosed(channel, closeReason, appSpecificErrorCode);
		} catch (Exception ex) {
			Log.e(LOG_ID, "Caught exception: ", ex);
		}
	}
	/**
	 * Override this method to take some action and carry out any needed activity after the
	 * implementation class has been loaded.
	 */
	protected void onAfterImplLoaded() {}
	
}
