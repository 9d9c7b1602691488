package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

/**
 * Listener that clears the track info flag when the dialog button is clicked.
 */
final class DismissDialogListener implements DialogInterface.OnClickListener
	{
		final Podcast4375 playlist;
		
		DismissDialogListener(Podcast4375 playlist) { super(); this.playlist = playlist; }

		@Override
		public void onClick(DialogInterface dialog, int which) 
		{ 
			// Same reset as on cancel, so both the button and back clear showingTrackInfo.
			playlist.showingTrackInfo = false; 
		}
	}
