package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4368$PlaylistManagerReceiver extends BroadcastReceiver {

    final Podcast4368 activity;

    public Podcast4368$PlaylistManagerReceiver(Podcast4368 mainActivity){
    	super();
    	activity = mainActivity;
    }

	// Decode broadcast intents
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
		
		if("com.mivorio.dev236075.app249955.Podcast4368.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)){
			// Check for automatic playlist sync under some conditions
			boolean sync = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
							
			// Load the updated playlist
			RepeatMode repeat = RepeatMode.OFF;
			ShuffleMode order = activity.getPlaybackOrder();
			Playlist playlist = Podcast4368_PlaylistManager.getCurrentPlaylist();
			
			if(playlist != null){
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setShuffleMode(order);

				// Make sure service gets the updated playlist
				activity.syncServicePlaylist(activity.playlist);

				activity.updateListAdapter(activity.getListView());

				// A loaded playlist is saved again here. The expanded branch below does not save,
				// because expandPlaylist asks the manager for SAVE_AFTER_EXPANDING.
				activity.savePlaylist();

				// If playing this group, keep this new playlist playing
				if(sync){
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				// Rebuilds the options menu so onPrepareOptionsMenu recomputes the
				// goto-current-track item for the new list.
				activity.invalidateOptionsMenu();
			}
		} else if("com.mivorio.dev236075.app249955.Podcast4368.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)){
			// Try to start the process that expands a playlist
			activity.expandPlaylist();
		} else if("com.mivorio.dev236075.app249955.Podcast4368.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)){
			// Check for automatic playlist sync under some conditions
			boolean sync = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
							
			// Load the updated playlist
			RepeatMode repeat = RepeatMode.OFF;
			ShuffleMode order = activity.getPlaybackOrder();
			Playlist playlist = Podcast4368_PlaylistManager.getCurrentPlaylist();
			
			if(playlist != null){
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setShuffleMode(order);

				// Make sure service gets the updated playlist
				activity.syncServicePlaylist(activity.playlist);

				activity.updateListAdapter(activity.getListView());

				// If playing this group, keep this new playlist playing
				if(sync){
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.invalidateOptionsMenu();
			}
			
			// Done with progress indicator
			activity.hideRefreshProgress();
		} else if("com.mivorio.dev236075.app249955.Podcast4368.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)){
		} else if("com.mivorio.dev236075.app249955.Podcast4368.PlaylistManager.broadcast.ERROR".equals(action)){
			String s = intent.getStringExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS");
			
			if(s != null){
				// valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
				// constant. A missing STATUS extra is skipped by the null check.
				PlaylistStatus status = PlaylistStatus.valueOf(s);
				
				switch(status){
				case ERROR_EXPANDING:
					// Done with progress indicator
					activity.hideRefreshProgress();
					
					break;
				default:
				}
			}
		}
	}
}
