/*
 * Applies playlist manager results to Podcast4247. A loaded or expanded playlist is taken from the
 * manager's static current-playlist slot, given repeat OFF and the activity's shuffle mode, passed
 * to the audio service and shown in the list, and the options menu is rebuilt. A failed load falls
 * back to expanding from the track resources. The loaded case also saves the playlist, while the
 * expanded and ERROR_EXPANDING cases end the refresh progress.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4247$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast4247 activity;

    public Podcast4247$PlaylistManagerReceiver(Podcast4247 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev236075.app249955.Podcast4247.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Whether the service has no playlist or is on this one, and so should be given the new one
            boolean playing = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            // playing was computed above against the old playlist, before it is replaced. The
            // service is therefore updated at the end only if it had no playlist or was on this
            // podcast's previous version.
            RepeatMode repeat = RepeatMode.OFF;
            // Read before activity.playlist is replaced, so the previous playlist's shuffle mode
            // carries over to the new one, while repeat is reset to OFF.
            ShuffleMode shuffle = activity.getShuffleMode();

            // A null slot means the manager holds no playlist, and then the activity keeps its
            // current one unchanged.
            Playlist pendingPlaylist = Podcast4247_PlaylistManager.getCurrentPlaylist();
            if (pendingPlaylist != null) {
                activity.playlist = pendingPlaylist;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setShuffleMode(shuffle);

                // transferPlaylistToService compares against activity.playlist, which at this
                // point is the same object as its argument.
                activity.transferPlaylistToService(activity.playlist);

                // Refresh list
                activity.setupListAdapter(activity.getListView());

                // Save the new playlist
                activity.savePlaylist();

                if (playing) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                // Rebuilding the menu re-evaluates the go-to-current-track item for the new
                // playlist.
                activity.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev236075.app249955.Podcast4247.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No saved playlist could be loaded, so expand it
            activity.expandPlaylist();
        } else if ("com.mivorio.dev236075.app249955.Podcast4247.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Whether the service has no playlist or is on this one, and so should be given the new one
            boolean playing = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            RepeatMode repeat = RepeatMode.OFF;
            ShuffleMode shuffle = activity.getShuffleMode();

            // Same steps as the loaded case except savePlaylist, because the expand request
            // already asked the manager to save after expanding.
            Playlist pendingPlaylist = Podcast4247_PlaylistManager.getCurrentPlaylist();
            if (pendingPlaylist != null) {
                activity.playlist = pendingPlaylist;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setShuffleMode(shuffle);

                activity.transferPlaylistToService(activity.playlist);

                // Refresh list
                activity.setupListAdapter(activity.getListView());

                if (playing) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                // Refresh the options menu
                activity.invalidateOptionsMenu();
            }

            // The refresh is over
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev236075.app249955.Podcast4247.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws IllegalArgumentException for a status name that is not a
                // PlaylistStatus constant.
                PlaylistStatus stat = PlaylistStatus.valueOf(status);
                switch (stat) {
                    // Only an expansion error ends the refresh progress; other error statuses
                    // change nothing here.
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
