/*
 * Sets the episode's status from the player first and the cache second. Playing or paused on the
 * audio service wins; otherwise the cache's stored state for the current file is used. The
 * download menu is refreshed at the end.
 */
package com.mivorio.dev236075.app249955;

final class CacheStateUpdater implements Runnable {
	
		final Podcast4374_Episode$AudioCacheServiceReceiver receiver;
		
		CacheStateUpdater(Podcast4374_Episode$AudioCacheServiceReceiver receiver) { super(); this.receiver = receiver; }
		
		@Override
		public void run() {
			// Set the current status based on what we're playing
			if (receiver.episode.audioService != null)
			{
				if (receiver.episode.audioService.isPlaying())
					receiver.episode.setStatusFromState(CacheState.PLAYING);
				else if (receiver.episode.audioService.isPaused())
					receiver.episode.setStatusFromState(CacheState.PAUSED);
				else if (receiver.episode.audioCacheService != null)
					receiver.episode.setStatusFromState(receiver.episode.audioCacheService.getStatus(receiver.episode.getCurrentFile()));
			}
			else if (receiver.episode.audioCacheService != null)
				receiver.episode.setStatusFromState(receiver.episode.audioCacheService.getStatus(receiver.episode.getCurrentFile()));
			// Menu items are refreshed even when neither service is bound.
			receiver.episode.updateDownloadMenuItems();
		}
	}
