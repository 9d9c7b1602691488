package com.mivorio.dev236075.app249955;

final class ResetMetadataTask implements Runnable
{
	final Podcast4258 podcast;
    final AudioItem item;
	
    ResetMetadataTask(Podcast4258 podcast, AudioItem item)
	{
		this.podcast = podcast;
        this.item = item;
	}
	
	/**
	 * Shows the dialog with only the item's title and description. Unlike the metadata callbacks,
	 * the task is cleared before the fields are filled.
	 */
	public final void run()
    {
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;
        podcast.pendingTask = null;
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
