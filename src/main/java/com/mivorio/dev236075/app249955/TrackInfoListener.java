package com.mivorio.dev236075.app249955;

final class TrackInfoListener implements TrackInfoListener2 {
	final AudioService s;
	
	TrackInfoListener (AudioService service) {
		s = service;
	}
	
	@Override
	public final void onTrackInfo (TrackInfo2 trackInfo) {
		
		// Only a real result replaces the title, and that title may itself be null.
		// onTrackInfoFinished runs on empty results too.
		if (trackInfo != null && trackInfo != TrackInfo2.empty()) {
			final String p_u = trackInfo.getTitle();
			
			AudioItemBuilder builder = new AudioItemBuilder(s.currentItem);
			builder.title = p_u;
			s.currentItem = builder.build();
			s.updateNotification(s.buildNotification());
			s.updateMetadata();
		}
		
		s.onTrackInfoFinished();
	}
	
} // class TrackInfoListener
