/*
 * Applies PlaylistManager results to the Podcast4259 activity. A loaded or expanded playlist is
 * taken from the static Podcast4259_PlaylistManager.getCurrentPlaylist rather than from the
 * intent. It is given repeat OFF and the activity's current shuffle order, then handed to the
 * audio service and the list adapter, and the options menu is rebuilt; a loaded one is also saved
 * again. When nothing could be loaded the activity starts an expansion. The end of an expansion,
 * whether PLAYLIST_EXPANDED or ERROR_EXPANDING, hides the action-bar progress.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Respond to PlaylistManager events.
 */
public class Podcast4259$PlaylistManagerReceiver extends
		BroadcastReceiver {

	final Podcast4259 activity;

	/**
	 * Create a new PlaylistManagerReceiver
	 * @param activity
	 * 		Stores the Activity that will be notified of various PlaylistManager events.
	 */
	public Podcast4259$PlaylistManagerReceiver(Podcast4259 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.Podcast4259.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Computed before activity.playlist is replaced: it is true when the service has no
			// playlist or holds the one the activity showed until now, so playback of some other
			// playlist is not taken over.
			boolean isPlayerRunning = activity.audioService != null &&
				(activity.audioService.getPlaylist() == null ||
				 activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode playState = RepeatMode.OFF;
			// Read before the new playlist is assigned, so the previous playlist's shuffle order
			// carries over; getPlayOrder falls back to the service, then to SEQUENTIAL.
			ShuffleMode playOrder = activity.getPlayOrder();
			Playlist pl = Podcast4259_PlaylistManager
					.getCurrentPlaylist();
			// A null result leaves the current playlist and UI untouched.
			if (pl != null) {
				activity.playlist = pl;
				activity.playlist.setRepeatMode(playState);
				activity.playlist.setShuffleMode(playOrder);
				Podcast4259.syncServicePlaylist(activity, activity.playlist);
				Podcast4259.refreshListAdapter(activity, activity.getListView());
				// Publishes this playlist through the static holder and asks the manager to write
				// it out again.
				activity.savePlaylist();
				if (isPlayerRunning) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				// Make sure our menu gets updated.
				activity.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev236075.app249955.Podcast4259.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// Nothing usable was saved, so the playlist is built from resources; expandPlaylist
			// shows progress, which is hidden when PLAYLIST_EXPANDED or ERROR_EXPANDING arrives.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev236075.app249955.Podcast4259.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean isPlayerRunning = activity.audioService != null &&
			(activity.audioService.getPlaylist() == null ||
			 activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode playState = RepeatMode.OFF;
			ShuffleMode playOrder = activity.getPlayOrder();
			Playlist pl = Podcast4259_PlaylistManager
					.getCurrentPlaylist();
			if (pl != null) {
				activity.playlist = pl;
				activity.playlist.setRepeatMode(playState);
				activity.playlist.setShuffleMode(playOrder);
				Podcast4259.syncServicePlaylist(activity, activity.playlist);
				Podcast4259.refreshListAdapter(activity, activity.getListView());
				if (isPlayerRunning) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				// Make sure our menu gets updated.
				activity.invalidateOptionsMenu();
			}

			// Hidden even when no playlist came back, so the spinner cannot stay on.
			activity.hideProgress();
		} else if ("com.mivorio.dev236075.app249955.Podcast4259.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String resultText = intent
					.getStringExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS");
			if (resultText != null) {
				// valueOf throws IllegalArgumentException for a status string that is not a
				// PlaylistStatus name.
				final PlaylistStatus ps = PlaylistStatus.valueOf(resultText);
				switch (ps) {
				case ERROR_EXPANDING:
					activity.hideProgress();
					break;
				default:
					break;
				}
			}
		}
	}

}
