/*
 * Binds the podcast list screen to the audio player. With a playlist on the screen, an empty
 * player receives that playlist. If the player's playlist matches, it replaces the screen's and
 * the adapter's playlist. In both cases the player is refreshed and given the screen's shuffle
 * mode. A different, non-empty playlist in the player is left as it is. A cache refresh follows,
 * plus a list adapter update when startupPending is set, and the menu is always invalidated.
 */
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
        podcast.audioService = ((AudioService) ((ServiceBinder) service).getService());
        podcast.serviceBound = true;
        if ((podcast.playlist != null) && (podcast.audioService != null)) {
            Playlist playlist = podcast.audioService.getPlaylist();

            if ((playlist == null) || (playlist.size() == 0)) {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.refresh();
                podcast.audioService.setShuffleMode(podcast.getShuffleMode());
            } else if (podcast.playlist.matches(playlist)) {
                podcast.playlist = playlist;
                podcast.audioService.refresh();
                podcast.audioService.setShuffleMode(podcast.getShuffleMode());
                PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            podcast.startCacheRefresh();
            if (podcast.startupPending) {
                podcast.updateListAdapter(podcast.getListView());
            }
        }
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; the audioService reference is kept.
        podcast.serviceBound = false;
    }
}
