/*
 * Copies the record list under activitiesLock, then writes the copy without holding the lock, so
 * the file I/O does not block others waiting on that lock. The XML uses the tag and attribute
 * constants declared here, which HistoryLoadTask reads back, so changing them makes files written
 * earlier unreadable.
 */
package com.mivorio.dev236075.app249955;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a snapshot of the model's history records to its history file, oldest first.
 */
final class HistoryPersistTask implements Runnable {
	static final String TAG_HISTORICAL_RECORDS = "historical-records";
	static final String TAG_HISTORICAL_RECORD = "historical-record";
	static final String ATTRIBUTE_ACTIVITY = "activity";
	static final String ATTRIBUTE_TIME = "time";
	static final String ATTRIBUTE_WEIGHT = "weight";

	final ActivityHistoryModel owner;

	private HistoryPersistTask(ActivityHistoryModel model) {
		this.owner = model;
	}

	HistoryPersistTask(ActivityHistoryModel model, byte unused) {
		this(model);
	}

	@Override
	public final void run() {
		List records;
		synchronized (this.owner.activitiesLock) {
			records = new ArrayList(this.owner.historicalRecords);
		}
		FileOutputStream out;
		try {
			// MODE_PRIVATE replaces any earlier file rather than appending to it, so each run
			// writes the whole list.
			out = this.owner.context.openFileOutput(this.owner.historyFileName, Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			Log.e(ActivityHistoryModel.TAG, "Error writing historical record file: " + this.owner.historyFileName, e);
			return;
		}
		try {
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, null);
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, TAG_HISTORICAL_RECORDS);
			for (int i = 0; i < records.size(); i++) {
				ComponentTimeWeight record = (ComponentTimeWeight) records.get(i);
				serializer.startTag(null, TAG_HISTORICAL_RECORD);
				// The component is stored flattened, the time as a decimal long and the weight as
				// a float string, matching the Long.parseLong and Float.parseFloat calls that read
				// them back.
				serializer.attribute(null, ATTRIBUTE_ACTIVITY, record.activity.flattenToString());
				serializer.attribute(null, ATTRIBUTE_TIME, String.valueOf(record.time));
				serializer.attribute(null, ATTRIBUTE_WEIGHT, String.valueOf(record.weight));
				serializer.endTag(null, TAG_HISTORICAL_RECORD);
			}
			serializer.endTag(null, TAG_HISTORICAL_RECORDS);
			serializer.endDocument();
		} catch (IOException e) {
			Log.e(ActivityHistoryModel.TAG, "Error writing historical record file: " + this.owner.historyFileName, e);
		} finally {
			try {
				out.close();
			} catch (IOException e) {
			}
		}
	}
}
