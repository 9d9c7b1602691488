/*
 * Runs on the IntentService worker thread, one request at a time: it reads the whole file into
 * memory, unmarshalls it into a Parcel and rebuilds the map with AudioCacheMap.CREATOR. Every
 * result broadcast is limited to this app's package and carries the file name back, so a receiver
 * can tell which cache file it concerns.
 */
package com.mivorio.dev236075.app249955;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the AudioCacheMap saved in the private file named in FILENAME and broadcasts LOADED with
 * it in AUDIO_CACHE, or ERROR. A file never saved loads as an empty cache.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String file = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
		// A request without a file name is dropped with no broadcast at all.
		if (file == null || file.length() == 0)
			return;
		AudioCacheMap cache;
		File saved = getFileStreamPath(file);
		if (!saved.exists()) {
			cache = new AudioCacheMap();
		} else {
			Parcel parcel = Parcel.obtain();
			try {
				byte[] data = read(saved);
				parcel.unmarshall(data, 0, data.length);
				// unmarshall leaves the read position at the end of the data, so it is rewound
				// before the map is read.
				parcel.setDataPosition(0);
				cache = (AudioCacheMap) AudioCacheMap.CREATOR.createFromParcel(parcel);
			} catch (IOException | RuntimeException e) {
				broadcast(new Intent("com.mivorio.dev236075.app249955.AudioCacheLoader.broadcast.ERROR"), file);
				return;
			} finally {
				// The Parcel goes back to the pool on every path, including the ERROR return.
				parcel.recycle();
			}
		}
		Intent loaded = new Intent("com.mivorio.dev236075.app249955.AudioCacheLoader.broadcast.LOADED");
		loaded.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE, cache);
		broadcast(loaded, file);
	}

	private static byte[] read(File file) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1)
				bytes.write(buffer, 0, count);
		} finally {
			in.close();
		}
		return bytes.toByteArray();
	}

	private void broadcast(Intent intent, String file) {
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage(getPackageName());
		intent.putExtra(AudioCacheService.EXTRA_FILENAME, file);
		sendBroadcast(intent);
	}
}
