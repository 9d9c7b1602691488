package com.mivorio.dev236075.app249955;

/**
 * For the service, a track's tags retitle the current item. For Podcast4367, they fill the track
 * info dialog; a null result leaves artist, album and year empty.
 */
final class TrackInfoListener implements TrackInfoListener2 {
	final AudioService s;
	final Podcast4367 podcast;
	final AudioItem item;
	
	TrackInfoListener (AudioService service) {
		s = service;
		podcast = null;
		item = null;
	}
	
	TrackInfoListener (final Podcast4367 parentApp, final AudioItem audioItem) {
		s = null;
		podcast = parentApp;
		item = audioItem;
	}
	
	@Override
	public final void onTrackInfo (TrackInfo2 trackInfo) {
		if (podcast != null) {
			showTrackInfo(trackInfo);
			return;
		}
		
		// Only a real result replaces the title, and that title may itself be null.
		if (trackInfo != null && trackInfo != TrackInfo2.empty()) {
			final String p_u = trackInfo.getTitle();
			
			AudioItemBuilder builder = new AudioItemBuilder(s.currentItem);
			builder.title = p_u;
			s.currentItem = builder.build();
			s.updateNotification(s.buildNotification());
			s.updateMetadata();
		}
	}
	
	private void showTrackInfo (final TrackInfo2 result) {
		podcast.removeDialog(3);
		
		podcast.trackInfoItem = null;
		
		podcast.trackInfoTitle = item.getTitle();
		
		if (result != null) {
			podcast.trackInfoArtist = result.getArtist();
			podcast.trackInfoAlbum = result.getAlbum();
			podcast.trackInfoYear = result.getYear();
		} else {
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}
		
		// This path has no stream metadata, so the stream block is cleared.
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.trackInfoLoader = null;
		
		podcast.showDialog(2);
	}
	
} // class TrackInfoListener
