package com.mivorio.dev236075.app249955;

final class InfoDialogTask implements Runnable {
		
		final Podcast4375 playlist;
		
		final AudioItem item;
		
		InfoDialogTask(Podcast4375 playlist, AudioItem item) { 
			super(); 
			this.playlist = playlist;
			this.item = item;
		}
		
		@Override
		public void run() {
			playlist.removeDialog(3);
			// Shows only title and description.
			
			playlist.trackInfoTitle = item.getTitle();
			playlist.trackInfoArtist = "";
			playlist.trackInfoAlbum = "";
			playlist.trackInfoYear = "";
			playlist.trackInfoShoutcast = ""; // Don't show shoutcast
			playlist.trackInfoDescription = item.getDescription();
			playlist.showingTrackInfo = true;
			playlist.showDialog(2);
		}
}
