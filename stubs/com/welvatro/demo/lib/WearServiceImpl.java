/*
 * Stand-in for the demo library's WearServiceImpl, which ships apart from the app in lib.jar and
 * can't be had here: it logs each wearable event that WearService forwards.
 */
package com.welvatro.demo.lib;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.welvatro.demo.WearServiceInterface;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.List;

public class WearServiceImpl implements WearServiceInterface {
    private static final String LOG_ID = "WearServiceImpl";

    @Override
    public void bindService(WearableListenerService service) {
        Log.i(LOG_ID, "bound to " + service);
    }

    @Override
    public void onCreate() {
        Log.i(LOG_ID, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(LOG_ID, "onStartCommand " + intent);
        return android.app.Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i(LOG_ID, "onDestroy");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(LOG_ID, "onConfigurationChanged " + newConfig);
    }

    @Override
    public void onLowMemory() {
        Log.i(LOG_ID, "onLowMemory");
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        Log.i(LOG_ID, "onDataChanged, " + dataEvents.getCount() + " events");
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Log.i(LOG_ID, "onMessageReceived " + messageEvent.getPath() + " from " + messageEvent.getSourceNodeId());
    }

    @Override
    public void onPeerConnected(Node peer) {
        Log.i(LOG_ID, "onPeerConnected " + peer.getDisplayName());
    }

    @Override
    public void onPeerDisconnected(Node peer) {
        Log.i(LOG_ID, "onPeerDisconnected " + peer.getDisplayName());
    }

    @Override
    public void onConnectedNodes(List<Node> connectedNodes) {
        Log.i(LOG_ID, "onConnectedNodes " + connectedNodes.size());
    }

    @Override
    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
        Log.i(LOG_ID, "onCapabilityChanged " + capabilityInfo.getName());
    }

    @Override
    public void onChannelOpened(Channel channel) {
        Log.i(LOG_ID, "onChannelOpened " + channel.getPath());
    }

    @Override
    public void onChannelClosed(Channel channel, int closeReason, int appSpecificErrorCode) {
        Log.i(LOG_ID, "onChannelClosed " + channel.getPath() + ", reason " + closeReason);
    }

    @Override
    public void onInputClosed(Channel channel, int closeReason, int appSpecificErrorCode) {
        Log.i(LOG_ID, "onInputClosed " + channel.getPath() + ", reason " + closeReason);
    }

    @Override
    public void onOutputClosed(Channel channel, int closeReason, int appSpecificErrorCode) {
        Log.i(LOG_ID, "onOutputClosed " + channel.getPath() + ", reason " + closeReason);
    }
}
