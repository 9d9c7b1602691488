/*
 * Shows one podcast episode from the current playlist, with play and pause buttons, a seek bar,
 * status text and download menu items. onStart fetches the playlist, loads the track from
 * currentTrackIndex or the TRACK_INDEX intent extra, binds the audio and cache services and
 * registers three broadcast receivers; onStop saves the cache, unbinds and unregisters them.
 * Playback requests become PLAY intents for the audio service, and downloads go to the cache
 * service; both services answer with broadcasts that the receivers route back through the
 * package-level and static helpers here. The service fields stay null until their connections
 * arrive, so most methods check them first.
 */
package com.mivorio.dev236075.app249955;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.view.View.OnClickListener;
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

public class Podcast4373_Episode extends SherlockActivity
{
	/**
	 * Private and only read in this class, so the download entries may always appear once the
	 * other conditions hold.
	 */
	private static boolean downloadEnabled = true;
	private MenuItem menuGotoCurrent;
	private MenuItem menuDownload;
	private MenuItem menuCancelDownload;
	private MenuItem menuDelete;
	/**
	 * Index of this screen as returned by UiHelper.getActivityIndex, looked up in onCreate while
	 * still -1; a negative result makes the action bar fall back to app_name.
	 */
	int titleResId = -1;
	/**
	 * Playlist index of the shown episode, -1 for none; loadTrack sets it only after the playlist
	 * returns an item for the index, and onSaveInstanceState stores it under "Track".
	 */
	int currentTrackIndex = -1;
	private boolean shareEnabled = false;
	/**
	 * Mode used by the context menu's play entry (15); every onStart overwrites it from
	 * PodcastPreferences, so STREAM holds only before the first start.
	 */
	PlayMode playMode = PlayMode.STREAM;
	private static ThemeHelper themeHelper = new ThemeHelper();
	private ImageView coverImage;
	private View buttonsContainer;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView statusText;
	TextView currentTimeText;
	ProgressBar downloadProgress;
	private TextView totalTimeText;
	SeekBar seekBar;
	Playlist playlist;
	/**
	 * A Handler built without a Looper uses the looper of the thread constructing the activity, so
	 * ClearStatusTask runs on that thread.
	 */
	final Handler handler = new Handler();
	boolean audioServiceBound;
	AudioService audioService;
	private Podcast4373_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast4373_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	boolean cacheServiceBound;
	AudioCacheService cacheService;
	private Podcast4373_Episode$AudioCacheServiceReceiver cacheReceiver;	
	/**
	 * A binding flag and the matching bound flag together stop onStart from issuing a second bind
	 * while one is still pending.
	 */
	private boolean audioBinding;
	private boolean cacheServiceBinding;
	
	boolean debugFlag;	
	
	/**
	 * Stores the cache service taken from the ServiceBinder and clears the pending flag;
	 * updateMenuVisibility hides every download item while cacheService is null, so it runs again
	 * on connect.
	 */
	private class AudioCacheServiceConnection implements ServiceConnection
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder)
		{
			// Cast the IBinder to get the cache service instance
			ServiceBinder localBinder = (ServiceBinder)binder;			
			cacheService = (AudioCacheService)localBinder.getService();
			cacheServiceBound = true;
			cacheServiceBinding = false;
			
			// Perform any updates
			updateMenuVisibility();
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			cacheServiceBound = false;
			cacheServiceBinding = false;
			cacheService = null;
		}
	}
	
	/**
	 * On connect, updateSeekBar fills the bar from the service's position or the cached one; on
	 * disconnect the fields are cleared so the next onStart binds again.
	 */
	private class AudioServiceConnection implements ServiceConnection
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder)
		{
			// Cast the IBinder to get the audio service instance
			ServiceBinder localBinder = (ServiceBinder)binder;			
			audioService = (AudioService) localBinder.getService();
			audioServiceBound = true;
			audioBinding = false;
			
			// Perform any updates
			updateSeekBar();
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			audioServiceBound = false;
			audioBinding = false;
			audioService = null;
		}
	}
	
	/**
	 * Finds the seek bar lazily because onStop nulls the field; callers test the result and then
	 * use the seekBar field directly.
	 */
	final SeekBar getSeekBar()
	{
		if (seekBar==null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		return seekBar;
	}
	
	/**
	 * Returns the shown item's URI, or an empty string when there is no playlist or no item at
	 * currentTrackIndex, so callers can compare it without a null check.
	 */
	final String getCurrentUrl()
	{
		AudioItem item = playlist!=null?playlist.getItem(currentTrackIndex):null;
		return item!=null?item.getUri():"";
	}
	
	/**
	 * Null and empty input are rejected, so a broadcast without a URL never matches the empty
	 * result of getCurrentUrl().
	 */
	final boolean isCurrentUrl(String url)
	{
		return url!=null && url.length()>0 && url.equals(getCurrentUrl());
	}
	
	/**
	 * Starts the repeating PositionCallback and shows the current-time label; nothing happens
	 * until setCurrentTime has looked the label up at least once.
	 */
	final void startTicker()
	{
		if (positionTicker!=null && currentTimeText!=null)
		{
			positionTicker.start();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	final void stopTicker()
	{
		if (positionTicker!=null)
			positionTicker.stop();
	}
	
	/**
	 * Applies the position the cache saved for the URL; 0 is skipped, so an unplayed item leaves
	 * the bar where it was, while 90000 moves it 90 seconds in.
	 */
	final void updateSavedProgress(String url)
	{
		if (cacheService!=null)
		{
			int seekPos = cacheService.getPosition(url);
			if (seekPos>0)
			{
				if (getSeekBar()!=null)
				{
					seekBar.setProgress(seekPos);
					setCurrentTime(TimeFormatter.formatMillis(seekPos));
				}
			}
		}
	}
	
	private void setTotalTime(String totalTimeString)
	{
		if (totalTimeText==null)
			totalTimeText = (TextView)findViewById(R.id.time_total);
		if (totalTimeText!=null)
			totalTimeText.setText(totalTimeString);
	}
	
	final void setCurrentTime(String currentTimeString)
	{
		if (currentTimeText==null)
			currentTimeText = (TextView)findViewById(R.id.time_current);
		if (currentTimeText!=null)
			currentTimeText.setText(currentTimeString);
	}	
	
	/**
	 * Shows whatever status the cache holds for the URL; without a bound cache the status text is
	 * left as it is.
	 */
	final void updateStatusFor(String url)
	{
		if (cacheService!=null)
		{
			showStatus(cacheService.getStatus(url));
		}
	}
	
	/**
	 * Pausing requires the service to hold this playlist at the shown track; the cache records
	 * PAUSED before the PAUSE intent is sent.
	 */
	final void pausePlayback()
	{
		if (audioService!=null &&
			playlist!=null &&
			isCurrentTrackActive())
		{			
			// Update item status in cache
			if (cacheService!=null)
				cacheService.setStatus(getCurrentUrl(), CacheState.PAUSED);
			Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(intent);
		}
	}	
	
	/**
	 * Picks how to play the shown item: local files and assets play at once; a remote item plays
	 * from the cache if cached, streams in STREAM mode, and is otherwise queued for download; live
	 * streams and non-remote items of other kinds do nothing. Each play path sends a PLAY intent
	 * with the track index, player type 2 and the seek bar position, stores that position in the
	 * cache, and updates the status text. The playMode parameter shadows the field of the same
	 * name.
	 */
	private void startPlayback(PlayMode playMode)
	{
		// Make sure that the playlist is loaded and the current track index is set
		if (playlist!=null && playlist.isValidIndex(currentTrackIndex))
		{
			// Prepare the audio service for this playlist
			if (audioService!=null)
			{
				// Assign playlist
				audioService.setPlaylist(playlist);
				// The service gets this playlist before the PLAY intent is sent, so the
				// TRACK_INDEX extra that follows indexes this playlist.
				audioService.refresh();
				audioService.setActive(true);
			}
			
			// Get audio item
			AudioItem item = playlist.getItem(currentTrackIndex);
			if (item!=null)
			{
				if (item.isLocalFile())
				{
					// Play local file
					Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					// Set index
					intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrackIndex);
					// Set player type
					intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);	
					// Set seek position
					int seekPosition = getSeekPosition();
					// The seek position is the bar's progress in milliseconds; a bar at 90000 asks
					// the player to start 90 seconds in.
					intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPosition);
					// Set item status
					String url = getCurrentUrl();
					if (cacheService!=null)
						cacheService.setPosition(url, seekPosition);
					// Mark current status
					showStatus(CacheState.PLAYING);
					// Start playback
					startAudioService(intent);
				}
				else if (item.isAsset())
				{
					// Play asset
					Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					// Set index
					intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrackIndex);
					// Set player type
					intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					// Set seek position
					int seekPosition = getSeekPosition();
					intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPosition);
					// Set item status
					String url = getCurrentUrl();
					if (cacheService!=null)
						cacheService.setPosition(url, seekPosition);
					// Mark current status
					showStatus(CacheState.PLAYING);
					// Start playback
					startAudioService(intent);
				}
				else if (item.isLiveStream())
				{
					// Nothing to play for this item type
				}
				else if (!item.isRemote())
				{
					// Nothing to play for this item type
				}
				else if (cacheService!=null)
				{
					// Is the item already in the cache?
					if (cacheService.isCached(item.getUri()))
					{	
						// Start player
						Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						// Set index
						intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrackIndex);
						// Set player type
						intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
						// Set seek position
						int seekPosition = getSeekPosition();
						intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPosition);
						// Set item status
						String url = getCurrentUrl();
						cacheService.setPosition(url, seekPosition);
						// Mark current status
						if (audioService!=null && isCurrentUrl(audioService.getCurrentItem().getUri()) && audioService.isStreaming())
						{
							showStatus(CacheState.STREAMING);
						}
						else
						{
							showStatus(CacheState.PLAYING);
						}
						// Start playback
						startAudioService(intent);
					}
					else if (playMode==PlayMode.STREAM)
					{
						// Start player
						Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						// Set index
						intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrackIndex);
						// Set player type
						intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
						// Set seek position
						int seekPosition = getSeekPosition();
						intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPosition);
						// Set item status
						String url = getCurrentUrl();
						cacheService.setPosition(url, seekPosition);
						// Mark current status
						if (audioService!=null && isCurrentUrl(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal())
						{
							showStatus(CacheState.PLAYING);
						}
						else
						{	
							showStatus(CacheState.STREAMING);
						}
						// Start playback
						startAudioService(intent);
					}
					else if (canDownload(item.getUri()))
					{	
						// Download the file
						String url = item.getUri();
						// A download is queued only when canDownload allows the current cache
						// state and external storage is available; a false return from download
						// shows an error toast.
						if (url!=null && url.length()>0)
						{
							// Do we have external storage available?
							if (StorageUtils.isExternalStorageAvailable())
							{
								// Set item status
								cacheService.setPosition(item.getUri(), getSeekPosition());
								// Start download
								if (!cacheService.download(url, false, true))
									Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
							}
							else
							{
								Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
							}
						}
					}
				}
				else
				{
					// Every remote path needs the cache service, so with no bound cache nothing is
					// played or downloaded.
					Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Adds an item only if its id is not yet present, so several calls keep one entry per id.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int titleId)
	{
		if (menu.findItem(itemId)==null)
			menu.add(0, itemId, 0, titleId);
	}
	
	/**
	 * Prefers the status the cache holds for the URL and falls back to the given default only on
	 * NONE or with no bound cache; a DOWNLOADED item passed PLAYING still shows DOWNLOADED.
	 */
	final CacheState resolveStatus(String url, CacheState cacheStatus)
	{
		CacheState newStatus = cacheService!=null?cacheService.getStatus(url):CacheState.NONE;
		return (newStatus!=CacheState.NONE)?newStatus:cacheStatus;
	}
	
	/**
	 * True only when the service holds this playlist and is positioned on the shown track.
	 */
	private boolean isCurrentTrackActive()
	{
		return audioService!=null && 
			playlist!=null && 
			playlist.isSamePlaylist(audioService.getPlaylist()) &&
			audioService.getTrackIndex()==currentTrackIndex;
	}
	
	/**
	 * Checks only that the service holds this playlist; neither the track index nor whether audio
	 * is playing is tested.
	 */
	private boolean isCurrentTrackPlaying()
	{
		return audioService!=null &&
			playlist!=null &&
			playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * False while the item is QUEUED, DOWNLOADING, DOWNLOADED or PLAYING, and always false without
	 * a cache service; other states, such as NONE, CANCELLED or ERROR, allow a new download.
	 */
	private boolean canDownload(String url)
	{
		boolean result = false;
		if (cacheService!=null)
		{
			CacheState cacheState = cacheService.getStatus(url);
			result = (cacheState!=CacheState.QUEUED &&
					  cacheState!=CacheState.DOWNLOADING &&
					  cacheState!=CacheState.DOWNLOADED &&
					  cacheState!=CacheState.PLAYING);
		}
		return result;
	}
	
	/**
	 * True for QUEUED or DOWNLOADING, which is when the context menu offers Cancel.
	 */
	private boolean isQueuedOrDownloading(String url)
	{
		boolean result = false;
		if (cacheService!=null)
		{
			CacheState cacheState = cacheService.getStatus(url);
			result = (cacheState==CacheState.QUEUED || cacheState==CacheState.DOWNLOADING);
		}
		return result;
	}
	
	/**
	 * Recomputes the three download items from cache state and calls invalidateOptionsMenu only
	 * when a visibility differs from what is shown, so frequent progress broadcasts don't rebuild
	 * the menu each time. Without a cache service or playlist all three are hidden.
	 */
	final void updateMenuVisibility()
	{
		if (cacheService!=null && playlist!=null)
		{
			String url = getCurrentUrl();
			// Can current item be downloaded?
			AudioItem currentTrack = playlist.getItem(currentTrackIndex);
			// This local flag means remote and not cached; this.canDownload(url) below is the
			// separate cache-state check.
			boolean canDownload = (currentTrack!=null &&
				currentTrack.isRemote() && !cacheService.isCached(url));
			
			boolean menuChanged = false;
			if (menuDownload!=null)
			{
				boolean isVisible = menuDownload.isVisible();
				boolean shouldBeVisible = (canDownload && this.canDownload(url));
				if (isVisible!=shouldBeVisible)
				{
					menuDownload.setVisible(shouldBeVisible);
					menuChanged = true;
				}
			}
			if (menuCancelDownload!=null)
			{				
				boolean isVisible = menuCancelDownload.isVisible();
				// Cancel shows here only while DOWNLOADING, whereas the context menu and
				// onPrepareOptionsMenu also accept QUEUED.
				boolean shouldBeVisible = (canDownload && cacheService!=null && cacheService.getStatus(url)==CacheState.DOWNLOADING);
				if (isVisible!=shouldBeVisible)
				{
					menuCancelDownload.setVisible(shouldBeVisible);
					menuChanged = true;
				}
			}
			if (menuDelete!=null)
			{
				boolean isVisible = menuDelete.isVisible();
				// Delete needs a remote item with a cached copy; local files and assets never
				// offer it.
				boolean shouldBeVisible = (currentTrack!=null && currentTrack.isRemote() && cacheService.isCached(getCurrentUrl()));
				if (isVisible!=shouldBeVisible)
				{
					menuDelete.setVisible(shouldBeVisible);
					menuChanged = true;
				}
			}
			if (menuChanged)
				invalidateOptionsMenu();
		}
		else
		{
			boolean menuChanged = false;
			if (menuDownload!=null &&
				menuDownload.isVisible())
			{
				menuDownload.setVisible(false);
				menuChanged = true;
			}
			if (menuCancelDownload!=null &&
				menuCancelDownload.isVisible())
			{
				menuCancelDownload.setVisible(false);
				menuChanged = true;
			}
			if (menuDelete!=null &&
				menuDelete.isVisible())
			{
				menuDelete.setVisible(false);
				menuChanged = true;
			}
			if (menuChanged)
				invalidateOptionsMenu();
		}
	}
	
	/**
	 * The service is started so it keeps running after an unbind, then bound only if no binding
	 * exists; when already bound the seek bar is refreshed at once, otherwise the connection
	 * callback does it.
	 */
	private void startAudioService(Intent intent)
	{
		startService(intent);
		if (!audioServiceBound)
		{
			audioBinding = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);				
		}
		else
		{
			updateSeekBar();
		}
	}
	
	/**
	 * Shows Go-to-current only when the service holds this playlist and the playlist's current
	 * index differs from the shown one, e.g. index 3 playing while index 5 is shown.
	 */
	final void updateGotoMenu()
	{
		if (menuGotoCurrent!=null)
		{
			boolean isVisible = menuGotoCurrent.isVisible();
			boolean shouldBeVisible = (audioService!=null &&
									   currentTrackIndex!=-1 &&
									   isCurrentTrackPlaying() &&
									   (playlist!=null && 
										playlist.getCurrentIndex()!=currentTrackIndex));
			if (isVisible!=shouldBeVisible)
			{
				menuGotoCurrent.setVisible(shouldBeVisible);
				invalidateOptionsMenu();
			}
		}
	}
	
	/**
	 * Fills the screen for a playlist index: title, track label, date, description, status, saved
	 * position and total time, then syncs the menus and, if the audio service is bound, the
	 * buttons and status with its playback state. The item duration is in seconds, so the seek bar
	 * max is scaled to milliseconds (1800 s gives 1800000) to match service and cache positions.
	 * An index with no item changes nothing, currentTrackIndex included.
	 */
	private void loadTrack(int trackIndex)
	{
		if (playlist!=null)
		{
			AudioItem item = playlist.getItem(trackIndex);
			if (item!=null)
			{
				currentTrackIndex = trackIndex;
				
				String title = item.getTitle();
				String description = item.getDescription();
				String itemDate;
				if (item.getDate()!=null &&
					item.getDate().length()>0)
				{
					// A parsable date is shown relative to now at minute resolution with
					// abbreviated units and month; an unparsable one is shown exactly as the feed
					// gave it.
					Date feedDate = DateParser.parse(item.getDate());
					Date currentDate = new Date();
					if (feedDate!=null)
						itemDate = DateUtils.getRelativeTimeSpanString(feedDate.getTime(), currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					else
						itemDate = item.getDate();
				}
				else
				{
					itemDate = "";
				}
				
				TextView tv = (TextView)findViewById(R.id.title_text);
				if (tv!=null)
					tv.setText(title);
				
				// Update track numbers, if necessary
				tv = (TextView)findViewById(R.id.track_text);
				if (currentTrackIndex!=-1 && playlist!=null)
				{
					// The label is 1-based: index 0 in a 12-item playlist is formatted with 1 and
					// 12.
					String trackLabel = getString(R.string.x_of_y, currentTrackIndex+1, playlist.size());
					if (tv!=null)
					{
						tv.setText(trackLabel);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (tv!=null)
						tv.setVisibility(View.GONE);
				}
				tv = (TextView)findViewById(R.id.date_text);
				if (itemDate!=null && itemDate.length()>0)
				{		
					if (tv!=null)
					{
						tv.setText(itemDate);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (tv!=null)
						tv.setVisibility(View.GONE);
				}
				tv = (TextView)findViewById(R.id.description_text);
				if (tv!=null)
				{
					// A null description shows the no_description text, so no text is left over
					// from the previous track.
					if (description!=null)
						tv.setText(description);
					else
						tv.setText(getString(R.string.no_description));
				}
				
				// Show/hide artist
				String artist = "";
				TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
				View artistLine = (View)findViewById(R.id.artist_line);
				tv = (TextView)findViewById(R.id.artist_text);
				if (artist.length()>0)
				{
					if (artistHeading!=null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine!=null)
						artistLine.setVisibility(View.VISIBLE);
					if (tv!=null)
					{
						tv.setText(artist);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading!=null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine!=null)
						artistLine.setVisibility(View.GONE);
					if (tv!=null)
						tv.setVisibility(View.GONE);
				}
				
				// Update download status
				updateStatusFor(item.getUri());
				
				// Update downloaded/streamed progress
				updateSavedProgress(item.getUri());
				
				// Update total
				if (item.getDuration()>0)
				{
					// Calculate total time
					String totalTimeString = TimeFormatter.formatSeconds(item.getDuration());
					// Show total time
					setTotalTime(totalTimeString);
					// Set max position of slider
					if (getSeekBar()!=null)
						seekBar.setMax(item.getDuration()*1000);
				}
				updateGotoMenu();
				updateMenuVisibility();
				
				if (audioService!=null)
				{
					// Update buttons
					updateButtons(audioService.isPlaying());
					
					// Update seek bar and status for the current playback state
					PlaybackState currentState = audioService.getPlaybackState();
					// Applies the same state handling as onPlaybackStateChanged to whatever state
					// the service is in when the track is loaded.
					if (currentState==PlaybackState.Playing)
					{
						// Update seek bar, play button and status
						updateSeekBar();
						startTicker();
						showStatus(resolveStatus(getCurrentUrl(), CacheState.PLAYING));
					}
					else if (currentState==PlaybackState.Paused)
					{
						// Stop audio tracking
						stopTicker();
						showStatus(CacheState.PAUSED);
					}
					else if (currentState==PlaybackState.Stopped)
					{
						// Reset progress
						resetProgress();
						startTicker();
						showStatus(resolveStatus(getCurrentUrl(), CacheState.STOPPED));
					}
					else if (currentState==PlaybackState.Preparing)
					{
						// Make sure that clock is ticking
						startTicker();
						// Is this item streaming?
						if (playlist!=null)
						{
							AudioItem currentItem = playlist.getItem(currentTrackIndex);
							// Buffering text is shown only for a remote item with no cached copy,
							// the case where playback has to stream.
							if (currentItem!=null &&
								currentItem.isRemote() &&
								(cacheService==null || !cacheService.isCached(currentItem.getUri())))
							{	
								// Not yet buffering...
								showStatusText(getString(R.string.buffering));
							}
						}
					}
				}
				String title2 = "Podcast (" + UiHelper.getActivityTitle(this, titleResId) + ")";
			}
		}
	}	
	
	/**
	 * STOPPED and READY clear the text instead of showing a label, which is how ClearStatusTask
	 * removes the deleted notice.
	 */
	private void showStatus(CacheState status)
	{
		// Locate status TextView, if necessary
		if (statusText==null)
			statusText = (TextView)findViewById(R.id.status_text);
		if (statusText!=null)
		{
			if (status==CacheState.STOPPED || status==CacheState.READY)
				statusText.setText("");
			else
				statusText.setText(status.getLabel(this));
		}
	}
	
	/**
	 * Shows free text in the same view that showStatus uses, so whichever call comes last wins.
	 */
	final void showStatusText(String message)
	{
		// Locate status TextView, if necessary
		if (statusText==null)
			statusText = (TextView)findViewById(R.id.status_text);
		if (statusText!=null)
		{
			statusText.setText(message);
		}
	}
	
	/**
	 * Zeroes the bar and writes "0:00", the same text that other paths use for position 0.
	 */
	final void resetProgress()
	{
		if (seekBar==null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar!=null)
			seekBar.setProgress(0);
		setCurrentTime("0:00");
	}
	
	private int getSeekPosition()
	{
		return getSeekBar()!=null?seekBar.getProgress():0;
	}
	
	/**
	 * Always looks the seek bar up again. When the service is prepared on this track, max,
	 * position and total come from the service and, while playing, PositionUpdater is posted for a
	 * second later; otherwise the position saved in the cache is shown. A new SeekListener is
	 * attached on every call, and the buttons follow whether this track is playing.
	 */
	final void updateSeekBar()
	{
		// Look up seek bar
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar!=null && audioService!=null)
		{
			// Is current track active?
			boolean isCurrentTrack = (playlist!=null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex()==currentTrackIndex);

			// Update seek bar and status with appropriate values
			if (audioService.isPrepared() &&
				isCurrentTrack)
			{
				seekBar.setMax(audioService.getDuration());
				
				// Update progress within track
				int currentProgress = audioService.getPosition();
				// A position of 0 or less shows as 0:00.
				if (currentProgress>0)
				{
					seekBar.setProgress(currentProgress);
					setCurrentTime(TimeFormatter.formatMillis(currentProgress));
				}
				else
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				// Update total track time
				int totalTime = audioService.getDuration();
				if (totalTime>0)
					setTotalTime(TimeFormatter.formatMillis(totalTime));
				else
					setTotalTime("0:00");
				
				// PositionUpdater then reposts itself every second while this track keeps playing.
				if (audioService.isPlaying())
					seekBar.postDelayed(positionRunnable, 1000);
			}
			else
			{
				AudioItem item = playlist!=null?playlist.getItem(currentTrackIndex):null; 
				if (cacheService!=null && item!=null)
				{
					// Load progress from cache
					int seekPos = cacheService.getPosition(item.getUri());
					if (seekPos>0)
					{
						seekBar.setProgress(seekPos);
						// Format current time
						String totalTimeString = TimeFormatter.formatMillis(seekPos);
						// Show current progress
						setCurrentTime(totalTimeString);
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				else
				{
					// With no cache or no item, only the bar is zeroed and the time label keeps
					// its text.
					seekBar.setProgress(0);
				}
			}
			
			seekBar.setOnSeekBarChangeListener(new SeekListener());
			updateButtons((audioService!=null &&
						   audioService.isPlaying() &&
						   isCurrentTrack));
		}
	}
	
	/**
	 * Exactly one of play and pause is visible; a tap on the container goes to pause while playing
	 * and to play otherwise.
	 */
	private void updateButtons(boolean isPlaying)
	{
		if (playButton==null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (pauseButton==null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (buttonsContainer==null)
			buttonsContainer = (View)findViewById(R.id.buttons);
		if (buttonsContainer!=null)
			buttonsContainer.setOnClickListener(isPlaying?pauseClickListener:playClickListener);
		if (playButton!=null)
			playButton.setVisibility(isPlaying?View.GONE:View.VISIBLE);
		if (pauseButton!=null)
			pauseButton.setVisibility(isPlaying?View.VISIBLE:View.GONE);
	}	
	
	/**
	 * These static helpers let the receiver classes reach private members such as loadTrack,
	 * startAudioService and showStatus.
	 */
	static void changeTrack(Podcast4373_Episode episode, int trackIndex)
	{
		episode.loadTrack(trackIndex);
	}
	
	static void launchPlayer(Podcast4373_Episode episode, Intent intent)
	{
		episode.startAudioService(intent);
	}
	
	/**
	 * Maps a playback state to the screen: Playing refreshes the seek bar, starts the ticker and
	 * shows the cache status or PLAYING; Paused stops the ticker; Stopped zeroes progress;
	 * Preparing shows buffering for an uncached remote item.
	 */
	static void onPlaybackStateChanged(Podcast4373_Episode episode, PlaybackState newState)
	{
		// Update buttons and status
		episode.updateButtons(newState==PlaybackState.Playing);
		if (newState==PlaybackState.Playing)
		{
			// Update seek bar, play button and status
			episode.updateSeekBar();
			episode.startTicker();
			episode.showStatus(episode.resolveStatus(episode.getCurrentUrl(), CacheState.PLAYING));
		}
		else if (newState==PlaybackState.Paused)
		{
			// Stop updating seek bar
			episode.stopTicker();
			episode.showStatus(CacheState.PAUSED);
		}
		else if (newState==PlaybackState.Stopped)
		{
			// Reset progress
			episode.resetProgress();
			episode.startTicker();
			episode.showStatus(episode.resolveStatus(episode.getCurrentUrl(), CacheState.STOPPED));
		}
		else if (newState==PlaybackState.Preparing)
		{
			// Make sure that clock is ticking
			episode.startTicker();
			// Is this item streaming?
			if (episode.playlist!=null)
			{
				AudioItem currentItem = episode.playlist.getItem(episode.currentTrackIndex);
				if (currentItem!=null &&
					currentItem.isRemote() &&
					(episode.cacheService==null || !episode.cacheService.isCached(currentItem.getUri())))
				{	
					// Not yet buffering...
					episode.showStatusText(episode.getString(R.string.buffering));
				}
			}
		}
	}
	
	static void updateStatus(Podcast4373_Episode episode, CacheState status)
	{
		episode.showStatus(status);
	}
	
	static void showPlayButton(Podcast4373_Episode episode)
	{
		episode.updateButtons(false);
	}
	
	/**
	 * Created with the activity so the same instances can be attached in onCreate and swapped by
	 * updateButtons.
	 */
	private PlayClickListener3 playClickListener = new PlayClickListener3();
	
	private PauseClickListener2 pauseClickListener = new PauseClickListener2();
	
	private ServiceConnection audioConnection = new AudioServiceConnection();
	private ServiceConnection cacheConnection = new AudioCacheServiceConnection();
	
	/**
	 * Repeating task driving PositionCallback; started by startTicker and stopped by stopTicker.
	 */
	private RepeatingTask positionTicker = new RepeatingTask(new PositionCallback());
	Runnable positionRunnable = new PositionUpdater();
	
	/**
	 * The numeric ids match those added in onCreateContextMenu: 11 download and play, 12 download,
	 * 13 cancel, 14 stream, 15 play in the preferred mode, 16 pause, 17 stop, 18 rewind, 19
	 * delete.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		int itemId = item.getItemId();
		boolean handled = true;
		switch(itemId)
		{
			case 11:
			{	
				// Use service if available, otherwise start service
				if (cacheService!=null)
				{
					// The last argument is true here and false for 12, the same values the
					// AUTOPLAY extra carries in the unbound path.
					cacheService.download(getCurrentUrl(), false, true);
				}
				else
				{
					Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUrl());
					// Play when the download completes
					intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
					startService(intent);
				}
				break;
			}
			case 12:
			{
				if (cacheService!=null)
				{
					cacheService.download(getCurrentUrl(), false, false);
				}
				else
				{
					Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUrl());
					// Don't play when the download completes
					intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
					startService(intent);
				}
				break;
			}
			case 14:
			{
				// Passing STREAM plays a cached copy if one exists and streams otherwise; it never
				// starts a download.
				startPlayback(PlayMode.STREAM);				
				break;
			}
			case 15:
			{
				startPlayback(playMode);				
				break;
			}
			case 16:
			{
				// Is the current track playing?
				if (isCurrentTrackActive())
					pausePlayback();
				break;
			}
			case 17:
			{
				// Is player active for current playlist?
				if (isCurrentTrackPlaying())
				{
					Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
				break;
			}
			// Rewind seeks to 0 and saves 0 for the playlist's current item, which need not be the
			// shown one; the bar is reset only when the shown track is the active one.
			case 18:
			{
				// Is player active for current playlist?
				if (isCurrentTrackPlaying())
				{
					// Move playback to start of file
					audioService.seekTo(0);
					// Update saved position
					if (cacheService!=null && playlist!=null)
					{
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem!=null)
						{
							cacheService.setPosition(currentItem.getUri(), 0);
						}
					}
					// Reset seek bar
					if (getSeekBar()!=null && isCurrentTrackActive())
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				break;
			}
			case 19:
			{
				if (cacheService!=null)
				{
					cacheService.deleteItem(getCurrentUrl());
				}
				else
				{
					Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUrl());
					startService(intent);
				}
				break;
			}
			case 13:
			{	
				// Cancelling needs the bound cache service; without it the item does nothing.
				if (cacheService!=null)
					cacheService.cancelDownload(getCurrentUrl());
				break;
			}
			default:
			{
				// Not our menu item.  Call up the stack.
				handled = super.onContextItemSelected(item);
			}
		}
		return handled;
	}
	
	@Override
	public void onBackPressed()
	{
		// The hooks run before finish() so they see the activity still running.
		ActivityHooks.onBackPressed(this);
		finish();
	}
	
	/**
	 * Sets up the layout, the button listeners, the context-menu registration and the action bar,
	 * and restores currentTrackIndex from the "Track" key; services and receivers are handled in
	 * onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.podcast_episode_podcast4373);
		
		// Color status text
		TextView statusText = (TextView)findViewById(R.id.status_text);
		if (statusText!=null)
		{
			try
			{
				// A parse failure is caught and the text keeps the layout's color.
				String htmlColor = "#bebebe";
				statusText.setTextColor(ColorUtils.parseColor(htmlColor));
			}
			catch(IllegalArgumentException e)
			{
				// Unable to parse color
			}
		}
		
		// Set up buttons
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
		{
			playButton.setOnClickListener(playClickListener);
			// Long-pressing play, pause or the buttons area opens the menu built in
			// onCreateContextMenu.
			registerForContextMenu(playButton);
		}
		
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		
		if (buttonsContainer==null)
			buttonsContainer = (View)findViewById(R.id.buttons);
		if (buttonsContainer != null)
			registerForContextMenu(buttonsContainer);

		if (titleResId==-1)
			titleResId = UiHelper.getActivityIndex(this, "com.mivorio.dev236075.app249955.Podcast4373");
		
		// Set up action bar
		ActionBar v2ActionBar = getSupportActionBar();
		if (v2ActionBar!=null)
		{
			UiHelper.setupActionBar(v2ActionBar, true, themeHelper.lookup(this, "gallery"));
			
			if (titleResId>=0)
				UiHelper.setActionBarTitle(v2ActionBar, UiHelper.getActivityTitle(this, titleResId));
			else
				UiHelper.setActionBarTitle(v2ActionBar, getString(R.string.app_name));
		}
		
		View backgroundFrosting = (View)findViewById(R.id.background_frosting);
		if (backgroundFrosting!=null)
			backgroundFrosting.setBackgroundColor(0x7f333333);

		// Restore previous state, if any
		if (savedInstanceState!=null)
		{
			// A bundle without the key yields 0 from getInt.
			currentTrackIndex = savedInstanceState.getInt("Track");
			if (playlist!=null && currentTrackIndex!=-1)
			{
				loadTrack(currentTrackIndex);
			}
		}			
		

		if (playlist!=null && currentTrackIndex==-1)
		{
			// Get intent
			Intent intent = getIntent();
			if (intent!=null)
			{
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				// Get current playlist (if any)
				playlist = Podcast4373_PlaylistManager.getCurrentPlaylist();
				// Load requested track
				loadTrack(index);
			}
		}
		
		ActivityHooks.onCreate(this);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * For a remote, uncached item, download, cancel, stream, pause and stop are offered by cache
	 * and player state; otherwise play, pause and stop are offered by player state alone. Rewind
	 * needs a seek position above 0, and delete needs a cached copy. Only the header appears until
	 * both the cache service and the playlist exist.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (menu!=null)
		{
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			
			if (cacheService!=null && playlist!=null)
			{	
				AudioItem currentTrack = playlist.getItem(currentTrackIndex);

				// Can current item be downloaded?
				if (currentTrack!=null && currentTrack.isRemote() && !cacheService.isCached(getCurrentUrl()))
				{
					if (downloadEnabled)
					{	
						// Allow item to be downloaded
						if (canDownload(getCurrentUrl()))
						{	
							addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
							addMenuItem(menu, 12, R.string.audio_context_menu_download);
						}
					}
					// Allow item to be cancelled, if necessary
					if (isQueuedOrDownloading(getCurrentUrl()))
					{	
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}
					// Allow item to be streamed, if necessary
					String url = getCurrentUrl();
					CacheState currentState = cacheService!=null?cacheService.getStatus(url):CacheState.NONE;
					// Stream is offered only when the item isn't already streaming, downloading,
					// downloaded, playing or paused.
					boolean allow = (currentState!=CacheState.STREAMING &&
									 currentState!=CacheState.DOWNLOADING && 
									 currentState!=CacheState.DOWNLOADED && 
									 currentState!=CacheState.PLAYING &&
									 currentState!=CacheState.PAUSED);
					if (allow)
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					if (isCurrentTrackActive() && audioService.isPlaying())
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
				else
				{
					// Is the audio service available?
					if (audioService!=null)
					{
						// Show play option if current item isn't playing
						if (!isCurrentTrackActive() || !audioService.isPlaying())
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						if (isCurrentTrackActive() && audioService.isPlaying())
							addMenuItem(menu, 16, R.string.audio_context_menu_pause);
						if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
							addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
					else
					{
						// With audioService null, isCurrentTrackActive() is false, so the
						// condition holds without calling isPlaying() and play is always offered.
						if (!isCurrentTrackActive() || !audioService.isPlaying())
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
				}
				// Uses the field without a lookup, so Rewind is missing until the seek bar has
				// been found.
				if (seekBar!=null && seekBar.getProgress()>0)
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				// Can current item be deleted?
				if (cacheService.isCached(getCurrentUrl()))
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
        Dialog dialog;
        
		switch(id)
		{
	        case 0:
	        {
	            dialog = AboutDialog.createAboutDialog(this);
	            break;
	        }
	        
	        default:
	        {
	        	dialog = super.onCreateDialog(id);
	        	break;
	        }
        }
		
        return dialog;
	}
	
	/**
	 * Keeps references to four menu items so updateMenuVisibility, updateGotoMenu and
	 * onPrepareOptionsMenu can toggle them later.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// Get the menu items to manipulate
		menuGotoCurrent = menu.findItem(R.id.goto_current_track);
		menuDownload = menu.findItem(R.id.download);
		menuCancelDownload = menu.findItem(R.id.cancel_download);
		menuDelete = menu.findItem(R.id.delete);
		
		// Enable sharing?
		if (shareEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem!=null)
			{
			    ShareActionProvider mShareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
			    if (mShareActionProvider!=null)
			    {
			        mShareActionProvider.setShareHistoryFileName("share_history.xml");

			        // Prepare description
			        String subject = "";
			        String activityTitle = this.getTitle().toString();
			        if (playlist!=null)
			        {
				        AudioItem currentItem = playlist.getItem(currentTrackIndex);
				        if (currentItem!=null)
				        {
				            // Get artist, genre, and date
				        	String title = currentItem.getTitle();
				        	String artist = currentItem.getArtist();
				        	String genre = currentItem.getAlbum();
				        	String date = currentItem.getDate();
					        boolean hasArtist = (artist!=null && artist.length()>0);
					        boolean hasGenre = (genre!=null && genre.length()>0);
					        boolean hasDate = (date!=null && date.length()>0);
					        // Details go in parentheses after the title, and the item URI follows
					        // after a space.
					        if (hasArtist||hasGenre||hasDate)
					        {	
					        	title += " (";
					        	if (hasArtist)
					        	{	
					        		title += artist;
					        		if (hasGenre)
					        			title += ", "+genre;
						        	if (hasDate)
						        	{
						        		// Prepare date
							        	Date itemDate = DateParser.parse(date);
							        	if (itemDate!=null)
							        	{
							        		title += ", "+DateUtils.formatDateTime(
							        			this,
							        			itemDate.getTime(),
							        			DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
							        	}
								    }
					        	}
					        	else
					        	{
					        		if (hasGenre)
					        		{
					        			title += genre;
							        	if (hasDate)
							        	{
							        		// Prepare date
								        	Date itemDate = DateParser.parse(date);
								        	if (itemDate!=null)
								        	{
								        		title += ", "+DateUtils.formatDateTime(
								        			this,
								        			itemDate.getTime(),
								        			DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								        	}
									    }
					        		}
					        	}
								if (hasDate)
								{
					        		// Prepare date
						        	Date itemDate = DateParser.parse(date);
						        	if (itemDate!=null)
						        	{
						        		title += DateUtils.formatDateTime(
						        			this,
						        			itemDate.getTime(),
						        			DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						        	}
							    }
								title += ")";
					        }
					        title += " ";
					        title += currentItem.getUri();
					        subject = title;
				        }
			        }
			        else
			        {
			        	subject = activityTitle;
			        }
			        // Create share intent
			        Intent shareIntent = new Intent(Intent.ACTION_SEND);
			        shareIntent.setType("text/plain");
			        // The composed subject is placed into the listening_to string as the shared
			        // text.
			        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, subject));
			        mShareActionProvider.setShareIntent(shareIntent);
			    }
			}
		}
		else
		{
			// Remove share option
			menu.removeItem(R.id.share);
		}
	    
	    // Add application-defined menu items, as necessary
	    UiHelper.addCommonMenuItems(menuInflater, menu, true);
	    
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * The cover's drawables are released so the image can be freed with the activity.
	 */
	@Override
	protected void onDestroy()
	{
		ActivityHooks.onDestroy(this);
		
		super.onDestroy();
		
		// Get rid of cover
		if (coverImage!=null)
		{	
			coverImage.setImageDrawable(null);
			coverImage.setBackgroundDrawable(null);
			coverImage = null;
		}
	}
	
	/**
	 * Takes the newest playlist when one exists and loads the requested track; a missing extra
	 * gives -1 and keeps the track already shown.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		if (intent!=null)
		{
			setIntent(intent);
			
			// Get playlist
			Playlist tempPlaylist = Podcast4373_PlaylistManager.getCurrentPlaylist();
	        if (tempPlaylist!=null)
	        	playlist = tempPlaylist;
	        // Load track
			int requestedTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (requestedTrackIndex!=-1)
	            loadTrack(requestedTrackIndex);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		switch(item.getItemId())
		{	
			case R.id.preferences:
			{
	            // Start preferences activity
	            Intent intent = new Intent(this, PodcastPreferences.class);
	            startActivity(intent);
				break;
			}
			case R.id.goto_current_track:
			{
				if (playlist!=null)
				{
					int gotoTrackIndex = playlist.getCurrentIndex();
					// -1 means the playlist has no current track, which is reported by a toast
					// instead.
					if (gotoTrackIndex!=-1)
					{
						loadTrack(gotoTrackIndex);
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
			}
			case R.id.stop:
			{
				// Is player active for current playlist?
				if (isCurrentTrackPlaying())
				{
					Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
				break;
			}
			case R.id.rewind:
			{
				// Is player active for current playlist?
				if (isCurrentTrackPlaying())
				{
					// Jump to start of file
					audioService.seekTo(0);
					// Update saved position
					if (cacheService!=null && playlist!=null)
					{
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem!=null)
						{
							cacheService.setPosition(currentItem.getUri(), 0);
						}
					}
					// Reset seek bar
					if (getSeekBar()!=null && isCurrentTrackActive())
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				break;
			}
			case R.id.download:
			{	
				// Use service if available, otherwise start service
				if (cacheService!=null)
				{
					cacheService.download(getCurrentUrl(), false, false);
				}
				else
				{
					Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUrl());
					// Don't play when the download completes
					intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
					startService(intent);
				}
				break;
			}
			case R.id.cancel_download:
			{
				if (cacheService!=null)
					cacheService.cancelDownload(getCurrentUrl());
				break;
			}
			case R.id.delete:
			{
				if (cacheService!=null)
				{
					cacheService.deleteItem(getCurrentUrl());
				}
				else
				{
					Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUrl());
					startService(intent);				
				}
				break;
			}
			default:
			{
				boolean uiHandled = UiHelper.handleMenuItem(this, item);
				// handled turns false only when neither UiHelper nor the superclass claims the
				// item.
				if (!uiHandled && !super.onOptionsItemSelected(item))
					handled = false;
				break;
			}
		}
		return handled;
	}
	
	@Override
	protected void onPause()
	{
		ActivityHooks.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
	}
	
	/**
	 * Sets every visibility directly each time the menu is prepared, unlike updateMenuVisibility,
	 * which touches only items that differ; without download support, a cache service or a
	 * playlist, the three download items are hidden.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (menuGotoCurrent!=null)
		{	
			if (playlist!=null && audioService!=null)
			{
				boolean isCurrentTrackPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				// Always hide item when current track is being shown or no current track is defined
				boolean shouldShow = (isCurrentTrackPlaying && currentTrack!=-1 && currentTrack!=currentTrackIndex);
				// Update menu item
				menuGotoCurrent.setVisible(shouldShow);
			}
			else
			{
				// Hide menu if playlist or audio service are null
				menuGotoCurrent.setVisible(false);
			}
		}
		// Can current track be downloaded?
		if (downloadEnabled &&
			cacheService!=null &&
			playlist!=null)
		{
			String url = getCurrentUrl();
			AudioItem currentTrack = playlist.getItem(currentTrackIndex);
			boolean isCurrentDownload = (currentTrack!=null &&
										 currentTrack.isRemote() && 
										 cacheService!=null &&
										 !cacheService.isCached(url));
			if (menuDownload!=null)
			{
				boolean shouldShow = isCurrentDownload && canDownload(url);
				menuDownload.setVisible(shouldShow);
			}
			if (menuCancelDownload!=null)
			{
				boolean shouldShow = isCurrentDownload && isQueuedOrDownloading(url);
				menuCancelDownload.setVisible(shouldShow);
			}
			if (menuDelete!=null)
			{
				boolean shouldShow = currentTrack!=null && currentTrack.isRemote() && cacheService!=null && cacheService.isCached(getCurrentUrl());
				menuDelete.setVisible(shouldShow);
			}
		}
		else
		{
			// Disabled.  Hide options.
			if (menuDownload!=null)
				menuDownload.setVisible(false);
			if (menuCancelDownload!=null)
				menuCancelDownload.setVisible(false);
			if (menuDelete!=null)
				menuDelete.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		ActivityHooks.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// Restored in onCreate under the same "Track" key.
		savedInstanceState.putInt("Track", currentTrackIndex);
	}
	
	/**
	 * The playlist is loaded before loadTrack, services are bound behind flags that stop a repeat
	 * bind while one is pending, and each receiver is registered once here and removed in onStop.
	 * updateSeekBar at the end does nothing without a service, so the audio connection calls it
	 * again once it arrives.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityHooks.onStart(this);
		
		// Make sure that playlist is loaded
		if (playlist==null)
		{
			playlist = Podcast4373_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast4373_PlaylistManager.getCurrentPlaylist();
		}
		// Make sure that playlist can be shown
		if (playlist!=null)
		{
			// Restore previous state, if any
			if (currentTrackIndex!=-1)
			{
				loadTrack(currentTrackIndex);
			}
			else
			{
				// Get intent
				Intent intent = getIntent();
				if (intent!=null)
				{
					int index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index!=-1)
					{
						loadTrack(index);
					}
				}
			}
		}
			
		// Re-read on every start so changes made in the preferences screen take effect on return.
		playMode = PodcastPreferences.getDefaultPlayMode(this);
		
		if (!audioServiceBound && !audioBinding)
		{
			audioBinding = true;
			Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, getApplicationContext(), AudioService.class);
			// Request service to be our player type
			intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);				
		}
		if (!cacheServiceBound && !cacheServiceBinding)
		{
			cacheServiceBinding = true;
			Intent cacheIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver==null)
		{
			// Register receiver
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
			// The filters add CATEGORY_DEFAULT, so a broadcast must carry only categories the
			// filter lists to match.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast4373_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver !=null)
				registerReceiver(audioServiceReceiver, filter);
		}
		if (fileDownloaderReceiver==null)
		{
			// Register receiver
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new Podcast4373_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver !=null)
				registerReceiver(fileDownloaderReceiver, filter);
		}
		if (cacheReceiver==null)
		{
			// Register receiver
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast4373_Episode$AudioCacheServiceReceiver(this);
			if (cacheReceiver !=null)
				registerReceiver(cacheReceiver, filter);
		}
		
		// Update UI
		updateSeekBar();
	}
	
	/**
	 * Saves the cache under the file name the cache receiver checks, directly or by starting the
	 * service with SAVE_CACHE if unbound; then unbinds, unregisters and nulls the view fields so
	 * the next onStart sets everything up again.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		
		// Always save the cache
		if (cacheService!=null)
		{	
			cacheService.saveCache("Podcast4373_cache.dat");
		}
		else
		{
			Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev236075.app249955.extra.FILENAME", "Podcast4373_cache.dat");
			startService(intent);
		}
		
		if (audioServiceBound)
		{
			// The flags and field are cleared here, since onServiceDisconnected isn't called for
			// an explicit unbind.
			unbindService(audioConnection);
			audioServiceBound = false;
			audioBinding = false;
			audioService = null;
		}
		if (cacheServiceBound)
		{
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
			cacheService = null;
		}
		if (audioServiceReceiver!=null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (fileDownloaderReceiver!=null)
		{
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (cacheReceiver!=null)
		{
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		// Cleared so the next lookups find the views again.
		statusText = null;
		seekBar = null;
		
		ActivityHooks.onStop(this);
	}		
	
	/**
	 * Tick from positionTicker: refreshes the seek bar only while this screen's track is the
	 * playlist's current one and playing, and the user isn't pressing the bar.
	 */
	private class PositionCallback implements Runnable
	{
		@Override
		public void run()
		{
			if (currentTrackIndex!=-1 &&
				audioService!=null &&
				(seekBar==null || !seekBar.isPressed()) &&
				audioService.isPlaying() &&
				playlist!=null &&
				currentTrackIndex==playlist.getCurrentIndex())
			{
				updateSeekBar();
			}
		}
	}
	
	/**
	 * One-second loop started from updateSeekBar; each run moves the bar and time to the service
	 * position and saves it in the cache, and it ends by not reposting once any condition fails,
	 * such as a pause, a track change or the user pressing the bar.
	 */
	private class PositionUpdater implements Runnable
	{	
		public void run()
		{
			// Update seek bar
			if (currentTrackIndex!=-1 &&
				audioService!=null &&
				(seekBar==null || !seekBar.isPressed()) &&
				audioService.isPlaying() &&
				(playlist!=null && currentTrackIndex==playlist.getCurrentIndex()))
			{
				// getSeekBar() is called for the bar, and the seekBar field it sets is used again
				// for the repost below.
				final int seekPos = audioService.getPosition();
				// Update progress bar
				getSeekBar().setProgress(seekPos);
				// Update time
				setCurrentTime(TimeFormatter.formatMillis(seekPos));
				// Save current position
				if (cacheService!=null && playlist!=null)
				{
					cacheService.setPosition(getCurrentUrl(), seekPos);
				}
				// Re-trigger this again in 1 second
				seekBar.postDelayed(this, 1000);
			}
		}
	}
	
	/**
	 * While dragging, only the time label and saved position follow the thumb; the service seeks
	 * once on release. Both handlers ignore position 0 and act only while playing or paused.
	 */
	private class SeekListener implements SeekBar.OnSeekBarChangeListener
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// Only handle user changes while playing or paused
			if (progress > 0 &&
				audioService!=null &&
				(audioService.isPlaying() || audioService.isPaused()) &&
				fromUser)
			{
				// Update currently playing time
				setCurrentTime(TimeFormatter.formatMillis((int)progress));
				// Update stored position
				if (cacheService!=null)
					cacheService.setPosition(getCurrentUrl(), progress);
			}
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			int progress = seekBar.getProgress();
			// Update currently playing time
			if (progress > 0 &&
				audioService!=null &&
				(audioService.isPlaying() || audioService.isPaused()))
			{
				setCurrentTime(TimeFormatter.formatMillis((int)progress));
				// The drag ends in one seek to the released position.
				audioService.seekTo(progress);
			}
		}
	}
	
	/**
	 * The play button passes STREAM whatever the preferred playMode is, so it plays a cached copy
	 * or streams but never starts a download.
	 */
	private class PlayClickListener3 implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			startPlayback(PlayMode.STREAM);
		}
	}
	/**
	 * Checks only that the service is playing the shown track index; pausePlayback then also
	 * requires the same playlist.
	 */
	private class PauseClickListener2 implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if (audioService!=null && audioService.isPlaying() && audioService.getTrackIndex()==currentTrackIndex)
			{	
				pausePlayback();
			}
		}
	}
}
