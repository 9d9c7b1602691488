/*
 * Refreshes the episode screen's status, giving the live player priority over the cache service,
 * then refreshes its download items. Playing wins over paused, and the cache's stored status is
 * used when the player is idle or not connected.
 */
package com.mivorio.dev236075.app249955;

final class EpisodeStateRefresher implements Runnable {
	final Podcast4371_Episode$AudioCacheServiceReceiver receiver;
	
	EpisodeStateRefresher(Podcast4371_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}
	
	public final void run() {
		if (receiver.episode.audioService != null) {
			if (receiver.episode.audioService.isPlaying()) {
				Podcast4371_Episode.showStatusFor(receiver.episode, CacheState.PLAYING);	
			} else if (receiver.episode.audioService.isPaused()) {
				Podcast4371_Episode.showStatusFor(receiver.episode, CacheState.PAUSED);
			} else if (receiver.episode.cacheService != null) {
				Podcast4371_Episode.showStatusFor(receiver.episode, receiver.episode.
						cacheService.getStatus(receiver.episode.getCurrentUrl()));	
			}
		} else if (receiver.episode.cacheService != null) {
			Podcast4371_Episode.showStatusFor(receiver.episode, receiver.episode.
					cacheService.getStatus(receiver.episode.getCurrentUrl()));
		}
		
		// Runs in every branch, even when neither service is connected.
		receiver.episode.updateDownloadItems();	
	}
}
