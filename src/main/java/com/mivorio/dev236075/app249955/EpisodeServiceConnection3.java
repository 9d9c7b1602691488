/*
 * Connects the episode screen to the AudioService and reconciles playlists. If the screen has its
 * own playlist, it adopts the service's playlist when they match. Otherwise it hands its own
 * playlist to the service, unless the service is preparing, playing or paused. Without a screen
 * playlist, it adopts the service's playlist when getMode() returns 2 and the owner matches this
 * screen's class, then loads that playlist's current track. Disconnect clears the reference and
 * the bound flag.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection3 implements ServiceConnection {
    private final Podcast4250_Episode episode;

    EpisodeServiceConnection3(Podcast4250_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        episode.audioService = (AudioService)((ServiceBinder)binder).getService();
        if (episode.audioService != null) {
            episode.serviceBound = true;
            // The seek bar is set up as soon as the service is known, before any playlist
            // handling.
            episode.setupSeekBar();

            if (episode.playlist != null) {
                Playlist active = episode.audioService.getPlaylist();
                if (active != null && active.size() != 0) {
                    if (episode.playlist.matches(active)) {
                        // After this, episode.playlist is the same object the service plays, not a
                        // copy.
                        episode.playlist = active;
                    } else {
                        // A session of another playlist that is preparing, playing or paused is
                        // left alone; its playlist is replaced only when it is in some other
                        // state.
                        if (active.getState() != PlaybackState.Preparing
                            && active.getState() != PlaybackState.Playing
                            && active.getState() != PlaybackState.Paused) {
                            episode.audioService.setPlaylist(episode.playlist);
                            episode.audioService.refresh();
                        }
                    }
                } else {
                    // A missing or empty service playlist is always replaced by the screen's
                    // playlist.
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.refresh();
                }

                // The menu is invalidated after reconciliation, so it reflects whichever playlist
                // won.
                episode.invalidateOptionsMenu();

                // When the service is paused on the same item that sits at currentTrack, the
                // ticker is stopped.
                if (episode.audioService != null
                    && episode.playlist.getCurrentIndex() == episode.currentTrack
                    && episode.audioService.playbackState == PlaybackState.Paused) {
                    AudioItem item = episode.playlist.getCurrentItem();
                    if (item != null && item.isSameItem(episode.audioService.getCurrentItem())) {
                        episode.stopTicker();
                    }
                }
            } else {
                Playlist active = episode.audioService.getPlaylist();
                if (active != null && active.size() > 0) {
                    if (episode.audioService.getMode() == 2) {
                        String screen = episode.getClass().getName();
                        // The owner check passes if the class name equals the owner class name or
                        // merely contains the owner name.
                        if (screen.equals(active.getOwnerClassName()) || screen.contains(active.getOwnerName())) {
                            episode.playlist = active;
                            episode.loadTrack(episode.playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        episode.serviceBound = false;
        episode.audioService = null;
    }
}
