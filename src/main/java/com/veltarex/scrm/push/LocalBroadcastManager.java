/*
 * Keeps a list of receiver-and-filter pairs. sendBroadcast matches an intent against that list
 * under the instance lock, then posts one task to the main looper that calls each matched receiver
 * still registered. Registering, removing and matching all share that lock, so any thread may
 * send.
 */
package com.veltarex.scrm.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadcasts inside this process only: receivers registered here get the intents sent here,
 * delivered on the main thread.
 */
public class LocalBroadcastManager {

    private static LocalBroadcastManager mInstance;

    private final Context mAppContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Record> mRecords = new ArrayList<>();

    private static class Record {
        final BroadcastReceiver receiver;
        final IntentFilter filter;

        Record(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return mInstance;
    }

    private LocalBroadcastManager(Context context) {
        mAppContext = context;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // There is no duplicate check: a receiver registered twice receives each matching intent
        // twice.
        mRecords.add(new Record(receiver, filter));
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        // Walks backwards so that removing an entry does not skip the next one; every record of
        // the receiver is removed.
        for (int i = mRecords.size() - 1; i >= 0; i--) {
            if (mRecords.get(i).receiver == receiver) {
                mRecords.remove(i);
            }
        }
    }

    /**
     * Returns whether any receiver matched; they are called on the main thread afterwards.
     */
    public boolean sendBroadcast(final Intent intent) {
        final List<Record> matched = new ArrayList<>();
        synchronized (this) {
            for (Record record : mRecords) {
                // IntentFilter.match returns a negative code when the action, data, type or
                // categories fail to match.
                if (record.filter.match(mAppContext.getContentResolver(), intent, false, "LocalBroadcastManager") >= 0) {
                    matched.add(record);
                }
            }
        }
        if (matched.isEmpty()) {
            return false;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Record record : matched) {
                    boolean registered;
                    synchronized (LocalBroadcastManager.this) {
                        // Re-checked at delivery, so a receiver unregistered after the send, for
                        // example by an activity that paused, is not called.
                        registered = mRecords.contains(record);
                    }
                    if (registered) {
                        record.receiver.onReceive(mAppContext, intent);
                    }
                }
            }
        });
        // The delivery is posted even when sending from the main thread, so receivers always run
        // after this has returned true.
        return true;
    }
}
