/*
 * Shows the episode's playback status through its receiver: PLAYING or PAUSED comes from the audio
 * service when it is bound, otherwise the cached status of the current URL is used. It then
 * refreshes the download menu items.
 */
package com.mivorio.dev236075.app249955;

final class StatusResetTask implements Runnable {
	final Podcast4360_Episode$AudioCacheServiceReceiver receiver;

	StatusResetTask(Podcast4360_Episode$AudioCacheServiceReceiver receiverParam) {
		this.receiver = receiverParam;
	}

	@Override
	public final void run() {
		if (this.receiver.episode.audioService != null) {
			if (this.receiver.episode.audioService.isPlaying()) {
				Podcast4360_Episode.showStatus(this.receiver.episode, CacheState.PLAYING);
			} else if (this.receiver.episode.audioService.isPaused()) {
				Podcast4360_Episode.showStatus(this.receiver.episode, CacheState.PAUSED);
			} else if (this.receiver.episode.audioCache != null) {
				Podcast4360_Episode.showStatus(this.receiver.episode, this.receiver.episode.audioCache.getStatus(this.receiver.episode.getCurrentUrl()));
			}
		} else if (this.receiver.episode.audioCache != null) {
			Podcast4360_Episode.showStatus(this.receiver.episode, this.receiver.episode.audioCache.getStatus(this.receiver.episode.getCurrentUrl()));
		}

		this.receiver.episode.updateDownloadMenuItems();
	}
}
