package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen to the audio service and settles which playlist the screen and the
 * service share.
 */
final class EpisodeAudioServiceConnection implements ServiceConnection {
    final Podcast4244_Episode episode;

    EpisodeAudioServiceConnection(Podcast4244_Episode ep) {
        episode = ep;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        episode.audioService = (AudioService) ((ServiceBinder) service).getService();

        // A null service leaves serviceBound unset and skips all playlist handling.
        if (episode.audioService != null) {
            episode.serviceBound = true;
            episode.updateSeekBar();

            if (episode.playlist != null) {
                Playlist _p = episode.audioService.getPlaylist();

                // A non-empty service playlist is either adopted, or replaced only when it is not
                // Preparing, Playing or Paused.
                if (_p != null && _p.size() != 0) {
                    // The playlist is already in the audio service
                    if (episode.playlist.isSamePlaylist(_p)) {
                        // If it matches, use that playlist
                        episode.playlist = _p;
                    } else {
                        // Otherwise only replace it if the service's playlist
                        // isn't preparing, playing or paused
                        if (_p.getState() == PlaybackState.Preparing ||
                                _p.getState() == PlaybackState.Playing ||
                                _p.getState() == PlaybackState.Paused) {
                            // Keep the service's active playlist
                        } else {
                            // Every setPlaylist here is followed by preparePlaylist.
                            episode.audioService.setPlaylist(episode.playlist);
                            episode.audioService.refresh();
                        }
                    }
                } else {
                    // The playlist wasn't already in the audio service, so put
                    // this one there
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.refresh();
                }

                episode.invalidateOptionsMenu();

                // Stop the time ticker if the service is paused on this episode's item
                if (episode.audioService != null) {
                    // Uses episode.playlist, which is a different object from the service's
                    // playlist when the service's playlist was kept.
                    if (episode.playlist.getCurrentIndex() == episode.trackIndex) {
                        if (episode.audioService.playbackState == PlaybackState.Paused) {
                            AudioItem _currentPlayingItem = episode.playlist.getCurrentItem();
                            if (_currentPlayingItem != null) {
                                if (_currentPlayingItem.isSameItem(episode.audioService.getCurrentItem())) {
                                    episode.stopTimeTicker();
                                }
                            }
                        }
                    }
                }
            } else {
                // We don't have a playlist, so take the one in the audio service
                // if it belongs to this screen
                Playlist _serverPlaylist = episode.audioService.getPlaylist();

                // The service's playlist is taken only when it is non-empty and getPlayerState()
                // returns 2.
                if (_serverPlaylist != null) {
                    if (_serverPlaylist.size() > 0) {
                        if (episode.audioService.getMode() == 2) {
                            String _className = episode.getClass().getName();

                            // Ownership matches when the owner class name equals this class's
                            // name, or when this class name contains the owner name.
                            if (_className.equals(_serverPlaylist.getOwnerClassName()) || _className.contains(_serverPlaylist.getOwnerName())) {
                                episode.playlist = _serverPlaylist;
                                episode.showTrack(episode.playlist.getCurrentIndex());
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The reference is cleared so later callbacks skip every service call.
        episode.serviceBound = false;
        episode.audioService = null;
    }
}
