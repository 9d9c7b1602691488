/*
 * Runs each save on the IntentService worker thread: the map writes itself into a Parcel, whose
 * marshalled bytes replace the app-private file in one write. Results go out as package-limited
 * broadcasts carrying the file name, in the same form as AudioCacheLoader's, which reads this
 * format back.
 */
package com.mivorio.dev236075.app249955;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap it is handed, parceled, to the private file named in FILENAME, then
 * broadcasts SAVED or ERROR with that file name.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String file = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
		AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
		// No file name means the request is dropped silently; a missing map is reported as ERROR.
		if (file == null || file.length() == 0)
			return;
		if (cache == null) {
			broadcast("com.mivorio.dev236075.app249955.AudioCacheSaver.broadcast.ERROR", file);
			return;
		}
		Parcel parcel = Parcel.obtain();
		try {
			cache.writeToParcel(parcel, 0);
			// MODE_PRIVATE replaces any earlier file rather than appending to it.
			FileOutputStream out = openFileOutput(file, Context.MODE_PRIVATE);
			try {
				out.write(parcel.marshall());
			} finally {
				out.close();
			}
			broadcast("com.mivorio.dev236075.app249955.AudioCacheSaver.broadcast.SAVED", file);
		} catch (IOException e) {
			broadcast("com.mivorio.dev236075.app249955.AudioCacheSaver.broadcast.ERROR", file);
		} finally {
			// The Parcel is recycled whether the write succeeded or not.
			parcel.recycle();
		}
	}

	private void broadcast(String action, String file) {
		Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage(getPackageName());
		intent.putExtra(AudioCacheService.EXTRA_FILENAME, file);
		sendBroadcast(intent);
	}
}
