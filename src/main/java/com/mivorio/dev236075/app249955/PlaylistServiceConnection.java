package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.os.IBinder;

/**
 * Binds the playlist screen to the audio service and either shares the service's playlist or hands
 * ours over.
 */
final class PlaylistServiceConnection implements
        android.content.ServiceConnection
{
    PlaylistServiceConnection(Podcast4371 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName classname,
            IBinder ibinder)
    {
        // Get service
        podcast.audioService = (AudioService) ((ServiceBinder)ibinder).getService();
        podcast.serviceConnected = true;

        
        // Check if there is an existing playlist
        if (podcast.playlist != null && podcast.audioService != null) {
            // Get service playlist
            Playlist playlist = podcast.audioService.getPlaylist();
            // A service playlist with no items counts as inactive, so ours is handed over below.
            boolean serviceActive = playlist != null && (playlist.size() != 0);

            // When the service holds a different non-empty playlist, nothing is handed over and
            // its playback continues; only the later refresh steps run.
            if (serviceActive) {
                // Check if the audio service is playing items from our playlist
                if (podcast.playlist.matches(playlist)) {
                    // Use the service playlist
                    podcast.playlist = playlist;

                    // Get in sync
                    podcast.audioService.refresh();

                    // Set state
                    podcast.audioService.setShuffleMode(podcast.getShuffleMode());

                    // Notify adapter state changed
                    // The adapter is pointed at the service's instance so the list and playback
                    // share one playlist object.
                    PlaylistAdapter adapter = (PlaylistAdapter) podcast
                            .getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                // We need to pass our playlist to the service
                podcast.audioService.setPlaylist(podcast.playlist);

                // Make sure they are in sync
                podcast.audioService.refresh();
                
                // setCacheEnabled follows setPlaylist and syncPlaylist in both branches.
                podcast.audioService.setShuffleMode(podcast.getShuffleMode());
            }

            podcast.startCacheRefresh();
            
            // A pending resume is acted on only once a playlist exists and the service is bound.
            if (podcast.resumePending) {
            	podcast.updateListAdapter(podcast.getListView());
            }            
        }
        // The menu is refreshed even when no playlist was synced.
        podcast.invalidateOptionsMenu();
    }

    /**
     * Only the flag is cleared; the audioService reference is kept.
     */
    @Override
    public final void onServiceDisconnected(ComponentName classname)
    {
        // Set flag
        podcast.serviceConnected = false;
    }

    final Podcast4371 podcast;
}
