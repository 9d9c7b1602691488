/*
 * Applies playlist manager results to the Podcast4367 activity. A loaded or expanded playlist is
 * taken from Podcast4367_PlaylistManager's current-playlist slot and given repeat OFF plus the
 * activity's shuffle mode. It is then synced with the audio service, shown in the list and, when
 * the service had no playlist or the same one, pushed to the service again. A failed load starts
 * an expansion, and an expansion error hides the refresh spinner. The activity registers this
 * receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4367$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast4367 activity;

    public Podcast4367$PlaylistManagerReceiver(Podcast4367 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean playlistUpdated = false;
        RepeatMode repeatMode;
        ShuffleMode playbackOrder;
        Playlist curPlaylist;
        if ("com.mivorio.dev236075.app249955.Podcast4367.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // The service counts as needing the update only if it has no playlist yet or holds
            // this same playlist. The test runs before activity.playlist is replaced, so it
            // compares against the old playlist.
            if (this.activity.mAudioService != null && (this.activity.mAudioService.getPlaylist() == null || this.activity.mAudioService.getPlaylist().isSamePlaylist(this.activity.playlist))) {
                playlistUpdated = true;
            }
            // Repeat is set to OFF for every freshly loaded playlist rather than read from the
            // saved REPEAT_MODE preference.
            repeatMode = RepeatMode.OFF;
            // Read before activity.playlist is replaced, so the shuffle mode carries over from the
            // old playlist, or else from the service, or else SEQUENTIAL.
            playbackOrder = this.activity.getPlaybackOrder();
            // A null playlist from the manager leaves the activity's playlist untouched and skips
            // every update below.
            curPlaylist = Podcast4367_PlaylistManager.getCurrentPlaylist();
            if (curPlaylist != null) {
                this.activity.playlist = curPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(playbackOrder);
                this.activity.syncPlaylistWithService(this.activity.playlist);
                this.activity.updateListAdapter(this.activity.getListView());
                // Only the LOADED path saves: savePlaylist publishes the playlist in the manager's
                // slot and sends a SAVE for the JSON file.
                this.activity.savePlaylist();
                if (playlistUpdated) {
                    this.activity.mAudioService.setPlaylist(this.activity.playlist);
                    this.activity.mAudioService.refresh();
                }
                // Rebuilds the options menu so goto_current_track visibility reflects the new
                // playlist.
                this.activity.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev236075.app249955.Podcast4367.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be loaded, so the track resources are expanded instead; the
            // manager answers with PLAYLIST_EXPANDED or ERROR.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev236075.app249955.Podcast4367.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (this.activity.mAudioService != null && (this.activity.mAudioService.getPlaylist() == null || this.activity.mAudioService.getPlaylist().isSamePlaylist(this.activity.playlist))) {
                playlistUpdated = true;
            }
            repeatMode = RepeatMode.OFF;
            playbackOrder = this.activity.getPlaybackOrder();
            curPlaylist = Podcast4367_PlaylistManager.getCurrentPlaylist();
            if (curPlaylist != null) {
                this.activity.playlist = curPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(playbackOrder);
                // There is no save on this path: expandPlaylist already asked the manager to save
                // after expanding.
                this.activity.syncPlaylistWithService(this.activity.playlist);
                this.activity.updateListAdapter(this.activity.getListView());
                if (playlistUpdated) {
                    this.activity.mAudioService.setPlaylist(this.activity.playlist);
                    this.activity.mAudioService.refresh();
                }
                this.activity.invalidateOptionsMenu();
            }
            // The spinner is hidden even when the manager returned no playlist.
            this.activity.hideRefreshProgress();
        } else if ("com.mivorio.dev236075.app249955.Podcast4367.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev236075.app249955.Podcast4367.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws IllegalArgumentException if the status string is not a
                // PlaylistStatus name.
                PlaylistStatus ps = PlaylistStatus.valueOf(status);
                switch (ps) {
                    // Only an expansion failure clears the spinner; every other error status is
                    // ignored.
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
