/*
 * Updates the episode screen's status text, preferring the audio service's playing or paused state
 * and otherwise using the cache service's status for the current file.
 */
package com.mivorio.dev236075.app249955;

final class EpisodeCacheStateRunnable implements Runnable {

	EpisodeCacheStateRunnable(Podcast4254_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		if (receiver.episode.audioService != null) {
			if (receiver.episode.audioService.isPlaying())
				receiver.episode.updateStatusText(CacheState.PLAYING);
			else if (receiver.episode.audioService.isPaused())
				receiver.episode.updateStatusText(CacheState.PAUSED);
			else if (receiver.episode.cacheService != null)
				receiver.episode.updateStatusText(receiver.episode.cacheService.getStatus(receiver.episode.getCurrentFile()));
		} else if (receiver.episode.cacheService != null)
			receiver.episode.updateStatusText(receiver.episode.cacheService.getStatus(receiver.episode.getCurrentFile()));
		// Menu items are refreshed on every run, even when neither service is available.
		receiver.episode.updateMenuItems();
	}

	final Podcast4254_Episode$AudioCacheServiceReceiver receiver;
}
