package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class StreamServiceConnection implements ServiceConnection {
    final Podcast4248 podcast;

    StreamServiceConnection(Podcast4248 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        podcast.serviceBound = true;

        if (podcast.playlist != null && podcast.audioService != null) {
            // We have a local playlist reference, but the audio service may have
            // a different playlist. Use the service playlist only if it has the
            // same content.
            Playlist servicePlaylist = podcast.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // Matching content adopts the service object. Differing content leaves both
                // playlists as they are.
                if (podcast.playlist.matches(servicePlaylist)) {
                    // No changes, so use the service playlist.
                    podcast.playlist = servicePlaylist;
                    podcast.audioService.refresh();
                    podcast.audioService
                            .setShuffleMode(podcast.getPlayOrder());
                    PlaylistAdapter adapter = (PlaylistAdapter) podcast
                            .getListAdapter();
                    if (adapter != null) {
                        // The adapter points at the same object the service plays, so list rows
                        // follow its state.
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // No playlist or empty service playlist, set the service to the
                // local one.
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.refresh();
                podcast.audioService
                        .setShuffleMode(podcast.getPlayOrder());
            }
            podcast.startCacheStatusTask();

            // The pending sync is applied only after the playlist has settled on one object.
            if (podcast.pendingSync) {
                podcast.setupListAdapter(podcast.getListView());
            }
        }
        // This runs even when getService returned null or no local playlist is set.
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.serviceBound = false;
    }
}
