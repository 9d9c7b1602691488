package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

/**
 * OnCancelListener that will cancel any existing AsyncTask operation when the 
 * dialog is cancelled. 
 */
final class CancelTaskListener3 implements DialogInterface.OnCancelListener {

		final Podcast4375 playlist;
		
		CancelTaskListener3(Podcast4375 playlist) { super(); this.playlist = playlist; }
		
		@Override
		public void onCancel(DialogInterface dialog) {
			// Does nothing when no task is stored. cancel(true) may interrupt the running task,
			// after which the task and item are cleared and dialog 3 removed.
			if (playlist.trackInfoTask != null)
			{
				playlist.trackInfoTask.cancel(true);
				playlist.trackInfoTask = null;
				playlist.trackInfoItem = null;
				playlist.removeDialog(3);
			}
		}		
	}
