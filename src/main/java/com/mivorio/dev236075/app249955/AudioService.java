/*
 * Screens set the Playlist and send intents; onStartCommand maps each action to a method, and
 * playTrack, startPlayback and the MediaPlayer callbacks onPrepared, onCompletion and onError
 * carry a track from choice to end. setPlaybackState is the one place state changes: it updates
 * the playlist, starts or stops the per-second position broadcast and the station title polling,
 * and broadcasts the new state. All broadcasts are limited to this package. Runnables run on a
 * main-looper handler, and the stream lookups are StreamInfoTask instances cancelled through
 * cancelRetry and cancelMetadataUpdate.
 */
package com.mivorio.dev236075.app249955;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.IOException;

/**
 * Plays the playlist the screens hand it with setPlaylist, one track at a time, and broadcasts its
 * state, position, track and errors. Downloaded tracks play from the cache's file, bundled ones
 * from the assets and the others from their address.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, FocusCallback {

	public static final String START_ACTION = "com.mivorio.dev236075.app249955.audio.action.START";
	public static final String PLAY_ACTION = "com.mivorio.dev236075.app249955.audio.action.PLAY";
	public static final String PAUSE_ACTION = "com.mivorio.dev236075.app249955.audio.action.PAUSE";
	public static final String STOP_ACTION = "com.mivorio.dev236075.app249955.audio.action.STOP";
	public static final String SKIP_ACTION = "com.mivorio.dev236075.app249955.audio.action.SKIP";
	public static final String PREVIOUS_ACTION = "com.mivorio.dev236075.app249955.audio.action.PREVIOUS";
	public static final String REWIND_ACTION = "com.mivorio.dev236075.app249955.audio.action.REWIND";

	public static final String STATE_CHANGED_BROADCAST = "com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED";
	public static final String POSITION_CHANGED_BROADCAST = "com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED";
	public static final String TRACK_CHANGED_BROADCAST = "com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED";
	public static final String NOW_PLAYING_TEXT_CHANGED_BROADCAST = "com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED";
	public static final String ERROR_BROADCAST = "com.mivorio.dev236075.app249955.broadcast.ERROR";

	public static final String EXTRA_TRACK_INDEX = "com.mivorio.dev236075.app249955.extra.TRACK_INDEX";
	public static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev236075.app249955.extra.PLAYER_TYPE";
	public static final String EXTRA_SEEK_TO = "com.mivorio.dev236075.app249955.extra.SEEK_TO";
	public static final String EXTRA_STATE = "com.mivorio.dev236075.app249955.extra.STATE";
	public static final String EXTRA_CURRENT_ITEM = "com.mivorio.dev236075.app249955.extra.CURRENT_ITEM";
	public static final String EXTRA_SEEK_POSITION = "com.mivorio.dev236075.app249955.extra.SEEK_POSITION";
	public static final String EXTRA_FILE = "com.mivorio.dev236075.app249955.extra.FILE";
	public static final String EXTRA_URL = "com.mivorio.dev236075.app249955.extra.FROM_URI";
	public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE";

	static final long RETRY_DELAY_ONLINE = 10000L;
	static final long RETRY_DELAY_OFFLINE = 30000L;
	static final long RETRY_BACKOFF_ONLINE = 20000L;
	static final long RETRY_BACKOFF_OFFLINE = 60000L;
	static final int MAX_RETRIES_ONLINE = 5;
	static final int MAX_RETRIES_OFFLINE = 2;
	static final long METADATA_DELAY_ONLINE = 15000L;
	static final long METADATA_DELAY_OFFLINE = 60000L;

	/**
	 * The same id every time, so each updateNotification replaces the one foreground notification.
	 */
	static final int NOTIFICATION_ID = 1;
	static final String NOTIFICATION_CHANNEL = "playback";
	static final long POSITION_INTERVAL = 1000L;

	AudioPlayer player;
	PlaybackState playbackState = PlaybackState.Stopped;
	Playlist playlist;
	AudioItem currentItem;
	/**
	 * -1 means no playlist track, as after playUrl or when refresh cannot find the current item in
	 * a new playlist.
	 */
	int trackIndex = -1;
	int playerType;
	/**
	 * -1 means start from the beginning; handlePlay sets it and startPlayer uses it once.
	 */
	int seekTo = -1;
	boolean active;
	String nowPlayingText = "";
	/**
	 * The current item when it is a live stream, else null; it selects the lookup path in onError
	 * and starts title polling when playback begins.
	 */
	AudioItem station;

	AudioFocusHelper audioFocusHelper;
	AudioFocusState audioFocusState = AudioFocusState.NoFocusNoDuck;

	CacheStore cacheService;
	boolean cacheBound;
	private AudioCacheConnection2 cacheConnection;

	/**
	 * Bound to the main looper, so every posted Runnable runs on the main thread.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());
	boolean retryAttempted;
	int retryCount;
	/**
	 * Retry lookup in flight; cancelRetry cancels it and onUrlLookupFinished clears it.
	 */
	StreamInfoTask lookupTask;
	StreamInfoTask metadataTask;
	String metadataUrl;

	/**
	 * Looks the stream up again; PlaybackRetryListener restarts it when the station answers with a
	 * title, or tries later.
	 */
	final Runnable retryRunnable = new Runnable() {
		@Override
		public void run() {
			retryAttempted = true;
			if (currentItem != null) {
				final UrlCallback callback = new PlaybackRetryListener(AudioService.this);
				lookupTask = new StreamInfoTask(new MetadataListener() {
					@Override
					public void onMetadata(StreamInfo info) {
						// The station counts as up when a non-empty info with a nonzero status
						// comes back; if it gives no song title, the station item's title stands
						// in.
						boolean online = info != null && info != StreamInfo.empty() && info.getStatus() != 0;
						String title = online ? info.getSongTitle() : null;
						if (online && (title == null || title.length() == 0) && station != null) {
							title = station.getTitle();
						}
						// A null title means the station did not answer; PlaybackRetryListener
						// decides what follows from it.
						callback.onStreamUrls(title, null);
					}
				});
				lookupTask.execute(currentItem.getUri());
			}
		}
	};
	private final Runnable metadataRunnable = new Runnable() {
		@Override
		public void run() {
			// A new task on each run, whose answer goes to StreamUrlListener.
			metadataTask = new StreamInfoTask(new StreamUrlListener(AudioService.this));
			metadataTask.execute(metadataUrl);
		}
	};
	private final Runnable positionRunnable = new UpdateRunnable(this);

	@Override
	public void onCreate() {
		super.onCreate();
		audioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
		cacheConnection = new AudioCacheConnection2(this);
		// BIND_AUTO_CREATE starts the cache service if needed; until AudioCacheConnection2
		// connects, getCachedPath finds nothing and tracks play from their address.
		bindService(new Intent(AudioCacheService.START_ACTION, null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		// Every pending Runnable is cleared first, so none fires against a released player.
		handler.removeCallbacksAndMessages(null);
		cancelRetry();
		cancelMetadataUpdate();
		releasePlayer();
		giveUpAudioFocus();
		if (cacheConnection != null) {
			unbindService(cacheConnection);
			cacheConnection = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// A null intent does nothing; START_NOT_STICKY keeps the system from recreating the
		// service after it is killed.
		if (intent != null) {
			final String action = intent.getAction();
			if (getPlayAction().equals(action)) {
				handlePlay(intent);
			}
			else if (getPauseAction().equals(action)) {
				pause(true);
			}
			else if (getStopAction().equals(action)) {
				stopPlayback();
			}
			else if (getSkipAction().equals(action)) {
				skip();
			}
			else if (getPreviousAction().equals(action)) {
				previous();
			}
			else if (getRewindAction().equals(action)) {
				rewind();
			}
		}
		return START_NOT_STICKY;
	}

	public String getStartAction() {
		return START_ACTION;
	}

	public String getPlayAction() {
		return PLAY_ACTION;
	}

	public String getPauseAction() {
		return PAUSE_ACTION;
	}

	public String getStopAction() {
		return STOP_ACTION;
	}

	public String getSkipAction() {
		return SKIP_ACTION;
	}

	public String getPreviousAction() {
		return PREVIOUS_ACTION;
	}

	public String getRewindAction() {
		return REWIND_ACTION;
	}

	/**
	 * Plays TRACK_INDEX of the playlist, or its current track. A paused track asked for again
	 * resumes where it stopped, and so does a paused sound from outside the playlist.
	 */
	void handlePlay(Intent intent) {
		// The player type stays as before unless the intent carries a new one.
		playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
		// With trackIndex -1 the paused sound came from playUrl; an intent without a track index
		// resumes it instead of starting the playlist.
		if (playbackState == PlaybackState.Paused && player != null && trackIndex == -1 && !intent.hasExtra(EXTRA_TRACK_INDEX)) {
			resume();
			return;
		}
		if (playlist == null || playlist.size() == 0) {
			showError(getString(R.string.error_no_playlist));
			return;
		}
		int index = intent.getIntExtra(EXTRA_TRACK_INDEX, playlist.getCurrentIndex());
		// An index outside the playlist falls back to the first track: with 3 tracks, both -1 and
		// 3 play track 0.
		if (index < 0 || index >= playlist.size()) {
			index = 0;
		}
		int seek = intent.getIntExtra(EXTRA_SEEK_TO, -1);
		// Paused on the same track: seek if asked and possible, then resume without building a new
		// player.
		if (playbackState == PlaybackState.Paused && player != null && index == trackIndex
				&& AudioItem.isSameItem(currentItem, playlist.getItem(index))) {
			if (seek >= 0 && player.supports(PlayerFeature.SEEK_TO)) {
				player.seekTo(seek);
			}
			resume();
			return;
		}
		// Asking for the track already playing does nothing.
		if (playbackState == PlaybackState.Playing && index == trackIndex
				&& AudioItem.isSameItem(currentItem, playlist.getItem(index))) {
			return;
		}
		// Must be stored before playTrack, because startPlayer reads it once the new player is
		// prepared.
		seekTo = seek;
		playTrack(index);
	}

	/**
	 * Makes index the current track and starts it from the beginning, or from seekTo.
	 */
	final void playTrack(int index) {
		// Compared before trackIndex is overwritten; only a new index sends TRACK_CHANGED.
		boolean changed = index != trackIndex;
		trackIndex = index;
		playlist.setCurrentIndex(index);
		currentItem = playlist.getItem(index);
		station = currentItem != null && currentItem.isLiveStream() ? currentItem : null;
		// Retry state starts over for every track.
		retryAttempted = false;
		retryCount = 0;
		if (changed) {
			Intent intent = new Intent(TRACK_CHANGED_BROADCAST);
			intent.putExtra(EXTRA_TRACK_INDEX, index);
			sendAppBroadcast(intent);
		}
		startPlayback();
	}

	/**
	 * Prepares a new player for currentItem: the cache's file when it is downloaded, the asset
	 * when it is bundled, else its address.
	 */
	final void startPlayback() {
		// Any pending retry and the old player are dropped before the new player is built.
		cancelRetry();
		releasePlayer();
		// An item with an empty address stops playback instead of preparing anything.
		if (currentItem == null || currentItem.getUri().length() == 0) {
			setPlaybackState(PlaybackState.Stopped);
			return;
		}
		tryToGetAudioFocus();
		player = new AudioPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		final String uri = currentItem.getUri();
		try {
			if (currentItem.isAsset()) {
				AssetFileDescriptor fd = getAssets().openFd(uri);
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				// The descriptor is closed once the player has been given its range.
				fd.close();
			}
			else if (getCachedPath(uri) != null) {
				// A downloaded copy is played in preference to the network address.
				player.setDataSource(getCachedPath(uri));
			}
			else {
				player.setDataSource(uri);
			}
		}
		catch (IOException e) {
			releasePlayer();
			showError(getString(R.string.error_accessing_audio_file));
			return;
		}
		// Preparing is broadcast and the notification shown before prepareAsync, which returns at
		// once and calls onPrepared later.
		setPlaybackState(PlaybackState.Preparing);
		updateNotification(buildNotification());
		player.prepareAsync();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		startPlayer();
		setPlaybackState(PlaybackState.Playing);
		updateNotification(buildNotification());
		updateStatus(getCurrentTitle());
	}

	final void startPlayer() {
		if (player != null) {
			player.prepared = true;
			// A seek to 0 is skipped since a fresh player already starts there; resetting to -1
			// keeps a later resume from seeking again.
			if (seekTo > 0 && player.supports(PlayerFeature.SEEK_TO)) {
				player.seekTo(seekTo);
			}
			seekTo = -1;
			// While ducking, volume drops to a tenth instead of full.
			if (audioFocusState == AudioFocusState.NoFocusCanDuck) {
				player.setVolume(0.1f, 0.1f);
			}
			else {
				player.setVolume(1.0f, 1.0f);
			}
			player.start();
		}
	}

	/**
	 * At the end of a track the playlist moves on by its repeat mode and shuffle order: ONE_TRACK
	 * plays the track again, ALL_TRACKS wraps around, OFF stops after the last one.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// The finished track's position is broadcast as 0 before moving on.
		onPlaybackCompleted();
		if (playlist == null) {
			stopPlayback();
			return;
		}
		// The playlist's own repeat mode, read as an ordinal, is converted back and applied to it
		// again.
		playlist.setRepeatMode(RepeatMode.values()[getRepeatMode()]);
		// false means the playlist has no further track to play, and playback stops.
		if (playlist.next(AdvanceReason.COMPLETED)) {
			playTrack(playlist.getCurrentIndex());
		}
		else {
			stopPlayback();
		}
	}

	/**
	 * A failing live stream is first looked up, so StreamErrorListener can try it once more while
	 * the station is up; any other failure is reported at once.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (station != null && currentItem != null) {
			new StreamInfoTask(new StreamErrorListener(this)).execute(currentItem.getUri());
		}
		else {
			showError(getString(R.string.error_accessing_audio_file));
		}
		// Returning true tells MediaPlayer the error is handled, so onCompletion is not called for
		// it.
		return true;
	}

	/**
	 * Follows the playlist just handed over: the track being played keeps its place in it, and the
	 * playlist and the screens learn the player's state.
	 */
	public void refresh() {
		if (playlist != null) {
			// indexOf gives -1 when the playing track is not in the new playlist.
			trackIndex = currentItem != null ? playlist.indexOf(currentItem) : -1;
			playlist.setCurrentIndex(trackIndex);
			// Setting the same state again pushes it into the new playlist, rebroadcasts it and,
			// when playing, restarts the position loop.
			setPlaybackState(playbackState);
		}
	}

	final void pause(boolean giveUpFocus) {
		if (playbackState == PlaybackState.Playing && player != null) {
			player.pause();
			setPlaybackState(PlaybackState.Paused);
			updateNotification(buildNotification());
			// pause(false) is used on focus loss, where the system has already taken focus.
			if (giveUpFocus) {
				giveUpAudioFocus();
			}
		}
	}

	final void resume() {
		if (player != null) {
			// Focus is asked for again, since pause(true) gave it up.
			tryToGetAudioFocus();
			startPlayer();
			setPlaybackState(PlaybackState.Playing);
			updateNotification(buildNotification());
		}
	}

	final void pauseIfPlaying() {
		if (playbackState == PlaybackState.Playing) {
			pause(true);
		}
	}

	final void playIfPaused(Intent intent) {
		if (playbackState == PlaybackState.Paused) {
			handlePlay(intent);
		}
	}

	final void stopPlayback() {
		cancelRetry();
		releasePlayer();
		setPlaybackState(PlaybackState.Stopped);
		giveUpAudioFocus();
		// Leaves the foreground and removes the notification.
		stopForeground(true);
	}

	final void skip() {
		if (playlist != null && playlist.next(AdvanceReason.MANUAL)) {
			playTrack(playlist.getCurrentIndex());
		}
	}

	final void previous() {
		if (playlist != null && playlist.previous()) {
			playTrack(playlist.getCurrentIndex());
		}
	}

	final void rewind() {
		// Live streams and unprepared players cannot seek, so rewind then does nothing.
		if (player != null && player.supports(PlayerFeature.SEEK_TO)) {
			player.seekTo(0);
			updateProgress(currentItem.getUri(), 0);
		}
	}

	/**
	 * Plays the playlist's track with this address.
	 */
	final void play(String uri) {
		int index = playlist != null ? playlist.indexOf(uri) : -1;
		if (index >= 0) {
			playTrack(index);
		}
	}

	/**
	 * Stops the player when it is on the track with this address.
	 */
	final void stop(String uri) {
		if (currentItem != null && currentItem.getUri().equals(uri)) {
			stopPlayback();
		}
	}

	/**
	 * Plays the address in FROM_URI on its own, outside the playlist.
	 */
	final void playUrl(Intent intent) {
		String url = intent.getStringExtra(EXTRA_URL);
		if (url != null && url.length() > 0) {
			// The item has only an address and title and no type, so it never counts as an asset;
			// trackIndex -1 marks it as outside the playlist.
			AudioItemBuilder builder = new AudioItemBuilder();
			builder.uri = url;
			builder.title = url;
			currentItem = builder.build();
			trackIndex = -1;
			startPlayback();
		}
	}

	public void seekTo(int position) {
		if (player != null && player.supports(PlayerFeature.SEEK_TO)) {
			player.seekTo(position);
			updateProgress(currentItem.getUri(), position);
		}
	}

	final void releasePlayer() {
		// The position loop is stopped first, so it never reads a released player.
		handler.removeCallbacks(positionRunnable);
		if (player != null) {
			player.reset();
			player.release();
			player = null;
		}
	}

	final void setPlaybackState(PlaybackState state) {
		playbackState = state;
		if (playlist != null) {
			playlist.setState(state);
		}
		if (state == PlaybackState.Playing) {
			onPlaybackStarted();
		}
		else if (state == PlaybackState.Paused) {
			onPlaybackPaused();
		}
		else if (state == PlaybackState.Stopped) {
			onPlaybackStopped();
		}
		Intent intent = new Intent(STATE_CHANGED_BROADCAST);
		intent.putExtra(EXTRA_STATE, state.name());
		intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
		// May be null, as after playUrl is never called and no track was chosen.
		intent.putExtra(EXTRA_CURRENT_ITEM, currentItem);
		sendAppBroadcast(intent);
	}

	/**
	 * Broadcasts the position while playing, once every POSITION_INTERVAL.
	 */
	final void update() {
		// The loop stops re-posting once playback leaves Playing; onPlaybackStarted starts it
		// again.
		if (playbackState == PlaybackState.Playing && currentItem != null) {
			updateProgress(currentItem.getUri(), getPosition());
			handler.postDelayed(positionRunnable, POSITION_INTERVAL);
		}
	}

	protected void onPlaybackStarted() {
		// Removing before posting keeps only one position loop running.
		handler.removeCallbacks(positionRunnable);
		handler.post(positionRunnable);
		if (station != null && currentItem != null) {
			// Title polling of a live station starts at once, with delay 0.
			scheduleMetadataUpdate(currentItem.getUri(), 0);
		}
	}

	protected void onPlaybackPaused() {
		handler.removeCallbacks(positionRunnable);
		cancelMetadataUpdate();
	}

	protected void onPlaybackStopped() {
		handler.removeCallbacks(positionRunnable);
		cancelMetadataUpdate();
		// Clears the now-playing text and tells the screens.
		updateStatus("");
	}

	protected void onPlaybackCompleted() {
		if (currentItem != null) {
			updateProgress(currentItem.getUri(), 0);
		}
	}

	protected void updateStatus(String text) {
		nowPlayingText = text != null ? text : "";
		Intent intent = new Intent(NOW_PLAYING_TEXT_CHANGED_BROADCAST);
		// The now-playing text travels under EXTRA_ERROR_MESSAGE, the same key ERROR_BROADCAST
		// uses; receivers tell them apart by action.
		intent.putExtra(EXTRA_ERROR_MESSAGE, nowPlayingText);
		sendAppBroadcast(intent);
	}

	protected void updateProgress(String file, long ms) {
		Intent intent = new Intent(POSITION_CHANGED_BROADCAST);
		intent.putExtra(EXTRA_FILE, file);
		// The long position is narrowed to int for the extra.
		intent.putExtra(EXTRA_SEEK_POSITION, (int) ms);
		sendAppBroadcast(intent);
	}

	final void showError(String message) {
		// An error tears down like stopPlayback but keeps audio focus, then broadcasts the
		// message.
		cancelRetry();
		releasePlayer();
		setPlaybackState(PlaybackState.Stopped);
		stopForeground(true);
		Intent intent = new Intent(ERROR_BROADCAST);
		intent.putExtra(EXTRA_ERROR_MESSAGE, message);
		sendAppBroadcast(intent);
	}

	final void showTitle(String title) {
		updateStatus(title);
	}

	final void sendAppBroadcast(Intent intent) {
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	final String getCurrentTitle() {
		return currentItem != null ? currentItem.getTitle() : "";
	}

	final String buildNotification() {
		// A title X becomes X followed by the audio_notification_playing text in parentheses while
		// playing; in any other state it is just X.
		if (playbackState != PlaybackState.Playing) {
			return getCurrentTitle();
		}
		return getCurrentTitle() + " (" + getString(R.string.audio_notification_playing) + ")";
	}

	/**
	 * Shows text in the service's notification and keeps the service in the foreground with it.
	 */
	final void updateNotification(String text) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android O a notification needs a channel; creating one that already exists does
			// not add a second.
			manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, NOTIFICATION_CHANNEL);
		}
		else {
			// Before Android O the importance is set per notification through its priority.
			builder = new Notification.Builder(this).setPriority(getNotificationPriority());
		}
		Notification notification = builder.setSmallIcon(R.drawable.ic_launcher_icon)
				.setContentTitle(getString(R.string.app_name)).setContentText(text)
				.setOngoing(true).build();
		startForeground(NOTIFICATION_ID, notification);
	}

	int getNotificationPriority() {
		return Notification.PRIORITY_DEFAULT;
	}

	final void updateMetadata() {
		updateStatus(getCurrentTitle());
	}

	void tryToGetAudioFocus() {
		// Focus is requested only when not already held; a refused request leaves the state
		// unchanged.
		if (audioFocusState != AudioFocusState.Focused && audioFocusHelper != null
				&& audioFocusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
			audioFocusState = AudioFocusState.Focused;
		}
	}

	final void giveUpAudioFocus() {
		if (audioFocusState == AudioFocusState.Focused && audioFocusHelper != null
				&& audioFocusHelper.abandonFocus()) {
			audioFocusState = AudioFocusState.NoFocusNoDuck;
		}
	}

	@Override
	public void onFocusGain() {
		// startPlayer restores full volume after ducking and restarts the player, but only if the
		// state is still Playing.
		audioFocusState = AudioFocusState.Focused;
		if (playbackState == PlaybackState.Playing) {
			startPlayer();
		}
	}

	@Override
	public void onFocusLoss(boolean canDuck) {
		// canDuck lowers the volume to a tenth; otherwise playback pauses.
		audioFocusState = canDuck ? AudioFocusState.NoFocusCanDuck : AudioFocusState.NoFocusNoDuck;
		if (canDuck) {
			if (player != null && playbackState == PlaybackState.Playing) {
				player.setVolume(0.1f, 0.1f);
			}
		}
		else {
			// Focus is not abandoned because it is already lost; a later gain does not resume
			// since the state is then Paused.
			pause(false);
		}
	}

	final void scheduleRetry(String url, long delay) {
		// retryRunnable runs after delay and looks up the current item's address.
		handler.postDelayed(retryRunnable, delay);
	}

	final void cancelRetry() {
		handler.removeCallbacks(retryRunnable);
		if (lookupTask != null) {
			// cancel(true) also interrupts a task already running.
			lookupTask.cancel(true);
			lookupTask = null;
		}
	}

	final void onUrlLookupFinished() {
		lookupTask = null;
	}

	/**
	 * Asks the station for the song playing after delay ms; StreamUrlListener shows it and asks
	 * again.
	 */
	final void scheduleMetadataUpdate(String url, long delay) {
		// Only one poll is pending: a new schedule replaces the previous one.
		handler.removeCallbacks(metadataRunnable);
		metadataUrl = url;
		handler.postDelayed(metadataRunnable, delay);
	}

	final void onMetadataResult() {
		metadataTask = null;
	}

	final void cancelMetadataUpdate() {
		handler.removeCallbacks(metadataRunnable);
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public AudioItem getCurrentItem() {
		return currentItem != null ? currentItem : AudioItem.empty();
	}

	public int getTrackIndex() {
		return trackIndex;
	}

	public PlaybackState getPlaybackState() {
		return playbackState;
	}

	public boolean isPlaying() {
		return playbackState == PlaybackState.Playing;
	}

	public boolean isPaused() {
		return playbackState == PlaybackState.Paused;
	}

	public boolean isStopped() {
		return playbackState == PlaybackState.Stopped;
	}

	public boolean isPreparing() {
		return playbackState == PlaybackState.Preparing;
	}

	/**
	 * True once the track is prepared: while it plays or is paused.
	 */
	public boolean isPrepared() {
		return player != null && player.prepared;
	}

	public boolean isStreaming() {
		return currentItem != null && playbackState != PlaybackState.Stopped && !isPlayingLocal();
	}

	/**
	 * True when the current track plays from the device: a bundled or local file, or the cache.
	 */
	public boolean isPlayingLocal() {
		return currentItem != null && (currentItem.isLocal() || getCachedPath(currentItem.getUri()) != null);
	}

	/**
	 * The file the cache downloaded for uri, or null when it holds none.
	 */
	final String getCachedPath(String uri) {
		// Needs both a cache entry marked available and a non-empty stored path; otherwise null.
		if (cacheService == null || !cacheService.isCached(uri)) {
			return null;
		}
		String path = cacheService.getPath(uri);
		return path.length() > 0 ? path : null;
	}

	public int getPosition() {
		// 0 until the player is prepared.
		return player != null && player.prepared ? player.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return player != null && player.prepared ? player.getDuration() : 0;
	}

	public int getMode() {
		return playerType;
	}

	public String getNowPlayingText() {
		return nowPlayingText;
	}

	public boolean hasNowPlaying() {
		return nowPlayingText.length() > 0;
	}

	public String getPlayingUri() {
		return currentItem != null ? currentItem.getUri() : "";
	}

	public ShuffleMode getShuffleMode() {
		// Without a playlist, SEQUENTIAL is reported.
		return playlist != null ? playlist.getShuffleMode() : ShuffleMode.SEQUENTIAL;
	}

	public void setShuffleMode(ShuffleMode mode) {
		if (playlist != null) {
			playlist.setShuffleMode(mode);
		}
	}

	/**
	 * The ordinal of the RepeatMode the tracks follow.
	 */
	int getRepeatMode() {
		// Without a playlist, the ordinal of OFF is returned, so onCompletion treats it as no
		// repeat.
		return playlist != null ? playlist.getRepeatMode().ordinal() : RepeatMode.OFF.ordinal();
	}

	public void setRepeatMode(RepeatMode mode) {
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
