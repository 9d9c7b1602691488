/*
 * Applies stream metadata to the audio service. A song title that differs from the current item's
 * rebuilds the item and refreshes the notification and metadata, then the next fetch is scheduled
 * with an online or offline delay. With no metadata or an empty title it shows the station title
 * and schedules no further fetch.
 */
package com.mivorio.dev236075.app249955;

final class StreamUrlListener implements MetadataListener {
	final AudioService s;
	
	StreamUrlListener (AudioService service) {
		s = service;
	}
	
	@Override
	public final void onMetadata (StreamInfo streamInfo) {
		long delay;
		
		s.onMetadataResult();
		
		if (streamInfo==null || streamInfo == StreamInfo.empty()) {
			if (s.station != null) s.showTitle(s.station.getTitle());
			return;
		}
		
		final String p_u = streamInfo.getSongTitle();
		
		if (p_u==null || "".equals(p_u)) {
			if (s.station != null) s.showTitle(s.station.getTitle());
			return;
		}
		
		if (s.currentItem == null || !p_u.equals(s.currentItem.getTitle())) {
			AudioItemBuilder builder = new AudioItemBuilder(s.currentItem);
			builder.title = p_u;
			s.currentItem = builder.build();
			s.updateNotification(s.buildNotification());
			s.updateMetadata();
		}
		
		delay = (NetworkState.isOnline(s)) ? AudioService.METADATA_DELAY_ONLINE : AudioService.METADATA_DELAY_OFFLINE;
		s.scheduleMetadataUpdate(s.currentItem.getUri(), delay);
	}
	
} // class StreamUrlListener
