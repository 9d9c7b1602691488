/*
 * Connects Podcast4253 to the AudioService. When the screen has a playlist, it adopts a matching
 * non-empty service playlist or gives its own playlist to an empty service, then refreshes and
 * copies the shuffle mode. A non-matching service playlist is left as it is. A cache load then
 * starts, and if needsPlaybackSync is set the list adapter is refreshed; the options menu is
 * invalidated in every case.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastServiceConnection implements ServiceConnection {
    private final Podcast4253 podcast;

    PodcastServiceConnection(Podcast4253 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        podcast.audioService = (AudioService)((ServiceBinder)binder).getService();
        podcast.serviceBound = true;

        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist active = podcast.audioService.getPlaylist();
            if (active != null && active.size() != 0) {
                // On a match the adapter is pointed at the service's instance too, so the list
                // shows the playlist being played.
                if (podcast.playlist.matches(active)) {
                    podcast.playlist = active;

                    podcast.audioService.refresh();
                    podcast.audioService.setShuffleMode(podcast.getShuffleMode());

                    PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
                    if (adapter != null) adapter.setPlaylist(active);
                }
            } else {
                podcast.audioService.setPlaylist(podcast.playlist);

                podcast.audioService.refresh();
                podcast.audioService.setShuffleMode(podcast.getShuffleMode());
            }

            // The cache load starts whether or not the playlists matched.
            Podcast4253.startCacheLoad(podcast);

            if (podcast.needsPlaybackSync) {
                Podcast4253.refreshListAdapter(podcast, podcast.getListView());
            }
        }
        podcast.invalidateOptionsMenu();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Only serviceBound is cleared here; audioService is not reset.
        podcast.serviceBound = false;
    }
}
