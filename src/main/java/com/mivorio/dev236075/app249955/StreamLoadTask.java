/*
 * AsyncTask that takes one location string. doInBackground reads its tags with a
 * MediaMetadataRetriever through MetadataTask.readTags, and onPostExecute passes them to the
 * listener. Cancelling clears the listener.
 */
package com.mivorio.dev236075.app249955;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Reads the tags of a remote track (an http or https URL) or of a file (a path) off the main
 * thread and reports them to the listener unless the task was cancelled. A track that cannot be
 * read yields TrackInfo2.empty().
 */
public final class StreamLoadTask extends AsyncTask<String, Void, TrackInfo2>
	implements CancelableFuture
{
	private TrackInfoListener2 listener;

	public StreamLoadTask(TrackInfoListener2 listener) {
		this.listener = listener;
	}

	private static TrackInfo2 readMetadata(String location) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (location.startsWith("http://") || location.startsWith("https://"))
				retriever.setDataSource(location, new HashMap<String, String>());
			else
				retriever.setDataSource(location);
			return MetadataTask.readTags(retriever);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return TrackInfo2.empty();
		} finally {
			// release is guarded on its own, so a failure there cannot replace the result already
			// chosen.
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected final TrackInfo2 doInBackground(String... params) {
		return readMetadata(params[0]);
	}

	@Override
	protected final void onCancelled() {
		listener = null;
	}

	@Override
	protected final void onPostExecute(TrackInfo2 info) {
		if (!isCancelled() && listener != null)
			listener.onTrackInfo(info);
	}
}
