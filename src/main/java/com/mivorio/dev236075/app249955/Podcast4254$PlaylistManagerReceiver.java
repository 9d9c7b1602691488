package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

/**
 * Applies the playlist manager's results to the screen: load, fallback expansion, expansion and
 * error status.
 */
public class Podcast4254$PlaylistManagerReceiver
    extends BroadcastReceiver {
  final Podcast4254 activity;

  public Podcast4254$PlaylistManagerReceiver(Podcast4254 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.mivorio.dev236075.app249955.Podcast4254.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // If the audio service is connected and has a playlist that
      // already has a set of items AND that set has items different
      // from the new playlist, do not use the new playlist now.
      boolean wasPlaying
          = (this.activity.audioService != null
          && (this.activity.audioService.getPlaylist() == null
          || this.activity.audioService
          .getPlaylist()
          .isSamePlaylist(this.activity.playlist)));

      RepeatMode repeatMode = RepeatMode.OFF;

      ShuffleMode shuffleMode
          = this.activity.getShuffleMode();

      Playlist newPlaylist
          = Podcast4254_PlaylistManager.getCurrentPlaylist();
      if (newPlaylist != null) {
        // Loaded lists always start with repeat off and the screen's shuffle mode. The result is
        // saved back, and the menu is invalidated so the "go to current track" item is
        // re-evaluated.
        this.activity.playlist = newPlaylist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setShuffleMode(shuffleMode);
        this.activity.syncServicePlaylist(this.activity.playlist);
        ListView listView = this.activity.getListView();
        this.activity.updateListAdapter(listView);
        this.activity.savePlaylist();
        if (wasPlaying) {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refresh();
        }
        this.activity.invalidateOptionsMenu();
      }
    } else if ("com.mivorio.dev236075.app249955.Podcast4254.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
        .equals(action)) {
      // Indicate the need for expansion
      this.activity.expandPlaylist();
    } else if ("com.mivorio.dev236075.app249955.Podcast4254.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      // If the audio service is connected and has a playlist that
      // already has a set of items AND that set has items different
      // from the new playlist, do not use the new playlist now.
      boolean wasPlaying
          = (this.activity.audioService != null
          && (this.activity.audioService.getPlaylist() == null
          || this.activity.audioService
          .getPlaylist()
          .isSamePlaylist(this.activity.playlist)));

      RepeatMode repeatMode = RepeatMode.OFF;

      ShuffleMode shuffleMode
          = this.activity.getShuffleMode();

      Playlist newPlaylist
          = Podcast4254_PlaylistManager.getCurrentPlaylist();
      if (newPlaylist != null) {
        this.activity.playlist = newPlaylist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setShuffleMode(shuffleMode);
        this.activity.syncServicePlaylist(this.activity.playlist);
        ListView listView = this.activity.getListView();
        this.activity.updateListAdapter(listView);
        // No save here, because the expand request asked the manager to save after expanding.
        // Progress is hidden even when no playlist came back.
        if (wasPlaying) {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refresh();
        }
        this.activity.invalidateOptionsMenu();
      }
      this.activity.hideProgress();
    } else if ("com.mivorio.dev236075.app249955.Podcast4254.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      // Nothing to do once the playlist is saved.
    } else if ("com.mivorio.dev236075.app249955.Podcast4254.PlaylistManager.broadcast.ERROR".equals(action)) {
      String statusName
          = intent.getStringExtra(
          "com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS");
      if (statusName != null) {
        // Enum.valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus.
        // Only ERROR_EXPANDING changes the screen.
        PlaylistStatus status
            = PlaylistStatus.valueOf(statusName);
        switch (status) {
        case ERROR_EXPANDING:
          this.activity.hideProgress();
          break;
        default: break;
        }
      }
    }
  }
}
