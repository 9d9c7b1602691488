/*
 * Turns cache-service broadcasts into updates on the owning Podcast4256_Episode screen. onReceive
 * dispatches on the intent action. Apart from LOADED, which matches a fixed cache file name, each
 * branch first compares a URI extra with episode.getCurrentFileUrl(): FROM_URI in most branches,
 * FILE for STATUS_CHANGE. Broadcasts about other episodes are therefore ignored. Matching
 * broadcasts set the status text, hide the download progress bar or refresh the download menu
 * items. A finished download may also start playback through the audio service and record status
 * and position in the cache service. The receiver reads and writes the episode's package-private
 * fields directly, so those fields are state shared with the activity.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast4256_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
   /**
    * Activity whose views and service handles this receiver updates. It is set once in the
    * constructor and used on every broadcast.
    */
   final Podcast4256_Episode episode;

   public Podcast4256_Episode$AudioCacheServiceReceiver(final Podcast4256_Episode episode) {
      super();
      this.episode = episode;
   }

   public void onReceive(final Context context, final Intent intent) {
      final String action = intent.getAction();
      // LOADED carries a file name, not an episode URI. It only matters for the cache file that
      // onStop saves, and it just refreshes the download menu items once that file is loaded.
      if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
         final String stringExtra = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
         if (stringExtra != null && stringExtra.equals("Podcast4256_cache.dat")) {
            this.episode.updateDownloadMenuItems();
         }
      } 
      else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADING".equals(action)) {
         final String stringExtra2 = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
         // A missing or empty URI can never match the shown episode, so it is rejected before the
         // comparison.
         if (stringExtra2 != null && stringExtra2.length() > 0) {
            final String currentFileUrl = this.episode.getCurrentFileUrl();
            if (stringExtra2.equals(currentFileUrl)) {
               this.episode.updateDownloadMenuItems();
            }
         }
      } 
      else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
         final String stringExtra3 = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
         if (stringExtra3 != null && stringExtra3.length() > 0) {
            final String currentFileUrl2 = this.episode.getCurrentFileUrl();
            if (stringExtra3.equals(currentFileUrl2)) {
               // The progress bar is looked up lazily and kept in the episode's field. It stays
               // null when the layout has no such view, which is why the second check guards the
               // hide.
               if (this.episode.downloadProgress == null) {
                  this.episode.downloadProgress = (ProgressBar) this.episode.findViewById(R.id.download_progress);
               }
               if (this.episode.downloadProgress != null) {
                  this.episode.downloadProgress.setVisibility(View.GONE);
               }
               this.episode.updateDownloadMenuItems();
               // AUTOPLAY defaults to false, so a broadcast without it only marks the file as
               // downloaded.
               if (intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false)) {
                  final Intent intent2 = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, this.episode.getApplicationContext(), AudioService.class);
                  this.episode.setStatus(CacheState.PLAYING);
                  // The URI is already known to be non-empty here. The cache-service and playlist
                  // checks skip the bookkeeping while the services are unbound or no playlist is
                  // loaded, but playback is still requested below.
                  if (stringExtra3 != null && this.episode.cacheService != null && this.episode.playlist != null) {
                     // -1 means no audio service is bound, or the service is on another track. In
                     // that case only the status is stored and the position is left alone.
                     int lastPosition = -1;
                     if (this.episode.audioService != null && stringExtra3.equals(this.episode.audioService.getPlayingUri())) {
                        lastPosition = this.episode.audioService.getPosition();
                     }
                     if (lastPosition != -1) {
                        this.episode.cacheService.setPositionAndStatus(stringExtra3, lastPosition, CacheState.PLAYING);
                     } else {
                        this.episode.cacheService.setStatus(stringExtra3, CacheState.PLAYING);
                     }
                  }
                  // PLAYER_TYPE 2 is the only value the audio receiver reacts to in STATE_CHANGED.
                  // State broadcasts for this playback therefore update the episode screen.
                  intent2.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", this.episode.trackIndex);
                  intent2.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                  // startAudioService starts the service and binds once if not yet bound.
                  // Otherwise it refreshes the progress display straight away.
                  this.episode.startAudioService(intent2);
               } 
               else {
                  // Without autoplay the same position logic runs with DOWNLOADED. A position the
                  // bound audio service holds for this URI is thus copied into the cache entry.
                  this.episode.setStatus(CacheState.DOWNLOADED);
                  if (stringExtra3 != null && this.episode.cacheService != null && this.episode.playlist != null) {
                     int lastPosition = -1;
                     if (this.episode.audioService != null && stringExtra3.equals(this.episode.audioService.getPlayingUri())) {
                        lastPosition = this.episode.audioService.getPosition();
                     }
                     if (lastPosition != -1) {
                        this.episode.cacheService.setPositionAndStatus(stringExtra3, lastPosition, CacheState.DOWNLOADED);
                     } 
                     else {
                        this.episode.cacheService.setStatus(stringExtra3, CacheState.DOWNLOADED);
                     }
                  }
               }
            }
         }
      } 
      else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
         final String stringExtra4 = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
         if (stringExtra4 != null && stringExtra4.length() > 0) {
            final String currentFileUrl3 = this.episode.getCurrentFileUrl();
            if (stringExtra4.equals(currentFileUrl3)) {
               // The deleted text is shown at once, and a runnable built on this receiver is
               // posted to run 4500 ms later.
               this.episode.setStatusText(context.getString(R.string.status_deleted));
               if (this.episode.handler != null) {
                  this.episode.handler.postDelayed(new Podcast4256ReceiverStateRunnable(this), 4500L);
               }
               Toast.makeText(this.episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
         }
      } 
      else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action)) {
         final String stringExtra5 = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
         if (stringExtra5 != null && stringExtra5.length() > 0) {
            final String currentFileUrl4 = this.episode.getCurrentFileUrl();
            if (stringExtra5.equals(currentFileUrl4)) {
               this.episode.setStatus(CacheState.CANCELLED);
               this.episode.updateDownloadMenuItems();
            }
         }
      } 
      else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
         final String stringExtra6 = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
         if (stringExtra6 != null && stringExtra6.length() > 0) {
            final String currentFileUrl5 = this.episode.getCurrentFileUrl();
            if (stringExtra6.equals(currentFileUrl5)) {
               // A non-empty ERROR_MESSAGE is shown through the error_message format string;
               // otherwise the generic ERROR label is used. Menu items are refreshed in both
               // cases.
               final String stringExtra7 = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
               if (stringExtra7 != null && stringExtra7.length() > 0) {
                  this.episode.setStatusText(context.getString(R.string.error_message, stringExtra7));
               } 
               else {
                  this.episode.setStatus(CacheState.ERROR);
               }
               this.episode.updateDownloadMenuItems();
            }
         }
      } 
      else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
         // STATUS_CHANGE names the file in the FILE extra rather than FROM_URI.
         final String stringExtra8 = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
         if (stringExtra8 != null && stringExtra8.length() > 0) {
            final String currentFileUrl6 = this.episode.getCurrentFileUrl();
            if (stringExtra8.equals(currentFileUrl6)) {
               final String stringExtra9 = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATUS");
               if (stringExtra9 != null) {
                  // valueOf needs the exact enum constant name. An unknown name throws
                  // IllegalArgumentException out of onReceive.
                  final CacheState cacheState = CacheState.valueOf(stringExtra9);
                  this.episode.setStatus(cacheState);
                  this.episode.updateDownloadMenuItems();
               }
            }
         }
      }
   }
}
