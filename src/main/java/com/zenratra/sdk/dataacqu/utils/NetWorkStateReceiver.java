package com.zenratra.sdk.dataacqu.utils;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.ixtafen.img_loader.thread.PriorityThreadPool;
import com.zenratra.sdk.dataacqu.db.EventDataManager;

/**
 * Watches the network: when it comes back, the stored user and event rows are sent at once
 * instead of at the next timer tick.
 */
public class NetWorkStateReceiver extends BroadcastReceiver {
    /**
     * One shared instance, so register and any unregister act on the same receiver object.
     */
    private static final NetWorkStateReceiver instance = new NetWorkStateReceiver();

    public static NetWorkStateReceiver getInstance() {
        return instance;
    }

    public void register(Application application) {
        // The broadcast also arrives when the network is lost. onReceive checks before sending
        // anything.
        application.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            // onReceive runs on the main thread, so the sending is moved onto the pool.
            PriorityThreadPool.Companion.post(new Runnable() {
                @Override
                public void run() {
                    // User rows are sent before event rows.
                    EventDataManager.sendUserData();
                    EventDataManager.sendEventData();
                }
            });
        }
    }
}
