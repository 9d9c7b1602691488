/*
 * Clears the playlist's showingTrackInfo flag when the dialog is cancelled, for example by the
 * back key.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnCancelListener {
		
		final Podcast4375 playlist;
		
		CancelDialogListener(Podcast4375 playlist) { super(); this.playlist = playlist; }

		@Override
		public void onCancel(DialogInterface dialog) 
		{ 
			playlist.showingTrackInfo = false; 
		}
	}
