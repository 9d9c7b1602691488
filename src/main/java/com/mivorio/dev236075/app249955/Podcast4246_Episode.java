/*
 * Shows one episode of the current playlist and drives its playback and offline caching. The
 * activity binds the audio service and the audio cache service in onStart, and registers three
 * broadcast receivers that call back into its package-visible fields and methods. onStop saves the
 * cache, unbinds both services, unregisters the receivers and drops cached views, so each onStart
 * is balanced by onStop. showTrack fills the screen for a playlist index; it is reached from
 * onStart, onNewIntent, the goto entry and track-change broadcasts. Play, download, cancel,
 * delete, stop and rewind come from the context menu and the options menu, whose visibility
 * follows the cache status of the current URL.
 */
package com.mivorio.dev236075.app249955;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

public class Podcast4246_Episode extends SherlockActivity {
	/**
	 * Shared by every instance and used only to look up the action bar icon in onCreate.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Fixed at true here. It gates the download entries in the context menu and the cache-related
	 * entries in onPrepareOptionsMenu.
	 */
	private static boolean downloadEnabled = true;
	
	/**
	 * Stays -1 until onCreate looks it up through UiHelper. A negative result makes the action bar
	 * show the app name instead of the activity title.
	 */
	int themeIndex = -1;
	/**
	 * Playlist index of the shown episode, or -1 while none is shown. It is saved under the key
	 * Track and restored in onCreate, then used by onStart to redraw the track.
	 */
	int trackIndex = -1;
	/**
	 * Never set to true, so onCreateOptionsMenu removes the share entry.
	 */
	private boolean shareEnabled = false;
	
	/**
	 * Replaced in onStart by the user's default play mode. The Play context entry passes it to
	 * playTrack.
	 */
	PlayMode streamMode = PlayMode.STREAM;
	
	/**
	 * Taken from Podcast4246_PlaylistManager in onStart or onNewIntent. Every track lookup goes
	 * through it together with trackIndex.
	 */
	Playlist playlist;
	
	private ImageView backgroundImage;
	private TextView statusText;
	TextView currentTimeText;
	private TextView totalTimeText;
	SeekBar seekBar;
	/**
	 * Looked up lazily by the receivers and shown only while a download for the current URL is in
	 * progress.
	 */
	ProgressBar downloadProgress;
	
	/**
	 * Non-null only between the service connection and onStop, which clears it. Callers therefore
	 * test it before use.
	 */
	AudioService audioService; 
	/**
	 * serviceBound says a connection exists. serviceBinding marks a pending bind request so that
	 * onStart does not issue a second one; onStop resets both.
	 */
	boolean serviceBound;
	private boolean serviceBinding;
	/**
	 * Created on the activity's thread. The cache receiver posts delayed work on it.
	 */
	final Handler handler = new Handler();
	
	private View buttonsView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * Click listeners for the play and pause buttons. updatePlayPauseButtons swaps the buttons
	 * container between them.
	 */
	private ActionClickListener playClickListener = new ActionClickListener(this);
	private PlayClickListener5 pauseClickListener = new PlayClickListener5(this);
	
	AudioCacheService cacheService;
	boolean cacheBound;
	/**
	 * cacheServiceBound and cacheServiceBinding track the cache service the same way serviceBound
	 * and serviceBinding track playback.
	 */
	boolean cacheServiceBound;
	private boolean cacheServiceBinding;

	/**
	 * Connections passed to bindService in onStart and to unbindService in onStop. Each keeps this
	 * activity so it can fill in the service fields.
	 */
	private ServiceConnection audioConnection = new EpisodePlaybackConnection(this); 
	private ServiceConnection cacheConnection = new EpisodeCacheConnection2(this);
	
	private Podcast4246_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast4246_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	/**
	 * Receivers are created and registered in onStart, and unregistered and nulled in onStop. The
	 * null state is what lets onStart register them again.
	 */
	private Podcast4246_Episode$AudioCacheServiceReceiver cacheReceiver;

	private MenuItem gotoCurrentTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/**
	 * Started and stopped by startStatusBlink and stopStatusBlink as the playback state changes.
	 */
	private RepeatingTask statusBlinker = new RepeatingTask(new EpisodeBlinkRunnable2(this));
	///////////////////////////////////////////////////////////////////////////////////////
	// getSeekBar
	///////////////////////////////////////////////////////////////////////////////////////
	final SeekBar getSeekBar()
	{
		// The view is looked up lazily. onStop sets seekBar to null, so the view is found again
		// after a restart.
		if(seekBar == null)
			seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		return seekBar;
	}
	/**
	 * The cache status wins unless it is NONE. For example, a file the cache marks DOWNLOADED
	 * keeps that label while it plays, while an unknown file shows the status passed in. With no
	 * cache service bound, the passed status is always returned.
	 */
	final CacheState resolveStatus(String file, CacheState status)
	{
		CacheState currentStatus = cacheService != null ? cacheService.getStatus(file) : CacheState.NONE;
		return currentStatus == CacheState.NONE ? status : currentStatus;
	}
	///////////////////////////////////////////////////////////////////////////////////////
	// Go to track
	///////////////////////////////////////////////////////////////////////////////////////
	void showTrack(int index)
	{
		// With no playlist or no item at the index, every view and trackIndex stay unchanged.
		// trackIndex changes only once an item is found, so later lookups through it keep finding
		// an item.
		if(playlist == null)
			return;
		AudioItem item = playlist.getItem(index);
		if(item == null)
			return;
		this.trackIndex = index;

		String title = item.getTitle();
		// The artist is left empty here, so the artist heading, line and text are hidden on every
		// call.
		String artist = ""; 
		String description = item.getDescription();
		String trackText = null;
		String dateText = "";
		if (item.getDate() != null && item.getDate().length() > 0) {
			String dateValue = item.getDate();
			// A parsable date becomes a phrase relative to now, at minute granularity. An
			// unparsable date is shown as its raw text, and a missing one hides the date view.
			Date date = DateParser.parse(dateValue);
			Date now = new Date();
			if (date != null) {
				CharSequence dateRelativeString = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(),
						DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);
				dateText = dateRelativeString.toString();
			}
			else
				dateText = dateValue;
		}
		
		// Apply to UI
		TextView titleView = (TextView) this.findViewById(R.id.title_text);
		if (titleView != null)
			titleView.setText(title);
		TextView trackIndexView = (TextView) this.findViewById(R.id.track_text);
		if (this.trackIndex != -1 && playlist != null) {
			// The track number is shown 1-based. For example, index 0 in a 12-item playlist passes
			// 1 and 12 to the x_of_y string.
			trackText = this.getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
			if (trackIndexView != null) {
				trackIndexView.setText(trackText);
				trackIndexView.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (trackIndexView != null) {
				trackIndexView.setVisibility(View.GONE);
			}
		}
		TextView dateView = (TextView) this.findViewById(R.id.date_text);
		if (dateText != null && dateText.length() > 0) {
			if (dateView != null) {
				dateView.setText(dateText);
				dateView.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (dateView != null) {
				dateView.setVisibility(View.GONE);
			}
		}
		TextView descriptionText = (TextView) this.findViewById(R.id.description_text);
		if (descriptionText != null) {
			// A missing description shows the no_description text, so the view never keeps the
			// previous episode's text.
			if (description != null)
				descriptionText.setText(description);
			else
				descriptionText.setText(this.getString(R.string.no_description));
		}
		TextView artistHeading = (TextView) this.findViewById(R.id.artist_heading);
		View artistLine = this.findViewById(R.id.artist_line);
		TextView artistText = (TextView) this.findViewById(R.id.artist_text);
		if (artist.length() > 0) {
			if (artistHeading != null)
				artistHeading.setVisibility(View.VISIBLE);
			if (artistLine != null)
				artistLine.setVisibility(View.VISIBLE);
			if (artistText != null) {
				artistText.setText(artist);
				artistText.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (artistHeading != null)
				artistHeading.setVisibility(View.GONE);
			if (artistLine != null)
				artistLine.setVisibility(View.GONE);
			if (artistText != null) {
				artistText.setVisibility(View.GONE);
			}
		}
		
		// The cache status is shown first, so when a service is bound, the player state applied
		// further down replaces it.
		updateCacheStatus(item.getUri());
		restoreResumePosition(item.getUri());
		// The item duration is in seconds and the seek bar works in milliseconds, so a 90-second
		// item gives a max of 90000.
		if (item.getDuration() > 0) {
			setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
			SeekBar seekBar = getSeekBar();
			if (seekBar != null)
				seekBar.setMax(item.getDuration() * 1000);
		}
		
		// Goto current track menu item
		updateGotoItem();
		
		// Enable/disable menu items
		updateMenuItems();
		
		// Update current progress
		if (audioService != null) {
			// This is the same state-to-view mapping that the service receiver applies on
			// STATE_CHANGED. Here it runs directly from the bound service's current state.
			updatePlayPauseButtons(audioService.isPlaying());
			PlaybackState state = audioService.getPlaybackState();
			if (state == PlaybackState.Playing) {
				updateProgress();
				startStatusBlink();
				showStatus(resolveStatus(this.getCurrentUrl(), CacheState.PLAYING));
			}
			else if (state == PlaybackState.Paused) {
				stopStatusBlink();
				showStatus(CacheState.PAUSED);
			}
			else if (state == PlaybackState.Stopped) {
				resetProgress();
				startStatusBlink();
				showStatus(resolveStatus(this.getCurrentUrl(), CacheState.STOPPED));
			}
			else if (state == PlaybackState.Preparing) {
				startStatusBlink();
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null && audioItem.isRemote() && (cacheService == null || !cacheService.isCached(audioItem.getUri())))
						setStatusMessage(getString(R.string.buffering));
				}
			}
		}
		String pageTitle = "Podcast (" + UiHelper.getActivityTitle(this, themeIndex) + ")";
	}
	///////////////////////////////////////////////////////////////////////////////////////
	// startAudioService
	///////////////////////////////////////////////////////////////////////////////////////
	void startAudioService(Intent intent)
	{
		// The service is started before it is bound, so it keeps running after this activity
		// unbinds. A bind is requested only when none exists; otherwise the seek bar is refreshed
		// immediately.
		startService(intent);
        if(!serviceBound)
        {
        	serviceBinding = true;
        	bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        else
        	updateProgress();
	}
	///////////////////////////////////////////////////////////////////////////////////////
	// showStatus
	///////////////////////////////////////////////////////////////////////////////////////
	void showStatus(CacheState state)
	{
		if(statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);
		if(statusText != null)
		{
			// STOPPED and READY clear the status text instead of showing their labels.
			if(state == CacheState.STOPPED || state == CacheState.READY)
				statusText.setText("");
			else
				statusText.setText(state.getLabel(this));
		}
	}
	///////////////////////////////////////////////////////////////////////////////////////
	// playTrack
	///////////////////////////////////////////////////////////////////////////////////////
	void playTrack(PlayMode mode)
	{
		// Nothing happens unless the playlist holds the shown index.
		if(playlist != null && playlist.isValidIndex(trackIndex))
		{
			// A bound service is given this playlist and made active before the play intent is
			// sent, so the TRACK_INDEX extra refers to this playlist.
			if(audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setActive(true);
			}
			AudioItem item = playlist.getItem(trackIndex);
			if(item == null)
				return;
			// Local files and assets play at once from the seek bar position. That position is
			// stored in the cache first, so it is kept even if playback does not start.
			if(item.isLocalFile() || item.isAsset())
			{
	    		Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
	    		intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", trackIndex);
				intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
				int seekPosition = getSeekPosition();
				intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPosition);
				if(cacheService != null)
					cacheService.setPosition(item.getUri(), seekPosition);
	    		showStatus(CacheState.PLAYING);
	    		startAudioService(intent);
			}
			else if(!item.isLiveStream() && item.isRemote())
			{
				// Remote items other than live streams need the cache service. It decides whether
				// to play a cached copy, stream, or download.
				if(cacheService != null)
				{
					// Check cache status
					if(cacheService.isCached(item.getUri()))
					{
			    		Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			    		intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", trackIndex);
						intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
						int seekPosition = getSeekPosition();
						intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPosition);
						cacheService.setPosition(item.getUri(), seekPosition);
			    		// A cached item shows STREAMING only while the service is already
			    		// streaming this same file; otherwise it shows PLAYING.
			    		if(audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming())
			    			showStatus(CacheState.STREAMING);
			    		else
			    			showStatus(CacheState.PLAYING);
			    		startAudioService(intent);
					}
					else if(mode == PlayMode.STREAM)
					{
			    		// STREAM mode plays the remote URL directly. The label stays PLAYING only
			    		// when the service is already playing this file from local storage.
			    		Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			    		intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", trackIndex);
						intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
						int seekPosition = getSeekPosition();
						intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPosition);
						cacheService.setPosition(item.getUri(), seekPosition);
			    		if(audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal())
			    			showStatus(CacheState.PLAYING);
			    		else
			    			showStatus(CacheState.STREAMING);
			    		startAudioService(intent);
					}
					else if(canDownload(item.getUri()))
					{
						// Download
						String file = item.getUri();
						// Download mode starts a download with the same arguments as the
						// download-and-play context entry. It does so only when canDownload allows
						// it and the URI is non-empty, and fails with a toast if there is no
						// external storage.
						if(file != null && file.length() > 0)
						{
							if(StorageUtils.isExternalStorageAvailable())
							{
								// The current seek position is saved for the URL before the
								// download request is made.
								cacheService.setPosition(item.getUri(), getSeekPosition());
								if(!cacheService.download(file, false, true))
									Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();	
							}
							else
								Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
						}
					}
				}
				else
				{
					// Without a bound cache service, a remote item can neither be played nor
					// downloaded from here, so the user is told.
					Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	///////////////////////////////////////////////////////////////////////////////////////
	// updatePlayPauseButtons
	///////////////////////////////////////////////////////////////////////////////////////
	void updatePlayPauseButtons(boolean playing)
	{
		// Exactly one of play and pause is made visible, and a click on the buttons container goes
		// to the matching listener. All three views are looked up lazily.
		if(playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if(pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);

		if(buttonsView == null)
			buttonsView = this.findViewById(R.id.buttons);
		if(buttonsView != null)
			buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
		if(playButton != null)
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		if(pauseButton != null)
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
	}
	///////////////////////////////////////////////////////////////////////////////////////
	// canDownload
	///////////////////////////////////////////////////////////////////////////////////////
	private boolean canDownload(String file)
	{
		// Returns false while no cache service is bound. Otherwise it returns true unless the URL
		// is QUEUED, DOWNLOADING, DOWNLOADED or PLAYING, so statuses such as NONE, CANCELLED or
		// ERROR allow a new download.
		boolean download = false;
		if(cacheService != null)
		{
			CacheState status = cacheService.getStatus(file);
			if(status != CacheState.QUEUED && status != CacheState.DOWNLOADING &&
					status != CacheState.DOWNLOADED && status != CacheState.PLAYING)
				download = true;
		}
		return download;
	}
	///////////////////////////////////////////////////////////////////////////////////////
	// isServicePlayingPlaylist
	///////////////////////////////////////////////////////////////////////////////////////
	private boolean isServicePlayingPlaylist()
	{
		// True when the bound service holds the same playlist, whatever track it is on.
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())); 
	}
	///////////////////////////////////////////////////////////////////////////////////////
	// isDownloadPending
	///////////////////////////////////////////////////////////////////////////////////////
	private boolean isDownloadPending(String file)
	{
		// Pending means QUEUED or DOWNLOADING. It is false whenever the cache service is not
		// bound.
		boolean pending = false;
		if(cacheService != null)
		{
			CacheState status = cacheService.getStatus(file);
			if(status == CacheState.QUEUED || status == CacheState.DOWNLOADING)
				pending = true;
		}
		return pending;
	}
	///////////////////////////////////////////////////////////////////////////////////////
	// isPlayingCurrentTrack
	///////////////////////////////////////////////////////////////////////////////////////
	private boolean isPlayingCurrentTrack()
	{
		// Requires the same playlist and the service's track index equal to the shown one. It says
		// nothing about whether audio is actually playing, so callers also check isPlaying or
		// isPaused.
		boolean playing = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex;
		return playing;
	}
	///////////////////////////////////////////////////////////////////////////////////////
	// isCurrentFile
	///////////////////////////////////////////////////////////////////////////////////////
	final boolean isCurrentFile(String file)
	{
		// Empty strings never match. This matters because getCurrentUrl returns an empty string
		// without a playlist.
		return file != null && file.length() > 0 && file.equals(getCurrentUrl());
	}
	///////////////////////////////////////////////////////////////////////////////////////
	// pausePlayback
	///////////////////////////////////////////////////////////////////////////////////////
	final void pausePlayback()
	{
		// The cache is marked PAUSED before the pause intent is sent. Both happen only when the
		// service is on this playlist and this track.
		boolean playing = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex;
		if(playing)
		{
			if(cacheService != null)
				cacheService.setStatus(getCurrentUrl(), CacheState.PAUSED);
			Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(intent);
		}
	}
	///////////////////////////////////////////////////////////////////////////////////////
	// setStatusMessage
	///////////////////////////////////////////////////////////////////////////////////////
	final void setStatusMessage(String message)
	{
		if(statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);
		if(statusText != null)
			statusText.setText(message);
	}
	///////////////////////////////////////////////////////////////////////////////////////
	// getSeekPosition
	///////////////////////////////////////////////////////////////////////////////////////
	private int getSeekPosition()
	{
		// Returns milliseconds from the seek bar, or 0 if the view is missing. The value is sent
		// as SEEK_TO and saved in the cache.
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}
	///////////////////////////////////////////////////////////////////////////////////////
	// updateCacheStatus
	///////////////////////////////////////////////////////////////////////////////////////
	final void updateCacheStatus(String file)
	{
		// Without a cache service the status text is left as it is.
		if(cacheService != null)
			showStatus(cacheService.getStatus(file));
	}
	///////////////////////////////////////////////////////////////////////////////////////
	// getCurrentUrl
	///////////////////////////////////////////////////////////////////////////////////////
	final String getCurrentUrl()
	{
		// Returns an empty string without a playlist; otherwise the URI of the item at trackIndex.
		return playlist != null ? playlist.getItem(trackIndex).getUri() : "";
	}
	///////////////////////////////////////////////////////////////////////////////////////
	// restoreResumePosition
	///////////////////////////////////////////////////////////////////////////////////////
	final void restoreResumePosition(String file)
	{
		if(cacheService != null)
		{
			// A saved position of 0 or less leaves the seek bar and time text as they are.
			int savedPosition = cacheService.getPosition(file);
			if(savedPosition > 0 && getSeekBar() != null)
			{
				seekBar.setProgress(savedPosition);
				this.setCurrentTime(TimeFormatter.formatMillis(savedPosition));
			}
		}
	}
	///////////////////////////////////////////////////////////////////////////////////////
	// updateGotoItem
	///////////////////////////////////////////////////////////////////////////////////////
	final void updateGotoItem()
	{
		if(gotoCurrentTrackItem != null)
		{
			boolean oldVisible = gotoCurrentTrackItem.isVisible();
			// Visible only while a bound service plays this playlist and the playlist's current
			// index differs from the shown track. For example, showing track 3 while the playlist
			// is on 5 makes the entry visible.
			boolean newVisible = 
					(this.audioService == null ||
					this.trackIndex == -1 ||
					!isServicePlayingPlaylist() ||
					(this.playlist != null && this.playlist.getCurrentIndex() == this.trackIndex)) ? false : true;

			Playlist playlist = this.playlist;
			AudioService audioService = this.audioService;

			// The menu is invalidated only on a real change, so frequent state broadcasts do not
			// force a menu rebuild each time.
			if(oldVisible != newVisible)
			{
				gotoCurrentTrackItem.setVisible(newVisible);
				this.invalidateOptionsMenu();
			}
		}
	}
	///////////////////////////////////////////////////////////////////////////////////////
	// setTotalTime
	///////////////////////////////////////////////////////////////////////////////////////
	private void setTotalTime(String timeText)
	{
		if(totalTimeText == null)
			totalTimeText = (TextView) findViewById(R.id.time_total);
		if(totalTimeText != null)
			totalTimeText.setText(timeText);
	}
	///////////////////////////////////////////////////////////////////////////////////////
	// updateMenuItems
	///////////////////////////////////////////////////////////////////////////////////////
	final void updateMenuItems()
	{
		// Each entry is toggled only when its visibility differs, and the menu is invalidated once
		// at the end if anything changed.
		boolean changed = false;
		
		if(cacheService != null && playlist != null)
		{
			String currentUrl = getCurrentUrl();
			AudioItem currentItem = playlist.getItem(trackIndex);
			// Download entries apply only to HTTP items that the cache service does not report as
			// isCached.
			final boolean isHttp = (currentItem != null && currentItem.isRemote() && !cacheService.isCached(currentUrl));
	
			if(downloadItem != null)
			{
				boolean oldVisible = downloadItem.isVisible();
				// Download needs an uncached remote item whose cache status still allows a new
				// download.
				boolean newVisible = (isHttp && canDownload(currentUrl));
				if(oldVisible != newVisible)
				{
					downloadItem.setVisible(newVisible);
					changed = true;
				}
			}
	
			if(cancelDownloadItem != null)
			{
				boolean oldVisible = cancelDownloadItem.isVisible();
				// Here cancel requires the status to be exactly DOWNLOADING.
				boolean newVisible = isHttp && cacheService != null && cacheService.getStatus(currentUrl) == CacheState.DOWNLOADING;
				if(oldVisible != newVisible)
				{
					cancelDownloadItem.setVisible(newVisible);
					changed = true;
				}
			}
			
			if(deleteItem != null)
			{
				boolean oldVisible = deleteItem.isVisible();
				// Delete is offered only for a remote item that the cache holds.
				boolean newVisible = currentItem != null && currentItem.isRemote() && cacheService.isCached(getCurrentUrl()); 
				if(oldVisible != newVisible)
				{
					deleteItem.setVisible(newVisible);
					changed = true;
				}
			}
		}
		else
		{
			// Without a cache service or a playlist, all three cache entries are hidden.
			if(downloadItem != null && downloadItem.isVisible())
			{
				downloadItem.setVisible(false);
				changed = true;
			}

			if(cancelDownloadItem != null && cancelDownloadItem.isVisible())
			{
				cancelDownloadItem.setVisible(false);
				changed = true;
			}
			
			if(deleteItem != null && deleteItem.isVisible())
			{
				deleteItem.setVisible(false);
				changed = true;
			}
		}
		
		// One invalidation covers any number of changed entries.
		if(changed)
			this.invalidateOptionsMenu();
	}
	///////////////////////////////////////////////////////////////////////////////////////
	// setCurrentTime
	///////////////////////////////////////////////////////////////////////////////////////
	final void setCurrentTime(String timeText)
	{
		if(currentTimeText == null)
			currentTimeText = (TextView) findViewById(R.id.time_current);
		if(currentTimeText != null)
			currentTimeText.setText(timeText);
	}
	///////////////////////////////////////////////////////////////////////////////////////
	// resetProgress
	///////////////////////////////////////////////////////////////////////////////////////
	final void resetProgress()
	{
		if(seekBar == null)
			seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		if(seekBar != null)
			seekBar.setProgress(0);
		// The time text is reset together with the bar, so both show the start of the track.
		this.setCurrentTime("0:00");
	}
	///////////////////////////////////////////////////////////////////////////////////////
	// updateProgress
	///////////////////////////////////////////////////////////////////////////////////////
	final void updateProgress()
	{
    	// The seek bar is looked up again on every call. Nothing changes until the audio service
    	// is bound.
    	seekBar = (SeekBar) this.findViewById(R.id.seekbar);
    	if(seekBar == null || audioService == null)
    		return;
    	boolean matchesTrackAndPlaylist = false;
    	matchesTrackAndPlaylist = 
    			(playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
    			audioService.getTrackIndex() == this.trackIndex );
    	// Live values are used only when the service is prepared and on the shown track of this
    	// playlist. Otherwise the position saved in the cache for the shown item is displayed.
    	if(audioService.isPrepared() && matchesTrackAndPlaylist)
    	{
    		// The service reports both max and position in milliseconds, the same unit the cache
    		// stores.
    		seekBar.setMax(audioService.getDuration());
    		int currentPosition = audioService.getPosition();
    		if(currentPosition > 0)
    		{
    			seekBar.setProgress(currentPosition);
    			this.setCurrentTime(TimeFormatter.formatMillis(currentPosition));
    		}
    		else
    		{
    			seekBar.setProgress(0);
    			this.setCurrentTime("0:00");
    		}
    		int duration = audioService.getDuration();
    		if(duration > 0)
    			this.setTotalTime(TimeFormatter.formatMillis(duration));
    		else
    			this.setTotalTime("0:00");
    		// While playing, progressUpdater is posted on the seek bar to run one second later.
    		if(audioService.isPlaying())
    			seekBar.postDelayed(progressUpdater, 1000);
    	}
    	else
    	{
    		AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
    		// Without a cache service or an item, only the bar is zeroed, and the time text keeps
    		// its previous value.
    		if(cacheService != null && item != null)
    		{
    			// Load state from cache
    			int position = cacheService.getPosition(item.getUri());
    			if(position > 0)
    			{
    				seekBar.setProgress(position);
    				this.setCurrentTime(TimeFormatter.formatMillis(position));
    			}
    			else
    			{
    				seekBar.setProgress(0);
    				this.setCurrentTime("0:00");
    			}
    		}
    		else
    			seekBar.setProgress(0);
    	}
    	// A new seek listener is attached on every call.
    	seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener3(this));
    	// Pause is shown only when the service is playing this exact track of this playlist.
    	updatePlayPauseButtons(audioService.isPlaying() && matchesTrackAndPlaylist);
	}
	///////////////////////////////////////////////////////////////////////////////////////
	// stopStatusBlink
	///////////////////////////////////////////////////////////////////////////////////////
	final void stopStatusBlink()
	{
		// Stops the blinker; the status text itself is left to showStatus.
		if(statusBlinker != null)
			statusBlinker.stop();
	}
	///////////////////////////////////////////////////////////////////////////////////////
	// startStatusBlink
	///////////////////////////////////////////////////////////////////////////////////////
	final void startStatusBlink()
	{
		// Nothing starts until the current-time view has been looked up by setCurrentTime, because
		// the view is made visible along with the blinker.
		if(statusBlinker != null && currentTimeText != null)
		{
			statusBlinker.start();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Posted by updateProgress while playback runs.
	 */
	Runnable progressUpdater = new EpisodeProgressUpdater3(this);
	
	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		// The hook runs before finish, while the activity is still intact.
		finish();
	}
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Ids 11 to 19 are the entries added by onCreateContextMenu. Any other id goes to the
		// superclass.
		switch(item.getItemId())
		{
		// Download and play: without a bound cache service, the request is sent by intent with
		// AUTOPLAY set to true.
		case 11:
			// Download and play
        	if(cacheService != null)
        		cacheService.download(getCurrentUrl(), false, true);
        	else
        	{
	    		Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	    		intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUrl());
	    		intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
	    		startService(intent);
        	}
			break;
		// Plain download uses the same path with AUTOPLAY set to false.
		case 12:
			// Download
        	if(cacheService != null)
        		cacheService.download(getCurrentUrl(), false, false);
        	else
        	{
	    		Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	    		intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUrl());
	    		intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
	    		startService(intent);
        	}
			break;
		// Cancelling needs a bound cache service; otherwise the selection does nothing.
		case 13:
			// Cancel download
        	if(cacheService != null)
        		cacheService.cancelDownload(getCurrentUrl());
			break;
		case 14:
			// Stream 
			playTrack(PlayMode.STREAM);
			break;
		case 15:
			// Play
			playTrack(streamMode);
			break;
		// Pause applies only while the service is on the shown track.
		case 16:
			// Pause
			if(isPlayingCurrentTrack())
				pausePlayback();
			break;
		case 17:
			// Stop
			if(isServicePlayingPlaylist())
			{       		
	    		Intent service = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class);
	    		startService(service);
			}
			break;
		// Rewind seeks the service to 0 and stores 0 for the playlist's current item, which can
		// differ from the shown one. The seek bar is zeroed only when the service is on the shown
		// track.
		case 18:
			// Rewind
			if(isServicePlayingPlaylist())
			{
				audioService.seekTo(0);
				
				// Save position in cache
				if(cacheService != null && playlist != null)
				{
					AudioItem currentItem = playlist.getCurrentItem();
					if(currentItem != null)
						cacheService.setPosition(currentItem.getUri(), 0);
				}
				
				// Update progress
				if(getSeekBar() != null && isPlayingCurrentTrack())
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
		// Delete uses the bound service if there is one, otherwise a DELETE intent carrying the
		// URL.
		case 19:
			// Delete
        	if(cacheService != null)
        		cacheService.deleteItem(getCurrentUrl());
        	else
        	{
	    		Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	    		intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUrl());
	    		startService(intent);
        	}

			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}
	///////////////////////////////////////////////////////////////////////////////////////
	// onCreate
	///////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast4246);
		
		TextView statusTextView = (TextView) this.findViewById(R.id.status_text);
		if(statusTextView != null)
		{
			try
			{
				// An unparsable colour leaves the default text colour.
				statusTextView.setTextColor(ColorUtils.parseColor("#bebebe"));
			}
			catch(IllegalArgumentException ex)
			{
				
			}
		}
		
		
		if(playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if(playButton != null)
		{
			playButton.setOnClickListener(playClickListener);
			// Play, pause and the buttons container all open the same context menu on a long
			// press.
			registerForContextMenu(playButton);
		}		
		
		if(pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if(pauseButton != null)
		{
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		
		if(buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if(buttonsView != null)
			registerForContextMenu(buttonsView);
		
		// Set icon
        if(themeIndex == -1)
        	themeIndex = UiHelper.getActivityIndex(this, "com.mivorio.dev236075.app249955.Podcast4246");
        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null)
        {
            // The action bar icon comes from the theme lookup for "gallery". The title depends on
            // whether themeIndex was found.
            UiHelper.setupActionBar(actionBar, true, themeHelper.lookup(this, "gallery"));
            if(this.themeIndex >= 0)
            {
                UiHelper.setActionBarTitle(actionBar, UiHelper.getActivityTitle(this, this.themeIndex));
            }
            else
            {
                UiHelper.setActionBarTitle(actionBar, this.getString(R.string.app_name));
            }
        }
        // Set background
        View frostingView = findViewById(R.id.background_frosting);
        if(frostingView != null)
        {
        	frostingView.setBackgroundColor(0x7f333333);
        }

        // A saved track index is restored. On a fresh instance the playlist is still null at this
        // point, so onStart shows the track once it has loaded the playlist.
        if(savedInstanceState != null)
        {
        	trackIndex = savedInstanceState.getInt("Track");
        	if(playlist != null && trackIndex != -1)
        		showTrack(trackIndex);
        }
        if(playlist != null && trackIndex == -1)
        {
	        Intent intent = this.getIntent();
	        if (intent != null) {
				final int index = intent.getIntExtra("TRACK_INDEX", -1);
	            playlist = Podcast4246_PlaylistManager.getCurrentPlaylist();
		        showTrack(index);
	        }
        }

		// The hook runs after the layout and action bar are set up.
		ActivityHooks.onCreate(this);
		
		// The volume keys control the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
	@Override 
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
	    super.onCreateContextMenu(menu, v, menuInfo);
	    
	    if(menu != null)
	    {
	    	menu.setHeaderTitle(R.string.audio_context_menu_title);
	    	
	    	// Without a bound cache service or a playlist, only the header is shown.
	    	if(cacheService == null || playlist == null)
	    		return;
	    	
	    	// Uncached remote items get download, cancel, stream, pause and stop entries. Anything
	    	// else gets play, pause and stop.
	    	AudioItem currentItem = playlist.getItem(trackIndex);
	    	
	    	// Add options for http file
			if(currentItem != null && currentItem.isRemote() && !cacheService.isCached(getCurrentUrl()))
	    	{
		    	// Add options
	        	if(downloadEnabled && canDownload(getCurrentUrl()))
	        	{
	        		addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
	        		addMenuItem(menu, 12, R.string.audio_context_menu_download);
	        	}
	        	
	        	if(isDownloadPending(getCurrentUrl()))
	        		addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
	        	
	        	// Get current status
	        	String url = getCurrentUrl();
	        	CacheState currentStatus = null;
	        	boolean canStream = false;
	        	if(cacheService != null)
	        	{
	        		currentStatus = cacheService.getStatus(url);
	        		// Stream is withheld once the URL is already streaming, downloading,
	        		// downloaded, playing or paused.
	        		if(currentStatus == CacheState.STREAMING || currentStatus == CacheState.DOWNLOADING ||
	        				currentStatus == CacheState.DOWNLOADED || currentStatus == CacheState.PLAYING ||
	        				currentStatus == CacheState.PAUSED)
	        			canStream = false;
	        		else
	        			canStream = true;
	        	}
	        	if(canStream)
	        	{
	        		addMenuItem(menu, 14, R.string.audio_context_menu_stream);
	        	}
	        	// isPlayingCurrentTrack is false without a service, so audioService is only
	        	// dereferenced when it is bound.
	        	if(isPlayingCurrentTrack() && audioService.isPlaying())
	        		addMenuItem(menu, 16, R.string.audio_context_menu_pause);
	        	if(isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
	        		addMenuItem(menu, 17, R.string.audio_context_menu_stop);
	    	}
	    	else
	    	{
	    		// Don't add play for the file currently playing
	            if(audioService != null)
	            {
		    		// Play is left out only when this exact track is already playing.
		    		if(!(isPlayingCurrentTrack() && audioService.isPlaying()))
		    			addMenuItem(menu, 15, R.string.audio_context_menu_play);
			    	if(isPlayingCurrentTrack() && audioService.isPlaying())
			    		addMenuItem(menu, 16, R.string.audio_context_menu_pause);
			    	if(isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
			    		addMenuItem(menu, 17, R.string.audio_context_menu_stop);

	            }
	            else
	            {
	            	// With no service, isPlayingCurrentTrack is false, so play is added and
	            	// isPlaying is never called on the null service.
	            	if(!(isPlayingCurrentTrack() && audioService.isPlaying()))
		            	addMenuItem(menu, 15, R.string.audio_context_menu_play);
	            }
	    	}

			// Rewind is offered only when the bar is past the start.
			if(seekBar != null && seekBar.getProgress() > 0)
				addMenuItem(menu, 18, R.string.audio_context_menu_rewind);

            // Delete is added for any cached URL, independently of the branches above.
            if(cacheService.isCached(getCurrentUrl()))
            	addMenuItem(menu, 19, R.string.audio_context_menu_delete);
        }
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		// Dialog id 0 is the about dialog; other ids go to the superclass.
		case 0:
			dialog = AboutDialog.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// The four entries are kept so that updateMenuItems, updateGotoItem and
		// onPrepareOptionsMenu can toggle them later.
		gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		// The share text is the title, then artist, album and date in parentheses, then the URI.
		// For example, a title Ep with artist Ann and album Show gives "Ep (Ann, Show) <uri>".
		if(shareEnabled)
		{
	        MenuItem updateItem = menu.findItem(R.id.share);
	        if(updateItem != null)
	        {
				ShareActionProvider shareProvider = (ShareActionProvider) updateItem.getActionProvider();
				if(shareProvider != null)
				{
					// Set history filename
					shareProvider.setShareHistoryFileName("share_history.xml");
		
					String shareText = "";
					String title = this.getTitle().toString();
					if(playlist != null)
					{
						AudioItem item = playlist.getItem(trackIndex);
						if(item != null)
						{
							// Add track name
							shareText = item.getTitle();
		
							// Add track details
							String trackTitle = shareText;
							String artist = item.getArtist();
							String album = item.getAlbum();
							String date = item.getDate();
							boolean hasArtist = artist != null && artist.length() > 0;
							boolean hasAlbum = album != null && album.length() > 0;
							boolean hasDate = date != null && date.length() > 0;
							if(hasArtist || hasAlbum || hasDate)
							{
								// A date that does not parse is left out, but the parentheses are
								// still written.
								String trackTitleExtra = trackTitle + " (";
								if(hasArtist)
								{
									trackTitleExtra += artist;
									if(hasAlbum)
										trackTitleExtra += ", " + album;
									if(hasDate)
									{
										Date dateValue = DateParser.parse(date);
										if(dateValue != null)
											trackTitleExtra += ", " + DateUtils.formatDateTime(this, dateValue.getTime(),
													DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								else if(hasAlbum)
								{
									trackTitleExtra += album;
									if(hasDate)
									{
										Date dateValue = DateParser.parse(date);
										if(dateValue != null)
											trackTitleExtra += ", " + DateUtils.formatDateTime(this, dateValue.getTime(),
													DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								else if(hasDate)
								{
									// With only a date, no comma comes before it.
									Date dateValue = DateParser.parse(date);
									if(dateValue != null)
										trackTitleExtra += DateUtils.formatDateTime(this, dateValue.getTime(),
												DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
								trackTitleExtra += ")";
								shareText = trackTitleExtra;
							}
		
		
							// Add url
							shareText = shareText + " " + item.getUri();
						}
					}
					else
						shareText = title;

			        // The text is wrapped in the listening_to string and sent as plain text.
			        Intent shareIntent = new Intent(Intent.ACTION_SEND);
			        shareIntent.setType("text/plain");
			        shareIntent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.listening_to, shareText));
					shareProvider.setShareIntent(shareIntent);
				}
	        }
		}
		else
		{
	        // Without sharing, the entry is removed from the inflated menu.
	        menu.removeItem(R.id.share);
		}
		
		// Common entries are added before the superclass builds the menu.
		UiHelper.addCommonMenuItems(inflater, menu, true);		
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		// The drawables are detached and the reference is dropped once the activity is destroyed.
		if(backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			this.setIntent(intent);
			// The playlist is replaced only when the manager has one.
			Playlist currentPlaylist = Podcast4246_PlaylistManager.getCurrentPlaylist();
			if(currentPlaylist != null)
				playlist = currentPlaylist;
			// A missing TRACK_INDEX leaves the shown track unchanged.
			final int index = intent.getIntExtra("TRACK_INDEX", -1);
			if(index != -1)
				showTrack(index);
		}
	}
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean handled = true;
		switch(item.getItemId())
		{
		// Stop is sent whenever the service holds this playlist, even if it is on another track.
		case R.id.stop:
			// Just stop
			if(isServicePlayingPlaylist())
			{       		
	    		Intent service = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class);
	    		startService(service);
			}
			break;
		case R.id.preferences:
			Intent intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
			break;
		// The menu download never sets autoplay.
		case R.id.download:
        	if(cacheService != null)
        		cacheService.download(getCurrentUrl(), false, false);
        	else
        	{
	    		Intent downloadIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	    		downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUrl());
	    		downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
	    		startService(downloadIntent);
        	}
			break;
		case R.id.cancel_download:
        	if(cacheService != null)
        		cacheService.cancelDownload(getCurrentUrl());
			break;
		// Jumps to the playlist's current index. -1 means no track is current, and the user is
		// told.
		case R.id.goto_current_track:
			if(playlist != null)
			{
				int currentTrack = playlist.getCurrentIndex();
				if(currentTrack != -1)
				{
					showTrack(currentTrack);
				}
				else
				{
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
		// Rewind works the same way as the context entry: the service seeks to 0, the cache stores
		// 0, and the bar resets only for the shown track.
		case R.id.rewind:
			// Rewind
			if(isServicePlayingPlaylist())
			{
				audioService.seekTo(0);
				
				// Save position in cache
				if(cacheService != null && playlist != null)
				{
					AudioItem audioItem = playlist.getCurrentItem();
					if(audioItem != null)
						cacheService.setPosition(audioItem.getUri(), 0);
				}
				
				// Update progress
				if(getSeekBar() != null && this.isPlayingCurrentTrack())
				{
					seekBar.setProgress(0);
					this.setCurrentTime("0:00");
				}
			}
			break;
		case R.id.delete:
        	if(cacheService != null)
        		cacheService.deleteItem(getCurrentUrl());
        	else
        	{
	    		Intent deleteIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	    		deleteIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUrl());
	    		startService(deleteIntent);
        	}
			break;
		default:
			// Unknown ids go to UiHelper first, then to the superclass.
			if(!UiHelper.handleMenuItem(this, item))
				handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
	}


	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}
	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {

		// Enable 'Goto Current Track' if playlist is current and selected track is different than current
		if(gotoCurrentTrackItem != null)
		{
			if(playlist != null && audioService != null)
			{
				boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				// For example, with the same playlist, current index 4 and shown track 2, the
				// entry is visible. It is hidden when the current index is -1 or equals the shown
				// track.
				gotoCurrentTrackItem.setVisible(playingPlaylist && currentTrack != -1 && currentTrack != trackIndex);
			}
			else
				gotoCurrentTrackItem.setVisible(false);
		}
		
		// This runs before each menu display and sets every cache entry directly. Unlike
		// updateMenuItems, it also hides them while downloadEnabled is false.
		if(downloadEnabled && cacheService != null && playlist != null)
		{
			String currentUrl = getCurrentUrl();
			AudioItem currentItem = playlist.getItem(trackIndex);
			final boolean isHttp = (currentItem != null && currentItem.isRemote() && !cacheService.isCached(currentUrl));

			if(downloadItem != null)
				downloadItem.setVisible(isHttp && canDownload(currentUrl));
			
			if(cancelDownloadItem != null)
				cancelDownloadItem.setVisible(isHttp && isDownloadPending(currentUrl));
			
			if(deleteItem != null)
				deleteItem.setVisible(currentItem != null && currentItem.isRemote() && cacheService.isCached(getCurrentUrl()));
		}
		else
		{
			if(downloadItem != null)
				downloadItem.setVisible(false);

			if(cancelDownloadItem != null)
				cancelDownloadItem.setVisible(false);
			
			if(deleteItem != null)
				deleteItem.setVisible(false);			
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	protected void onResume() {
		super.onResume();
		ActivityHooks.onResume(this);
	}
	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the index is saved. The playlist is fetched again from the manager in onStart.
		outState.putInt("Track", trackIndex);
	}
	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		
		// The manager is asked only when no playlist is held yet, so one set by onNewIntent is
		// kept.
		if(playlist == null)
        {
            playlist = Podcast4246_PlaylistManager.getCurrentPlaylist();
            playlist = Podcast4246_PlaylistManager.getCurrentPlaylist();
            Playlist currentPlaylist = playlist;
        }
		if(playlist != null)
		{
	    	// A held trackIndex, from saved state or an earlier start, takes precedence over the
	    	// launching intent's TRACK_INDEX.
	    	if(trackIndex != -1)
	    		showTrack(trackIndex);
	        else
	        {
		        Intent intent = this.getIntent();
		        if (intent != null) {
					final int index = intent.getIntExtra("TRACK_INDEX", -1);
					if(index != -1)
						showTrack(index);
		        }
	        }
		}
        
        // Set preferred mode to play
        streamMode = PodcastPreferences.getDefaultPlayMode(this);
        
        // Bind audio service
        if(!serviceBound && !serviceBinding)
        {
        	// The bind intent carries the START action and player type 2. serviceBinding blocks a
        	// second bind until onStop resets it.
        	serviceBinding = true;
        	Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, getApplicationContext(), AudioService.class);
        	intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
        	bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if(!cacheServiceBound && !cacheServiceBinding)
        {
        	// The cache service is bound the same way, guarded by its own pair of flags.
        	cacheServiceBinding = true;
        	Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
        	bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Register audio service receiver
        if(audioServiceReceiver == null)
        {
	    	// Receivers are created only when none are held, and onStop unregisters and clears
	    	// them, so each start registers one of each.
	    	IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
	    	audioServiceFilter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
	    	audioServiceFilter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
	    	audioServiceFilter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
	    	audioServiceFilter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
	    	audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new Podcast4246_Episode$AudioServiceReceiver(this);
	        if(audioServiceReceiver != null)
	        	this.registerReceiver(audioServiceReceiver, audioServiceFilter);
        }
        
        // Register file HTTP downloader receiver
        if(fileDownloaderReceiver == null)
        {
	    	// The downloader filter lists DOWNLOADED, PROGRESS, CANCELLED and ERROR. The receiver
	    	// updates the screen for PROGRESS, CANCELLED and ERROR.
	    	IntentFilter fileDownloaderFilter = new IntentFilter("com.mivorio.dev236075.app249955.FileDownloader.broadcast.DOWNLOADED");
	    	fileDownloaderFilter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS");
	    	fileDownloaderFilter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED");
	    	fileDownloaderFilter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR");
	    	fileDownloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        fileDownloaderReceiver = new Podcast4246_Episode$FileDownloaderReceiver(this);
	        if(fileDownloaderReceiver != null)
	        	this.registerReceiver(fileDownloaderReceiver, fileDownloaderFilter);
        }
        
        // Register audio cache receiver
        if(cacheReceiver == null)
        {
	    	// The cache filter covers DOWNLOADED, STATUS_CHANGE, ALREADY_IN_CACHE, DELETED,
	    	// CANCELLED and ERROR. Each of these has a branch in the cache receiver.
	    	IntentFilter audioCacheFilter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
	    	audioCacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
	    	audioCacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
	    	audioCacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
	    	audioCacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
	    	audioCacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
	    	audioCacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    	cacheReceiver = new Podcast4246_Episode$AudioCacheServiceReceiver(this);
	        if(cacheReceiver != null)
	        	this.registerReceiver(cacheReceiver, audioCacheFilter);
        }
        
        // Update progress
        updateProgress();
	}
	
	private static void addMenuItem(ContextMenu menu, int id, int titleId)
	{
		if(menu.findItem(id) == null)
			menu.add(0, id, 0, titleId);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// The cache is saved under the same file name that the cache receiver's load branch checks
		// for. Without a bound service, the save is requested by intent.
		if(cacheService != null)
			cacheService.saveCache("Podcast4246_cache.dat");
		else
		{
			Intent saveCacheIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			saveCacheIntent.putExtra("com.mivorio.dev236075.app249955.extra.FILENAME", "Podcast4246_cache.dat");
			startService(saveCacheIntent);
		}
		
    	// Unbind playback service
		if(serviceBound)
		{
			// Clearing the service field after unbinding makes every null check treat the service
			// as gone until onStart binds it again.
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
			audioService = null;
		}
    	// Unbind cache service
		if(cacheServiceBound)
		{
			// Clearing the cache service field hides the cache entries and blocks downloads until
			// it is bound again.
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
			cacheService = null;
		}
		
        // Remove audio service receiver
        if(audioServiceReceiver != null)
        {
        	// Unregistering and nulling each receiver lets the next onStart register a fresh one.
        	this.unregisterReceiver(audioServiceReceiver);
        	audioServiceReceiver = null;
        }
        
        // Remove file downloader receiver
        if(fileDownloaderReceiver != null)
        {
        	this.unregisterReceiver(fileDownloaderReceiver);
        	fileDownloaderReceiver = null;
        }
        
        // Remove file cache receiver
        if(cacheReceiver != null)
        {
        	this.unregisterReceiver(cacheReceiver);
        	cacheReceiver = null;
        }

        // Clear widgets
        statusText = null;
        // Dropping the cached status text and seek bar views makes their next use look them up
        // again.
        seekBar = null;

        // The stop hook runs last, after the services and receivers have been released.
        ActivityHooks.onStop(this);
	}
}
