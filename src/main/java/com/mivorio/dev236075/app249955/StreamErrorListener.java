/*
 * Interprets stream metadata fetched after a failure. Missing metadata or a status of 0 shows an
 * error. Otherwise, unless a retry was already attempted, it releases the player, sets the state
 * to Stopped and posts a retry 100 ms later.
 */
package com.mivorio.dev236075.app249955;

final class StreamErrorListener implements MetadataListener {
	final AudioService s;
	
	StreamErrorListener (AudioService service) {
		s = service;
	}
	
	@Override
	public final void onMetadata (StreamInfo streamInfo) {
		
		if (streamInfo == null || streamInfo == StreamInfo.empty()) {
			s.showError(s.getString(R.string.error_accessing_audio_file));
			return;
		}
		
		if (streamInfo.getStatus() == 0) {
			s.showError(s.getString(R.string.shoutcast_stream_offline));
			return;
		}
		
		if (!s.retryAttempted) {
			s.handler.postDelayed (s.retryRunnable, 100L);
			s.releasePlayer();
			s.setPlaybackState(PlaybackState.Stopped);
		} else {
			s.showError(s.getString(R.string.error_accessing_audio_file));
		}
	}
	
} // class StreamErrorListener
