/*
 * Fills the podcast screen's track-info fields from the item and the fetched tag data, then
 * removes dialog 3 and shows dialog 2.
 */
package com.mivorio.dev236075.app249955;

final class PodcastMetadataCallback3 implements TrackInfoListener2 {
    final Podcast4364 podcast;
    final AudioItem item;
    
    PodcastMetadataCallback3(Podcast4364 outer, AudioItem it) {
        podcast = outer;
        item = it;
    }
    
    @Override
    public void onTrackInfo(TrackInfo2 ti) {
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;
        // The title always comes from the item, never from the fetched info.
        podcast.trackInfoTitle = item.getTitle();
        // A null result blanks artist, album and year; stream text is always empty here.
        if (ti != null) {
            podcast.trackInfoArtist = ti.getArtist();
            podcast.trackInfoAlbum = ti.getAlbum();
            podcast.trackInfoYear = ti.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        
        // The scroll offset is reset so the new text starts at the top.
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        
        podcast.trackInfoTask = null;
        podcast.showDialog(2);
    }
    
}
