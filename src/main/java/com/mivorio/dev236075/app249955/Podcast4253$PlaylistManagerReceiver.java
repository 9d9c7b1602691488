package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles broadcasts from the playlist manager.
 */
public class Podcast4253$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast4253 activity;
    
    public Podcast4253$PlaylistManagerReceiver(Podcast4253 activity) {
      this.activity = activity;
    }
    
      @Override
      public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Process the Intents that we registered for.
        if ("com.mivorio.dev236075.app249955.Podcast4253.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
          // Check whether the service plays the current playlist. This must
          // be done before the new playlist is set in the activity.
          boolean wasPlaylistPlaying = activity.audioService != null &&
              (activity.audioService.getPlaylist() == null
                      || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

          // repeat and shuffle modes for the new playlist
          RepeatMode newRepeatMode = RepeatMode.OFF;
          ShuffleMode newShuffleMode = activity.getShuffleMode();

          // Set this into the playlist
          Playlist newPlaylist = Podcast4253_PlaylistManager.getPlaylist();
          if (newPlaylist != null) {
            activity.playlist = newPlaylist;
            activity.playlist.setRepeatMode(newRepeatMode);
            activity.playlist.setShuffleMode(newShuffleMode);

            // synchronize the playback status and track with the service
            Podcast4253.syncWithService(activity, activity.playlist);

            Podcast4253.refreshListAdapter(activity, activity.getListView());

            // Only a loaded playlist is saved here. The expand path saves through
            // SAVE_AFTER_EXPANDING.
            activity.savePlaylist();

            // Hand the playlist to the service if the original was playing.
            if (wasPlaylistPlaying) {
              AudioService audioS = activity.audioService;

              if (audioS != null) {
                audioS.setPlaylist(activity.playlist);
                audioS.refresh();
              }
            }

              // get latest menu from the host
              activity.invalidateOptionsMenu();
          }
        } else if ("com.mivorio.dev236075.app249955.Podcast4253.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
          // no saved playlist, expand it
          activity.expandPlaylist();
        } else if ("com.mivorio.dev236075.app249955.Podcast4253.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
          // Check whether the service plays the current playlist. This must
          // be done before the new playlist is set in the activity.
          boolean wasPlaylistPlaying = activity.audioService != null &&
              (activity.audioService.getPlaylist() == null
                      || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

          // repeat and shuffle modes for the new playlist
          RepeatMode newRepeatMode = RepeatMode.OFF;
          ShuffleMode newShuffleMode = activity.getShuffleMode();

          // Set this into the playlist
          Playlist newPlaylist = Podcast4253_PlaylistManager.getPlaylist();
          if (newPlaylist != null) {
            activity.playlist = newPlaylist;
            activity.playlist.setRepeatMode(newRepeatMode);
            activity.playlist.setShuffleMode(newShuffleMode);

            // synchronize the playback status and track with the service
            Podcast4253.syncWithService(activity, activity.playlist);

            Podcast4253.refreshListAdapter(activity, activity.getListView());

            // Hand the playlist to the service if the original was playing.
            if (wasPlaylistPlaying) {
              AudioService audioS = activity.audioService;

              if (audioS != null) {
                audioS.setPlaylist(activity.playlist);
                audioS.refresh();
              }
            }

              // get latest menu from the host
              activity.invalidateOptionsMenu();
          }

          // Clear animation in any case
          activity.hideRefreshProgress();
        } else if ("com.mivorio.dev236075.app249955.Podcast4253.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.mivorio.dev236075.app249955.Podcast4253.PlaylistManager.broadcast.ERROR".equals(action)) {
          // stop the refresh progress if expanding failed
          String errorCode = intent.getStringExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS");
          if (errorCode != null) {
            // valueOf throws IllegalArgumentException for a status name that is not a
            // PlaylistStatus constant.
            PlaylistStatus status = PlaylistStatus.valueOf(errorCode);
            switch (status) {
              case ERROR_EXPANDING:
                activity.hideRefreshProgress();
                break;
              default:
                // nothing to do for this error
                break;
            }
          }
        }
      }
    }
