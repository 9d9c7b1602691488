package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Connection to the audio service
final class EpisodePlayerConnection2 implements ServiceConnection {
    final Podcast4364_Episode episode;
    
    EpisodePlayerConnection2(Podcast4364_Episode outer) {
        episode = outer;
    }
    
    /**
     * Once bound, adopts the service's playlist, installs this screen's own, or leaves a busy
     * session alone.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Cast the IBinder and get the service instance
        ServiceBinder binder = (ServiceBinder) service;
        episode.audioService = (AudioService) binder.getService();
        // A null service leaves serviceBound false and skips all setup.
        if (episode.audioService != null) {
            episode.serviceBound = true;
            episode.updateSeekBar();
            if (episode.playlist != null) {
                // Set the service playlist to use
                Playlist playing = episode.audioService.getPlaylist();
                // A missing or empty service playlist means nothing is loaded, so this screen's
                // list is installed and started.
                if (playing == null || playing.size() == 0) {
                    // Service is not playing
                    episode.audioService.setPlaylist(episode.playlist);
                    
                    episode.audioService.refresh();
                } else if (episode.playlist.isSamePlaylist(playing)) {
                    // Service is playing from the same source
                    episode.playlist = playing;
                } else if(playing.getState() != PlaybackState.Preparing && playing.getState() != PlaybackState.Playing && playing.getState() != PlaybackState.Paused) {
                    // Service is playing a different list and is not busy, so update the list then play
                    episode.audioService.setPlaylist(episode.playlist);
                    
                    // When the other list is preparing, playing or paused, this screen's list is
                    // never loaded.
                    episode.audioService.refresh();
                }
                // Runs after the playlist choice, so the menu reflects the list actually in use.
                episode.invalidateOptionsMenu();
                if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.trackIndex) {
                    // The timer starts only when the service is paused on the same item as this
                    // list's current item.
                    if (episode.audioService.playbackState == PlaybackState.Paused) {
                        AudioItem listItem = episode.playlist.getCurrentItem();
                        if (listItem != null) {
                            AudioItem current = episode.audioService.getCurrentItem();
                            if (listItem.isSameItem(current)) {
                                // Service is paused on this item, so match the activity to the
                                // service
                                episode.startTimer();
                            }
                        }
                    }
                }
            } else {
                Playlist playing = episode.audioService.getPlaylist();
                // With no playlist of its own, the screen adopts the service's list only at state
                // code 2 and when the list's owner names this class.
                if (playing != null && playing.size() > 0 && episode.audioService.getMode() == 2) {
                    String cname = episode.getClass().getName();
                    String owner = playing.getOwnerName();
                    if (cname.equals(owner) || cname.contains(playing.getOwnerClassName())) {
                        episode.playlist = playing;
                        episode.showTrack(episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }
    
    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Both fields are cleared so that later callbacks see the service as gone.
        episode.serviceBound = false;
        episode.audioService = null;
    }
}
