/*
 * Runs as an IntentService, so each request is handled on a worker thread, one intent at a time.
 * The steps run in a fixed order: read extras, open the source, copy, register, then set the
 * default. Each failing step broadcasts ERROR and returns, so later steps never run on a partial
 * result.
 */
package com.mivorio.dev236075.app249955;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes a track the ringtone, notification sound or alarm sound. The track's file (an asset in the
 * playlist's folder, or the file on the device it was downloaded to) is copied to the public folder
 * of that sound type, registered with the media store and set as the default for the type. The
 * outcome goes out as a RINGTONE_SET broadcast, or an ERROR broadcast with a message.
 */
public class SetRingtoneService extends IntentService {
	/**
	 * Intent extra keys for the parcelable AudioItem, the asset folder of the playlist, and the
	 * RingtoneManager type. Senders must use these exact strings.
	 */
	public static final String AUDIO_ITEM = "com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_ITEM";
	public static final String AUDIO_FOLDER = "com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_FOLDER";
	public static final String RINGTONE_TYPE = "com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_TYPE";
	/**
	 * Result broadcast actions. Only ERROR carries text, under EXTRA_MESSAGE.
	 */
	public static final String RINGTONE_SET = "com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET";
	public static final String ERROR = "com.mivorio.dev236075.app249955.SetRingtoneService.ERROR";
	public static final String EXTRA_MESSAGE = "com.mivorio.dev236075.app249955.SetRingtoneService.MESSAGE";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = (AudioItem) intent.getParcelableExtra(AUDIO_ITEM);
		String folder = intent.getStringExtra(AUDIO_FOLDER);
		// A missing type defaults to TYPE_RINGTONE, so an intent that carries only the item sets
		// the phone ringtone.
		int type = intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		// A null item ends the request here with an error broadcast, before any file is opened.
		if (item == null) {
			broadcastError(getString(R.string.error_could_not_get_selected_item));
			return;
		}
		InputStream in;
		try {
			if (item.isAsset()) {
				// Assets sit under the playlist's folder when it has one.
				String location = item.getUri();
				// A null or empty folder leaves the uri as given. For example, folder "pod" and
				// uri "a.mp3" open "pod/a.mp3".
				if (folder != null && folder.length() > 0)
					location = folder + "/" + location;
				in = getAssets().open(location);
			} else {
				in = new FileInputStream(item.getLocalFile());
			}
		} catch (IOException e) {
			// A missing asset and a missing downloaded file both land here, because
			// FileNotFoundException is an IOException.
			broadcastError(getString(R.string.error_accessing_audio_file));
			return;
		}
		// The copy keeps the item's file name, so setting the same track again overwrites the
		// earlier copy in that folder.
		File target = new File(Environment.getExternalStoragePublicDirectory(getTypeFolder(type)), item.getFileName());
		try {
			copy(in, target);
		} catch (IOException e) {
			// The exception text is put into the error string, and getMessage may return null.
			broadcastError(getString(R.string.error_message, e.getMessage()));
			return;
		}
		Uri ringtoneUri = register(target, item, type);
		// A null uri means the media store insert failed, and the error names the target path.
		if (ringtoneUri == null) {
			broadcastError(getString(R.string.error_message, target.getPath()));
			return;
		}
		// The new entry becomes the default for the chosen type only after a successful insert,
		// and success is broadcast after that.
		RingtoneManager.setActualDefaultRingtoneUri(this, type, ringtoneUri);
		sendBroadcast(new Intent(RINGTONE_SET));
	}

	/**
	 * Maps a RingtoneManager type to a public directory name. Any value other than notification or
	 * alarm falls back to ringtones.
	 */
	private static String getTypeFolder(int type) {
		if (type == RingtoneManager.TYPE_NOTIFICATION)
			return Environment.DIRECTORY_NOTIFICATIONS;
		if (type == RingtoneManager.TYPE_ALARM)
			return Environment.DIRECTORY_ALARMS;
		return Environment.DIRECTORY_RINGTONES;
	}

	private static void copy(InputStream in, File target) throws IOException {
		// The result of mkdirs is ignored. If the folder still cannot be made, the
		// FileOutputStream constructor throws an IOException instead.
		target.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[8192];
			int count;
			// Copies in 8 KB chunks until read returns -1 at the end of the stream.
			while ((count = in.read(buffer)) > 0)
				out.write(buffer, 0, count);
		} finally {
			// The input stream is closed here as well, so the caller hands over ownership of it.
			in.close();
			out.close();
		}
	}

	/**
	 * Replaces any media store entry for the file with one flagged for the sound type, and returns
	 * the new entry's uri.
	 */
	private Uri register(File file, AudioItem item, int type) {
		String path = file.getAbsolutePath();
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, path);
		values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
		// The MIME type is looked up from the file name's extension, and an unknown extension
		// gives null.
		values.put(MediaStore.MediaColumns.MIME_TYPE,
				MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName())));
		values.put(MediaStore.Audio.AudioColumns.ARTIST, item.getArtist());
		// For the ringtone, notification and alarm types exactly one of these flags is true. Any
		// other type sets none of them, and IS_MUSIC is always false.
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
		ContentResolver resolver = getContentResolver();
		// The content uri is chosen from the path, so a file on external storage goes to the
		// external audio table.
		Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(path);
		// Deleting rows with the same DATA path first avoids a duplicate entry when the same file
		// is set again. The insert then returns the new row's uri, or null on failure.
		resolver.delete(contentUri, MediaStore.MediaColumns.DATA + "=?", new String[] { path });
		return resolver.insert(contentUri, values);
	}

	/**
	 * Every failure in onHandleIntent goes through here, so listeners get one action with the
	 * message in EXTRA_MESSAGE.
	 */
	private void broadcastError(String message) {
		Intent result = new Intent(ERROR);
		result.putExtra(EXTRA_MESSAGE, message);
		sendBroadcast(result);
	}
}
