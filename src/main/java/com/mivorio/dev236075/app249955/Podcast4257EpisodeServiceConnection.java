/*
 * Connects the episode to the audio playback service and reconciles playlists. When the episode
 * has a playlist, it either shares the service's matching playlist or gives its own to a service
 * that is empty or idle. It then rebuilds the options menu and may pause the timer. Without a
 * playlist, it takes over the service's non-empty playlist in mode 2 when that playlist's owner
 * names this class, and shows its current track.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast4257EpisodeServiceConnection implements ServiceConnection {
   final Podcast4257_Episode episode;

   Podcast4257EpisodeServiceConnection(Podcast4257_Episode episode) {
      this.episode = episode;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // Throws ClassCastException unless the binder is a ServiceBinder holding an AudioService.
      AudioService service = (AudioService)((ServiceBinder)binder).getService();
      this.episode.audioService = service;
      if(this.episode.audioService != null) {
         this.episode.audioServiceBound = true;
         // Runs before the playlist reconciliation below.
         this.episode.syncSeekBar();
         if(this.episode.playlist != null) {
            Playlist current = this.episode.audioService.getPlaylist();
            // A null or empty service playlist is replaced outright by the episode's playlist in
            // the else branch.
            if(current != null && current.size() != 0) {
               // On a match the episode keeps the service's instance, so the getCurrentIndex check
               // below reads the service's playlist.
               if(this.episode.playlist.matches(current)) {
                  this.episode.playlist = current;
               } else {
                  int active;
                  // Preparing, Playing or Paused leave active at 1, and any other state gives 0,
                  // which is the only case where the service's playlist is replaced.
                  if(current.getState() == PlaybackState.Preparing) {
                     active = 1;
                  } else {
                     active = 0;
                  }

                  if(active == 0) {
                     if(current.getState() == PlaybackState.Playing) {
                        active = 1;
                     } else {
                        active = 0;
                     }

                     if(active == 0) {
                        if(current.getState() == PlaybackState.Paused) {
                           active = 1;
                        } else {
                           active = 0;
                        }
                     }

                     // Replace the service's playlist only when it is idle
                     if(active == 0) {
                        this.episode.audioService.setPlaylist(this.episode.playlist);
                        this.episode.audioService.refresh();
                     }
                  }
               }
            } else {
               this.episode.audioService.setPlaylist(this.episode.playlist);
               this.episode.audioService.refresh();
            }

            // Reached on every path where the episode has a playlist, even when nothing was
            // replaced.
            this.episode.invalidateOptionsMenu();
            // The timer pauses only when the playlist's current index is currentTrackIndex, the
            // service is Paused, and both point at the same item.
            if(this.episode.audioService != null && this.episode.playlist.getCurrentIndex() == this.episode.currentTrackIndex && this.episode.audioService.playbackState == PlaybackState.Paused) {
               AudioItem currentItem = this.episode.playlist.getCurrentItem();
               if(currentItem != null) {
                  boolean isCurrent = currentItem.isSameItem(this.episode.audioService.getCurrentItem());
                  if(isCurrent) {
                     this.episode.pauseTimer();
                  }
               }
            }

            // The early return limits the owner-based adoption below to episodes with no playlist
            // of their own.
            return;
         }

         Playlist current = this.episode.audioService.getPlaylist();
         // Adoption needs a non-empty service playlist and getMode returning 2.
         if(current != null && current.size() > 0 && this.episode.audioService.getMode() == 2) {
            String className = this.episode.getClass().getName();
            // Matches when the class name equals the owner class name, or merely contains the
            // owner name.
            if(className.equals(current.getOwnerClassName()) || className.contains(current.getOwnerName())) {
               this.episode.playlist = current;
               this.episode.showTrack(this.episode.playlist.getCurrentIndex());
            }
         }
      }

   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Clearing the reference makes the null checks in the seek listener skip the service.
      this.episode.audioServiceBound = false;
      this.episode.audioService = null;
   }
}
