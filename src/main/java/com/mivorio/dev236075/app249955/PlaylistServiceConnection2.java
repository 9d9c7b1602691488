package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection2 implements ServiceConnection {
	
		/**
		 * Parent playlist 
		 */
		final Podcast4375 playlist;
		
		/**
		 * Constructor
		 * @param activity
		 */
		PlaylistServiceConnection2(Podcast4375 activity) { super(); this.playlist = activity; }
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The bound flag is set even when getService returns null; the playlist block below is
			// then skipped.
			playlist.audioService = (AudioService) ((ServiceBinder) service).getService();
			playlist.serviceBound = true;
			
			// Set service playlist
			if (playlist.playlist != null && playlist.audioService != null)
			{
				Playlist original = playlist.audioService.getPlaylist();
				// An empty or missing service playlist takes this one, starts playing it and
				// applies the stored playback order.
				if (original == null || original.size() == 0) {
					playlist.audioService.setPlaylist(playlist.playlist);
					playlist.audioService.refresh();
					playlist.audioService.setShuffleMode(playlist.getPlaybackOrder());
				}
				// Same playlist, take over the service's copy
				else if (playlist.playlist.isSamePlaylist(original)) {
					// For an update of the service's list, adopt the service's instance, restart
					// play, and point the adapter at it so rows show the service's data.
					playlist.playlist = original;
					playlist.audioService.refresh();
					playlist.audioService.setShuffleMode(playlist.getPlaybackOrder());
				
					// Update the playlist adapter with the new media data
					PlaylistAdapter adapter = (PlaylistAdapter) playlist.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(original);				
				}			
				
				// A different, non-empty service playlist is left in place and is not played.
								
				// Update state of service
				playlist.cacheLoadTask = new PlaylistCacheCheckTask(playlist);
				playlist.cacheLoadTask.execute();
				
				// Restore playlist state
				if (playlist.pendingListRestore) {
					// The saved scroll offset is restored once, after the list state is updated,
					// and then the pending flag is cleared.
					playlist.updateListAdapter(playlist.getListView());
				}
			}
			// The menu is rebuilt even when no playlist was handed over.
			playlist.invalidateOptionsMenu();
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// disassociate from service when unbound
			playlist.serviceBound = false;			
		}
}
