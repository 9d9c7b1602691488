/*
 * Connects the Podcast4249 screen to the audio playback service and reconciles their playlists. It
 * then starts a cache refresh and rebuilds the options menu.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastPlaybackServiceConnection implements ServiceConnection {
    final Podcast4249 podcast;

    PodcastPlaybackServiceConnection(Podcast4249 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.serviceBound = false;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        podcast.serviceBound = true;
        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist persistedPlaylist = podcast.audioService.getPlaylist();
            // A non-empty service playlist is adopted only when it matches this screen's. A
            // non-matching one is left as is, and the screen keeps its own.
            if (persistedPlaylist != null && persistedPlaylist.size() != 0) {
                if (podcast.playlist.matches(persistedPlaylist)) {
                    podcast.playlist = persistedPlaylist;
                    podcast.audioService.refresh();
                    podcast.audioService.setShuffleMode(podcast.getPlayOrder());
                    PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(persistedPlaylist);
                    }
                }
            } else {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.refresh();
                podcast.audioService.setShuffleMode(podcast.getPlayOrder());
            }
            podcast.startCacheRefresh();
            // A pending resume redraws the list once the service is available.
            if (podcast.resumePending) {
                podcast.refreshList(podcast.getListView());
            }
        }
        // The options menu is rebuilt on every connect, even when the service or playlist is null.
        podcast.invalidateOptionsMenu();
    }
}
