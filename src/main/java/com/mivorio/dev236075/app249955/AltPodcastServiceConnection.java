/*
 * Binds the audio service for a Podcast4364 screen and reconciles playlists once the service
 * connects. On connect it stores the service and sets serviceBound. If the screen has a playlist,
 * an empty or missing service playlist is replaced by the screen's own, and a matching one is
 * adopted by both the screen and its list adapter. Either way the cache refresh starts and the
 * options menu is invalidated. Disconnect only clears serviceBound and leaves audioService set.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltPodcastServiceConnection implements ServiceConnection {
    final Podcast4364 podcast;

    AltPodcastServiceConnection(Podcast4364 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        podcast.serviceBound = true;
        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist p = podcast.audioService.getPlaylist();
            // If the service already holds a non-empty playlist that does not match, neither
            // branch runs and the service keeps its playlist and shuffle mode.
            if (p == null || p.size() == 0) {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.refresh();
                AudioService audio = podcast.audioService;
                audio.setShuffleMode(podcast.getShuffleMode());
            } else if (podcast.playlist.matches(p)) {
                podcast.playlist = p;
                podcast.audioService.refresh();
                AudioService audio = podcast.audioService;
                audio.setShuffleMode(podcast.getShuffleMode());
                PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(p);
                }
            }
            podcast.startCacheRefresh();
            if (podcast.scrollToCurrentPending) {
                podcast.refreshList(podcast.getListView());
            }
        }
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.serviceBound = false;
    }
}
