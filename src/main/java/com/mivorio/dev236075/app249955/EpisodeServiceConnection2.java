package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection2 implements ServiceConnection {
    final Podcast4247_Episode episode;

    EpisodeServiceConnection2(Podcast4247_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast expects the audio service binder. If getService returns null, every flag and
        // playlist is left untouched.
        episode.audioService = (AudioService) ((ServiceBinder) service).getService();
        if (episode.audioService != null) {
            episode.serviceBound = true;
            episode.syncPlaybackUi();
            if (episode.playlist != null) {
                // We have a local playlist reference, but the audio service
                // may have a different playlist. Use the service playlist only
                // if it has the same content.
                Playlist servicePlaylist = episode.audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (episode.playlist.matches(servicePlaylist)) {
                        // No changes, so use the service playlist.
                        episode.playlist = servicePlaylist;
                    } else {
                        // Switch to the local playlist only if not already
                        // preparing/playing/paused.
                        PlaybackState state = servicePlaylist.getState();
                        // A differing local playlist replaces the service's only when the service
                        // is idle, so an active track is not interrupted.
                        if (state != PlaybackState.Preparing && state != PlaybackState.Playing
                                && state != PlaybackState.Paused) {
                            episode.audioService.setPlaylist(episode.playlist);
                            episode.audioService.refresh();
                        }
                    }
                } else {
                    // No playlist or empty service playlist, set the service to
                    // the local one.
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.refresh();
                }

                // Called after the playlist choice, so the menu reflects the playlist now in use.
                episode.invalidateOptionsMenu();

                // Handle the case where this track is already paused in the service.
                if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.currentTrackIndex
                        && episode.audioService.playbackState == PlaybackState.Paused) {
                    // Both the index and the item identity must match before the progress
                    // animation stops for a paused track.
                    AudioItem audioItem = episode.playlist.getCurrentItem();
                    if (audioItem != null) {
                        AudioService service2 = episode.audioService;
                        final AudioItem audioItem2 = service2.getCurrentItem();
                        if (audioItem.isSameItem(audioItem2)) {
                            episode.stopProgressAnimation();
                        }
                    }
                }
            } else {
                // No local playlist, see if the service is playing and use that
                // one if it is.
                Playlist servicePlaylist = episode.audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() > 0
                        && episode.audioService.getMode() == 2) {
                    // The service playlist is adopted only if it belongs to this activity class,
                    // matched by full class name or by owner name.
                    String actName = episode.getClass().getName();
                    if (actName.equals(servicePlaylist.getOwnerClassName())
                            || actName.contains(servicePlaylist.getOwnerName())) {
                        episode.playlist = servicePlaylist;
                        episode.loadTrack(episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Both fields are cleared so later callbacks see the service as gone.
        episode.serviceBound = false;
        episode.audioService = null;
    }
}
