/*
 * Updates the episode screen when the audio cache broadcasts a change, matching each action by its
 * full string. Every action except the cache-file LOADED case is acted on only when its URI or
 * file extra equals the episode's current file, so events for other tracks are ignored. The
 * handlers read and write the episode's package-visible fields (downloadProgress, cacheService,
 * audioService, playlist, handler) directly and call its status and menu helpers. A finished
 * download can also start playback through the episode's startPlaybackService.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast4254_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{

    /**
     * Activity whose views and state every branch updates; the constructor sets it and it never
     * changes.
     */
    final Podcast4254_Episode episode;

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // LOADED is keyed by a cache file name, not a track URI, and only the name the episode
        // saves in onStop triggers a menu refresh, so the download and delete items can be
        // recomputed against the loaded cache.
        if("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action))
        {
            String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
            if(filename != null && filename.equals("Podcast4254_cache.dat"))
                episode.updateMenuItems();
        } else
        if("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADING".equals(action))
        {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            // The non-empty check stops an empty extra from matching the empty string that
            // getCurrentFile returns when the episode has no playlist.
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile()))
                episode.updateMenuItems();
        } else
        if("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
        {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile()))
            {
                // The progress bar is looked up once and kept in the episode's field, so it can be
                // hidden even if no progress broadcast ever found it.
                if(episode.downloadProgress == null)
                    episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                if(episode.downloadProgress != null)
                    episode.downloadProgress.setVisibility(View.GONE);
                episode.updateMenuItems();
                // With the AUTOPLAY extra set, playback starts from the cached copy; otherwise the
                // track is only recorded and shown as DOWNLOADED.
                if(intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false))
                {
                    // The PLAY intent is created first and receives its track index and player
                    // type 2 only after the cache has been updated; the audio receiver accepts
                    // state broadcasts only for player type 2.
                    Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
                    episode.updateStatusText(CacheState.PLAYING);
                    if(fromUri != null && episode.cacheService != null && episode.playlist != null)
                    {
                        // -1 stands for no position. Without a bound player, or with a service on
                        // another track, only the state is stored, and the saved position is left
                        // untouched.
                        int size = -1;
                        // The position is taken only when the audio service is playing this exact
                        // URI, because getPosition would otherwise return the position of a
                        // different episode.
                        if(episode.audioService != null && fromUri.equals(episode.audioService.getPlayingUri()))
                            size = episode.audioService.getPosition();
                        if(size != -1)
                            episode.cacheService.setPositionAndStatus(fromUri, size, CacheState.PLAYING);
                        else
                            episode.cacheService.setStatus(fromUri, CacheState.PLAYING);
                    }
                    playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", episode.currentTrack);
                    playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                    // Starts the audio service and binds to it if the episode is not bound yet; if
                    // it is already bound, only the seek bar is resynced.
                    episode.startPlaybackService(playIntent);
                } else
                {
                    episode.updateStatusText(CacheState.DOWNLOADED);
                    if(fromUri != null && episode.cacheService != null && episode.playlist != null)
                    {
                        // Same position rule as the autoplay branch, but the state recorded is
                        // DOWNLOADED.
                        int size = -1;
                        if(episode.audioService != null && fromUri.equals(episode.audioService.getPlayingUri()))
                            size = episode.audioService.getPosition();
                        if(size != -1)
                            episode.cacheService.setPositionAndStatus(fromUri, size, CacheState.DOWNLOADED);
                        else
                            episode.cacheService.setStatus(fromUri, CacheState.DOWNLOADED);
                    }
                }
            }
        } else
        if("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action))
        {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile()))
            {
                // The deleted text is shown at once, and 4500 ms later a runnable that holds this
                // receiver runs on the episode's handler.
                episode.setStatusText(context.getString(R.string.status_deleted));
                if(episode.handler != null)
                    episode.handler.postDelayed(new EpisodeCacheStateRunnable(this), 4500L);
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        } else
        if("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action))
        {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile()))
            {
                episode.updateStatusText(CacheState.CANCELLED);
                episode.updateMenuItems();
            }
        } else
        if("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action))
        {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile()))
            {
                // A non-empty message from the cache is shown inside the error_message format;
                // without one, the generic ERROR label is used.
                String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
                if(errorMessage != null && errorMessage.length() > 0)
                    episode.setStatusText(context.getString(R.string.error_message, new Object[] {
                        errorMessage
                    }));
                else
                    episode.updateStatusText(CacheState.ERROR);
                episode.updateMenuItems();
            }
        } else
        if("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action))
        {
            // STATUS_CHANGE carries the track in the FILE extra, not in FROM_URI like the other
            // actions.
            String file = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
            if(file != null && file.length() > 0 && file.equals(episode.getCurrentFile()))
            {
                String strStatus = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATUS");
                // A missing STATUS extra leaves the screen unchanged; a string that is not a
                // CacheState constant name makes valueOf throw IllegalArgumentException inside
                // onReceive.
                if(strStatus != null)
                {
                    CacheState status = CacheState.valueOf(strStatus);
                    episode.updateStatusText(status);
                    episode.updateMenuItems();
                }
            }
        }
    }

    /**
     * The episode creates one receiver per onStart, registers it with its cache filter and
     * unregisters it in onStop.
     */
    public Podcast4254_Episode$AudioCacheServiceReceiver(Podcast4254_Episode episode)
    {
        this.episode = episode;
    }
}
