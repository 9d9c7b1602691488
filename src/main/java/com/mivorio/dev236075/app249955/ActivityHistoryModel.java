/*
 * Keeps one shared model per history file name: the activities that resolve a given intent plus a
 * list of past choices, with registered observers notified when the activity order changes.
 * getInstance creates or reuses the model and, when history may be read, queues a HistoryLoadTask
 * on a single background thread. setIntent fills the activity list from the package manager.
 * chooseActivity and setDefaultActivity add a weighted ComponentTimeWeight record, which trims the
 * history, queues a HistoryPersistTask and reorders the activities through the ListPairCallback.
 * Most shared state is guarded by activitiesLock, and adding a record requires that a load was
 * started first.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ActivityHistoryModel extends DataSetObservable {

	static final String TAG = ActivityHistoryModel.class.getSimpleName();

    private static final Object sInstanceLock = new Object();
    /**
     * Maps each file name passed to getInstance to its model, under sInstanceLock; it is a raw
     * map, so lookups are cast.
     */
    private static final Map sRegistries = new HashMap();

    final Object activitiesLock = new Object();
    private final List activities = new ArrayList();
    final List historicalRecords = new ArrayList();
    final Context context;
    final String historyFileName;
    private ListPairCallback historyPersister;
    /**
     * Upper bound on historicalRecords, set to 50 in the constructor; trimHistory drops the oldest
     * records beyond it.
     */
    private int historySize;
	/**
	 * canReadHistory and historyChanged both start true, so the first getInstance for a name
	 * queues a load; historyReadStarted then stays true and is checked by addHistoricalRecord.
	 */
	private boolean canReadHistory;
    private boolean historyReadStarted;
    boolean historyChanged;
    private Intent intent;
    private Availability listener;
    final Handler handler;

    /**
     * One thread shared by the load and persist tasks of every model, so those tasks run one at a
     * time in submission order.
     */
    private static final Executor sExecutor = Executors.newSingleThreadExecutor();

    private ActivityHistoryModel(Context ctx, String fileName) {
        this.historyPersister = new ActivityRankingListener(this, (byte)0);
        this.canReadHistory = true;
        this.historyChanged = true;
        this.historySize = 50;
        this.historyReadStarted = false;
        // The no-argument Handler binds to the calling thread's Looper, so the first getInstance
        // for a name must run on a thread that has one.
        this.handler = new Handler();
        // The application context is kept because the model lives in a static map and outlives any
        // caller.
        this.context = ctx.getApplicationContext();
        // Appends ".xml" to a non-empty name that lacks it, so "history" becomes "history.xml"; an
        // empty or null name is kept, and then no load or persist task is queued.
        if(!TextUtils.isEmpty(fileName) && !fileName.endsWith(".xml")) {
            this.historyFileName = fileName + ".xml";
        } else {
            this.historyFileName = fileName;
        }

    }

    public static ActivityHistoryModel getInstance(Context ctx, String fileName) {
		// Lookup and load scheduling run under one lock, so concurrent callers with the same name
		// receive the same model.
		synchronized (sInstanceLock) {
			ActivityHistoryModel _m = (ActivityHistoryModel) sRegistries.get(fileName);
			if (_m == null) {
				_m = new ActivityHistoryModel(ctx, fileName);
				sRegistries.put(fileName, _m);
			}

			synchronized(_m.activitiesLock) {
				// A load is queued only while both flags are true; clearing canReadHistory stops
				// later calls from queuing another until addHistoricalRecord sets it again.
				if(_m.canReadHistory && _m.historyChanged) {
					_m.canReadHistory = false;
					_m.historyReadStarted = true;
					if(!TextUtils.isEmpty(_m.historyFileName)) {
						sExecutor.execute(new HistoryLoadTask(_m, (byte)0));
					}
				}
			}

			return _m;
		}
    }

    /**
     * Appends a record; on success it marks the history changed, trims it, queues a persist for a
     * named file and re-sorts the activities. Throws IllegalStateException if getInstance never
     * started a load for this model. The inner lock on activitiesLock is reentrant and does not
     * block.
     */
    private boolean addHistoricalRecord(ComponentTimeWeight record) {
        synchronized(this.activitiesLock) {
            boolean added = this.historicalRecords.add(record);
            if(added) {
                this.historyChanged = true;
                trimHistory();
                synchronized(this.activitiesLock) {
                    if(!this.historyReadStarted) {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }

                    if(this.historyChanged) {
                        this.historyChanged = false;
                        this.canReadHistory = true;
                        if(!TextUtils.isEmpty(this.historyFileName)) {
                            sExecutor.execute(new HistoryPersistTask(this, (byte)0));
                        }
                    }
                }

                sortActivities();
                return true;
            } else {
                return added;
            }
        }
    }

    /**
     * Does nothing without a ListPairCallback or with no activities; otherwise it passes the
     * activity list and a read-only view of the history to updateLists, then notifies observers.
     */
    final void sortActivities() {
    	synchronized(this.activitiesLock) {
            if(this.historyPersister != null && !this.activities.isEmpty()) {
                ListPairCallback persister = this.historyPersister;
                Intent currentIntent = this.intent;
                persister.updateLists(this.activities, Collections.unmodifiableList(this.historicalRecords));
                notifyChanged();
            }

        }
    }

    /**
     * Removes index 0 repeatedly so the oldest records go first; with 53 records and historySize
     * 50, the first 3 are dropped.
     */
    final void trimHistory() {
        List _l = this.historicalRecords;
        int _c = _l.size();
        int _diff = _c - this.historySize;
        if(_diff > 0) {
            this.historyChanged = true;

            for(int _idx = 0; _idx < _diff; ++_idx) {
                _l.remove(0);
            }
        }
    }

    /**
     * Marks the history changed without taking activitiesLock, which lets a later getInstance
     * queue another load if canReadHistory is also true; always returns true.
     */
    static boolean access$2900(ActivityHistoryModel model) {
        model.historyChanged = true;
        return true;
    }

    public final int getActivityCount() {
        synchronized(this.activitiesLock) {
            return this.activities.size();
        }
    }

    /**
     * Matches by reference, so only the very ResolveInfo object held in the list is found; returns
     * -1 otherwise.
     */
    public final int getActivityIndex(ResolveInfo _a) {
        List _l = this.activities;
        int _c = _l.size();

        for(int _i = 0; _i < _c; ++_i) {
            ResolveInfoWeight _w = (ResolveInfoWeight)_l.get(_i);
            if(_w.resolveInfo == _a) {
                return _i;
            }
        }

        return -1;
    }

    public final ResolveInfo getActivity(int index) {
        synchronized(this.activitiesLock) {
            return ((ResolveInfoWeight)this.activities.get(index)).resolveInfo;
        }
    }

    public final void setIntent(Intent _i) {
        synchronized(this.activitiesLock) {
            // Passing the same intent object again keeps the list and sends no notification. A new
            // intent rebuilds the list from queryIntentActivities and sorts it; null empties the
            // list and only notifies.
            if(this.intent != _i) {
                this.intent = _i;
                this.activities.clear();
                if(this.intent != null) {
                    List _l = this.context.getPackageManager().queryIntentActivities(this.intent, 0);
                    int _c = _l.size();

                    for(int _idx = 0; _idx < _c; ++_idx) {
                        ResolveInfo _a = (ResolveInfo)_l.get(_idx);
                        this.activities.add(new ResolveInfoWeight(this, _a));
                    }

                    sortActivities();
                } else {
                    notifyChanged();
                }
            }

        }
    }

    public final void setOnChooseActivityListener(Availability _l) {
        this.listener = _l;
    }

    /**
     * Builds an explicit copy of the intent aimed at the chosen activity. If a listener is set and
     * isAvailable returns true, it returns null and records nothing; otherwise it records a choice
     * of weight 1.0 and returns the intent.
     */
    public final Intent chooseActivity(int _idx) {
        ResolveInfoWeight _w = (ResolveInfoWeight)this.activities.get(_idx);
        ComponentName _c = new ComponentName(_w.resolveInfo.activityInfo.packageName, _w.resolveInfo.activityInfo.name);
        Intent _i = new Intent(this.intent);
        _i.setComponent(_c);
        if(this.listener != null) {
            Intent intent_copy = new Intent(_i);
            if(this.listener.isAvailable()) {
                return null;
            }
        }

        this.addHistoricalRecord(new ComponentTimeWeight(_c, System.currentTimeMillis(), 1.0F));
        return _i;
    }

    /**
     * The first activity of the sorted list is the default; null when the list is empty.
     */
    public final ResolveInfo getDefaultActivity() {
        synchronized(this.activitiesLock) {
            if(!this.activities.isEmpty()) {
                ResolveInfoWeight _w = (ResolveInfoWeight)this.activities.get(0);
                return _w.resolveInfo;
            } else {
                return null;
            }
        }
    }

    public final void setDefaultActivity(int index) {
        ResolveInfoWeight newDefault = (ResolveInfoWeight)this.activities.get(index);
        ResolveInfoWeight oldDefault = (ResolveInfoWeight)this.activities.get(0);
        float weight;
        if(oldDefault != null) {
            // Puts the new choice 5 above the old default: with old 3.0 and new 1.5, the weight is
            // 3.0 - 1.5 + 5.0 = 6.5.
            weight = oldDefault.weight - newDefault.weight + 5.0F;
        } else {
            weight = 1.0F;
        }

        ComponentName component = new ComponentName(newDefault.resolveInfo.activityInfo.packageName, newDefault.resolveInfo.activityInfo.name);
        this.addHistoricalRecord(new ComponentTimeWeight(component, System.currentTimeMillis(), weight));
    }
}
