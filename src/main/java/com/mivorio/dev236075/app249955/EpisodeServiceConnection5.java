/*
 * Connects the episode screen to the player service and reconciles the two playlists. With a
 * screen playlist, it installs that list in the player when the player's list is empty or idle, or
 * adopts the player's list when the two match. It then stops the ticker when the player is paused
 * on this track. Without a screen playlist, it adopts the player's list and shows its current
 * track when the player is in mode 2 and the list's owner matches this screen's class.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection5 implements ServiceConnection {
    final Podcast4259_Episode episode;

    EpisodeServiceConnection5(Podcast4259_Episode episode2) {
        this.episode = episode2;
    }

    public final void onServiceConnected(ComponentName component, IBinder binder) {
        this.episode.audioService = (AudioService) ((ServiceBinder) binder).getService();
        // A null service leaves audioBound unchanged and skips all reconciliation.
        if (this.episode.audioService != null) {
            this.episode.audioBound = true;
            this.episode.updateProgressBar();
            if (this.episode.playlist != null) {
                Playlist currentList = this.episode.audioService.getPlaylist();
                // A missing or empty player list is replaced with this screen's playlist, followed
                // by a refresh.
                if (currentList == null || currentList.size() == 0) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.refresh();
                } else if (this.episode.playlist.matches(currentList)) {
                    // Adopting the player's instance makes the screen and the player share one
                    // list and its current index.
                    this.episode.playlist = currentList;
                } else if (!(currentList.getState() == PlaybackState.Preparing || currentList.getState() == PlaybackState.Playing || currentList.getState() == PlaybackState.Paused)) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.refresh();
                }
                this.episode.invalidateOptionsMenu();
                // The paused check uses the playlist chosen above, which is the player's list when
                // they matched.
                if (this.episode.audioService != null && this.episode.playlist.getCurrentIndex() == this.episode.currentTrackIndex && this.episode.audioService.playbackState == PlaybackState.Paused) {
                    AudioItem trackItem = this.episode.playlist.getCurrentItem();
                    // stopTicker runs only when the current items also match by isSameItem; every
                    // branch returns after this check.
                    if (trackItem != null && trackItem.isSameItem(this.episode.audioService.getCurrentItem())) {
                        this.episode.stopTicker();
                        return;
                    }
                    return;
                }
                return;
            }
            Playlist currentList = this.episode.audioService.getPlaylist();
            // Adopting needs a non-empty list and a player mode of 2.
            if (currentList != null && currentList.size() > 0 && this.episode.audioService.getMode() == 2) {
                String cls = this.episode.getClass().getName();
                // The owner matches when this class's name equals the list's owner class name or
                // contains its owner name.
                if (cls.equals(currentList.getOwnerClassName()) || cls.contains(currentList.getOwnerName())) {
                    this.episode.playlist = currentList;
                    this.episode.showTrack(this.episode.playlist.getCurrentIndex());
                }
            }
        }
    }

    public final void onServiceDisconnected(ComponentName component) {
        // Both the bound flag and the service reference are cleared.
        this.episode.audioBound = false;
        this.episode.audioService = null;
    }
}
