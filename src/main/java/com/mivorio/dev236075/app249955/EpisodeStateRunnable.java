/*
 * Refreshes the episode's status display, then its download menu. A playing or paused player takes
 * priority; otherwise the cache's stored status for the current URI is shown. With neither service
 * bound no status is shown, but the menu still updates.
 */
package com.mivorio.dev236075.app249955;

final class EpisodeStateRunnable implements Runnable {

	EpisodeStateRunnable(final Podcast4361_Episode.AudioCacheServiceReceiver podcast4361_Episode$AudioCacheServiceReceiver) {
		this.receiver = podcast4361_Episode$AudioCacheServiceReceiver;
	}

	public void run() {
		if (this.receiver.episode.audioService != null) {
			if (this.receiver.episode.audioService.isPlaying()) {
				this.receiver.episode.showStatus(CacheState.PLAYING);
			} else if (this.receiver.episode.audioService.isPaused()) {
				this.receiver.episode.showStatus(CacheState.PAUSED);
			} else if (this.receiver.episode.audioCache != null) {
				this.receiver.episode.showStatus(this.receiver.episode.audioCache.getStatus(this.receiver.episode.getCurrentUri()));
			}
		} else if (this.receiver.episode.audioCache != null) {
			this.receiver.episode.showStatus(this.receiver.episode.audioCache.getStatus(this.receiver.episode.getCurrentUri()));
		}
		this.receiver.episode.updateDownloadMenu();
	}

	final Podcast4361_Episode.AudioCacheServiceReceiver receiver;
}
