/*
 * AsyncTask that takes the stream URL as its only parameter. doInBackground fetches and parses the
 * status page, and onPostExecute hands the result to the listener on the main thread. readStatus
 * turns every failure it catches into StreamInfo.empty(), so a listener only has to test for that
 * shared value. Cancelling drops the listener, so a late result goes nowhere.
 */
package com.mivorio.dev236075.app249955;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live station's Shoutcast status page off the main thread and reports it to the listener
 * unless the task was cancelled. The page is 7.html beside the stream: for a stream at the server's
 * root, such as http://host:8000/;stream.mp3, that is http://host:8000/7.html. Any failure reports
 * StreamInfo.empty().
 */
public final class StreamInfoTask extends AsyncTask<String, Void, StreamInfo>
	implements CancelableFuture
{
	/**
	 * In milliseconds. Used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 15000;
	/**
	 * Reading stops once the buffer holds at least this many bytes. The last read can overshoot by
	 * up to 1023, so at most 9215 bytes are kept.
	 */
	private static final int MAX_PAGE = 8192;

	private MetadataListener listener;

	public StreamInfoTask(MetadataListener listener) {
		this.listener = listener;
	}

	private static StreamInfo readStatus(String streamUrl) {
		HttpURLConnection connection = null;
		try {
			URL status = new URL(new URL(streamUrl), "7.html");
			connection = (HttpURLConnection) status.openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// Shoutcast serves the audio instead of the page to players, so a browser name is sent.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			// Any status other than 200 gives the empty result without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return StreamInfo.empty();
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream page = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int count;
				while (page.size() < MAX_PAGE && (count = in.read(buffer)) != -1)
					page.write(buffer, 0, count);
				// The page is decoded as UTF-8. A page that parse rejects gives the empty result,
				// so null never reaches the listener from here.
				StreamInfo info = StreamInfo.parse(page.toString("UTF-8"));
				return (info != null ? info : StreamInfo.empty());
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A malformed URL and a connect or read timeout are IOExceptions too, so they also end
			// here.
			e.printStackTrace();
			return StreamInfo.empty();
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	@Override
	protected final StreamInfo doInBackground(String... params) {
		// Only the first argument is read, so execute needs at least one URL.
		return readStatus(params[0]);
	}

	@Override
	protected final void onCancelled() {
		// Dropping the listener means a result that arrives after cancel reaches no screen.
		listener = null;
	}

	@Override
	protected final void onPostExecute(StreamInfo info) {
		if (!isCancelled() && listener != null)
			listener.onMetadata(info);
	}
}
