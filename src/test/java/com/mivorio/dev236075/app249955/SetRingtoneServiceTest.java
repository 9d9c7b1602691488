/*
 * Tests SetRingtoneService against a fake media store. A downloaded episode is copied into the
 * public notifications folder, inserted as a media row, and made the default notification sound.
 * An episode with no local file yields an ERROR broadcast and changes nothing. The service is run
 * by taking its intent from the started-service queue and calling onHandleIntent directly. Results
 * are read from the last broadcast the application sent and from the fake provider's rows.
 */
package com.mivorio.dev236075.app249955;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

	/** The device's media store: keeps the rows inserted and answers their type. */
	public static class MediaRows extends ContentProvider {
		/**
		 * Keyed by the id that insert assigns, so the first inserted row is 1L.
		 */
		final Map<Long, ContentValues> rows = new TreeMap<Long, ContentValues>();
		/**
		 * The URI of the latest insert, compared with the default sound the service sets.
		 */
		Uri inserted;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Ids are size + 1, giving 1 and then 2; rows are never removed, since delete returns
			// 0.
			long id = rows.size() + 1;
			// The values are copied so that later changes by the caller cannot alter a stored row.
			rows.put(id, new ContentValues(values));
			inserted = ContentUris.withAppendedId(uri, id);
			return inserted;
		}

		@Override
		public String getType(Uri uri) {
			// Ids with no row give a null type.
			ContentValues row = rows.get(ContentUris.parseId(uri));
			return row != null ? row.getAsString(MediaStore.MediaColumns.MIME_TYPE) : null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			// Delete, query and update store and return nothing; the tests only insert.
			return 0;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	private Application app;
	private MediaRows media;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Registers the provider under MediaStore's authority, so the resolver's calls on media
		// URIs reach it.
		media = Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
	}

	@Test
	public void downloadedEpisodeBecomesTheNotificationSound() throws Exception {
		AudioItemBuilder builder = new AudioItemBuilder();
		builder.title = "Episode 1";
		builder.uri = "http://localhost:8080/podcast4244/episode1.mp3";
		AudioItem item = builder.build();
		// Small arbitrary content that the copy must match byte for byte.
		byte[] audio = { 'I', 'D', '3', 4, 0, 0, 1, 2, 3 };
		// The file is written where the item says its download lives, so the service finds the
		// episode already downloaded.
		File download = item.getLocalFile();
		// The parent folders may not exist yet in test storage.
		download.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(download);
		out.write(audio);
		out.close();

		runService(item, RingtoneManager.TYPE_NOTIFICATION);

		assertEquals(SetRingtoneService.RINGTONE_SET, lastBroadcast().getAction());
		// The copy keeps the download's file name, under the public notifications directory.
		File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS), "episode1.mp3");
		assertArrayEquals(audio, Files.readAllBytes(copy.toPath()));
		ContentValues row = media.rows.get(1L);
		assertEquals(copy.getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
		// The notification type sets only the notification flag, not the ringtone flag.
		assertTrue(row.getAsBoolean(MediaStore.Audio.AudioColumns.IS_NOTIFICATION));
		assertFalse(row.getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
		// The inserted row's URI becomes the default notification sound.
		assertEquals(media.inserted, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
	}

	@Test
	public void episodeNotDownloadedGivesAnError() {
		AudioItemBuilder builder = new AudioItemBuilder();
		builder.title = "Episode 2";
		builder.uri = "http://localhost:8080/podcast4244/episode2.mp3";

		// No file was written, so the service has nothing to copy.
		runService(builder.build(), RingtoneManager.TYPE_RINGTONE);

		Intent result = lastBroadcast();
		assertEquals(SetRingtoneService.ERROR, result.getAction());
		assertEquals(app.getString(R.string.error_accessing_audio_file), result.getStringExtra(SetRingtoneService.EXTRA_MESSAGE));
		// The error path inserts no row and leaves the default ringtone unset.
		assertTrue(media.rows.isEmpty());
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
	}

	/** Starts the service with the extras a podcast list's setAsRingtone sends. */
	private void runService(AudioItem item, int ringtoneType) {
		Intent intent = new Intent(app, SetRingtoneService.class);
		intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_ITEM", item);
		intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_FOLDER", "Podcast4244");
		intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		// The manifest must declare the service for startService to resolve it.
		assertNotNull(app.getPackageManager().resolveService(intent, 0));
		// In Robolectric, startService only queues the intent; it is taken back from the queue and
		// handled directly below.
		app.startService(intent);
		Intent started = shadowOf(app).getNextStartedService();
		Robolectric.buildService(SetRingtoneService.class, started).create().get().onHandleIntent(started);
	}

	private Intent lastBroadcast() {
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// The last broadcast is the service's result; the call throws when nothing was sent.
		return broadcasts.get(broadcasts.size() - 1);
	}
}
