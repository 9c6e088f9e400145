package com.galnono.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import receiver.InstallReceiver;

/**
 * Receives the app's own broadcasts (install complete, download result) and hands each to every
 * registered handler. It registers itself with the app context on the first registration.
 */
public class FooActionReceiver extends BroadcastReceiver {
    public static final String[] ACTIONS = {
            "com.galnono.android.intent.INSTALL_COMPLETE",
            "com.galnono.android.intent.DOWNLOAD_RESULT",
    };

    private static final List<InstallReceiver> receivers = new ArrayList<InstallReceiver>();
    private static final Map<Integer, InstallReceiver> handlers = new LinkedHashMap<Integer, InstallReceiver>();
    private static FooActionReceiver instance;

    public static void register(InstallReceiver r) {
        synchronized (receivers) {
            if (!receivers.contains(r)) {
                receivers.add(r);
            }
        }
        ensureRegistered();
    }

    /** Sets the handler with this id, replacing an earlier one. */
    public static void registerHandler(int id, InstallReceiver r) {
        synchronized (receivers) {
            handlers.put(id, r);
        }
        ensureRegistered();
    }

    private static synchronized void ensureRegistered() {
        if (instance != null || App.context == null) {
            return;
        }
        instance = new FooActionReceiver();
        IntentFilter filter = new IntentFilter();
        for (String a : ACTIONS) {
            filter.addAction(a);
        }
        Context c = App.context.getApplicationContext() != null ? App.context.getApplicationContext() : App.context;
        if (Build.VERSION.SDK_INT >= 33) {
            c.registerReceiver(instance, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            c.registerReceiver(instance, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        List<InstallReceiver> all;
        synchronized (receivers) {
            all = new ArrayList<InstallReceiver>(receivers);
            all.addAll(handlers.values());
        }
        for (InstallReceiver r : all) {
            r.onReceive(context, intent);
        }
    }
}
