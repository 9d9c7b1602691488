/*
 * Listens for audio cache broadcasts and shows their effect on the owning episode screen. Most
 * branches read a URI extra and act only when it equals the episode's getCurrentFile(), so
 * broadcasts about other tracks are ignored. When a download finishes or the file is already
 * cached, it hides the download bar, refreshes the menu, then either starts playback through
 * startAndBind or marks the item downloaded. In both cases it records the status, and a position
 * if the bound audio service is playing that URI, with the cache service. The other branches set
 * deleted, cancelled, error or changed status text. All state is read and written directly on the
 * episode's package-visible fields.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Holds the episode strongly; the episode creates and registers it in onStart and unregisters it
 * and drops the reference in onStop, so it only fires while the screen is started.
 */
public class Podcast4253_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    final Podcast4253_Episode episode;

    public Podcast4253_Episode$AudioCacheServiceReceiver(Podcast4253_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // LOADED is matched against the fixed cache file name that onStop passes to saveCache, not
        // against a track URI, so it refreshes the menu for whichever track is on screen.
        if("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
            if(fileName != null && fileName.equals("Podcast4253_cache.dat")) {
                episode.updateMenuItems();
            }
        } else if("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            // DOWNLOADING only refreshes menu visibility here; the byte counts shown during a
            // download come from the file downloader's PROGRESS broadcast.
            String from = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if(from != null && from.length() > 0) {
                if(from != null && from.equals(episode.getCurrentFile())) {
                    episode.updateMenuItems();
                }
            }
        } else if("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            //process download notification
            String from = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if(from != null && from.length() > 0) {
                if(from != null && from.equals(episode.getCurrentFile())) {
                    // The bar is looked up once and kept in the episode field; if the layout has
                    // no such view it stays null and hiding is skipped.
                    if(episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar)episode. findViewById(R.id.download_progress);
                    }
                    if(episode.downloadProgress != null)
                        episode.downloadProgress.setVisibility(View.GONE);
                    episode.updateMenuItems();
                    // A missing AUTOPLAY extra counts as false, so such a download only ends in
                    // DOWNLOADED. The episode's fallback intent for context item 11 sets it to
                    // true.
                    boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
                    if(autoPlay) {
                        // Built like the PLAY intent in startPlayback: the episode's trackIndex
                        // and player type 2. startAndBind starts the service and binds only if not
                        // already bound.
                        Intent intent2 = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
                        episode.showStatus(CacheState.PLAYING);
                        // The status is stored only when both the cache service and the playlist
                        // are present; otherwise only the on-screen text changes.
                        if(from != null && episode.cacheService != null && episode.playlist != null) {
                            // -1 stands for an unbound audio service or a service on another track.
                            // In that case only the status is stored, not a position.
                            int position = episode.audioService != null && from.equals(episode.audioService.getPlayingUri()) ? episode.audioService.getPosition() : -1;
                            if(position != -1)
                                episode.cacheService.setPositionAndStatus(from,  position, CacheState.PLAYING);
                            else
                                episode.cacheService.setStatus(from, CacheState.PLAYING);
                        }
                        intent2.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", episode.trackIndex);
                        intent2.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                        episode.startAndBind(intent2);
                    } else {
                        // Without autoplay the same store step runs with DOWNLOADED in place of
                        // PLAYING.
                        episode.showStatus(CacheState.DOWNLOADED);
                        if(from != null && episode.cacheService != null && episode.playlist != null) {
                            int position = episode.audioService != null && from.equals(episode.audioService.getPlayingUri()) ? episode.audioService.getPosition() : -1;
                            if(position != -1)
                                episode.cacheService.setPositionAndStatus(from,  position, CacheState.DOWNLOADED);
                            else
                                episode.cacheService.setStatus(from, CacheState.DOWNLOADED);
                        }
                    }
                }
            }
        } else if("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
            String from = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if(from != null && from.length() > 0) {
                if(from != null && from.equals(episode.getCurrentFile())) {
                    episode.setStatusText(context.getString(R.string.status_deleted));
                    if(episode.handler != null)
                        episode.handler.postDelayed(new StatusClearer(this), 4500);
                    // The episode is the Toast context, so the long message appears over the
                    // episode screen.
                    Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            }
        } else if("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action)) {
            String from = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if(from != null && from.length() > 0) {
                if(from != null && from.equals(episode.getCurrentFile())) {
                    episode.showStatus(CacheState.CANCELLED);
                    episode.updateMenuItems();
                }
            }
        } else if("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
            String fileTag = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if(fileTag != null && fileTag.length() > 0) {
                if(fileTag != null && fileTag.equals(episode.getCurrentFile())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
                    // A non-empty message is formatted into error_message; a missing or empty one
                    // falls back to the generic ERROR label through showStatus.
                    if(errorMessage != null && errorMessage.length() > 0)
                        episode.setStatusText(context.getString(R.string.error_message, errorMessage));
                    else
                        episode.showStatus(CacheState.ERROR);
                    episode.updateMenuItems();
                }
            }
        } else if("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            String fileTag = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
            if(fileTag != null && fileTag.length() > 0) {
                if(fileTag != null && fileTag.equals(episode.getCurrentFile())) {
                    String state = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATUS");
                    if(state != null) {
                        // valueOf throws IllegalArgumentException when STATUS is not the exact
                        // name of a CacheState constant, and nothing here catches it.
                        CacheState cacheState = CacheState.valueOf(state);
                        episode.showStatus(cacheState);
                        episode.updateMenuItems();
                    }
                }
            }
        }
    }
}
