/*
 * Builds the track-info text for a stream item from a StreamInfo result and shows it. It fills the
 * Podcast4258 track-info fields, clears the pending item and task, removes dialog 3 and shows
 * dialog 2.
 */
package com.mivorio.dev236075.app249955;

final class ShoutcastStatusCallback implements
        MetadataListener
{
    final Podcast4258 podcast;
    final AudioItem item;

    ShoutcastStatusCallback(Podcast4258 podcast4258, AudioItem audioitem)
    {
        podcast = podcast4258;
        item = audioitem;
    }

    public final void onMetadata(StreamInfo status)
    {
        // Dialog 3 is removed first, on success and failure alike.
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;
        // A null status or StreamInfo.empty() falls back to the item title and an empty status
        // block.
        if (status != null && status != StreamInfo.empty())
        {
            // The platform line separator joins all the parts built below.
            String ls = System.getProperty("line.separator");
	        // When a song title exists, the title is the item title, a blank line, then the song
	        // title.
	        if (status.getSongTitle().length() > 0)
	            podcast.trackInfoTitle = (new StringBuilder())
	                    .append(item.getTitle()).append(ls)
	                    .append(ls)
	                    .append(status.getSongTitle())
	                    .toString();
	        else
	            podcast.trackInfoTitle = item.getTitle();
	
	        // A status of 0 reads as offline and any other value as online, followed by listener
	        // counts and bitrate, one per line.
	        podcast.trackInfoShoutcast = (new StringBuilder())
	                .append(status.getStatus() != 0 ? (String) podcast.getString(R.string.metadata_status_online) : podcast.getString(R.string.metadata_status_offline))
	                .append(ls)
	                .append(podcast.getString(R.string.metadata_current_listeners, new Object[] {
	                        Integer.valueOf(status.getCurrentListeners()), Integer.valueOf(status.getUniqueListeners())
	                }))
	                .append(ls)
	                .append(podcast.getString(R.string.metadata_peak_listeners, new Object[] {
	                    Integer.valueOf(status.getPeakListeners())
	                }))
	                .append(ls)
	                .append(podcast.getString(R.string.metadata_max_listeners, new Object[] {
	                    Integer.valueOf(status.getMaxListeners())
	                }))
	                .append(ls)
	                .append(podcast.getString(R.string.metadata_bitrate, new Object[] {
	                    Integer.valueOf(status.getBitrate())
	                }))
	                .toString();
        } else
        {
            // With no stream info, only the item's own title and description are shown.
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        }
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        // pendingTask is cleared just before showing the dialog, so a later cancel does nothing.
        podcast.pendingTask = null;
        podcast.showDialog(2);
    }
}
