/*
 * Binds the episode screen to the audio playback service and reconciles the screen's playlist with
 * the one the service already holds. On connect it stores the service, marks it bound and
 * refreshes the seek bar. On disconnect it clears both, so other code sees no service. When the
 * screen has its own playlist, the service's playlist is kept if it matches or is preparing,
 * playing or paused, and is replaced otherwise. When the screen has none, it adopts the service's
 * playlist if this class owns it.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeAudioServiceConnection2 implements ServiceConnection {
    final Podcast4248_Episode episode;

    EpisodeAudioServiceConnection2(Podcast4248_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        episode.audioServiceBound = false;
        episode.audioService = null;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast to ServiceBinder, so any other binder type throws ClassCastException
        // here.
        episode.audioService = (AudioService) ((ServiceBinder) service).getService();
        if (episode.audioService != null) {
            episode.audioServiceBound = true;
            episode.updateSeekBar();
            if (episode.playlist != null) {
                Playlist servicePlaylist = episode.audioService.getPlaylist();
                // An empty or absent service playlist is replaced by the screen's playlist and
                // then refreshed.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.refresh();
                } else if (episode.playlist.matches(servicePlaylist)) {
                    // On a match the screen takes the service's instance, so both refer to one
                    // playlist object.
                    episode.playlist = servicePlaylist;
                } else {
                    PlaybackState playbackState = servicePlaylist.getState();
                    boolean preparing = playbackState == PlaybackState.Preparing;
                    // A different playlist that is preparing, playing or paused is left in the
                    // service. Only one in some other state is replaced by the screen's playlist.
                    if (!preparing) {
                        PlaybackState playbackState1 = servicePlaylist.getState();
                        boolean playing = playbackState1 == PlaybackState.Playing;
                        if (!playing) {
                            PlaybackState playbackState2 = servicePlaylist.getState();
                            boolean paused = playbackState2 == PlaybackState.Paused;
                            if (!paused) {
                                episode.audioService.setPlaylist(episode.playlist);
                                episode.audioService.refresh();
                            }
                        }
                    }
                }
                episode.invalidateOptionsMenu();
                if (episode.audioService != null) {
                    // trackNumber is 1 when the playlist's current index is the track this screen
                    // shows, and 0 otherwise.
                    int trackNumber = episode.playlist.getCurrentIndex() == episode.currentTrack ? 1 : 0;
                    if (trackNumber != 0) {
                        PlaybackState playbackState = episode.audioService.playbackState;
                        boolean paused = playbackState == PlaybackState.Paused;
                        if (paused) {
                            AudioItem item = episode.playlist.getCurrentItem();
                            if (item != null) {
                                boolean sameItem = item.isSameItem(episode.audioService.getCurrentItem());
                                if (sameItem) {
                                    // The progress timer is paused only when the service is paused
                                    // on this same item.
                                    episode.pauseProgressTimer();
                                }
                            }
                        }
                    }
                }
            } else {
                Playlist servicePlaylist = episode.audioService.getPlaylist();
                // An existing service playlist is adopted only when it is non-empty and the
                // service mode is 2.
                if (servicePlaylist != null && servicePlaylist.size() > 0 && episode.audioService.getMode() == 2) {
                    Class episodeClass = episode.getClass();
                    String className = episodeClass.getName();
                    String plistName = servicePlaylist.getOwnerClassName();
                    // The owner is matched first by exact class name, then by the owner name
                    // appearing anywhere inside the class name.
                    boolean matches = className.equals(plistName);
                    if (matches) {
                        episode.playlist = servicePlaylist;
                        episode.showTrack(episode.playlist.getCurrentIndex());
                    } else {
                        plistName = servicePlaylist.getOwnerName();
                        matches = className.contains(plistName);
                        if (matches) {
                            episode.playlist = servicePlaylist;
                            episode.showTrack(episode.playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }
    }
}
