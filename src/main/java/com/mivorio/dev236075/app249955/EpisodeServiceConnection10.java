/*
 * Connects the Podcast4369_Episode screen to the audio service and settles which playlist both
 * use. A screen playlist that matches the service's is replaced by the service's instance. A
 * non-matching one is installed in the service only when the service playlist is empty or idle.
 * The options menu is then refreshed, and buffering is stopped when the service is paused on the
 * screen's current item. A screen without a playlist inherits the service's non-empty playlist and
 * loads its current track, but only in service mode 2 and when the playlist's owner matches this
 * class.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection10 implements ServiceConnection {
    final Podcast4369_Episode episode;

    EpisodeServiceConnection10(Podcast4369_Episode episode) {
        this.episode = episode;
    }

    public void onServiceConnected(ComponentName className, IBinder binder) {
        ServiceBinder b = (ServiceBinder)binder;
        // When getService gives null, audioServiceBound stays false and no syncing happens.
        this.episode.audioService = (AudioService)b.getService();
        if(this.episode.audioService != null) {
            this.episode.audioServiceBound = true;
            // The progress display is refreshed before the playlist decision.
            this.episode.updateProgress();
            Playlist runningPlaylist;
            boolean sameRunningPlaylist;
            if(this.episode.playlist != null) {
                runningPlaylist = this.episode.audioService.getPlaylist();
                if(runningPlaylist != null && runningPlaylist.size() != 0) {
                    // After adoption the screen works on the same playlist object as the service.
                    if(this.episode.playlist.matches(runningPlaylist)) {
                        this.episode.playlist = runningPlaylist;
                    } else if(runningPlaylist.getState() != PlaybackState.Preparing && runningPlaylist.getState() != PlaybackState.Playing && runningPlaylist.getState() != PlaybackState.Paused) {
                        // Active playback (preparing, playing, paused) keeps its own playlist;
                        // only an idle one is overwritten.
                        this.episode.audioService.setPlaylist(this.episode.playlist);
                        this.episode.audioService.refresh();
                    }
                } else {
                    // No service playlist, or an empty one, is replaced outright.
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.refresh();
                }

                this.episode.invalidateOptionsMenu();
                // Buffering stops only if the playlist's current index is the screen's
                // currentTrack and the paused service is on that same item.
                if(this.episode.audioService != null && this.episode.playlist.getCurrentIndex() == this.episode.currentTrack) {
                    if(this.episode.audioService.playbackState == PlaybackState.Paused) {
                        AudioItem playlistItem = this.episode.playlist.getCurrentItem();
                        boolean sameItem = false;
                        if(playlistItem != null && playlistItem.isSameItem(this.episode.audioService.getCurrentItem())) {
                            sameItem = true;
                        }

                        if(sameItem) {
                            this.episode.stopBuffering();
                        }
                    }
                }
            } else {
                runningPlaylist = this.episode.audioService.getPlaylist();
                sameRunningPlaylist = false;
                if(runningPlaylist != null && runningPlaylist.size() > 0) {
                    sameRunningPlaylist = true;
                }

                boolean sameIdentity = false;
                if(sameRunningPlaylist && this.episode.audioService.getMode() == 2) {
                    String episodeIdentity = this.episode.getClass().getName();
                    // Owner check: exact owner-class match, or the class name containing the owner
                    // name.
                    if(episodeIdentity.equals(runningPlaylist.getOwnerClassName()) || episodeIdentity.contains(runningPlaylist.getOwnerName())) {
                        sameIdentity = true;
                    }
                }

                if(sameIdentity) {
                    this.episode.playlist = runningPlaylist;
                    this.episode.loadTrack(this.episode.playlist.getCurrentIndex());
                }
            }
        }

    }

    public void onServiceDisconnected(ComponentName className) {
        this.episode.audioServiceBound = false;
        this.episode.audioService = null;
    }
}
