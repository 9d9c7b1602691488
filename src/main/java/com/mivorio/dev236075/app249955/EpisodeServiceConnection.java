/*
 * Connects the episode screen to the audio service and reconciles their playlists. With a playlist
 * of its own, the screen hands it to the service when the service's list is empty or idle, or
 * adopts the service's list when the two match, then refreshes the menu and restarts the position
 * timer for a paused current track. With no playlist, it may take over the service's list and show
 * its current track. Disconnect clears the service reference and the bound flag.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection implements ServiceConnection {

   EpisodeServiceConnection(Podcast4245_Episode episode) {
      super();
      this.episode = episode;
   }

   @Override
   public final void onServiceConnected(ComponentName componentName, IBinder binder) {
      Object service = ((ServiceBinder) binder).getService();
      AudioService audioService = (AudioService) service;
      this.episode.audioService = audioService;
      // A binder whose getService returns null leaves the screen unbound.
      if (this.episode.audioService != null) {
         this.episode.audioServiceBound = true;
         this.episode.updateSeekBar();
         if (this.episode.playlist != null) {
            Playlist playlist = this.episode.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
               this.episode.audioService.setPlaylist(this.episode.playlist);
               this.episode.audioService.refresh();
            } else if (this.episode.playlist.matches(playlist)) {
               this.episode.playlist = playlist;
            } else if (playlist.getState() != PlaybackState.Preparing
                  && playlist.getState() != PlaybackState.Playing
                  && playlist.getState() != PlaybackState.Paused) {
               // A different list that is preparing, playing or paused is left in place, so
               // connecting never replaces active playback; the screen keeps its own list.
               this.episode.audioService.setPlaylist(this.episode.playlist);
               this.episode.audioService.refresh();
            }
            this.episode.invalidateOptionsMenu();
            if (this.episode.audioService != null) {
               int currentIndex = this.episode.playlist.getCurrentIndex();
               int episodeIndex = this.episode.trackIndex;
               // The timer restarts only for a paused service whose current item is this screen's
               // track; a playing service does not restart it here.
               if (currentIndex == episodeIndex) {
                  PlaybackState state = this.episode.audioService.getPlaybackState();
                  if (state == PlaybackState.Paused) {
                     AudioItem audioItem = this.episode.playlist.getCurrentItem();
                     if (audioItem != null) {
                        AudioItem serviceItem = this.episode.audioService.getCurrentItem();
                        boolean isSameItem = audioItem.isSameItem(serviceItem);
                        if (isSameItem) {
                           this.episode.startPositionTimer();
                        }
                     }
                  }
               }
            }
         } else {
            // With no playlist of its own, the screen adopts the service's non-empty playlist only
            // while it plays. The owner class name must equal this class name, or this name must
            // contain the owner name.
            Playlist servicePlaylist = this.episode.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() > 0) {
               if (this.episode.audioService.getPlaybackState() == PlaybackState.Playing) {
                  String className = this.episode.getClass().getName();
                  boolean equal = className.equals(servicePlaylist.getOwnerClassName());
                  if (equal || className.contains(servicePlaylist.getOwnerName())) {
                     this.episode.playlist = servicePlaylist;
                     int index = this.episode.playlist.getCurrentIndex();
                     Podcast4245_Episode.showTrack(this.episode, index);
                  }
               }
            }
         }
      }
   }

   @Override
   public final void onServiceDisconnected(ComponentName componentName) {
      this.episode.audioServiceBound = false;
      // Clearing the reference makes the runnables and listeners that check audioService for null
      // skip their service calls.
      this.episode.audioService = null;
   }

   final Podcast4245_Episode episode;
}
