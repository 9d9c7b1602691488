/*
 * Shows track info built only from the item's title and description, blanking artist, album, year
 * and stream text; clears the pending item and task, resets scrolling and swaps dialog 3 for
 * dialog 2.
 */
package com.mivorio.dev236075.app249955;

final class PodcastShowInfoRunnable implements Runnable {
    final Podcast4364 podcast;
    final AudioItem item;
    
    PodcastShowInfoRunnable(Podcast4364 outer, AudioItem it) {
        podcast = outer;
        item = it;
    }
    
    @Override
    public void run() {
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;
        
        podcast.trackInfoTask = null;
        
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        
        podcast.showDialog(2);
    }
    
}
