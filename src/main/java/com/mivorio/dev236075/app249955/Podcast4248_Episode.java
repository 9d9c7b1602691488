/*
 * Shows one podcast episode from the current playlist and lets the user play, pause, stop, rewind,
 * download, cancel or delete it. The activity binds to AudioService and AudioCacheService in
 * onStart and releases both, along with its three broadcast receivers, in onStop, so the service
 * fields can be null at many points and most methods check them first. currentTrack indexes the
 * playlist; showTrack fills the views for an index and then syncs status, seek position and
 * buttons from the services. The receiver and listener classes call back into the package-visible
 * fields and final methods here to keep the UI in step with broadcasts.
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

public class Podcast4248_Episode extends SherlockActivity
{
	/**
	 * Static, so it is shared by all instances; it gates the download entries in the context menu
	 * and in onPrepareOptionsMenu.
	 */
	private static boolean downloadEnabled = true;

	/**
	 * Index of this podcast's activity title, looked up in onCreate; a negative value makes the
	 * action bar show the app name instead.
	 */
	int titleId = -1;
	/**
	 * Playlist index of the shown track, -1 when none; saved under the key "Track" so it survives
	 * recreation.
	 */
	int currentTrack = -1;
	private boolean showShareAction = false;

	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * Mode used by the plain play action; overwritten from preferences on every onStart.
	 */
	PlayMode playMode = PlayMode.STREAM;
	
	/**
	 * Created along with the activity on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	final Handler handler = new Handler();
	
	/**
	 * updatePlayPauseButtons swaps between these two listeners on the buttons container as
	 * playback starts and stops.
	 */
	private EpisodeActionClickListener2 playClickListener = new EpisodeActionClickListener2(this);
	private EpisodePlayClickListener3 pauseClickListener = new EpisodePlayClickListener3(this);

	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	ProgressBar downloadProgress;
	TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	
	/**
	 * audioServiceBinding marks a bind request still in flight so onStart does not send a second
	 * one; onStop clears both flags after unbinding.
	 */
	boolean audioServiceBound;
	private boolean audioServiceBinding;
	private Podcast4248_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast4248_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast4248_Episode$AudioCacheServiceReceiver audioCacheReceiver;
	boolean cacheServiceBound;
	private boolean cacheServiceBinding;
	private ImageView backgroundImage;

	private MenuItem gotoCurrentTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/**
	 * Null while unbound; onStop sets it back to null after unbinding.
	 */
	AudioService audioService;
	Playlist playlist;
	AudioCacheService audioCacheService;
	boolean cacheReady;
	
	/**
	 * Looks up the seek bar on first use and keeps it; onStop clears the field, so the next call
	 * looks it up again.
	 */
	final SeekBar getSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}
	
	/**
	 * The same connection instances are passed to bindService and unbindService, which Android
	 * requires in order to release the binding.
	 */
	private ServiceConnection audioServiceConnection = new EpisodeAudioServiceConnection2(this);
	private ServiceConnection cacheServiceConnection = new EpisodeCacheServiceConnection3(this);

	/**
	 * Makes index the shown track and fills the title, track number, date, description and artist
	 * views, then syncs status, seek position, menus and buttons. Nothing changes when there is no
	 * playlist or no item at that index, and currentTrack keeps its old value.
	 */
	void showTrack(int index)
	{
		if (playlist == null)
		{
			return;
		}
		AudioItem item = playlist.getItem(index);
		if (item == null)
		{
			return;
		}
		// Set before any UI work so that getCurrentFileUrl and the status helpers below refer to
		// the new track.
		currentTrack = index;

		String title = item.getTitle();
		String description = item.getDescription();
		String date = "";
		// A parsable date becomes abbreviated relative text with minute resolution; an unparsable
		// one is shown as the raw string, and an empty one hides the date view.
		if (item.getDate() != null && item.getDate().length() > 0)
		{
			Date dt = DateParser.parse(item.getDate());
			Date now = new Date();
			if (dt != null)
			{
				date = DateUtils.getRelativeTimeSpanString(dt.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			}
			else
			{
				date = item.getDate();
			}
		}

		TextView titleTextView = (TextView)findViewById(R.id.title_text);
		if (titleTextView != null)
		{
			titleTextView.setText(title);
		}

		TextView trackText = (TextView)findViewById(R.id.track_text);
		if (currentTrack != -1)
		{
			String trackNumberText = null;
			if (playlist != null)
			{
				// x_of_y gets a 1-based number: index 2 in a 10-item playlist is shown as 3 of 10.
				trackNumberText = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
			}
			if (trackNumberText != null)
			{
				if (trackText != null)
				{
					trackText.setText(trackNumberText);
					trackText.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (trackText != null)
				{
					trackText.setVisibility(View.GONE);
				}
			}
		}
		else
		{
			if (trackText != null)
			{
				trackText.setVisibility(View.GONE);
			}
		}
		TextView dateTextView = (TextView)findViewById(R.id.date_text);
		if (date != null && date.length() > 0)
		{
			if (dateTextView != null)
			{
				dateTextView.setText(date);
				dateTextView.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (dateTextView != null)
			{
				dateTextView.setVisibility(View.GONE);
			}
		}

		TextView descTextView = (TextView)findViewById(R.id.description_text);
		if (descTextView != null)
		{
			if (description != null)
			{
				descTextView.setText(description);
			}
			else
			{
				descTextView.setText(getString(R.string.no_description));
			}
		}

		String artistName = "";
		TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
		View artistLine = (View)findViewById(R.id.artist_line);
		TextView artistTextView = (TextView)findViewById(R.id.artist_text);
		if (artistName.length() > 0)
		{
			if (artistHeading != null)
			{
				artistHeading.setVisibility(View.VISIBLE);
			}
			if (artistLine != null)
			{
				artistLine.setVisibility(View.VISIBLE);
			}
			if (artistTextView != null)
			{
				artistTextView.setText(artistName);
				artistTextView.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (artistHeading != null)
			{
				artistHeading.setVisibility(View.GONE);
			}
			if (artistLine != null)
			{
				artistLine.setVisibility(View.GONE);
			}
			if (artistTextView != null)
			{
				artistTextView.setVisibility(View.GONE);
			}
		}
		
		// Order matters: the cached status and stored position are shown first, then replaced
		// below by the live playback state when the audio service is bound.
		updateStatusForFile(item.getUri());
		restoreSeekPosition(item.getUri());
		
		// The item duration is in seconds while the seek bar works in milliseconds, so 95 s gives
		// a max of 95000. A duration of 0 or less leaves the previous max and total time.
		if (item.getDuration() > 0)
		{
			setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
			if (getSeekBar() != null)
			{
				seekBar.setMax(item.getDuration() * 1000); // milliseconds
			}
		}

		updateGotoMenuItem();
		updateMenuItems();

		// Applies the same state-to-UI mapping as AudioServiceReceiver, so a screen opened
		// mid-playback matches what a broadcast would have produced.
		if (audioService != null)
		{
			updatePlayPauseButtons(audioService.isPlaying());
			PlaybackState playbackState = audioService.getPlaybackState();
			if (playbackState == PlaybackState.Playing)
			{
				updateSeekBar();
				startProgressTimer();
				setStatusText(getStatusOrDefault(getCurrentFileUrl(), CacheState.PLAYING));
			}
			else if (playbackState == PlaybackState.Paused)
			{
				pauseProgressTimer();
				setStatusText(CacheState.PAUSED);
			}
			else if (playbackState == PlaybackState.Stopped)
			{
				resetSeekBar();
				startProgressTimer();
				setStatusText(getStatusOrDefault(getCurrentFileUrl(), CacheState.STOPPED));
			}
			else if (playbackState == PlaybackState.Preparing)
			{
				startProgressTimer();
				if (playlist != null)
				{
					AudioItem playlistItem = playlist.getItem(currentTrack);
					if (playlistItem != null && playlistItem.isDownloadable() && (audioCacheService == null || !audioCacheService.isCached(playlistItem.getUri())))
					{
						setStatusMessage(getString(R.string.buffering));
					}
				}
			}
		}

		String label = "Podcast (" + UiHelper.getActivityTitle(this, titleId) + ")";
	}
	
	/**
	 * Starting the service lets it keep running after the activity unbinds; binding happens only
	 * once, and an already bound service just gets a seek bar refresh.
	 */
	void startAudioService(Intent intent)
	{
		startService(intent);
		if (!audioServiceBound)
		{
			audioServiceBinding = true;
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		else
		{
			updateSeekBar();
		}
	}
	
	/**
	 * Adds the entry only if its id is not in the menu yet, so repeated calls never duplicate it.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int nameId)
	{
		android.view.MenuItem item = menu.findItem(id);
		if (item == null)
		{
			menu.add(Menu.NONE, id, Menu.NONE, nameId);
		}
	}
	
	/**
	 * Shows exactly one of play and pause and points the container's click listener at the action
	 * the visible button stands for.
	 */
	void updatePlayPauseButtons(boolean isPlaying)
	{
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (buttonsView == null)
		{
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null)
		{
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		}
		if (playButton != null)
		{
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null)
		{
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * True only with a bound cache service and a status other than QUEUED, DOWNLOADING, DOWNLOADED
	 * or PLAYING; for example NONE, CANCELLED or ERROR allow a new download, while an unbound
	 * service always gives false.
	 */
	private boolean isDownloadable(String fileUrl)
	{
		if (audioCacheService != null)
		{
			CacheState status = audioCacheService.getStatus(fileUrl);
			return status != CacheState.QUEUED &&
					status != CacheState.DOWNLOADING &&
					status != CacheState.DOWNLOADED &&
					status != CacheState.PLAYING;
		}
		return false;
	}

	/**
	 * True when the service's current item belongs to this playlist, whichever track that is.
	 */
	private boolean isPlaylistPlaying()
	{
		return audioService != null && playlist != null && playlist.contains(audioService.getCurrentItem());
	}

	private boolean isQueuedOrDownloading(String fileUrl)
	{
		if (audioCacheService != null)
		{
			CacheState status = audioCacheService.getStatus(fileUrl);
			return status == CacheState.QUEUED || status == CacheState.DOWNLOADING;
		}
		return false;
	}

	/**
	 * Stricter than isPlaylistPlaying: the service's track index must also equal the shown track.
	 */
	private boolean isPlayingCurrentTrack()
	{
		return audioService != null && playlist != null && playlist.contains(audioService.getCurrentItem()) && audioService.getTrackIndex() == currentTrack;
	}

	/**
	 * Null and empty never match, so the empty URL that getCurrentFileUrl gives without a playlist
	 * cannot equal an empty argument.
	 */
	final boolean isCurrentFile(String fileUrl)
	{
		return fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(getCurrentFileUrl());
	}

	@Override
	public void onBackPressed()
	{
		// The hook runs before finish so it still sees a live activity.
		ActivityHooks.onBackPressed(Podcast4248_Episode.this);
		finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = false;
		// Ids 11 to 19 are those added by onCreateContextMenu; any other id goes to the
		// superclass.
		switch (item.getItemId()) {
		case 11:
			// Case 11 asks for autoplay: the bound call passes true as its last argument and the
			// intent path sets AUTOPLAY to true. Case 12 passes false in both paths. With no bound
			// service the DOWNLOAD intent starts AudioCacheService to do the work.
			if (audioCacheService != null)
			{
				audioCacheService.download(getCurrentFileUrl(), false, true);
			}
			else
			{
				Intent downloadService = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				downloadService.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFileUrl());
				downloadService.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
				startService(downloadService);
			}
			handled = true;
			break;
		case 12:
			if (audioCacheService != null)
			{
				audioCacheService.download(getCurrentFileUrl(), false, false);
			}
			else
			{
				Intent downloadService = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				downloadService.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFileUrl());
				downloadService.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
				startService(downloadService);
			}
			handled = true;
			break;
		case 13: // cancel download
			// Cancel works only through a bound cache service; unlike download and delete, it has
			// no intent fallback.
			if (audioCacheService != null)
			{
				audioCacheService.cancelDownload(getCurrentFileUrl());
			}
			handled = true;
			break;
		case 14: // stream
			playTrack(PlayMode.STREAM);
			handled = true;
			break;
		case 15: // play
			// Plain play uses the preferred playMode, while case 14 forces streaming.
			playTrack(playMode);
			handled = true;
			break;
		case 16: // pause
			if (isPlayingCurrentTrack())
			{
				// pausePlayback checks the track again, so a pause is never sent for a different
				// playlist entry.
				pausePlayback();
			}
			handled = true;
			break;
		case 17: // stop
			if (isPlaylistPlaying())
			{
				Intent audioIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(audioIntent);
			}
			handled = true;
			break;
		case 18: // rewind
			if (isPlaylistPlaying())
			{
				// Rewind seeks whatever playlist item is playing back to 0 and saves 0 as its
				// position, but resets the bar only when that item is the shown track.
				audioService.seekTo(0);
				if (audioCacheService != null && playlist != null)
				{
					AudioItem item0 = playlist.getCurrentItem();
					if (item0 != null)
					{
						audioCacheService.setPosition(item0.getUri(), 0);
					}
				}
				if (getSeekBar() != null)
				{
					if (isPlayingCurrentTrack())
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
			}
			handled = true;
			break;
		case 19: // delete
			if (audioCacheService != null)
			{
				audioCacheService.deleteItem(getCurrentFileUrl());
			}
			else
			{
				// Without a bound cache service the delete request goes out as a DELETE intent
				// carrying the URL.
				Intent deleteService = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				deleteService.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFileUrl());
				startService(deleteService);
			}
			handled = true;
			break;
		}
		if (!handled)
		{
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast4248);
		TextView status_text = (TextView)findViewById(R.id.status_text);
		if (status_text != null)
		{
			try
			{
				// An invalid color string throws IllegalArgumentException, which is ignored so the
				// layout's own color stays.
				status_text.setTextColor(ColorUtils.parseColor("#bebebe"));
			}
			catch (IllegalArgumentException e)
			{
				// ignore invalid color constant
			}
		}

		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(playClickListener);
			// Registering the play, pause and container views gives each of them the context menu
			// built in onCreateContextMenu.
			registerForContextMenu(playButton);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null)
		{
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null)
		{
			registerForContextMenu(buttonsView);
		}

		// Look up the title index of this podcast
		if (titleId == -1)
		{
			titleId = UiHelper.getActivityIndex(this, "com.mivorio.dev236075.app249955.Podcast4248");
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			UiHelper.setupActionBar(actionBar, true, themeHelper.lookup(this, "gallery"));
			if (titleId >= 0)
			{
				UiHelper.setActionBarTitle(actionBar, UiHelper.getActivityTitle(this, titleId));
			}
			else
			{
				UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
			}
		}
		
		View frostLayer = findViewById(R.id.background_frosting);
		if (frostLayer != null)
		{
			frostLayer.setBackgroundColor(0x7f333333);
		}

		if (savedInstanceState != null)
		{
			// The saved index is restored first; the track is shown here only if a playlist is
			// already set, otherwise onStart shows it.
			currentTrack = savedInstanceState.getInt("Track");
			if (playlist != null && currentTrack != -1)
			{
				showTrack(currentTrack);
			}
		}
		if (playlist != null && currentTrack == -1)
		{
			Intent activityIntent = getIntent();
			if (activityIntent != null)
			{
				// The launching intent's TRACK_INDEX extra picks the track when none was restored,
				// defaulting to -1.
				int trackIndex = activityIntent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast4248_PlaylistManager.getCurrentPlaylist();
				showTrack(trackIndex);
			}
		}

		ActivityHooks.onCreate(this);

		// Hardware volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (menu != null)
		{
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			// Only the header is added unless the cache service is bound and a playlist is set.
			if (audioCacheService != null && playlist != null)
			{
				AudioItem item = playlist.getItem(currentTrack);
				// A downloadable item that is not cached gets download, cancel and stream choices;
				// any other item gets the plain play, pause and stop set.
				if (item != null && item.isDownloadable() && !audioCacheService.isCached(getCurrentFileUrl()))
				{
					if (downloadEnabled && isDownloadable(getCurrentFileUrl()))
					{
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}
					if (isQueuedOrDownloading(getCurrentFileUrl()))
					{
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}
					String url = getCurrentFileUrl();
					CacheState status;
					// Short-circuit evaluation assigns status in the first comparison before the
					// later ones read it. Streaming is offered for statuses such as NONE, QUEUED
					// or ERROR, but not while streaming, downloading, downloaded, playing or
					// paused.
					boolean canStream = audioCacheService != null
							&& (status = audioCacheService.getStatus(url)) != CacheState.STREAMING
							&& status != CacheState.DOWNLOADING
							&& status != CacheState.DOWNLOADED
							&& status != CacheState.PLAYING
							&& status != CacheState.PAUSED;
					if (canStream)
					{
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}
					if (isPlayingCurrentTrack() && audioService.isPlaying())
					{
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					
					if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
					{
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				}
				else
				{
					if (audioService != null)
					{
						if (!isPlayingCurrentTrack() || !audioService.isPlaying())
						{
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}
						if (isPlayingCurrentTrack() && audioService.isPlaying())
						{
							addMenuItem(menu, 16, R.string.audio_context_menu_pause);
						}
						if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
						{
							addMenuItem(menu, 17, R.string.audio_context_menu_stop);
						}
					}
					else if (!isPlayingCurrentTrack() || !audioService.isPlaying())
					{
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
				}
				// Rewind appears only once the bar is past 0; seekBar may be null after onStop
				// until it is looked up again.
				if (seekBar != null && seekBar.getProgress() > 0)
				{
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}
				// Delete is offered only for a file already in the cache.
				if (audioCacheService.isCached(getCurrentFileUrl()))
				{
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
		case 0:
			// Dialog id 0 gives the about dialog; any other id goes to the superclass.
			dialog = AboutDialog.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getSupportMenuInflater();

		menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// The items are kept so updateMenuItems and updateGotoMenuItem can change them later
		// without a menu reference.
		gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		if (showShareAction)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
				if (actionProvider != null)
				{
					actionProvider.setShareHistoryFileName("share_history.xml");
					
					String audioName = "";
					String activityTitle = getTitle().toString();
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(currentTrack);
						if (audioItem != null)
						{
							audioName = audioItem.getTitle();
							String artistName = audioItem.getArtist();
							String albumName = audioItem.getAlbum();
							String date = audioItem.getDate();
							boolean hasArtist = artistName != null && artistName.length() > 0;
							boolean hasAlbum = albumName != null && albumName.length() > 0;
							boolean hasDate = date != null && date.length() > 0;
							// The shared text is the title, an optional parenthesized part built
							// from artist, album and date, a space, and the item URI.
							if (hasArtist || hasAlbum || hasDate)
							{
								audioName += " (";
								if (hasArtist)
								{
									audioName += artistName;
									if (hasAlbum)
									{
										audioName += ", " + albumName;
									}
									if (hasDate)
									{
										Date datetime = DateParser.parse(date);
										if (datetime != null)
										{
											audioName += ", " + DateUtils.formatDateTime(this, datetime.getTime(), 524304);
										}
									}
								}
								else if (hasAlbum)
								{
									audioName += albumName;
									if (hasDate)
									{
										Date datetime = DateParser.parse(date);
										if (datetime != null)
										{
											audioName += ", " + DateUtils.formatDateTime(this, datetime.getTime(), 524304);
										}
									}
								}
								if (hasDate)
								{
									Date datetime = DateParser.parse(date);
									if (datetime != null)
									{
										audioName += DateUtils.formatDateTime(this, datetime.getTime(), 524304);
									}
								}
								audioName += ")";
							}
							audioName += " ";
							audioName += audioItem.getUri();
						}
					}
					else
					{
						// Without a playlist the activity title is shared instead.
						audioName = activityTitle;
					}
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, audioName));
					actionProvider.setShareIntent(shareIntent);
				}            
			}
		}
		else
		{
			// With sharing off, the share item is removed from the inflated menu.
			menu.removeItem(R.id.share);
		}
		UiHelper.addCommonMenuItems(menuInflater, menu, true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		// Dropping the drawables lets the background view release its images when the activity is
		// destroyed.
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		if (intent != null)
		{
			// setIntent makes later getIntent calls, such as the one in onStart, see this new
			// intent.
			setIntent(intent);
			Playlist currentPlaylist = Podcast4248_PlaylistManager.getCurrentPlaylist();
			// A null current playlist keeps the one already in use.
			if (currentPlaylist != null)
			{
				playlist = currentPlaylist;
			}
			
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			// -1, the default for a missing extra, leaves the shown track unchanged.
			if (trackIndex != -1)
			{
				showTrack(trackIndex);
			}
		}
	}
    
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			handled = true;
			break;
		case R.id.download:
			if (audioCacheService != null)
			{
				// Download without autoplay, the same request as context item 12.
				audioCacheService.download(getCurrentFileUrl(), false, false);
			}
			else
			{
				Intent downloadService = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				downloadService.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFileUrl());
				downloadService.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
				startService(downloadService);
			}
			handled = true;
			break;
		case R.id.cancel_download:
			if (audioCacheService != null)
			{
				audioCacheService.cancelDownload(getCurrentFileUrl());
			}
			handled = true;
			break;
		case R.id.goto_current_track:
			if (playlist != null)
			{
				// The playlist's current index is the track being played; -1 means none, and a
				// toast explains that instead.
				int currentTrackIndex = playlist.getCurrentIndex();
				if (currentTrackIndex != -1)
				{
					showTrack(currentTrackIndex);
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
			handled = true;
			break;
		case R.id.rewind:
			if (isPlaylistPlaying())
			{
				audioService.seekTo(0);
				if (audioCacheService != null && playlist != null)
				{
					AudioItem item2 = playlist.getCurrentItem();
					if (item2 != null)
					{
						audioCacheService.setPosition(item2.getUri(), 0);
					}
				}
				if (getSeekBar() != null)
				{
					if (isPlayingCurrentTrack())
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
			}
			handled = true;
			break;
		case R.id.delete:
			if (audioCacheService != null)
			{
				audioCacheService.deleteItem(getCurrentFileUrl());
			}
			else
			{
				Intent deleteService = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				deleteService.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFileUrl());
				startService(deleteService);
			}
			handled = true;
			break;
		case R.id.stop:
			if (isPlaylistPlaying())
			{
				Intent audioIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(audioIntent);
			}
			handled = true;
			break;
		}
		if (!handled)
		{
			// Unhandled items go to UiHelper first, then to the superclass.
			handled = UiHelper.handleMenuItem(this, item);
		}
		if (!handled)
		{
			handled = super.onOptionsItemSelected(item);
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
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (gotoCurrentTrackItem != null)
		{
			if (playlist != null && audioService != null)
			{
				// Go-to-current is visible only when the playing item is in this playlist and the
				// playlist's current index is set and differs from the shown track.
				boolean visible = playlist.contains(audioService.getCurrentItem());
				visible &= playlist.getCurrentIndex() != -1 && playlist.getCurrentIndex() != currentTrack;
				gotoCurrentTrackItem.setVisible(visible);
			}
			else
			{
				gotoCurrentTrackItem.setVisible(false);
			}
		}
    	if (downloadEnabled && audioCacheService != null && playlist != null)
    	{
    		String url = getCurrentFileUrl();
    		AudioItem item = playlist.getItem(currentTrack);
    		// useDownloads means a downloadable item that is not yet cached; download also needs a
    		// downloadable status, cancel a queued or downloading one, and delete needs the file
    		// cached.
    		boolean useDownloads = item != null && item.isDownloadable() && !audioCacheService.isCached(url);
    		if (downloadItem != null)
    		{
    			downloadItem.setVisible(useDownloads && isDownloadable(url));
    		}
    		if (cancelDownloadItem != null)
    		{
    			cancelDownloadItem.setVisible(useDownloads && isQueuedOrDownloading(url));
    		}
    		if (deleteItem != null)
    		{
    			deleteItem.setVisible(item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentFileUrl()));
    		}
    	}
    	else
    	{
    		if (downloadItem != null)
    		{
    			downloadItem.setVisible(false);
    		}
    		if (cancelDownloadItem != null)
    		{
    			cancelDownloadItem.setVisible(false);
    		}
    		if (deleteItem != null)
    		{
    			deleteItem.setVisible(false);
    		}
    	}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle input)
	{
		super.onRestoreInstanceState(input);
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
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The saved index is read back in onCreate under the same key.
		outState.putInt("Track", currentTrack);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		ActivityHooks.onStart(this);
		
		// The manager's playlist is taken only when none is set, so one set by onNewIntent stays.
		if (playlist == null)
		{
			playlist = Podcast4248_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast4248_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null)
		{
			if (currentTrack != -1)
			{
				// A track already chosen takes precedence over the launch intent's TRACK_INDEX.
				showTrack(currentTrack);
			}
			else
			{
				Intent activityIntent = getIntent();
				if (activityIntent != null)
				{
					int trackIndex = activityIntent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1)
					{
						showTrack(trackIndex);
					}
				}
			}
		}

		// Reread on each start so a change made in the preferences screen applies on return.
		playMode = PodcastPreferences.getDefaultPlayMode(this);

		// Both guards are needed: Bound covers a live connection, Binding a request whose
		// connection callback has not arrived yet.
		if (!audioServiceBound && !audioServiceBinding)
		{
			audioServiceBinding = true;
			Intent startIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, getApplicationContext(), AudioService.class);
			// Player type 2 is the value AudioServiceReceiver filters on.
			startIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
			bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (!cacheServiceBound && !cacheServiceBinding)
		{
			cacheServiceBinding = true;
			Intent startIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			bindService(startIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Receivers are created and registered only when null, and onStop unregisters and clears
		// them, so each start registers each receiver at most once.
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast4248_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (fileDownloaderReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new Podcast4248_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null)
			{
				registerReceiver(fileDownloaderReceiver, filter);
			}
		}

		if (audioCacheReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast4248_Episode$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null)
			{
				registerReceiver(audioCacheReceiver, filter);
			}
		}
		
		// Has no effect until audioService is set, since updateSeekBar needs a bound service.
		updateSeekBar();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// The cache is saved to Podcast4248_cache.dat, the same name AudioCacheServiceReceiver
		// checks for; an unbound service gets a SAVE_CACHE intent instead.
		if (audioCacheService != null)
		{
			audioCacheService.saveCache("Podcast4248_cache.dat");
		}
		else
		{
			Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev236075.app249955.extra.FILENAME", "Podcast4248_cache.dat");
			startService(intent);
		}

		// Clearing both flags lets the next onStart bind again, and nulling the field keeps later
		// calls from reaching an unbound service.
		if (audioServiceBound)
		{
	        unbindService(audioServiceConnection);
	        audioServiceBound = false;
	        audioServiceBinding = false;
	        audioService = null;
		}
		if (cacheServiceBound)
		{
	        unbindService(cacheServiceConnection);
	        cacheServiceBound = false;
	        cacheServiceBinding = false;
	        audioCacheService = null;
		}
        
        // Each receiver is unregistered and nulled so onStart creates and registers it anew.
        if (audioServiceReceiver != null)
		{
        	unregisterReceiver(audioServiceReceiver);
        	audioServiceReceiver = null;
		}
        if (fileDownloaderReceiver != null)
		{
        	unregisterReceiver(fileDownloaderReceiver);
        	fileDownloaderReceiver = null;
		}
        if (audioCacheReceiver != null)
		{
        	unregisterReceiver(audioCacheReceiver);
        	audioCacheReceiver = null;
		}

        // The cached status and seek bar views are cleared so the next lookups fetch them again.
        statusText = null;
        seekBar = null;
		ActivityHooks.onStop(this);
	}
	
	/**
	 * Does nothing unless the playlist holds currentTrack. Gives the playlist to a bound audio
	 * service, then chooses how to play: local or asset items play directly, cached downloadable
	 * items play from the cache, uncached ones stream in STREAM mode or otherwise start a download
	 * with autoplay. Remote items that are not downloadable are left alone.
	 */
	void playTrack(PlayMode expectedMode)
	{
		if (playlist == null || !playlist.isValidIndex(currentTrack))
		{
			return;
		}
		if (audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setActive(true);
		}
		
		AudioItem item = playlist.getItem(currentTrack);
		if (item != null)
		{
			// The local copy shadows the field, so the argument, not the preference, decides the
			// branch below.
			PlayMode playMode = expectedMode;
			boolean streamOnly = item.isLocal() || item.isAsset();
			if (streamOnly)
			{
				// Local and embedded items are played directly
				Intent audioIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
				audioIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrack);
				audioIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
				// The bar position is both sent as SEEK_TO and stored for this URI, so playback
				// starts where the bar shows.
				int position = getSeekPosition();
				audioIntent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", position);
				if (audioCacheService != null)
				{
					audioCacheService.setPosition(item.getUri(), position);
				}
				setStatusText(CacheState.PLAYING);
				startAudioService(audioIntent);
			}
			else if (item.isRemote() && !item.isDownloadable())
			{
				// Remote-only items are not played from here
			}
			else if (item.isDownloadable()) // Remote and downloadable
			{
				if (audioCacheService != null)
				{
					if (audioCacheService.isCached(item.getUri()))
					{
						Intent audioIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						audioIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrack);
						audioIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
						int position = getSeekPosition();
						audioIntent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", position);
						audioCacheService.setPosition(item.getUri(), position);
						// The status says STREAMING when the service is already streaming this
						// same file, otherwise PLAYING.
						if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming())
						{
							setStatusText(CacheState.STREAMING);
						}
						else
						{
							setStatusText(CacheState.PLAYING);
						}
						startAudioService(audioIntent);
					}
					else if (playMode == PlayMode.STREAM)
					{
						// Streaming
						Intent audioIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						audioIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrack);
						audioIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
						int position = getSeekPosition();
						audioIntent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", position);
						audioCacheService.setPosition(item.getUri(), position);
						// The reverse of the cached case: PLAYING only when the service already
						// plays this file from local storage, otherwise STREAMING.
						if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal())
						{
							setStatusText(CacheState.PLAYING);
						}
						else
						{
							setStatusText(CacheState.STREAMING);
						}
						startAudioService(audioIntent);
					}
					else if (isDownloadable(item.getUri()))
					{
						String itemUrl = item.getUri();
						if (itemUrl != null && itemUrl.length() > 0)
						{
							// A download needs external storage; without it a toast explains why
							// nothing happens.
							if (StorageUtils.isExternalStorageAvailable())
							{
								// The current bar position is stored before the download is
								// requested.
								audioCacheService.setPosition(item.getUri(), getSeekPosition());
								// A false result means the download could not start, and the toast
								// is then the only feedback.
								if (audioCacheService.download(itemUrl, false, true))
								{
									// Download started
								}
								else
								{
									// Download could not start
									Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
								}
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
					// A downloadable item needs the bound cache service for every path, so without
					// it only a toast is shown.
					Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	final String getCurrentFileUrl()
	{
		// Empty string when there is no playlist; callers guard against it with empty-string
		// checks.
		return playlist != null ? playlist.getItem(currentTrack).getUri() : "";
	}
	
	/**
	 * Only a stored position above 0 moves the bar, so 0 or an unknown file leaves it as it is.
	 */
	final void restoreSeekPosition(String url)
	{
		if (audioCacheService != null)
		{
			int position = audioCacheService.getPosition(url);
			if (position > 0)
			{
				if (getSeekBar() != null)
				{
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.formatMillis(position));
				}
			}
		}
	}
	
	/**
	 * Pauses only when the service's current item is in this playlist and at the shown index;
	 * PAUSED is recorded in the cache before the PAUSE intent is sent.
	 */
	final void pausePlayback()
	{
		if (audioService != null && playlist != null && playlist.contains(audioService.getCurrentItem()))
		{
			if (audioService.getTrackIndex() == currentTrack)
			{
				if (audioCacheService != null)
				{
					audioCacheService.setStatus(getCurrentFileUrl(), CacheState.PAUSED);
				}
				Intent audioIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
				startService(audioIntent);
			}
		}
	}
	
	final void setStatusMessage(String message)
	{
		if (statusText == null)
		{
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null)
		{
			statusText.setText(message);
		}
	}

	/**
	 * STOPPED and READY clear the line; every other state, through the default case, shows its own
	 * label.
	 */
	final void setStatusText(CacheState status)
	{
		if (statusText == null)
		{
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null)
		{
			switch (status)
			{
			default:
			case NONE:
				statusText.setText(status.getLabel(this));
				break;
			case STOPPED:
			case READY:
				statusText.setText("");
				break;
			}
		}
	}
	
	/**
	 * Position in milliseconds read from the seek bar; 0 when the bar is missing.
	 */
	private int getSeekPosition()
	{
		if (getSeekBar() != null)
		{
			return seekBar.getProgress();
		}
		return 0;
	}

	final void updateStatusForFile(String fileUrl)
	{
		if (audioCacheService != null)
		{
			CacheState status = audioCacheService.getStatus(fileUrl);
			// Shows the cached state of the given file; nothing changes while the cache service is
			// unbound.
			setStatusText(status);
		}
	}
	
	private void setTotalTime(String timeText)
	{
		if (totalTimeText == null)
		{
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeText != null)
		{
			totalTimeText.setText(timeText);
		}
	}
	
	final void setCurrentTime(String timeText)
	{
		if (currentTimeText == null)
		{
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeText != null)
		{
			currentTimeText.setText(timeText);
		}
	}

	final CacheState getStatusOrDefault(String fileUrl, CacheState defaultState)
	{
		// NONE, including the unbound case, becomes defaultState: a DOWNLOADED file keeps
		// DOWNLOADED, while a file unknown to the cache gets the default, such as PLAYING.
		CacheState status = audioCacheService != null ? audioCacheService.getStatus(fileUrl) : CacheState.NONE;
		if (status == CacheState.NONE)
		{
			status = defaultState;
		}
		return status;
	}
	
	final void resetSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	final void updateSeekBar()
	{
		// Looked up on every call, unlike getSeekBar, so a bar cleared in onStop is found again.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null)
		{
			boolean isPlayingTrack = (playlist != null && playlist.contains(audioService.getCurrentItem()));
			isPlayingTrack &= audioService.getTrackIndex() == currentTrack;
			// Live values are used only when the service is prepared and playing the shown track;
			// otherwise the position stored in the cache service is shown.
			if (audioService.isPrepared() && isPlayingTrack)
			{
				// The service's duration and position are treated as milliseconds, matching the
				// seconds-times-1000 max set by showTrack.
				seekBar.setMax(audioService.getDuration());
				int seekPosition = audioService.getPosition();
				if (seekPosition > 0)
				{
					seekBar.setProgress(seekPosition);
					setCurrentTime(TimeFormatter.formatMillis(seekPosition));
				}
				else
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int duration = audioService.getDuration();
				if (duration > 0)
				{
					setTotalTime(TimeFormatter.formatMillis(duration));
				}
				else
				{
					setTotalTime("0:00");
				}
				if (audioService.isPlaying())
				{
					// While playing, progressUpdater is posted on the bar's queue one second
					// later.
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
			else
			{
				AudioItem playingItem = playlist != null ? playlist.getItem(currentTrack) : null;
				if (audioCacheService != null && playingItem != null)
				{
					int seekPosition = audioCacheService.getPosition(playingItem.getUri());
					if (seekPosition > 0)
					{
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormatter.formatMillis(seekPosition));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				else
				{
					// Without a cache service or item only the bar is reset, so the time text
					// keeps its last value.
					seekBar.setProgress(0);
				}
			}
			// A fresh listener is attached on every call, replacing the previous one.
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener5(this));

			// Pause shows only when the service plays and the playing item is the shown track.
			updatePlayPauseButtons(audioService.isPlaying() && isPlayingTrack);
		}
	}

	final void updateGotoMenuItem()
	{
		if (gotoCurrentTrackItem != null)
		{
			boolean oldVisible = gotoCurrentTrackItem.isVisible();
			// Visible when a bound service plays from this playlist and the playlist's current
			// index differs from the shown track; the menu is invalidated only on a real change.
			boolean newVisible = audioService != null && currentTrack != -1 && isPlaylistPlaying() && (playlist == null || playlist.getCurrentIndex() != currentTrack);
			if (oldVisible != newVisible)
			{
				gotoCurrentTrackItem.setVisible(newVisible);
				invalidateOptionsMenu();
			}
		}
	}
	
	/**
	 * Applies the cache-driven rules of onPrepareOptionsMenu to the kept items, but here cancel
	 * follows DOWNLOADING only and downloadEnabled is not checked. invalidateOptionsMenu runs once
	 * at the end, and only if a visibility changed.
	 */
	final void updateMenuItems()
	{
		boolean needsInvalidation = false;
		if (audioCacheService != null && playlist != null)
		{
    		String url = getCurrentFileUrl();
    		AudioItem item = playlist.getItem(currentTrack);
    		boolean useDownloads = item != null && item.isDownloadable() && !audioCacheService.isCached(url);
    		if (downloadItem != null)
    		{
    			boolean oldVisible = downloadItem.isVisible();
    			boolean newVisible = useDownloads && isDownloadable(url);
    			if (oldVisible != newVisible)
    			{
    				downloadItem.setVisible(newVisible);
    				needsInvalidation = true;
    			}
    		}
    		if (cancelDownloadItem != null)
    		{
    			boolean oldVisible = cancelDownloadItem.isVisible();
    			boolean newVisible = useDownloads && audioCacheService.getStatus(url) == CacheState.DOWNLOADING;
    			if (oldVisible != newVisible)
    			{
    				cancelDownloadItem.setVisible(newVisible);
    				needsInvalidation = true;
    			}
    		}
    		if (deleteItem != null)
    		{
    			boolean oldVisible = deleteItem.isVisible();
    			boolean newVisible = item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentFileUrl());
    			if (oldVisible != newVisible)
    			{
    				deleteItem.setVisible(newVisible);
    				needsInvalidation = true;
    			}
    		}
		}
		else
		{
			if (downloadItem != null)
			{
				if (downloadItem.isVisible())
				{
					downloadItem.setVisible(false);
					needsInvalidation = true;
				}
			}
			if (cancelDownloadItem != null)
			{
				if (cancelDownloadItem.isVisible())
				{
					cancelDownloadItem.setVisible(false);
					needsInvalidation = true;
				}
			}
			if (deleteItem != null)
			{
				if (deleteItem.isVisible())
				{
					deleteItem.setVisible(false);
					needsInvalidation = true;
				}
			}
		}
		if (needsInvalidation)
		{
			invalidateOptionsMenu();
		}
	}

	final void startProgressTimer()
	{
		// Acts only once currentTimeText has been looked up: stops the blink task and makes the
		// time text visible.
		if (progressTimer != null && currentTimeText != null)
		{
			progressTimer.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	final void pauseProgressTimer()
	{
		// Starts the blink task while playback is paused.
		if (progressTimer != null)
		{
			progressTimer.start();
		}
	}
	
	/**
	 * Repeating task around BlinkIndicatorRunnable; startProgressTimer stops it and
	 * pauseProgressTimer starts it.
	 */
	private RepeatingTask progressTimer = new RepeatingTask(new BlinkIndicatorRunnable(this));

	/**
	 * Posted by updateSeekBar one second ahead while playback runs.
	 */
	Runnable progressUpdater = new EpisodeProgressRunnable3(this);
}
