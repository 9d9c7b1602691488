/*
 * Binds the episode screen to the audio service. On connect it stores the service and refreshes
 * the seek bar. If the screen has no playlist yet, it adopts the service's playlist when that
 * playlist belongs to this class; otherwise it reconciles its own playlist with the service's.
 * Disconnect clears both the bound flag and the service reference.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeAudioServiceConnection4 implements ServiceConnection {

    final Podcast4362_Episode episode;

    EpisodeAudioServiceConnection4(Podcast4362_Episode podcast4362_Episode) {
        this.episode = podcast4362_Episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder iBinder) {
        this.episode.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        if (this.episode.audioService != null) {
            this.episode.serviceBound = true;
            this.episode.refreshSeekBar();
            if (this.episode.playlist == null) {
                Playlist playlist = this.episode.audioService.getPlaylist();
                // The service's playlist is adopted only when it is non-empty, the service mode is
                // 2, and the owner class name equals this class's name or this class's name
                // contains the owner name. The service's current track is then shown.
                if (playlist != null && playlist.size() > 0 && this.episode.audioService.getMode() == 2) {
                    String className = this.episode.getClass().getName();
                    if (className.equals(playlist.getOwnerClassName()) || className.contains(playlist.getOwnerName())) {
                        this.episode.playlist = playlist;
                        this.episode.showTrack(this.episode.playlist.getCurrentIndex());
                    }
                }
            } else {
                Playlist servicePlaylist = this.episode.audioService.getPlaylist();
                // An empty service playlist is replaced and a matching one is adopted. A different
                // one is replaced only when it is not preparing, playing or paused, so active
                // playback of another playlist is left alone.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.refresh();
                } else if (this.episode.playlist.matches(servicePlaylist)) {
                    this.episode.playlist = servicePlaylist;
                } else if (!(servicePlaylist.getState() == PlaybackState.Preparing || servicePlaylist.getState() == PlaybackState.Playing || servicePlaylist.getState() == PlaybackState.Paused)) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.refresh();
                }
                this.episode.invalidateOptionsMenu();
                // When the service is paused on the track this screen shows, confirmed by index
                // and by isSameItem, stopTicker is called.
                if (this.episode.audioService != null && this.episode.playlist.getCurrentIndex() == this.episode.trackIndex && this.episode.audioService.playbackState == PlaybackState.Paused) {
                    AudioItem item = this.episode.playlist.getCurrentItem();
                    if (item != null && item.isSameItem(this.episode.audioService.getCurrentItem())) {
                        this.episode.stopTicker();
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.episode.serviceBound = false;
        // Clearing the reference makes the progress updater and seek bar listener, which both
        // check audioService for null, treat the service as absent.
        this.episode.audioService = null;
    }
}
