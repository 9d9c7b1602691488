/*
 * Saves and loads one playlist as a JSON document holding a timestamp and a playlist object, kept
 * in the app's files folder. load reads the file but keeps only the raw playlist JSON; getPlaylist
 * converts it with fromJson on its first call and caches the result. save serialises the playlist
 * given to the constructor with toJson, writes a temporary file and renames it over the target.
 * begin and finish guard the shared state, so a load or save started after a cancel does nothing,
 * and one cancelled midway never ends as FINISHED.
 */
package com.mivorio.dev236075.app249955;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist saved as JSON in the app's files folder, with the time it was saved. The managers
 * read state and may set it to CANCELLED from another thread; a load or save checks it between
 * steps.
 */
public final class PlaylistFile {
	/**
	 * Package-private so that the managers can set CANCELLED directly. Otherwise it moves from
	 * PENDING to RUNNING and then to FINISHED or FAILED.
	 */
	volatile TaskState state = TaskState.PENDING;
	/** When the file was saved, in milliseconds since 1970. */
	long timestamp;

	/**
	 * playlist comes either from the constructor or lazily from json. json is set only by a load
	 * that parsed successfully.
	 */
	private Playlist playlist;
	private JSONObject json;

	public PlaylistFile() {
	}

	public PlaylistFile(Playlist playlist) {
		this.playlist = playlist;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean isFailed() {
		return state == TaskState.FAILED;
	}

	/**
	 * Reads the file and its timestamp. A missing file throws FileNotFoundException, an unreadable
	 * one IOException; a cancel leaves nothing read.
	 */
	public void load(Context context, String filename) throws IOException {
		// When the task is already cancelled, load returns without reading and without throwing;
		// only isCancelled tells this case apart from success.
		if (!begin()) {
			return;
		}
		try {
			InputStream in = new FileInputStream(new File(context.getFilesDir(), filename));
			String text;
			try {
				// The whole file is read into memory and decoded as UTF-8, the same encoding that
				// save writes.
				text = new String(readAll(in), StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
			// A cancel during the read leaves timestamp and json unchanged and the state
			// CANCELLED.
			if (isCancelled()) {
				return;
			}
			JSONObject object = new JSONObject(text);
			// A missing timestamp or playlist key throws JSONException, which is reported below as
			// an IOException naming the file.
			timestamp = object.getLong("timestamp");
			json = object.getJSONObject("playlist");
			finish();
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException("bad playlist file " + filename, e);
		} catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		}
	}

	/**
	 * The playlist read by load, or the one given to the constructor; null before either.
	 */
	public Playlist getPlaylist(Context context) throws IOException {
		// The conversion runs once, and later calls return the same object, so changes made to it
		// persist. If no load has succeeded, the constructor's playlist or null is returned.
		if (playlist == null && json != null) {
			try {
				playlist = fromJson(json);
			} catch (JSONException e) {
				throw new IOException("bad playlist", e);
			}
		}
		return playlist;
	}

	/**
	 * Writes the playlist given to the constructor with the current time, through a temporary
	 * file so that a failed write leaves the old file whole.
	 */
	public void save(Context context, String filename) throws IOException {
		// Checked before begin, so a missing playlist throws without changing the state.
		if (playlist == null) {
			throw new IOException("no playlist to save");
		}
		if (!begin()) {
			return;
		}
		try {
			// The time is taken as the save starts and is kept both in the field and in the file.
			timestamp = System.currentTimeMillis();
			JSONObject object = new JSONObject();
			object.put("timestamp", timestamp);
			object.put("playlist", toJson(playlist));
			File file = new File(context.getFilesDir(), filename);
			// The temporary file sits next to the target with .tmp appended, for example
			// Podcast4366_playlist.json.tmp beside Podcast4366_playlist.json.
			File temp = new File(file.getPath() + ".tmp");
			OutputStream out = new FileOutputStream(temp);
			try {
				out.write(object.toString().getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
			// A cancel after the write deletes the temporary file, so the previously saved copy
			// stays in place.
			if (isCancelled()) {
				temp.delete();
				return;
			}
			// renameTo reports failure only by returning false, which is turned into an
			// IOException here and marked FAILED by the catch block below.
			if (!temp.renameTo(file)) {
				throw new IOException("cannot write " + file);
			}
			finish();
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException("cannot write playlist", e);
		} catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		}
	}

	/**
	 * Returns false when the task is already cancelled; otherwise it marks the task RUNNING and
	 * returns true.
	 */
	private synchronized boolean begin() {
		if (state == TaskState.CANCELLED) {
			return false;
		}
		state = TaskState.RUNNING;
		return true;
	}

	/**
	 * Only RUNNING becomes FINISHED, so a CANCELLED or FAILED state set in the meantime is not
	 * overwritten.
	 */
	private synchronized void finish() {
		if (state == TaskState.RUNNING) {
			state = TaskState.FINISHED;
		}
	}

	/**
	 * Copies 8192-byte chunks until read returns -1 at the end of the file.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, count);
		}
		return bytes.toByteArray();
	}

	/**
	 * The key names must match those read by fromJson, where uri is the only required track key.
	 * Enums are stored by name, and the owner class name is stored under detailActivity.
	 */
	static JSONObject toJson(Playlist playlist) throws JSONException {
		JSONObject object = new JSONObject();
		object.put("id", playlist.getId());
		object.put("title", playlist.getTitle());
		object.put("description", playlist.getDescription());
		object.put("author", playlist.getAuthor());
		object.put("link", playlist.getLink());
		object.put("imageUrl", playlist.getImageUrl());
		object.put("detailActivity", playlist.getOwnerClassName());
		object.put("expandMode", playlist.expandMode.name());
		object.put("shuffleMode", playlist.getShuffleMode().name());
		object.put("repeatMode", playlist.getRepeatMode().name());
		// The cursor is saved so that a reloaded playlist resumes at the same track.
		object.put("currentIndex", playlist.getCurrentIndex());
		JSONArray tracks = new JSONArray();
		for (AudioItem item : playlist.getTracks()) {
			JSONObject track = new JSONObject();
			track.put("title", item.title);
			track.put("artist", item.artist);
			track.put("album", item.album);
			track.put("type", item.type.name());
			track.put("uri", item.uri);
			track.put("path", item.path);
			track.put("extra", item.extra);
			track.put("duration", item.duration);
			tracks.put(track);
		}
		object.put("tracks", tracks);
		return object;
	}

	/**
	 * tracks, id and each track's uri are required and throw JSONException when missing. Every
	 * other field falls back to an empty string, 0 or the default enum value. An unknown enum name
	 * makes valueOf throw IllegalArgumentException, which getPlaylist does not wrap.
	 */
	static Playlist fromJson(JSONObject object) throws JSONException {
		JSONArray array = object.getJSONArray("tracks");
		List<AudioItem> tracks = new ArrayList<AudioItem>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject track = array.getJSONObject(i);
			AudioItemBuilder builder = new AudioItemBuilder();
			builder.title = track.optString("title");
			builder.artist = track.optString("artist");
			builder.album = track.optString("album");
			builder.type = SourceType.parse(track.optString("type"));
			builder.uri = track.getString("uri");
			builder.path = track.optString("path");
			builder.extra = track.optString("extra");
			builder.duration = track.optInt("duration");
			tracks.add(builder.build());
		}
		Playlist playlist = new Playlist(object.getString("id"), object.optString("title"),
				object.optString("description"), object.optString("author"),
				object.optString("link"), object.optString("imageUrl"),
				object.optString("detailActivity"),
				ExpandMode.valueOf(object.optString("expandMode", ExpandMode.MANUAL.name())),
				tracks,
				ShuffleMode.valueOf(object.optString("shuffleMode", ShuffleMode.SEQUENTIAL.name())),
				RepeatMode.valueOf(object.optString("repeatMode", RepeatMode.OFF.name())));
		// The cursor is set after construction, and a missing currentIndex gives 0.
		playlist.setCurrentIndex(object.optInt("currentIndex"));
		return playlist;
	}
}
