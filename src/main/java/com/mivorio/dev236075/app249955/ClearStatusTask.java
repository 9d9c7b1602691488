/*
 * Reads the episode through the receiver that created it, so it sees the episode's audioService
 * and audioCache as they are when it runs, not when it was built. A player that is playing or
 * paused outranks the cache's stored status. When neither is bound, the status is left as it was,
 * but the menu items are still refreshed.
 */
package com.mivorio.dev236075.app249955;

/**
 * Replaces the "deleted" message with the episode's status: playing or paused from the player
 * takes priority, otherwise the cache's stored state is used.
 */
final class ClearStatusTask implements Runnable {
	final Podcast4249_Episode$AudioCacheServiceReceiver receiver;

	ClearStatusTask(Podcast4249_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		Podcast4249_Episode episode = receiver.episode;
		if (episode.audioService != null && episode.audioService.isPlaying()) {
			episode.setStatus(CacheState.PLAYING);
		} else if (episode.audioService != null && episode.audioService.isPaused()) {
			episode.setStatus(CacheState.PAUSED);
		} else if (episode.audioCache != null) {
			episode.setStatus(episode.audioCache.getStatus(episode.getCurrentFile()));
		}
		episode.updateMenuItems();
	}
}
