/*
 * Keeps the episode screen in step with broadcasts from the audio service. STATE_CHANGED updates
 * the play/pause buttons, the progress ticker and the status text, but only when it comes from
 * player type 2 and names the item at the episode's shown track index. Any other state broadcast
 * resets the progress display and shows the play button. POSITION_CHANGED moves the seek bar and
 * stores the position in the cache service. TRACK_CHANGED switches the shown track, and ERROR sets
 * the error status while an audio service is bound.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4256_Episode$AudioServiceReceiver extends BroadcastReceiver {
   /**
    * Activity whose fields and methods each branch uses; set once in the constructor.
    */
   final Podcast4256_Episode episode;

   public Podcast4256_Episode$AudioServiceReceiver(final Podcast4256_Episode episode) {
      super();
      this.episode = episode;
   }

   public void onReceive(final Context context, final Intent intent) {
      final String action = intent.getAction();
      if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
         final String stringExtra = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
         final int intExtra = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
         final AudioItem audioItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev236075.app249955.extra.CURRENT_ITEM");
         // All five conditions must hold: player type 2, a loaded playlist, an item in the
         // broadcast, the playlist's current index equal to the shown track, and the same item.
         // For example, with trackIndex 3 and a current index of 4, the else branch resets the
         // display instead.
         if (intExtra == 2 && this.episode.playlist != null && audioItem != null && this.episode.playlist.getCurrentIndex() == this.episode.trackIndex && audioItem.isSameItem(this.episode.playlist.getCurrentItem())) {
            // STATE must name a PlaybackState constant; valueOf throws on null or an unknown name.
            final PlaybackState playbackState = PlaybackState.valueOf(stringExtra);
            this.episode.updatePlayPauseButtons(playbackState == PlaybackState.Playing);
            if (playbackState == PlaybackState.Playing) {
               this.episode.updateProgressDisplay();
               this.episode.startProgressTicker();
               // getStateOrDefault keeps a state the cache service reports for this URL, such as
               // DOWNLOADING. It falls back to PLAYING only when that state is NONE.
               this.episode.setStatus(this.episode.getStateOrDefault(this.episode.getCurrentFileUrl(), CacheState.PLAYING));
            } 
            else if (playbackState == PlaybackState.Paused) {
               this.episode.stopProgressTicker();
               this.episode.setStatus(CacheState.PAUSED);
            } 
            else if (playbackState == PlaybackState.Stopped) {
               this.episode.resetProgress();
               this.episode.startProgressTicker();
               this.episode.setStatus(this.episode.getStateOrDefault(this.episode.getCurrentFileUrl(), CacheState.STOPPED));
            } 
            else if (playbackState == PlaybackState.Preparing) {
               this.episode.startProgressTicker();
               AudioItem currentItem = null;
               if (this.episode.playlist != null) {
                  currentItem = this.episode.playlist.getItem(this.episode.trackIndex);
               }
               // Buffering is shown only for a remote item that is not cached, or when no cache
               // service is bound to ask.
               if (currentItem != null && currentItem.isRemote() && (this.episode.cacheService == null || !this.episode.cacheService.isCached(currentItem.getUri()))) {
                  this.episode.setStatusText(this.episode.getString(R.string.buffering));
               }
            }
            if (PlaybackState.valueOf(stringExtra) == PlaybackState.Playing) {
               this.episode.updateGotoMenuItem();
            }
         } 
         else {
            this.episode.resetProgress();
            this.episode.updatePlayPauseButtons(false);
            this.episode.startProgressTicker();
         }
      } 
      else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
         final String stringExtra2 = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
         // isCurrentFile rejects null and empty names, so position updates for other files leave
         // the seek bar and the cache alone.
         if (this.episode.isCurrentFile(stringExtra2)) {
            final int intExtra2 = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
            if (this.episode.getSeekBar() != null) {
               // The same integer goes to the seek bar and to formatMillis. showTrack sizes the
               // seek bar as the duration times 1000, so both use the same unit.
               this.episode.seekBar.setProgress(intExtra2);
               this.episode.setCurrentTime(TimeFormatter.formatMillis(intExtra2));
            }
            if (this.episode.cacheService != null) {
               this.episode.cacheService.setPosition(stringExtra2, intExtra2);
            }
         }
      } 
      else if ("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {}
      else if ("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action)) {
         // A missing TRACK_INDEX reads as -1. showTrack rebuilds every track view, so it runs only
         // when the index differs from the shown one.
         final int intExtra3 = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", -1);
         if (intExtra3 != this.episode.trackIndex) {
            this.episode.showTrack(intExtra3);
         }
      } 
      else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action) && this.episode.audioService != null) {
         this.episode.setStatus(CacheState.ERROR);
      }
   }
}
