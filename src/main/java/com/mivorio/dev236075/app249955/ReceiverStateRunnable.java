/*
 * Runnable that refreshes the episode screen's status display and menu through the receiver's
 * episode. While the audio service is playing or paused, that state is shown. Otherwise, whether
 * the audio service is idle or unbound, the cache service's stored status for the current URL is
 * shown. With neither service there is no status, but the menu is still updated.
 */
package com.mivorio.dev236075.app249955;

final class ReceiverStateRunnable implements Runnable {
	final Podcast4246_Episode$AudioCacheServiceReceiver receiver;

	ReceiverStateRunnable(Podcast4246_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		if (receiver.episode.audioService != null) {
			if (receiver.episode.audioService.isPlaying()) {
				receiver.episode.showStatus(CacheState.PLAYING);
			}
			else if (receiver.episode.audioService.isPaused()) {
				receiver.episode.showStatus(CacheState.PAUSED);
			}
			else if (receiver.episode.cacheService != null) {
				receiver.episode.showStatus(receiver.episode.cacheService
						.getStatus(receiver.episode.getCurrentUrl()));
			}
		}
		else if (receiver.episode.cacheService != null) {
			receiver.episode.showStatus(receiver.episode.cacheService
					.getStatus(receiver.episode.getCurrentUrl()));
		}
		receiver.episode.updateMenuItems();
	}
}
