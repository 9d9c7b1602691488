/*
 * Receives track info for one item and fills Podcast4258's track-info fields for display. It
 * removes dialog 3, clears the pending item and task, stores title and description from the item
 * and artist, album and year from the info, then shows dialog 2.
 */
package com.mivorio.dev236075.app249955;

final class MetadataCallback3 implements
        TrackInfoListener2
{
    final Podcast4258 podcast;
    final AudioItem item;

    MetadataCallback3(Podcast4258 podcast4258, AudioItem audioitem)
    {
        podcast = podcast4258;
        item = audioitem;
    }

    public final void onTrackInfo(TrackInfo2 trackinfo)
    {
        // Dialog 3 is removed before dialog 2 is shown, so the two are not shown together.
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;
        podcast.trackInfoTitle = item.getTitle();
        // A null result still shows the dialog, with artist, album and year as empty strings.
        if(trackinfo != null)
        {
            podcast.trackInfoArtist = trackinfo.getArtist();
            podcast.trackInfoAlbum = trackinfo.getAlbum();
            podcast.trackInfoYear = trackinfo.getYear();
        } else
        {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        // pendingTask is cleared here so the cancel listener no longer finds a task to cancel.
        podcast.pendingTask = null;
        podcast.showDialog(2);
    }
}
