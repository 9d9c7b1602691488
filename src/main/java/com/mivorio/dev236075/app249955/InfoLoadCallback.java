/*
 * Fills the playlist's track info fields from loaded track info and shows dialog 2 in place of
 * dialog 3. Artist, album and year come from the info, or are empty when it is null. Title and
 * description always come from the item.
 */
package com.mivorio.dev236075.app249955;

final class InfoLoadCallback implements TrackInfoListener2 {
		
		final Podcast4375 playlist;
		
		final AudioItem item;
		
		InfoLoadCallback(Podcast4375 playlist, AudioItem item) { 
			super(); 
			this.playlist = playlist;
			this.item = item;
		}
		
		@Override
		public void onTrackInfo(TrackInfo2 info) {
			// Dialog 3 is removed and the pending item cleared before the fields are refilled and
			// dialog 2 is shown.
			playlist.removeDialog(3);
			playlist.trackInfoItem = null;
			
			playlist.trackInfoTitle = item.getTitle();
			if (info != null) {
				playlist.trackInfoArtist = info.getArtist();
				playlist.trackInfoAlbum = info.getAlbum();
				playlist.trackInfoYear = info.getYear();
			}
			else {
				playlist.trackInfoArtist = "";
				playlist.trackInfoAlbum = "";
				playlist.trackInfoYear = "";
			}
			playlist.trackInfoShoutcast = ""; // Don't show shoutcast
			playlist.trackInfoDescription = item.getDescription();
			playlist.trackInfoScrollY = 0;
			playlist.showingTrackInfo = true;
			// The task is cleared only after all fields are set, just before the dialog is shown.
			playlist.trackInfoTask = null;
			playlist.showDialog(2);
		}
	}
