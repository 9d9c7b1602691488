/*
 * Handles the asynchronous results of the playlist manager service for Podcast4365. A loaded or
 * expanded playlist is taken from the manager's static current playlist and given repeat off and
 * the screen's play order. It is then pushed to the audio service and shown in the list. A failed
 * load falls back to expanding the playlist from its resource arrays, which reports back here as
 * expanded or as an error. Loading therefore runs as a chain: loadPlaylist, then
 * PLAYLIST_NOT_LOADED, then expandPlaylist, then PLAYLIST_EXPANDED or ERROR.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives Podcast4365_PlaylistManager broadcasts.
 */
public class Podcast4365$PlaylistManagerReceiver extends BroadcastReceiver {
    // Fields ====================================================================================
    final Podcast4365 activity;

    // Constructors ==============================================================================
    public Podcast4365$PlaylistManagerReceiver(Podcast4365 podcast) {
        activity = podcast;
    }

    // Methods ===================================================================================
    /**
     * Responds to the message by updating the playlist and the list view.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Get action
        String action = intent.getAction();

        if ("com.mivorio.dev236075.app249955.Podcast4365.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // Check whether the service is using this activity's playlist
            boolean current = true;
            // current must be worked out before activity.playlist is replaced below. Because &&
            // binds tighter than ||, it is false when no service is bound or when the service
            // holds a different playlist. It stays true when the service has no playlist at all;
            // for example, a bound service with a null playlist gives true, so the new playlist is
            // installed on it below.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                current = false;
            }

            // Get loaded playlist
            RepeatMode repeatMode = RepeatMode.OFF;
            // Repeat is forced off here regardless of the stored REPEAT_MODE preference, while the
            // shuffle mode comes from getPlayOrder.
            ShuffleMode shuffleMode = activity.getPlayOrder();
            Playlist manager = Podcast4365_PlaylistManager
                    .getCurrentPlaylist();
            // A null current playlist means nothing was handed over, so the screen keeps its old
            // playlist and menu.
            if (manager != null) {
                activity.playlist = manager;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);

                // Update playlist on audio service
                activity.updateServicePlaylist(activity.playlist);

                // Load items into list view
                activity.refreshList(activity.getListView());

                // Save new snapshot of playlist
                activity.savePlaylist();

                // Start new playlist if played with the old one
                if (current) {
                    // updateServicePlaylist may have returned without installing anything, so a
                    // service that was using the old playlist is given the new one explicitly and
                    // reset.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                // Rebuilds the options menu so the go-to-current-track item and the refresh item
                // reflect the new playlist.
                activity.invalidateOptionsMenu();
            }

        }

        // Expand the playlist if it could not be loaded
        else if ("com.mivorio.dev236075.app249955.Podcast4365.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // Falls back to building the playlist from the track resource arrays; expandPlaylist
            // also shows the refresh spinner.
            activity.expandPlaylist();
        }

        // Use the expanded playlist
        else if ("com.mivorio.dev236075.app249955.Podcast4365.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Check whether the service is using this activity's playlist
            boolean current = true;
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                current = false;
            }

            // Get expanded playlist
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getPlayOrder();
            Playlist manager = Podcast4365_PlaylistManager
                    .getCurrentPlaylist();
            if (manager != null) {
                activity.playlist = manager;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);

                // Update playlist on audio service
                activity.updateServicePlaylist(activity.playlist);

                // Load items into list view
                activity.refreshList(activity.getListView());

                // Start new playlist if played with the old one
                if (current) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                // The spinner shown by expandPlaylist is hidden after this branch, whether or not
                // a playlist was handed over.
                activity.invalidateOptionsMenu();
            }

            // Remove refresh progress indicator if present
            activity.hideRefreshProgress();
        }

        else if ("com.mivorio.dev236075.app249955.Podcast4365.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.mivorio.dev236075.app249955.Podcast4365.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            String status = intent
                    .getStringExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS");
            if (status != null) {
                // The status extra must be a PlaylistStatus constant name; valueOf throws
                // IllegalArgumentException on any other string. Only ERROR_EXPANDING clears the
                // spinner, and other errors leave it showing.
                PlaylistStatus statusEnum = PlaylistStatus.valueOf(status);
                switch (statusEnum) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
