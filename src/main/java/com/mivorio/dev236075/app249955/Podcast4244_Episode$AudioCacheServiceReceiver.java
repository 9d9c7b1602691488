/*
 * Relays cache-service broadcasts to the episode screen that created it. That screen registers the
 * receiver and owns every field the receiver touches. Each branch reads the action and checks that
 * the broadcast's uri extra matches the episode's current uri. Only then does it update the status
 * text, the shared download progress bar and the download menu items, using the episode's
 * package-private methods. The DOWNLOADED and ALREADY_IN_CACHE branch also writes the new status,
 * plus the service's position when it is on that uri, to the bound cache service. With the
 * AUTOPLAY extra, that branch starts playback through startAndBindService.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast4244_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Held for the receiver's whole lifetime, and every read and write here goes to this
     * activity's fields, so the receiver must be unregistered together with the activity, as
     * onStop does.
     */
    final Podcast4244_Episode episode;
    
    public Podcast4244_Episode$AudioCacheServiceReceiver(Podcast4244_Episode pEpisode) {
        this.episode = pEpisode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String intentAction = intent.getAction();
        // The LOADED check compares against the same file name the episode passes to saveCache in
        // onStop, so only a load of that cache file refreshes the menu items.
        if("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(intentAction)) {
            final String fileName = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
            if(fileName != null && fileName.equals("Podcast4244_cache.dat")) {
                episode.updateDownloadItems();
            }
        } else if("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADING".equals(intentAction)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            // Null and empty uris are rejected before the equals call, so broadcasts for other
            // episodes, or without the extra, change nothing on this screen.
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
                episode.updateDownloadItems();
            }
        } else if("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(intentAction) || "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(intentAction)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
                if(episode.downloadProgress == null) {
                    // The progress bar is looked up lazily and stored in the episode field it
                    // shares with the downloader receiver; a layout without it leaves the field
                    // null and the hide step is skipped.
                    episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                }
                if(episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.updateDownloadItems();
                // AUTOPLAY defaults to false, so a finished download that lacks the extra only
                // marks the episode DOWNLOADED.
                final boolean play = intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
                if(play) {
                    // The PLAY intent targets the audio service explicitly and carries the shown
                    // track index and player type 2, the same values startPlayback puts in its own
                    // PLAY intents.
                    final Intent playBroadcast = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
                    episode.setStatus(CacheState.PLAYING);
                    // Writing the status to the cache needs both the bound cache service and a
                    // playlist; without either, only the on-screen status changes.
                    if(episode.cacheService != null && episode.playlist != null) {
                        // -1 means no position is known; with a bound service on this episode its
                        // position is stored along with the new status.
                        int position = -1;
                        // The position is taken only when the service's playing uri is this one;
                        // otherwise it stays -1 and only the status is stored.
                        if(episode.audioService != null && fromUri.equals(episode.audioService.getPlayingUri())) {
                            position = episode.audioService.getPosition();
                        }
                        if(position != -1) {
                            episode.cacheService.setPositionAndStatus(fromUri, position, CacheState.PLAYING);
                        } else {
                            episode.cacheService.setStatus(fromUri, CacheState.PLAYING);
                        }
                    }
                    playBroadcast.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", episode.trackIndex);
                    playBroadcast.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                    episode.startAndBindService(playBroadcast);
                } else {
                    // Same cache bookkeeping as the autoplay branch, but both the screen and the
                    // stored status become DOWNLOADED and nothing is started.
                    episode.setStatus(CacheState.DOWNLOADED);
                    if(episode.cacheService != null && episode.playlist != null) {
                        int position = -1;
                        if(episode.audioService != null && fromUri.equals(episode.audioService.getPlayingUri())) {
                            position = episode.audioService.getPosition();
                        }
                        if(position != -1) {
                            episode.cacheService.setPositionAndStatus(fromUri, position, CacheState.DOWNLOADED);
                        } else {
                            episode.cacheService.setStatus(fromUri, CacheState.DOWNLOADED);
                        }
                    }
                }
            }
        } else if("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(intentAction)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
                // The deleted message is shown at once; the runnable posted on the episode's
                // handler runs 4500 ms later, while the toast is shown whether or not a handler
                // exists.
                episode.showStatusText(context.getString(R.string.status_deleted));
                if(episode.handler != null) {
                    episode.handler.postDelayed(new CacheStateReceiverRunnable(this), 4500);
                }
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        } else if("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(intentAction)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
                episode.setStatus(CacheState.CANCELLED);
                episode.updateDownloadItems();
            }
        } else if("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(intentAction)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
                final String message = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
                if(message != null && message.length() > 0) {
                    // A non-empty error message is formatted into the status text; a missing or
                    // empty one shows the generic ERROR label instead.
                    episode.showStatusText(context.getString(R.string.error_message, message));
                } else {
                    episode.setStatus(CacheState.ERROR);
                }
                episode.updateDownloadItems();
            }
        } else if("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(intentAction)) {
            // STATUS_CHANGE carries its uri in the FILE extra rather than FROM_URI, so it is
            // matched with that key.
            final String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
                final String statusString = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATUS");
                if(statusString != null) {
                    // Enum valueOf throws IllegalArgumentException for any name that is not a
                    // CacheState constant, so the STATUS extra must be an exact constant name.
                    CacheState state = CacheState.valueOf(statusString);
                    episode.setStatus(state);
                    episode.updateDownloadItems();
                }
            }
        }
    }
}
