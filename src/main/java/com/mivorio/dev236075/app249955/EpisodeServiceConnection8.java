/*
 * Binds the episode screen to the audio player service and reconciles playlists. If the screen has
 * a playlist, the player receives it when the player's playlist is empty, or when it holds a
 * different playlist that is not preparing, playing or paused. A matching playlist is instead
 * adopted from the player. If the screen has no playlist, it takes the player's playlist when the
 * player is in mode 2 and the playlist names this class as owner, then loads that playlist's
 * current track.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection8 implements ServiceConnection
{
  final Podcast4365_Episode episode;

  EpisodeServiceConnection8(Podcast4365_Episode paramPodcast4365_Episode)
  {
    this.episode = paramPodcast4365_Episode;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    this.episode.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
    if (this.episode.audioService != null) {
      this.episode.serviceBound = true;
      this.episode.updateProgress();
      if (this.episode.playlist != null) {
        Playlist localPlaylist = this.episode.audioService.getPlaylist();
        if ((localPlaylist == null) || (localPlaylist.size() == 0)) {
          this.episode.audioService.setPlaylist(this.episode.playlist);
          this.episode.audioService.refresh();
        } else if (!this.episode.playlist.matches(localPlaylist)) {
          // Only take over the player when it is not busy with another playlist
          PlaybackState localPlaybackState = localPlaylist.getState();
          if ((localPlaybackState != com.mivorio.dev236075.app249955.PlaybackState.Preparing) && (localPlaybackState != com.mivorio.dev236075.app249955.PlaybackState.Playing) && (localPlaybackState != com.mivorio.dev236075.app249955.PlaybackState.Paused)) {
            this.episode.audioService.setPlaylist(this.episode.playlist);
            this.episode.audioService.refresh();
          }
        } else {
          // The screen adopts the player's instance, so both sides share one playlist object.
          this.episode.playlist = localPlaylist;
        }
        this.episode.invalidateOptionsMenu();
        // When the player is paused on this same item at the screen's track index, the progress
        // timer is stopped.
        if ((this.episode.audioService != null) && (this.episode.playlist.getCurrentIndex() == this.episode.currentTrackIndex) && (this.episode.audioService.playbackState == PlaybackState.Paused)) {
          AudioItem localAudioItem = this.episode.playlist.getCurrentItem();
          if ((localAudioItem != null) && (localAudioItem.isSameItem(this.episode.audioService.getCurrentItem()))) {
            this.episode.stopProgressTimer();
          }
        }
        return;
      }
      Playlist localPlaylist = this.episode.audioService.getPlaylist();
      if ((localPlaylist != null) && (localPlaylist.size() > 0) && (this.episode.audioService.getMode() == 2))
      {
        String str = this.episode.getClass().getName();
        // The owner check accepts an exact class-name match, or a class name that contains the
        // stored owner name.
        if ((str.equals(localPlaylist.getOwnerClassName())) || (str.contains(localPlaylist.getOwnerName())))
        {
          this.episode.playlist = localPlaylist;
          this.episode.loadTrack(this.episode.playlist.getCurrentIndex());
          return;
        }
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.episode.serviceBound = false;
    this.episode.audioService = null;
  }
}
