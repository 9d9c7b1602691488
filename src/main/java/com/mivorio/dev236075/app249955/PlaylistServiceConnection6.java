package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Connection to the audio service
final class PlaylistServiceConnection6 implements ServiceConnection {
    final Podcast4365 podcast;
    
    PlaylistServiceConnection6(Podcast4365 outer) {
        podcast = outer;
    }
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Cast the IBinder and get the service instance
        podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        podcast.serviceBound = true;
        
        // Setup is skipped if either the playlist or the service is null, but the menu is still
        // invalidated.
        if (podcast.playlist != null && podcast.audioService != null) {
            // Set the service playlist to use
            Playlist playing = podcast.audioService.getPlaylist();
            // A service playing a list from another source is left untouched by both branches.
            if (playing == null || playing.size() == 0) {
                // Service is not playing
                podcast.audioService.setPlaylist(podcast.playlist);
                
                // An empty service gets this playlist, starts, and takes its play order from
                // getPlayOrder().
                podcast.audioService.refresh();
                podcast.audioService.setShuffleMode(podcast.getPlayOrder());
            } else if (podcast.playlist.isSamePlaylist(playing)) {
                // Service is playing from the same source
                podcast.playlist = playing;
                // When sources match, the service's own instance replaces the local one and the
                // adapter uses it, so both share state.
                podcast.audioService.refresh();
                podcast.audioService.setShuffleMode(podcast.getPlayOrder());
                final PlaylistAdapter adapter = (PlaylistAdapter) podcast
                        .getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playing);
                }
            }
            podcast.startCacheStatusUpdate();
            
            // The two follow-up calls run only when pendingPlaylistRefresh is set.
            if (podcast.pendingPlaylistRefresh) {
                podcast.refreshList(podcast.getListView());
            }
        }
        podcast.invalidateOptionsMenu();
    }
    
    @Override
    public void onServiceDisconnected(ComponentName name) {
        podcast.serviceBound = false;
    }
}
