/*
 * Declares the callbacks that a wearable-event handler of the demo library receives from its host
 * service. The host first hands itself over, then forwards the service lifecycle and each Wearable
 * data, message, node, capability and channel event to the handler.
 */
package com.welvatro.demo;

import android.content.Intent;
import android.content.res.Configuration;

import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.List;

/**
 * The demo library's handler of wearable events, hosted by WearService, which forwards them to it.
 */
public interface WearServiceInterface {

    /**
     * The host passes itself here, which gives the handler the WearableListenerService it acts
     * through.
     */
    void bindService(WearableListenerService service);

    void onCreate();

    int onStartCommand(Intent intent, int flags, int startId);

    void onDestroy();

    void onConfigurationChanged(Configuration newConfig);

    void onLowMemory();

    void onDataChanged(DataEventBuffer dataEvents);

    void onMessageReceived(MessageEvent messageEvent);

    void onPeerConnected(Node peer);

    void onPeerDisconnected(Node peer);

    /**
     * Receives the list of nodes that are connected right now, as WearableListenerService reports
     * it.
     */
    void onConnectedNodes(List<Node> connectedNodes);

    void onCapabilityChanged(CapabilityInfo capabilityInfo);

    void onChannelOpened(Channel channel);

    void onChannelClosed(Channel channel, int closeReason, int appSpecificErrorCode);

    void onInputClosed(Channel channel, int closeReason, int appSpecificErrorCode);

    void onOutputClosed(Channel channel, int closeReason, int appSpecificErrorCode);
}
