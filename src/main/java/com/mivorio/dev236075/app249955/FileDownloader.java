/*
 * An IntentService runs each start request in turn on one worker thread, so downloads never
 * overlap. onStartCommand runs on the main thread and can flag the current download as cancelled;
 * the worker checks that flag between reads. onHandleIntent checks the request and the existing
 * file. download then does the HTTP GET, writes into a .part file and renames it. Every outcome is
 * a broadcast carrying the url and path, so receivers match events to requests by those extras.
 * current and cancelled are the only state the two threads share, and both are volatile so each
 * thread sees the other's writes.
 */
package com.mivorio.dev236075.app249955;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads one file at a time over HTTP into the path it is given, and broadcasts DOWNLOADING,
 * PROGRESS, then DOWNLOADED, CANCELLED or ERROR with the url in FROM_URI. The file is written
 * beside its target and renamed once complete, so the target only ever holds a whole file.
 */
public class FileDownloader extends IntentService {

	public static final String CANCEL_ACTION = "com.mivorio.dev236075.app249955.FileDownloader.action.CANCEL";

	public static final String DOWNLOADING_BROADCAST = "com.mivorio.dev236075.app249955.FileDownloader.broadcast.DOWNLOADING";

	public static final String PROGRESS_BROADCAST = "com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS";

	public static final String DOWNLOADED_BROADCAST = "com.mivorio.dev236075.app249955.FileDownloader.broadcast.DOWNLOADED";

	public static final String CANCELLED_BROADCAST = "com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED";

	public static final String ERROR_BROADCAST = "com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR";

	public static final String EXTRA_ACCEPT_HEADER = "com.mivorio.dev236075.app249955.extra.ACCEPT_HEADER";

	public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev236075.app249955.extra.UNACCEPTABLE_MIME_TYPES";

	public static final String EXTRA_PROGRESS_BYTES = "com.mivorio.dev236075.app249955.extra.PROGRESS_BYTES";

	public static final String EXTRA_TOTAL_BYTES = "com.mivorio.dev236075.app249955.extra.TOTAL_BYTES";

	/**
	 * Minimum gap in milliseconds between PROGRESS broadcasts, measured with elapsedRealtime.
	 */
	private static final long PROGRESS_INTERVAL = 500;

	/**
	 * The url being downloaded, and whether a cancel for it has arrived.
	 */
	volatile String current;

	volatile boolean cancelled;

	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * A cancel is acted on at once, while the download it stops is still running; it then passes
	 * through the queue like other requests so that the service stops when the queue is empty.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && CANCEL_ACTION.equals(intent.getAction())) {
			String url = intent.getStringExtra(AudioCacheService.EXTRA_URL);
			// Only the url being downloaded at this moment can be flagged. A cancel for a url
			// still waiting in the queue changes nothing here.
			if (url != null && url.equals(current))
				cancelled = true;
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The cancel itself carries no work, since onStartCommand has already acted on it.
		if (CANCEL_ACTION.equals(intent.getAction()))
			return;
		String url = intent.getStringExtra(AudioCacheService.EXTRA_URL);
		String path = intent.getStringExtra(AudioCacheService.EXTRA_PATH);
		// A request without both a url and a path is dropped with no broadcast at all.
		if (url == null || url.length() == 0 || path == null || path.length() == 0)
			return;
		boolean autoplay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);
		current = url;
		// Reset for each request so that a cancel aimed at the previous download does not stop
		// this one.
		cancelled = false;
		try {
			broadcast(DOWNLOADING_BROADCAST, url, path);
			File target = new File(path);
			// An existing target counts as done unless EXTRA_OVERWRITE is set. It is reported as
			// DOWNLOADED without touching the network.
			if (target.exists() && !intent.getBooleanExtra(AudioCacheService.EXTRA_OVERWRITE, false)) {
				broadcastDownloaded(url, path, autoplay);
				return;
			}
			if (!isConnected()) {
				broadcastError(url, path, getString(R.string.error_no_network_connection));
				return;
			}
			download(intent, url, target, autoplay);
		} finally {
			// Cleared on every exit, so a cancel that arrives after the download ends matches
			// nothing.
			current = null;
		}
	}

	private void download(Intent intent, String url, File target, boolean autoplay) {
		String path = target.getPath();
		// Bytes go to path + ".part" first, and the target is replaced only after the whole body
		// has been read.
		File part = new File(path + ".part");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			String accept = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
			if (accept != null && accept.length() > 0)
				connection.setRequestProperty("Accept", accept);
			int code = connection.getResponseCode();
			// Any status other than 200 is reported as an error that carries the code; for
			// example, a 404 ends here.
			if (code != HttpURLConnection.HTTP_OK) {
				broadcastError(url, path, getString(R.string.error_server_response, code));
				return;
			}
			String type = connection.getContentType();
			ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
			if (type != null && unacceptable != null) {
				// Parameters after ';' are dropped and case is ignored, so "audio/mpeg; charset=x"
				// is compared as "audio/mpeg".
				String mime = type.split(";")[0].trim();
				for (String refused : unacceptable) {
					if (refused.equalsIgnoreCase(mime)) {
						broadcastError(url, path, getString(R.string.error_unacceptable_content_type, mime));
						return;
					}
				}
			}
			long total = connection.getContentLength();
			// getContentLength gives -1 when the server sends no length. That is reported as 0, so
			// receivers should read a total of 0 as unknown.
			if (total < 0)
				total = 0;
			File folder = target.getParentFile();
			// The result of mkdirs is not checked. If the folder still does not exist, opening the
			// .part file throws and the catch below reports the error.
			if (folder != null)
				folder.mkdirs();
			long done = 0;
			long lastProgress = SystemClock.elapsedRealtime();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					// Checked after each read, so a cancel takes effect within one 8192-byte
					// buffer or one read wait.
					if (cancelled)
						break;
					out.write(buffer, 0, read);
					done += read;
					long now = SystemClock.elapsedRealtime();
					// With data arriving steadily, progress goes out about every 500 ms rather
					// than once per buffer.
					if (now - lastProgress >= PROGRESS_INTERVAL) {
						lastProgress = now;
						broadcastProgress(url, path, done, total);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (cancelled) {
				part.delete();
				broadcast(CANCELLED_BROADCAST, url, path);
				return;
			}
			// One last progress broadcast carries the full count, since the throttle may have
			// skipped the final chunks.
			broadcastProgress(url, path, done, total);
			// The old target is deleted first so the rename can take its place. If either step
			// fails, the partial file is removed and ERROR is sent instead.
			if ((target.exists() && !target.delete()) || !part.renameTo(target)) {
				part.delete();
				broadcastError(url, path, getString(R.string.error_unable_to_write_file, path));
				return;
			}
			broadcastDownloaded(url, path, autoplay);
		} catch (IOException e) {
			// Any I/O failure, including a timeout or a missing folder, discards the partial file
			// and reports ERROR. A null or empty message falls back to the exception's toString.
			part.delete();
			String message = e.getMessage();
			broadcastError(url, path, message != null && message.length() > 0 ? message : e.toString());
		} finally {
			// Runs on every path, including the early returns for a bad status or content type.
			if (connection != null)
				connection.disconnect();
		}
	}

	private boolean isConnected() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	private Intent broadcastIntent(String action, String url, String path) {
		Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// setPackage limits delivery to receivers in this app.
		intent.setPackage(getPackageName());
		intent.putExtra(AudioCacheService.EXTRA_URL, url);
		intent.putExtra(AudioCacheService.EXTRA_PATH, path);
		return intent;
	}

	private void broadcast(String action, String url, String path) {
		sendBroadcast(broadcastIntent(action, url, path));
	}

	private void broadcastProgress(String url, String path, long done, long total) {
		Intent intent = broadcastIntent(PROGRESS_BROADCAST, url, path);
		intent.putExtra(EXTRA_PROGRESS_BYTES, done);
		intent.putExtra(EXTRA_TOTAL_BYTES, total);
		sendBroadcast(intent);
	}

	private void broadcastDownloaded(String url, String path, boolean autoplay) {
		Intent intent = broadcastIntent(DOWNLOADED_BROADCAST, url, path);
		intent.putExtra(AudioCacheService.EXTRA_AUTOPLAY, autoplay);
		sendBroadcast(intent);
	}

	private void broadcastError(String url, String path, String message) {
		Intent intent = broadcastIntent(ERROR_BROADCAST, url, path);
		intent.putExtra(AudioCacheService.EXTRA_ERROR, message);
		sendBroadcast(intent);
	}
}
