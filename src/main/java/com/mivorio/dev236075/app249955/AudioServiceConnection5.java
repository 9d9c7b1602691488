/*
 * Reconciles the episode screen's playlist with the audio service's once the binding connects. The
 * connection writes straight into the episode's fields (audioService, audioBound, playlist) and
 * calls its methods, so the episode learns of the binding through those fields rather than through
 * a callback. When the episode has a playlist, it either adopts the service's matching instance or
 * hands its own to the service. When it has none, it adopts the service's playlist only when
 * getMode() returns 2 and the playlist's owner names this screen.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen to the audio service and settles which playlist the screen and the
 * service share.
 */
final class AudioServiceConnection5 implements ServiceConnection {
    final Podcast4253_Episode episode;

    AudioServiceConnection5(Podcast4253_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        episode.audioService = (AudioService) ((ServiceBinder) service).getService();
        // Returning here leaves audioBound untouched, so a null service is never reported as
        // bound.
        if (episode.audioService == null) {
            return;
        }
        episode.audioBound = true;
        episode.updateSeekBar();
        Playlist active = episode.audioService.getPlaylist();
        if (episode.playlist != null) {
            // When both describe the same playlist, the service's instance is adopted, so the
            // screen and the service then share one object and its current index.
            if (active != null && active.size() != 0 && episode.playlist.isSamePlaylist(active)) {
                episode.playlist = active;
            } else if (active == null || active.size() == 0 || !(active.getState() == PlaybackState.Preparing
                    || active.getState() == PlaybackState.Playing || active.getState() == PlaybackState.Paused)) {
                // A busy playlist of another screen is kept; any other is replaced by this one.
                episode.audioService.setPlaylist(episode.playlist);
                episode.audioService.refresh();
            }
            // This runs on every path with a playlist, including when a busy foreign playlist was
            // kept, so the menu always reflects the new binding.
            episode.invalidateOptionsMenu();
            // Paused on this episode's item: the time label blinks.
            if (episode.playlist.getCurrentIndex() == episode.trackIndex
                    && episode.audioService.playbackState == PlaybackState.Paused) {
                AudioItem current = episode.playlist.getCurrentItem();
                // A matching index alone is not enough, because the two playlists may differ, so
                // the item there must also be the one the service holds.
                if (current != null && current.isSameItem(episode.audioService.getCurrentItem())) {
                    episode.stopProgressUpdates();
                }
            }
        } else if (active != null && active.size() > 0 && episode.audioService.getMode() == 2) {
            // Without a playlist, the service's is taken when it belongs to this screen.
            String className = episode.getClass().getName();
            // Ownership matches either on the full class name or on the stored owner name
            // appearing inside this class's name.
            if (className.equals(active.getOwnerClassName()) || className.contains(active.getOwnerName())) {
                episode.playlist = active;
                // The screen loads whatever track the service's playlist is currently on.
                episode.loadTrack(episode.playlist.getCurrentIndex());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Both fields are cleared together so that a check on either one sees the service as gone.
        episode.audioBound = false;
        episode.audioService = null;
    }
}
