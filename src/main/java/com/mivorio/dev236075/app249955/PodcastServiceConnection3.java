package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastServiceConnection3 implements ServiceConnection {
    final Podcast4366 podcast;

    PodcastServiceConnection3(Podcast4366 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder service) {
        // serviceBound is set even if getService gave null. The block below checks for null.
        podcast.audioService = ((AudioService) ((ServiceBinder) service).getService());
        podcast.serviceBound = true;
        Podcast4366.refreshPlaybackState();
        if ((podcast.playlist != null) && (podcast.audioService != null)) {
            Playlist playlist = podcast.audioService.getPlaylist();

            // A player with no playlist or an empty one takes this playlist. With the same
            // content, the service's instance is adopted and handed to the adapter. Other content
            // leaves the player untouched.
            if ((playlist == null) || (playlist.size() == 0)) {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.refresh();
                podcast.audioService.setShuffleMode(Podcast4366.currentPlaybackOrder());
            } else if (podcast.playlist.hasSameContent(playlist)) {
                podcast.playlist = playlist;
                podcast.audioService.refresh();
                podcast.audioService.setShuffleMode(Podcast4366.currentPlaybackOrder());
                Podcast4366.currentPlaybackOrder();
                PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            Podcast4366.currentPlaybackOrder();
            Podcast4366.refreshListAdapter(podcast);
            // A pending startup restores the list position and track info once the service is
            // ready.
            if (podcast.startupPending) {
                Podcast4366.resumeListState(podcast);
                Podcast4366.resumeTrackInfo(podcast);
            }
        }
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared here; audioService keeps its last reference.
        podcast.serviceBound = false;
    }
}
