/*
 * Runs against an ActivityHistoryModel, using its context, file name, lock, record list, change
 * flag and handler directly. It parses the XML that HistoryPersistTask writes, with the same tag
 * and attribute names, into ComponentTimeWeight records. The merge happens under activitiesLock,
 * the lock the persist task holds while copying, so that task never copies a half-rebuilt list.
 */
package com.mivorio.dev236075.app249955;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the model's history file and merges its records in front of those added since. When
 * anything new was read, the model is trimmed and reranked on its handler's thread.
 */
final class HistoryLoadTask implements Runnable {
	final ActivityHistoryModel owner;

	private HistoryLoadTask(ActivityHistoryModel model) {
		this.owner = model;
	}

	HistoryLoadTask(ActivityHistoryModel model, byte unused) {
		this(model);
	}

	@Override
	public final void run() {
		FileInputStream in;
		try {
			in = this.owner.context.openFileInput(this.owner.historyFileName);
		} catch (FileNotFoundException e) {
			// No choice has been persisted yet.
			return;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			int type = XmlPullParser.START_DOCUMENT;
			// Skips the prolog up to the root element. An empty file stops at END_DOCUMENT, has no
			// name, and so fails the check below.
			while (type != XmlPullParser.END_DOCUMENT && type != XmlPullParser.START_TAG) {
				type = parser.next();
			}
			if (!HistoryPersistTask.TAG_HISTORICAL_RECORDS.equals(parser.getName())) {
				throw new XmlPullParserException("Share records file does not start with " + HistoryPersistTask.TAG_HISTORICAL_RECORDS + " tag.");
			}
			List read = new ArrayList();
			while (true) {
				type = parser.next();
				if (type == XmlPullParser.END_DOCUMENT) {
					break;
				}
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				// Any element other than a record, at any depth, rejects the whole file, and
				// nothing is merged.
				if (!HistoryPersistTask.TAG_HISTORICAL_RECORD.equals(parser.getName())) {
					throw new XmlPullParserException("Share records file not well-formed.");
				}
				read.add(new ComponentTimeWeight(parser.getAttributeValue(null, HistoryPersistTask.ATTRIBUTE_ACTIVITY),
						Long.parseLong(parser.getAttributeValue(null, HistoryPersistTask.ATTRIBUTE_TIME)),
						Float.parseFloat(parser.getAttributeValue(null, HistoryPersistTask.ATTRIBUTE_WEIGHT))));
			}
			synchronized (this.owner.activitiesLock) {
				// Records already in memory are newer than the file's, so they stay at the end.
				Set merged = new LinkedHashSet(read);
				List records = this.owner.historicalRecords;
				merged.addAll(records);
				// An unchanged size means every record from the file was already in memory, so
				// nothing is replaced or posted. For example, a file holding A,B and memory
				// holding B,C merge to A,B,C; three is more than two, so the list is replaced.
				if (merged.size() == records.size()) {
					return;
				}
				records.clear();
				records.addAll(merged);
				this.owner.historyChanged = true;
				// Posted while the lock is still held; the runnable runs later on the handler's
				// thread.
				this.owner.handler.post(new EpisodeControlRunnable(this));
			}
		} catch (XmlPullParserException e) {
			Log.e(ActivityHistoryModel.TAG, "Error reading historical record file: " + this.owner.historyFileName, e);
		} catch (IOException e) {
			Log.e(ActivityHistoryModel.TAG, "Error reading historical record file: " + this.owner.historyFileName, e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
