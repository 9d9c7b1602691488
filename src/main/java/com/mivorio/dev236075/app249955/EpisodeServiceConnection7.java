/*
 * Binds the audio service for a Podcast4363_Episode screen and settles which playlist the screen
 * and the service share. If the screen has a playlist, a matching service playlist is adopted and
 * an empty one is replaced. A different playlist is replaced only when it is not preparing,
 * playing or paused. The menu is then refreshed, and the time label starts blinking if this track
 * is the paused current item. A screen with no playlist of its own may take the service's.
 * Disconnect clears both the flag and the reference.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection7 implements ServiceConnection {
    final Podcast4363_Episode episode;

    EpisodeServiceConnection7(Podcast4363_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        episode.audioService = (AudioService) ((ServiceBinder) service).getService();
        if (episode.audioService != null) {
            episode.audioBound = true;
            episode.refreshPlaybackUi();
            if (episode.playlist != null) {
                Playlist playlist = episode.audioService.getPlaylist();
                if (playlist != null && playlist.size() != 0) {
                    if (episode.playlist.matches(playlist)) {
                        episode.playlist = playlist;
                    } else if (playlist.getState() != PlaybackState.Preparing && playlist.getState() != PlaybackState.Playing && playlist.getState() != PlaybackState.Paused) {
                        episode.audioService.setPlaylist(episode.playlist);
                        episode.audioService.refresh();
                    }
                } else {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.refresh();
                }
                episode.invalidateOptionsMenu();
                // After adoption the screen's playlist is the service's own object, so its current
                // index reflects the service's position.
                if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.currentTrack && episode.audioService.playbackState == PlaybackState.Paused) {
                    AudioItem audioItem = episode.playlist.getCurrentItem();
                    if (audioItem != null && audioItem.isSameItem(episode.audioService.getCurrentItem())) {
                        episode.startBlinking();
                    }
                }
            } else {
                // Adopt the service's playlist when it was started from this activity
                Playlist playlist = episode.audioService.getPlaylist();
                if (playlist != null && playlist.size() > 0 && episode.audioService.getMode() == 2) {
                    String myClassName = episode.getClass().getName();
                    // The contains test accepts any class whose name includes the owner name, not
                    // only an exact class-name match.
                    if (myClassName.equals(playlist.getOwnerClassName()) || myClassName.contains(playlist.getOwnerName())) {
                        episode.playlist = playlist;
                        episode.showTrack(episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        episode.audioBound = false;
        episode.audioService = null;
    }
}
