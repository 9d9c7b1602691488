/*
 * Reacts to cache-service broadcasts for the episode screen it was built with. It reads the action
 * and then a URI or file extra, and it changes the screen only when that value matches the
 * episode's current track. LOADED is matched by cache file name instead of a URI. DOWNLOADED and
 * ALREADY_IN_CACHE share one branch, which may start playback through the audio service. Most
 * branches end by refreshing the download menu items through updateDownloadItems, and status
 * changes go through the activity's static accessors, which reach its private methods.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast4371_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A null action matches no branch, because each test calls equals on the constant rather
        // than on the action, so such an intent changes nothing.
        String action = intent.getAction();
        if("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action))
        {
            String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
            // LOADED is keyed on the cache file name rather than a URI. This is the same name
            // onStop passes to saveCache, so only a report about this screen's cache file
            // refreshes the items.
            if(filename != null && filename.equals("Podcast4371_cache.dat"))
            {
                episode.updateDownloadItems();
            }
        } else
        if("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADING".equals(action))
        {
            String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            // Each URI branch accepts only a non-empty URI equal to getCurrentUrl(). Broadcasts
            // about other tracks of the playlist, and those with no FROM_URI extra, are therefore
            // ignored.
            if(uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl()))
            {
                episode.updateDownloadItems();
            }
        } else
        if("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
        {
            String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if(uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl()))
            {
                // The progress bar is hidden first because the file is now complete, whichever of
                // the two actions arrived.
                Podcast4371_Episode.hideDownloadProgress(episode);
                episode.updateDownloadItems();
                // AUTOPLAY defaults to false, so a sender that omits it only gets the DOWNLOADED
                // status recorded.
                boolean playImmediately = intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
                if(playImmediately)
                {
                    // The PLAY intent carries trackIndex and player type 2, the same values
                    // startPlayback sends and the audio receiver checks. PLAYING is written to the
                    // status text and to the cache before the service is started.
                    Intent autoPlayIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, episode.getApplicationContext(), com.mivorio.dev236075.app249955.AudioService.class);
                    Podcast4371_Episode.showStatusFor(episode, CacheState.PLAYING);
                    // setCacheStatus also stores the audio service's position when the service is
                    // on this URI; otherwise it stores only the status.
                    Podcast4371_Episode.setCacheStatus(episode, uri, CacheState.PLAYING);
                    autoPlayIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", episode.trackIndex);
                    autoPlayIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                    Podcast4371_Episode.startAudioServiceFor(episode, autoPlayIntent);
                } else
                {
                    Podcast4371_Episode.showStatusFor(episode, CacheState.DOWNLOADED);
                    Podcast4371_Episode.setCacheStatus(episode, uri, CacheState.DOWNLOADED);
                }
            }
        } else
        if("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action))
        {
            String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if(uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl()))
            {
                episode.showStatusMessage(context.getString(R.string.status_deleted));
                // The refresher wraps this receiver and runs 4500 ms after the deleted message is
                // shown. The toast below reports the deletion independently of that delay.
                if(episode.handler != null)
                {
                    episode.handler.postDelayed(new EpisodeStateRefresher(this), 4500L);
                }
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        } else
        if("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action))
        {
            String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if(uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl()))
            {
                Podcast4371_Episode.showStatusFor(episode, CacheState.CANCELLED);
                episode.updateDownloadItems();
            }
        } else
        if("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action))
        {
            String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if(uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl()))
            {
                String message = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
                // A missing or empty message falls back to the generic ERROR label from
                // CacheState.
                if(message != null && message.length() > 0)
                {
                    episode.showStatusMessage(context.getString(R.string.error_message, new Object[] {
                        message
                    }));
                } else
                {
                    Podcast4371_Episode.showStatusFor(episode, CacheState.ERROR);
                }
                episode.updateDownloadItems();
            }
        } else
        if("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action))
        {
            // STATUS_CHANGE carries its URL in the FILE extra rather than FROM_URI, but it is
            // compared against the same current URL.
            String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
            if(filename != null && filename.length() > 0 && filename.equals(episode.getCurrentUrl()))
            {
                String stateStr = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATUS");
                if(stateStr != null)
                {
                    // valueOf needs the STATUS extra to be the exact name of a CacheState
                    // constant. A null extra skips the update entirely.
                    CacheState status = CacheState.valueOf(stateStr);
                    Podcast4371_Episode.showStatusFor(episode, status);
                    episode.updateDownloadItems();
                }
            }
        }
    }

    /**
     * Activity whose views and cache state this receiver updates. It is set once by the
     * constructor.
     */
    final Podcast4371_Episode episode;

    public Podcast4371_Episode$AudioCacheServiceReceiver(Podcast4371_Episode episode)
    {
        super();
        this.episode = episode;
    }
}
