package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {

		/**
		 * Parent object
		 */
		final Podcast4374_Episode episode;
		
		/**
		 * Constructor 
		 */
		PlaybackServiceConnection2(Podcast4374_Episode episode) {
			super();
			this.episode = episode;
		}
		
		@Override
		public void onServiceConnected(ComponentName cls_name,
				IBinder service) {
			// The binder must be a ServiceBinder; any other type throws ClassCastException here.
			episode.audioService = (AudioService) ((ServiceBinder) service).getService();
			if (episode.audioService != null)
			{
				episode.playerBound = true;
				episode.syncSeekBarWithService();
				if (episode.playlist != null)
				{
					Playlist original = episode.audioService.getPlaylist();
					// An empty or missing service playlist is replaced by this episode's playlist,
					// and playback starts.
					if (original == null || original.size() == 0) {
						episode.audioService.setPlaylist(episode.playlist);
						episode.audioService.refresh();
					}
					// Same playlist, take over the service's copy
					else if (episode.playlist.isSamePlaylist(original)) {
						// When this playlist is an update of the service's, the service's instance
						// is adopted and playback is not restarted.
						episode.playlist = original;
					}
					// Leave the service's playlist alone while it is preparing, playing or paused
					else if (original.getState() == PlaybackState.Preparing ||
							original.getState() == PlaybackState.Playing ||
							original.getState() == PlaybackState.Paused)
					{
						// Skip playback
					}
					else {
						// A different playlist replaces the service's only when the service is not
						// preparing, playing or paused.
						episode.audioService.setPlaylist(episode.playlist);
						episode.audioService.refresh();
					}
					
					episode.invalidateOptionsMenu();

					// Update blinking loading icon if we're loading this file.
					if (episode.audioService != null)
					{
						// Blink only when paused on this track and the service's current item is
						// this same item.
						if (episode.playlist.getCurrentIndex() == episode.currentTrackIndex && 
							episode.audioService.getPlaybackState() == PlaybackState.Paused) {
							AudioItem currentItem = episode.playlist.getCurrentItem();
							if (currentItem != null && currentItem.isSameItem(episode.audioService.getCurrentItem()))
								episode.startLoadingBlink();
						}
					}
				}
				else
				{
					// No playlist of our own, so use the service's one if it belongs to this activity.
					Playlist original = episode.audioService.getPlaylist();
					// The service playlist is adopted only when it is non-empty, the service state
					// is Playing, and it belongs to this class or its owner package.
					if (original != null && original.size() > 0 && episode.audioService.getPlaybackState() == PlaybackState.Playing)
					{
						// This holds the full class name, so contains matches any owner package
						// name found inside it.
						String packageName = episode.getClass().getName();
						if (packageName.equals(original.getOwnerClassName()) || 
							packageName.contains(original.getOwnerName()))
						{
							episode.playlist = original;
							episode.showTrack(episode.playlist.getCurrentIndex());
						}
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName cls_name) {
			// disassociate from service when unbound
			episode.playerBound = false;
			episode.audioService = null;
		}
}
