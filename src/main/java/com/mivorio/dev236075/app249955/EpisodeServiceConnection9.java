/*
 * Attaches the episode screen to the audio service and reconciles the two playlists. A screen
 * without a playlist adopts the service's playlist when the service is in mode 2 and that playlist
 * names this class as its owner. A screen with a playlist pushes it to an empty or idle service,
 * or adopts the service's instance when the two match.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.os.IBinder;

final class EpisodeServiceConnection9 implements android.content.ServiceConnection {
    final Podcast4367_Episode episode;

    EpisodeServiceConnection9(Podcast4367_Episode singleEpisode) {
        episode = singleEpisode;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {

        episode.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        // A null service leaves the bound flag false and skips all syncing.
        if (episode.audioService == null) return;

        episode.audioServiceBound = true;
        episode.updateSeekBar();

        if (episode.playlist == null) {
            Playlist externalPlaylist = episode.audioService.getPlaylist();
            if (externalPlaylist != null && externalPlaylist.size() > 0 && episode.audioService.getMode() == 2) {
                String episodeActivity = episode.getClass().getName();
                // Ownership matches on the exact class name, or when the class name contains the
                // owner name.
                if (episodeActivity.equals(externalPlaylist.getOwnerClassName()) || episodeActivity.contains(externalPlaylist.getOwnerName())) {
                    episode.playlist = externalPlaylist;
                    episode.loadTrack(episode.playlist.getCurrentIndex());
                }
            }
        } else {
            Playlist servicePlaylist = episode.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                episode.audioService.setPlaylist(episode.playlist);
                episode.audioService.refresh();
            } else if (episode.playlist.matches(servicePlaylist)) {
                episode.playlist = servicePlaylist;
            } else if (servicePlaylist.getState() != PlaybackState.Preparing && servicePlaylist.getState() != PlaybackState.Playing && servicePlaylist.getState() != PlaybackState.Paused) {
                episode.audioService.setPlaylist(episode.playlist);
                episode.audioService.refresh();
            }

            episode.invalidateOptionsMenu();

            // If the service is paused on this screen's track, the screen's timer is paused as
            // well.
            if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.currentTrackIndex && episode.audioService.playbackState == PlaybackState.Paused) {
                AudioItem currentItem = episode.playlist.getCurrentItem();
                if (currentItem != null && currentItem.isSameItem(episode.audioService.getCurrentItem())) {
                    episode.pauseTimer();
                }
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        episode.audioServiceBound = false;
        episode.audioService = null;
    }
}
