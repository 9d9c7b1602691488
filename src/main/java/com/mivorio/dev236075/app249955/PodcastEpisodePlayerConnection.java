/*
 * Connects this episode screen to the audio service, sets up the playback UI, and reconciles
 * playlists. Without its own playlist, the screen adopts the service's queue if it is non-empty,
 * the mode is 2 and the owner matches, and then shows its current track. With a playlist, the
 * screen fills an empty queue, takes the service's matching instance, or replaces a queue that is
 * not preparing, playing or paused. It then rebuilds the menu.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastEpisodePlayerConnection implements ServiceConnection {
	final Podcast4372_Episode episode;

	PodcastEpisodePlayerConnection(Podcast4372_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName className,
			IBinder service)
	{
		episode.audioService = (AudioService)((ServiceBinder)service).getService();
		if (episode.audioService != null) {
			episode.serviceBound = true;
			
			// setupPlaybackUi runs before the playlists are reconciled, so it sees the screen's
			// playlist as it was before binding.
			episode.setupPlaybackUi();
			
			if (episode.playlist == null) {
				Playlist audioQueue = episode.audioService.getPlaylist();
				if (audioQueue != null && audioQueue.size() > 0 &&
						episode.audioService.getMode() == 2) {
					String classId = episode.getClass().getName();
					String queueId = audioQueue.getOwnerClassName();
					
					// Adopt the service's playlist only if it belongs to this activity
					if (classId.equals(queueId) || 
						classId.contains(audioQueue.getOwnerName()))
					{
						episode.playlist = audioQueue;
						// The shown track is the adopted queue's current index, not the screen's
						// earlier trackIndex.
						episode.showTrack(episode.playlist.getCurrentIndex());
					}
				}
			} else {
				Playlist audioQueue = episode.audioService.getPlaylist();
				if (audioQueue == null || audioQueue.size() == 0) {
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.refresh();
				} else {
					// On a match, the service's instance replaces the screen's, so later index and
					// state reads follow the service.
					if (episode.playlist.matches(audioQueue)) { 
						// This is the same playlist we already have
						episode.playlist = audioQueue;
					} else if (audioQueue.getState() != PlaybackState.Preparing &&
						audioQueue.getState() != PlaybackState.Playing &&
						audioQueue.getState() != PlaybackState.Paused) 
					{
						// Only update if we are stopped or done
						episode.audioService.setPlaylist(episode.playlist);
						episode.audioService.refresh();
					}					
				}
				
				// Refresh the options menu
				episode.invalidateOptionsMenu();
				
				// Stop the animation if paused on this track
				if (episode.audioService != null && 
						episode.playlist.getCurrentIndex() == episode.trackIndex &&
						episode.audioService.playbackState == PlaybackState.Paused) 
				{
					// The progress timer starts only if the playlist's current item is also the
					// service's current item, not just at an equal index.
					AudioItem currentItem = episode.playlist.getCurrentItem();
					if (currentItem != null && currentItem.isSameItem(episode.audioService.getCurrentItem()))
						episode.startProgressTimer();
				}
			}			
		}		
	}

	@Override
	public final void onServiceDisconnected(ComponentName arg0) {
		episode.serviceBound = false;
		episode.audioService = null;	
	}
}
