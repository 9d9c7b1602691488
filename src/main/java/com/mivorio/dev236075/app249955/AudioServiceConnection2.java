/*
 * Binds the podcast screen to the audio player service. On connect it adopts the service's
 * playlist when it matches the screen's own. When the service has none, or an empty one, it hands
 * the screen's playlist to the service. It then applies shuffle mode, starts a cache refresh and
 * reloads the list if flagged. The options menu is rebuilt in every case.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {
    final Podcast4244 podcast;

    AudioServiceConnection2(Podcast4244 activity) {
        podcast = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        podcast.audioService = (AudioService) ((ServiceBinder) service).getService();

        podcast.serviceBoundPlayer = true;

        if (podcast.playlist == null || podcast.audioService == null) {
            // Playlist isn't ready yet, or connecting failed
        } else {
            Playlist _p = podcast.audioService.getPlaylist();

            // A non-empty service playlist that differs from the screen's is left in place.
            if (_p != null && _p.size() != 0) {
                if (podcast.playlist.isSamePlaylist(_p)) {
                    // The service's instance replaces the screen's copy, so both share one
                    // playlist object and the adapter is given it too.
                    podcast.playlist = _p;
                    podcast.audioService.refresh();
                    podcast.audioService.setShuffleMode(podcast.getShuffleMode());
                    PlaylistAdapter _l = (PlaylistAdapter) podcast.getListAdapter();

                    if (_l != null) {
                        _l.setPlaylist(_p);
                    }
                }
            } else {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.refresh();
                podcast.audioService.setShuffleMode(podcast.getShuffleMode());
            }

            podcast.startCacheRefresh();

            if (podcast.playlistNeedsLoad) {
                podcast.updateListAdapter(podcast.getListView());
            }
        }

        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.serviceBoundPlayer = false;
    }
}
