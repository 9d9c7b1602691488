/*
 * Attaches the playlist screen to the audio service. The screen's playlist is given to an empty
 * service, or the service's own instance is adopted when the two match; in both cases the shuffle
 * order is reapplied. A cache sync task then starts. Disconnection only clears the bound flag.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.os.IBinder;

final class PlaylistServiceConnection7 implements android.content.ServiceConnection {
    final Podcast4368 podcast;

    PlaylistServiceConnection7(Podcast4368 playlist) {
        podcast = playlist;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        podcast.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        podcast.audioBound = true;
        // The bound flag is set even when the service is null, but syncing needs both the service
        // and a playlist.
        if (podcast.playlist == null || podcast.audioService == null) {
            // nothing to do
        } else {
            Playlist playlist = podcast.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.refresh();
                podcast.audioService.setShuffleMode(podcast.getPlaybackOrder());
            } else if (podcast.playlist.matches(playlist)) {
                podcast.playlist = playlist;
                podcast.audioService.refresh();
                podcast.audioService.setShuffleMode(podcast.getPlaybackOrder());
                // The adapter is given the adopted instance; without this it would keep listing
                // the screen's old object.
                PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // The cache sync starts only after the playlist has been settled, so it walks the
            // playlist the screen now holds.
            podcast.cacheLoadTask = new PodcastCacheSyncTask2(podcast);
            podcast.cacheLoadTask.execute();

            if (podcast.pendingPlaybackSync) {
                podcast.updateListAdapter(podcast.getListView());
            }
        }

        podcast.invalidateOptionsMenu();
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        podcast.audioBound = false;
    }
}
