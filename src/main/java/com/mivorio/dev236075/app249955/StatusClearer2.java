/*
 * Sets the episode status text. Playing or paused states from the audio service take priority;
 * otherwise the cache service's status for the current file is used. Download menu items are
 * refreshed on every run.
 */
package com.mivorio.dev236075.app249955;

final class StatusClearer2 implements Runnable
{
	final Podcast4366_Episode$AudioCacheServiceReceiver receiver;

	StatusClearer2(final Podcast4366_Episode$AudioCacheServiceReceiver parentApp)
	{
		receiver = parentApp;
	}

	@Override
	public final void run()
	{
		if (receiver.episode.audioService != null)
		{
			// if system is playing then cache state is irrelevant
			if (receiver.episode.audioService.isPlaying())
			{
				receiver.episode.setStatusText(CacheState.PLAYING);
			}
			else if (receiver.episode.audioService.isPaused())
			{
				receiver.episode.setStatusText(CacheState.PAUSED);
			}
			else if (receiver.episode.audioCacheService != null)
			{
				receiver.episode.setStatusText(receiver.episode.audioCacheService.getStatus(receiver.episode.getCurrentFileUrl()));
			}
		}
		else if (receiver.episode.audioCacheService != null)
		{
			receiver.episode.setStatusText(receiver.episode.audioCacheService.getStatus(receiver.episode.getCurrentFileUrl()));
		}

		receiver.episode.updateDownloadMenuItems();
	}
}
