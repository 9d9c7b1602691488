/*
 * Handles a stream URL lookup result for the audio service. A usable url retitles the current item
 * and restarts playback. Otherwise a usable streamUrl may retitle it, and the retry count grows.
 * Either way, any pending retry is replaced while the count stays under the online or offline
 * limit.
 */
package com.mivorio.dev236075.app249955;

final class PlaybackRetryListener implements UrlCallback {
	final AudioService s;
	
	PlaybackRetryListener (AudioService service) {
		s = service;
	}
	
	@Override
	public final void onStreamUrls (String url, String streamUrl) {
		boolean online;
		long wait;
		
		long retry_delay = 10000L;
		
		online = NetworkState.isOnline(s);
		
		wait = (online) ? AudioService.RETRY_DELAY_ONLINE : AudioService.RETRY_DELAY_OFFLINE;
		// The plain retry delay is floored at 10 s, so a configured 5000 ms becomes 10000 ms.
		if (wait < 10000L) wait = retry_delay;
		
		if (url != null && !"".equals(url) && !"unspecified".equalsIgnoreCase(url)) {
			if (s.currentItem == null || !url.equals(s.currentItem.getTitle())) {
				AudioItemBuilder builder = new AudioItemBuilder(s.currentItem);
				builder.title = url;
				s.currentItem = builder.build();
				s.updateNotification(s.buildNotification());
				s.updateMetadata();
			}
			
			s.startPlayback();
			
		} else {
		
			if (streamUrl != null && !"".equals(streamUrl) && !"unspecified".equalsIgnoreCase(streamUrl)) {
				if (s.currentItem == null || !streamUrl.equals(s.currentItem.getTitle())) {
					AudioItemBuilder builder = new AudioItemBuilder(s.currentItem);
					builder.title = streamUrl;
					s.currentItem = builder.build();
					s.updateNotification(s.buildNotification());
					s.updateMetadata();
				}
			}
			
			++s.retryCount;
			
			// The backoff replaces that floored delay and is only capped above, at 60 s.
			wait = (online) ? AudioService.RETRY_BACKOFF_ONLINE : AudioService.RETRY_BACKOFF_OFFLINE;
			
			if (wait > 60000L) wait = 60000L;
		}
		
		// Cancelling first leaves at most one retry scheduled.
		s.cancelRetry();
		
		int max_retries = (online) ? AudioService.MAX_RETRIES_ONLINE : AudioService.MAX_RETRIES_OFFLINE;
		
		if (s.retryCount < max_retries) s.scheduleRetry(s.currentItem.getUri(), wait);
		
		s.onUrlLookupFinished();
	}
	
}; // class PlaybackRetryListener
