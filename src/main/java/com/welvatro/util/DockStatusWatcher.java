/*
 * Listens for docking broadcasts and reacts with toasts and, for one vendor dock action, by
 * starting an external mirroring service. The constructor registers one receiver for three actions
 * on the given context, and the receiver branches on the action. The vendor branch remembers the
 * last accepted dock state in a field, and only a change of that state reaches the service. A
 * repeated state still produces a toast but nothing else.
 */
package com.welvatro.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import java.util.Set;

public class DockStatusWatcher {
    private static final String LOG_ID = "DockStatusWatcher";

    /**
     * Used by the receiver and its delayed runnables for toasts and startService.
     */
    private Context _ctx;

    public DockStatusWatcher(Context context)
    {
        super();
        _ctx = context;
        IntentFilter f = new IntentFilter(Intent.ACTION_DOCK_EVENT);
        // The same receiver is registered three times, once per action. mReceiver is already set
        // here because field initializers run before the constructor body, even though the field
        // is declared further down.
        context.registerReceiver(mReceiver, f);

        f = new IntentFilter("com.motorola.dock.webtopevent");
        context.registerReceiver(mReceiver, f);

        f = new IntentFilter("com.motorola.internal.intent.action.MOT_DOCK_EVENT");
        context.registerReceiver(mReceiver, f);
    }

    /**
     * Starts at 0, so a first event reporting 0 counts as no change.
     */
    private int motorolaDockState = 0;

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent)
        {
            if(intent != null)
            {
                Log.i(LOG_ID, "----==================================================================== received intent: "+intent.toString());
                Set<String> categories = intent.getCategories();
                Bundle extras = intent.getExtras();
                if(extras != null)
                    Log.i(LOG_ID, "----==================================================================== received intent: "+intent.toString()+", extras = "+extras.keySet().toString());


                if(intent.getAction().equals(Intent.ACTION_DOCK_EVENT))
                {
                    // Shows the standard dock state extra, or -1 if it is absent.
                    Toast.makeText(_ctx,
                    		"INTENT: DOCK_EVENT, state = "+intent.getIntExtra(Intent.EXTRA_DOCK_STATE, -1), Toast.LENGTH_LONG).show();
                    
                    // new Handler() binds to the looper of the receiving thread. A receiver
                    // registered without a handler runs on the main thread, so this toast appears
                    // there after 15000 ms.
                    new Handler().postDelayed(new Runnable(){ public void run() { Toast.makeText(_ctx, "HANDLER WOOT", Toast.LENGTH_LONG).show(); }}, 15000);
                }
                else if(intent.getAction().equals("com.motorola.internal.intent.action.MOT_DOCK_EVENT"))
                {
                    // -1 means the extra is missing. Negative values fail the check below and
                    // leave the stored state unchanged.
                    int dock_state_int = intent.getIntExtra("com.motorola.internal.intent.extra.DOCK_STATE", -1);
                    // Example: with 0 stored, an event of 3 stores 3 and schedules enter in 5 s.
                    // Another 3 does nothing further. A following 1 stores 1 and sends exit
                    // immediately.
                    if(dock_state_int >= 0 && dock_state_int != motorolaDockState){
                        Log.i(LOG_ID, "*** Motorola dock state changed: "+motorolaDockState + " --> " + dock_state_int);
                        motorolaDockState = dock_state_int;
                        // State 3 sends enter after 5000 ms, and state 4 sends nothing. Every
                        // other changed value, 0 included, sends exit at once.
                        switch (motorolaDockState) {
                            case 3:
                                // tell the portal service to start mirroring after a short delay
                                new Handler().postDelayed(new Runnable(){ public void run() {
                                    Intent intent_MirrorMessage = new Intent("android.mot.PortalService.action.ServiceMirror");
                                    String packageName = "com.android.portal";
                                    String serviceName = "com.android.portal.PortalService";
                                    // setClassName makes the intent explicit, so it goes only to
                                    // that service in that package.
                                    intent_MirrorMessage.setClassName(packageName, serviceName);
                                    intent_MirrorMessage.putExtra("state", "enter");
                                    _ctx.startService(intent_MirrorMessage);}}, 5000);
                                break;
                            case 4:
                                break;
                            default:
                                Intent intent_MirrorMessage = new Intent("android.mot.PortalService.action.ServiceMirror");
                                String packageName = "com.android.portal";
                                String serviceName = "com.android.portal.PortalService";
                                intent_MirrorMessage.setClassName(packageName, serviceName);
                                intent_MirrorMessage.putExtra("state", "exit");
                                _ctx.startService(intent_MirrorMessage);
                                break;
                        }

                    }
                    // Shown for every event of this action, whether or not the state changed.
                    Toast.makeText(_ctx,
                            "INTENT: MOT_DOCK_EVENT, state = "+intent.getIntExtra("com.motorola.internal.intent.extra.DOCK_STATE", -1)
                                    + ", extras = "+(extras!=null ? extras.keySet().toString() : "nil"), Toast.LENGTH_LONG).show();
                }
                else
                {
                    // Handles the third registered action and anything else that arrives. It shows
                    // the action, categories, component, data and extra keys, with placeholders
                    // for null values.
                    Toast t = Toast.makeText(_ctx,
                            "INTENT: "+intent.toString()+",, "+intent.getAction()+",, "+
                                    ((categories != null) ?categories.toString() : "no_cats")+",, "+intent.getComponent()
                                    +",, "+intent.getDataString()+",, "+((extras!=null) ? extras.keySet().toString() : "no_extras")+"..", Toast.LENGTH_LONG);
                    t.show();
                }
            }
        }
    };

}
