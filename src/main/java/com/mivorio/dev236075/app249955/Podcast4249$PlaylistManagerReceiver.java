/*
 * Applies the playlist manager's results to the podcast list screen. A loaded or expanded
 * playlist, read from Podcast4249_PlaylistManager.getCurrentPlaylist, becomes the activity's
 * playlist, with repeat reset to OFF and the activity's play order kept. It is then attached to
 * the audio service and shown in the list. A failed load falls back to expanding the playlist from
 * resources. Both a finished expansion and an ERROR_EXPANDING status hide the refresh progress
 * that expandPlaylist started.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4249$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast4249 activity;
    public Podcast4249$PlaylistManagerReceiver(Podcast4249 activity) {
          this.activity = activity;
        }
    @Override
    public void onReceive(Context context, Intent intent) {
          final String action = intent.getAction();
          if ("com.mivorio.dev236075.app249955.Podcast4249.PlaylistManager.broadcast.PLAYLIST_LOADED"
            .equals(action)) {
            // Whether the audio service is using this activity's playlist
            boolean hasTracksToPlay =
              activity.audioService != null &&
              (activity.audioService.getPlaylist() == null ||
               activity.audioService.getPlaylist()
                   .matches(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            // getPlayOrder still sees the old playlist here, so its shuffle mode carries over to
            // the new one.
            ShuffleMode shuffleMode = activity.getPlayOrder();
            final Playlist currentPlaylist =
              Podcast4249_PlaylistManager.getCurrentPlaylist();
            // When the manager has no current playlist, the screen keeps what it shows.
            if (currentPlaylist != null) {
              activity.playlist = currentPlaylist;
              activity.playlist.setRepeatMode(repeatMode);
              activity.playlist.setShuffleMode(shuffleMode);
              activity.attachPlaylistToService(activity.playlist);
              // since the current playlist has changed
              // refresh the list view
              activity.refreshList(activity.getListView());
              // save the playlist
              activity.savePlaylist();
              // When the earlier check held, the service gets the new playlist again. This covers
              // the case where attachPlaylistToService returned before setting it.
              if (hasTracksToPlay) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
              }
              // Rebuilding the options menu lets goto-current-track and refresh reflect the new
              // playlist.
              activity.invalidateOptionsMenu();
            }
          } else if (
            "com.mivorio.dev236075.app249955.Podcast4249.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
              .equals(action)) {
            // No usable saved playlist exists, so the playlist is rebuilt from resources.
            // expandPlaylist shows the refresh progress until PLAYLIST_EXPANDED or an
            // ERROR_EXPANDING status arrives.
            activity.expandPlaylist();
          } else if (
            "com.mivorio.dev236075.app249955.Podcast4249.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
              .equals(action)) {
            // The steps match PLAYLIST_LOADED except that nothing is saved here, because
            // expandPlaylist already asks the manager to save after expanding.
            boolean hasTracksToPlay =
              (activity.audioService != null &&
               (activity.audioService.getPlaylist() == null ||
                activity.audioService.getPlaylist().matches(
                  activity.playlist))
              );
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getPlayOrder();
            final Playlist currentPlaylist =
              Podcast4249_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
              activity.playlist = currentPlaylist;
              activity.playlist.setRepeatMode(repeatMode);
              activity.playlist.setShuffleMode(shuffleMode);
              activity.attachPlaylistToService(activity.playlist);
              // since the current playlist has changed
              // refresh the list view
              activity.refreshList(activity.getListView());
              if (hasTracksToPlay) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
              }
              activity.invalidateOptionsMenu();
            }
            // Hide the refresh progress.
            activity.hideRefreshProgress();
          } else if ("com.mivorio.dev236075.app249955.Podcast4249.PlaylistManager.broadcast.PLAYLIST_SAVED"
            .equals(action)) {

          } else if ("com.mivorio.dev236075.app249955.Podcast4249.PlaylistManager.broadcast.ERROR"
            .equals(action)) {
            // read the extra status detail from the intent
            final String statusStr =
              intent.getStringExtra(
                "com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS");
            if (statusStr != null) {
              // Enum valueOf throws IllegalArgumentException for a string that names no
              // PlaylistStatus constant.
              PlaylistStatus status =
                PlaylistStatus.valueOf(statusStr);
              switch(status) {
                // Only an expansion failure needs handling here: it ends the progress indicator
                // started by expandPlaylist.
                case ERROR_EXPANDING:
                  // hide the progress indicator
                  activity.hideRefreshProgress();
                  break;
                default:
                  break;
              }
            }
          }
        }
}
