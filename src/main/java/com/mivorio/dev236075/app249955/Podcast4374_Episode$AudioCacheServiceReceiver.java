/*
 * Turns broadcasts from the audio cache service into updates on the episode screen it was built
 * with. Each branch matches one action string. It then checks the broadcast's file extra against
 * the track the screen shows, via getCurrentFile, before it touches the status text, the download
 * progress bar or the download menu items. The downloaded and already-in-cache branch also stores
 * the new status in the cache service, together with the player's position when the bound player
 * is on that file. When the autoplay extra is set, that branch starts playback through the
 * activity's startAndBindService.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Receiver class used to deal with updates from the AudioCacheService.
 */
public class Podcast4374_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose fields and helpers each branch reads and writes; the receiver keeps no
     * state of its own.
     */
    final Podcast4374_Episode episode;

    public Podcast4374_Episode$AudioCacheServiceReceiver(final Podcast4374_Episode episode) {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action matches none of the equals checks below, because each compares from the
        // literal side, so such an intent is ignored.
        String action = intent.getAction();
        // This branch keys on the FILENAME extra, which it compares with the name onStop saves the
        // cache under rather than with a track URI. A match only refreshes the download menu
        // items.
        if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
            String file = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
            if (file != null && file.equals(Podcast4374_Episode.CACHE_FILENAME)) {
                this.episode.updateDownloadMenuItems();
            }
        } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String file = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            // The length check stops an empty URI from matching the empty string that
            // getCurrentFile returns when no playlist is loaded.
            if (file != null && file.length() > 0 && file.equals(this.episode.getCurrentFile())) {
                this.episode.updateDownloadMenuItems();
            }
        } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action)
            || "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String file = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if (file != null && file.length() > 0 && file.equals(this.episode.getCurrentFile())) {
                // The progress bar is looked up lazily and kept in the activity's field, which
                // FileDownloaderReceiver shares. A layout without it leaves the field null, and
                // the hide step is skipped.
                if (this.episode.downloadProgressBar == null) {
                    this.episode.downloadProgressBar = (ProgressBar)this.episode.findViewById(R.id.download_progress);
                }
                if (this.episode.downloadProgressBar != null) {
                    this.episode.downloadProgressBar.setVisibility(View.GONE);
                }
                this.episode.updateDownloadMenuItems();
                // AUTOPLAY defaults to false, so a broadcast without it only marks the file
                // DOWNLOADED. The activity's own DOWNLOAD intents set this extra, and set it true
                // only for download-and-play.
                boolean autoplay = intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
                if (autoplay) {
                    // The play intent is built before the status is recorded but sent last, after
                    // TRACK_INDEX and PLAYER_TYPE are added. Unlike the intents built in
                    // playTrack, it carries no SEEK_TO.
                    Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, this.episode.getApplicationContext(), AudioService.class);
                    this.episode.setStatusFromState(CacheState.PLAYING);
                    // Both the cache service and a playlist must be present. Without them the
                    // status label still changes, but nothing is stored.
                    if (file != null && this.episode.audioCacheService != null && this.episode.playlist != null) {
                        // -1 marks "no player bound" or a service on another track: only the status
                        // is stored then. Otherwise the player's position is stored with it.
                        int currentPosition = -1;
                        // Example: the player is bound and reports this URI at 61000 ms, so
                        // setPositionAndStatus stores 61000 with PLAYING. If the player is on
                        // another URI, only setStatus runs.
                        if (this.episode.audioService != null && file.equals(this.episode.audioService.getPlayingUri())) {
                            currentPosition = this.episode.audioService.getPosition();
                        }
                        if (currentPosition != -1) {
                            this.episode.audioCacheService.setPositionAndStatus(file, currentPosition, CacheState.PLAYING);
                        } else {
                            this.episode.audioCacheService.setStatus(file, CacheState.PLAYING);
                        }
                    }
                    // currentTrackIndex is the track on screen, which the URI check above has just
                    // tied to this broadcast's file.
                    playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", this.episode.currentTrackIndex);
                    playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                    this.episode.startAndBindService(playIntent);
                } else {
                    // Without autoplay the label shows DOWNLOADED, and the same position-keeping
                    // store runs with that status.
                    this.episode.setStatusFromState(CacheState.DOWNLOADED);
                    if (file != null && this.episode.audioCacheService != null && this.episode.playlist != null) {
                        int currentPosition = -1;
                        if (this.episode.audioService != null && file.equals(this.episode.audioService.getPlayingUri())) {
                            currentPosition = this.episode.audioService.getPosition();
                        }
                        if (currentPosition != -1) {
                            this.episode.audioCacheService.setPositionAndStatus(file, currentPosition, CacheState.DOWNLOADED);
                        } else {
                            this.episode.audioCacheService.setStatus(file, CacheState.DOWNLOADED);
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
            String file = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if (file != null && file.length() > 0 && file.equals(this.episode.getCurrentFile())) {
                // The deleted text is shown at once, and a CacheStateUpdater built with this
                // receiver is posted to run 4500 ms later on the activity's handler.
                this.episode.setStatusText(context.getString(R.string.status_deleted));
                if (this.episode.handler != null) {
                    this.episode.handler.postDelayed(new CacheStateUpdater(this), 4500);
                }
                Toast.makeText(this.episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action)) {
            String file = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if (file != null && file.length() > 0 && file.equals(this.episode.getCurrentFile())) {
                this.episode.setStatusFromState(CacheState.CANCELLED);
                this.episode.updateDownloadMenuItems();
            }
        } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
            String file = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if (file != null && file.length() > 0 && file.equals(this.episode.getCurrentFile())) {
                // A non-empty ERROR_MESSAGE is formatted into the error_message string. A missing
                // or empty one falls back to the ERROR state's label.
                String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    String msg = context.getString(R.string.error_message, errorMessage);
                    this.episode.setStatusText(msg);
                } else {
                    this.episode.setStatusFromState(CacheState.ERROR);
                }
                this.episode.updateDownloadMenuItems();
            }
        } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            String file = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
            if (file != null && file.length() > 0 && file.equals(this.episode.getCurrentFile())) {
                String statusStr = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATUS");
                if (statusStr != null) {
                    // The STATUS text is turned back into a CacheState by valueOf. A null STATUS
                    // skips the status and menu update.
                    CacheState status = CacheState.valueOf(statusStr);
                    this.episode.setStatusFromState(status);
                    this.episode.updateDownloadMenuItems();
                }
            }
        }
    }
}
