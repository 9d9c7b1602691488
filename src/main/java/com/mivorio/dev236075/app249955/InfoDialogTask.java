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
			playlist.trackInfoItem = null;
			// Shows only title and description. The task is cleared before the fields are filled
			// here, while the load callbacks clear it after the saved scroll.
			playlist.trackInfoTask = null;
			
			playlist.trackInfoTitle = item.getTitle();
			playlist.trackInfoArtist = "";
			playlist.trackInfoAlbum = "";
			playlist.trackInfoYear = "";
			playlist.trackInfoShoutcast = ""; // Don't show shoutcast
			playlist.trackInfoDescription = item.getDescription();
			playlist.trackInfoScrollY = 0;
			playlist.showingTrackInfo = true;
			playlist.showDialog(2);
		}
}
