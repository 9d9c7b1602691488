/*
 * Connects the podcast list screen to the audio service. With a screen playlist, it adopts the
 * service's playlist when they match and points the list adapter at it, or installs its own when
 * the service has none. In both cases it refreshes the service and applies the screen's playback
 * order as shuffle mode. A non-matching, non-empty service playlist is left untouched. The cache
 * sync then starts, and the list is reloaded if a reload is pending.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastAudioServiceConnection2 implements ServiceConnection {
    final Podcast4369 podcast;

    PodcastAudioServiceConnection2(Podcast4369 podcast) {
        this.podcast = podcast;
    }

    public void onServiceConnected(ComponentName className, IBinder binder) {
        ServiceBinder b = (ServiceBinder)binder;
        this.podcast.audioService = (AudioService)b.getService();
        // playerBound is set even when getService returns null; the options menu is invalidated in
        // every case.
        this.podcast.playerBound = true;
        if(this.podcast.playlist != null && this.podcast.audioService != null) {
            Playlist runningPlaylist = this.podcast.audioService.getPlaylist();
            if(runningPlaylist != null && runningPlaylist.size() != 0) {
                if(this.podcast.playlist.matches(runningPlaylist)) {
                    this.podcast.playlist = runningPlaylist;
                    this.podcast.audioService.refresh();
                    AudioService service = this.podcast.audioService;
                    service.setShuffleMode(this.podcast.getPlaybackOrder());
                    PlaylistAdapter listAdapter = (PlaylistAdapter)this.podcast.getListAdapter();
                    if(listAdapter != null) {
                        listAdapter.setPlaylist(runningPlaylist);
                    }
                }
            } else {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.refresh();
                AudioService service = this.podcast.audioService;
                service.setShuffleMode(this.podcast.getPlaybackOrder());
            }

            // The sync starts after the playlist is settled, so it compares against the list the
            // service now holds.
            Podcast4369.startCacheSync(this.podcast);
            if(this.podcast.listNeedsReload) {
                Podcast4369.refreshList(this.podcast, this.podcast.getListView());
            }
        }

        this.podcast.invalidateOptionsMenu();
    }

    public void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; audioService keeps its last reference.
        this.podcast.playerBound = false;
    }
}
