/*
 * Each path that exists is deleted, and a path that is already gone counts as deleted, so an empty
 * list gives true. onPostExecute passes that single result to the callback, which may be null.
 */
package com.mivorio.dev236075.app249955;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given files off the main thread and tells the callback whether all of them are gone.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

	final ResultCallback callback;

	FileDeleteTask(ResultCallback callback) {
		this.callback = callback;
	}

	@Override
	protected final Boolean doInBackground(String... paths) {
		boolean deleted = true;
		for (String path : paths) {
			File file = new File(path);
			if (file.exists() && !file.delete())
				deleted = false;
		}
		return deleted;
	}

	@Override
	protected final void onPostExecute(Boolean deleted) {
		if (callback != null)
			callback.onResult(deleted.booleanValue());
	}
}
