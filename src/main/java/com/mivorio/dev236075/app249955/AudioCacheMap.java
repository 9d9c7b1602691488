/*
 * Keeps two maps keyed by url: immutable CacheItem values, replaced whole on each change through
 * CacheItemBuilder, and the stored file paths. Readers and writers synchronize on the map, and
 * setStatus calls the listener after leaving the lock. Parceling writes the folder, the count,
 * then each item's own parcel data followed by its path or null; the Parcel constructor reads back
 * in that order, and the listener is never written.
 */
package com.mivorio.dev236075.app249955;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The download cache: one CacheItem per url, the path of each downloaded file and the folder that
 * holds them. It travels between the cache service and its saver and loader as a Parcelable.
 */
public final class AudioCacheMap implements CacheStore, Parcelable {

	public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();

	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	private final String folder;

	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();

	private final HashMap<String, String> paths = new HashMap<String, String>();

	private CacheListener listener;

	/**
	 * A new map points at a Podcasts folder under external storage; an unparceled one keeps the
	 * folder it was saved with.
	 */
	public AudioCacheMap() {
		folder = new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.mivorio.dev236075.app249955/files/Podcasts").getPath();
	}

	AudioCacheMap(Parcel in, byte unused) {
		folder = in.readString();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			CacheItem item = (CacheItem) CacheItem.CREATOR.createFromParcel(in);
			// If a url appears twice in the parcel, its later item wins.
			items.put(item.getUrl(), item);
			String path = in.readString();
			// Items saved without a path were written with null, and stay without one.
			if (path != null)
				paths.put(item.getUrl(), path);
		}
	}

	@Override
	public synchronized void writeToParcel(Parcel out, int flags) {
		out.writeString(folder);
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			entry.getValue().writeToParcel(out, flags);
			out.writeString(paths.get(entry.getKey()));
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized CacheItem getItem(String url) {
		CacheItem item = items.get(url);
		// Unknown urls get the shared empty item instead of null, so getPosition and getStatus
		// need no null checks.
		return item != null ? item : CacheItem.empty();
	}

	/**
	 * The folder downloads are written to.
	 */
	@Override
	public String getPath() {
		return folder;
	}

	@Override
	public synchronized void setListener(CacheListener listener) {
		this.listener = listener;
	}

	/**
	 * Stores the playback position reached in the file.
	 */
	@Override
	public synchronized void setPosition(String url, int position) {
		// builder copies the stored item, or starts a new one at NONE, so the other fields survive
		// the change.
		CacheItemBuilder builder = builder(url);
		builder.position = position;
		items.put(url, builder.build());
	}

	@Override
	public void setPositionAndStatus(String url, int position, CacheState status) {
		// The position is stored first, so a listener woken by setStatus already sees it.
		setPosition(url, position);
		setStatus(url, status);
	}

	/**
	 * The listener hears of each change of status, after the map holds it.
	 */
	@Override
	public void setStatus(String url, CacheState status) {
		CacheListener changed = null;
		synchronized (this) {
			CacheItemBuilder builder = builder(url);
			// Setting the status it already has stores nothing and notifies no one.
			if (builder.category != status) {
				builder.category = status;
				items.put(url, builder.build());
				changed = listener;
			}
		}
		// The listener is called outside the map's lock.
		if (changed != null)
			changed.onStatusChanged(url, status);
	}

	@Override
	public synchronized void setPath(String url, String path) {
		// A path for an unknown url also creates its item, so isReady turns true for it.
		if (!items.containsKey(url))
			items.put(url, builder(url).build());
		paths.put(url, path);
	}

	/**
	 * Marks whether the whole file is on storage.
	 */
	@Override
	public synchronized void setAvailable(String url, boolean available) {
		CacheItemBuilder builder = builder(url);
		builder.flagged = available;
		items.put(url, builder.build());
	}

	/**
	 * True when the map holds an entry for the url.
	 */
	@Override
	public synchronized boolean isReady(String url) {
		return items.containsKey(url);
	}

	/**
	 * True when the url's file was downloaded and is still marked available.
	 */
	@Override
	public synchronized boolean isCached(String url) {
		CacheItem item = items.get(url);
		return item != null && item.isAvailable();
	}

	/**
	 * The playback position stored by setPosition, 0 when none.
	 */
	@Override
	public synchronized int getPosition(String url) {
		return getItem(url).getPosition();
	}

	@Override
	public synchronized CacheState getStatus(String url) {
		return getItem(url).getState();
	}

	/**
	 * The last segment of the url's path, the file name the server gives it.
	 */
	@Override
	public String getDisplayName(String url) {
		// A url whose path ends in /show/ep12.mp3 gives ep12.mp3; a null url, or one without a
		// path segment, gives an empty name.
		String name = url != null ? Uri.parse(url).getLastPathSegment() : null;
		return name != null ? name : "";
	}

	/**
	 * Where a download of the url is written: the folder, then the name prefixed with the url's
	 * hash so that files of the same name from different podcasts stay apart.
	 */
	@Override
	public String getTempPath(String url) {
		// Example: a url whose hashCode is 255 and whose name is ep12.mp3 maps to
		// folder/ff_ep12.mp3; a negative hash prints as eight hex digits, since toHexString treats
		// it as unsigned.
		return new File(folder, Integer.toHexString(url.hashCode()) + "_" + getDisplayName(url)).getPath();
	}

	/**
	 * The path stored for the url, empty when none.
	 */
	@Override
	public synchronized String getPath(String url) {
		String path = paths.get(url);
		return path != null ? path : "";
	}

	/**
	 * Called only from methods that hold the map's lock.
	 */
	private CacheItemBuilder builder(String url) {
		CacheItem item = items.get(url);
		if (item != null)
			return new CacheItemBuilder(item);
		CacheItemBuilder builder = new CacheItemBuilder();
		builder.url = url;
		builder.category = CacheState.NONE;
		return builder;
	}
}
