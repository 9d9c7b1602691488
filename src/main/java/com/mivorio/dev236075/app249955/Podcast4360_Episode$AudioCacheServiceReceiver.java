/*
 * Turns cache-service broadcasts into updates on the episode screen it was built with. It acts
 * only when a broadcast concerns the episode's current URL, or, for LOADED, the cache file name.
 * Each branch reads its own extra and checks it against episode state. It then calls episode
 * methods or the episode's static helpers to set the status text, hide download progress and
 * refresh the download menu items. DOWNLOADED and ALREADY_IN_CACHE share one path that may start
 * playback straight away. DELETED also schedules a delayed task on the episode's handler and shows
 * a toast.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast4360_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and state every branch updates; it is fixed at construction.
     */
    final Podcast4360_Episode episode;

    public Podcast4360_Episode$AudioCacheServiceReceiver(Podcast4360_Episode episode) {
        this.episode = episode;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
            // Matches only the file name the episode passes to saveCache in onStop; a null extra
            // or any other name is ignored.
            if(fileName != null && fileName.equals("Podcast4360_cache.dat")) {
                this.episode.updateDownloadMenuItems();
            }
        } else if("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String url = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            // Each URL-keyed branch requires a non-null, non-empty extra equal to getCurrentUrl().
            // Broadcasts for other episodes therefore change nothing, and so does the empty URL
            // returned when the episode has no playlist.
            if(url != null && url.length() > 0 && url.equals(this.episode.getCurrentUrl())) {
                this.episode.updateDownloadMenuItems();
            }
        } else if(!"com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action) && !"com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // Reached only for actions other than DOWNLOADED and ALREADY_IN_CACHE, which take the
            // final else below; an action matching none of these tests is ignored.
            if("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
                String url = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
                if(url != null && url.length() > 0 && url.equals(this.episode.getCurrentUrl())) {
                    this.episode.setStatusText(context.getString(R.string.status_deleted));
                    if(this.episode.handler != null) {
                        // Runs StatusResetTask 4500 ms later on the episode's handler; it is
                        // skipped when the handler is null.
                        this.episode.handler.postDelayed(new StatusResetTask(this), 4500L);
                    }

                    Toast.makeText(this.episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            } else if("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action)) {
                String url = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
                if(url != null && url.length() > 0 && url.equals(this.episode.getCurrentUrl())) {
                    Podcast4360_Episode.showStatus(this.episode, CacheState.CANCELLED);
                    this.episode.updateDownloadMenuItems();
                }
            } else if("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
                String url = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
                if(url != null && url.length() > 0 && url.equals(this.episode.getCurrentUrl())) {
                    String message = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
                    if(message != null && message.length() > 0) {
                        this.episode.setStatusText(context.getString(R.string.error_message, new Object[]{message}));
                    } else {
                        Podcast4360_Episode.showStatus(this.episode, CacheState.ERROR);
                    }

                    this.episode.updateDownloadMenuItems();
                }
            } else if("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // STATUS_CHANGE carries its URL under the FILE extra rather than FROM_URI, but it
                // is checked against the current URL the same way.
                String file = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
                if(file != null && file.length() > 0 && file.equals(this.episode.getCurrentUrl())) {
                    String status = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATUS");
                    if(status != null) {
                        // The STATUS extra must hold the exact name of a CacheState constant,
                        // because Enum.valueOf throws IllegalArgumentException for any other
                        // string.
                        CacheState state = CacheState.valueOf(status);
                        Podcast4360_Episode.showStatus(this.episode, state);
                        this.episode.updateDownloadMenuItems();
                    }
                }
            }
        } else {
            // Shared path for DOWNLOADED and ALREADY_IN_CACHE: once the file is in the cache the
            // progress bar is hidden and the menu items are refreshed before any playback starts.
            String url = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if(url != null && url.length() > 0 && url.equals(this.episode.getCurrentUrl())) {
                Podcast4360_Episode.hideDownloadProgress(this.episode);
                this.episode.updateDownloadMenuItems();
                // With AUTOPLAY set, the displayed track is played through the service as a
                // player-type-2 request, the same value startPlayback sends. Without AUTOPLAY, the
                // status is shown and stored as DOWNLOADED.
                if(intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false)) {
                    Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, this.episode.getApplicationContext(), AudioService.class);
                    Podcast4360_Episode.showStatus(this.episode, CacheState.PLAYING);
                    // saveStatus runs before the play intent is sent. The stored PLAYING status
                    // gets a position only if the service already reports this URL as playing.
                    Podcast4360_Episode.saveStatus(this.episode, url, CacheState.PLAYING);
                    playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", this.episode.currentTrack);
                    playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                    Podcast4360_Episode.startAudioService(this.episode, playIntent);
                } else {
                    Podcast4360_Episode.showStatus(this.episode, CacheState.DOWNLOADED);
                    Podcast4360_Episode.saveStatus(this.episode, url, CacheState.DOWNLOADED);
                }
            }
        }

    }
}
