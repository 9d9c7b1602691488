/*
 * Sets the Podcast4257 episode's status from the audio service, or from the cache when the service
 * is neither playing nor paused or is not bound, then refreshes the download menu.
 */
package com.mivorio.dev236075.app249955;

final class StatusResetTask2 implements Runnable
{
	final Podcast4257_Episode.AudioCacheServiceReceiver receiver;
	
	StatusResetTask2(Podcast4257_Episode.AudioCacheServiceReceiver receiver)
	{
		this.receiver = receiver;
	}

    public final void run()
    {
        if(receiver.episode.audioService != null)
        {
            // Playing takes priority over paused. Only when neither holds is the cached status for
            // the current URI used.
            if(receiver.episode.audioService.isPlaying())
            	receiver.episode.setStatus(CacheState.PLAYING);
            else
            if(receiver.episode.audioService.isPaused())
            	receiver.episode.setStatus(CacheState.PAUSED);
            else
            if(receiver.episode.audioCacheService != null)
            	receiver.episode.setStatus(receiver.episode.audioCacheService.getStatus(receiver.episode.getCurrentUri()));
        } else
        if(receiver.episode.audioCacheService != null)
        	receiver.episode.setStatus(receiver.episode.audioCacheService.getStatus(receiver.episode.getCurrentUri()));
        // The menu is refreshed even when no status was set because both services are null.
        receiver.episode.updateDownloadMenu();
    }
}
