/*
 * Activity that lists the tracks of one podcast playlist and drives playback and caching through
 * two bound services. The audio service handles play, pause, seek and mode changes, and the cache
 * service handles downloads, saved positions and deletions. The playlist is either built directly
 * from resource arrays or, when Playlist.isExpandable says so, loaded and expanded by
 * Podcast4375_PlaylistManager, whose results come back as broadcasts to PlaylistManagerReceiver.
 * Services are bound and four broadcast receivers registered in onStart and released in onStop, so
 * list, seek bar and status updates arrive only while the activity is started. List clicks open
 * the episode activity and context-menu groups map to cache and playback actions, while scroll
 * position, status text and track-info dialog data survive recreation through the Bundle and
 * preferences.
 */
package com.mivorio.dev236075.app249955;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Podcast4375 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Static, so it is shared by every instance; while true, onCreateContextMenu may offer the two
	 * download items for remote, uncached tracks.
	 */
	private static boolean showDownloadOption = true;

	/**
	 * Shared helper whose lookup(this, "gallery") result is passed to UiHelper.setupActionBar in
	 * onCreate.
	 */
	private static ThemeHelper sGalleryHelper = new ThemeHelper();

	/**
	 * -1 means not yet resolved; onCreate replaces it with UiHelper.getThemeIndex, and the value
	 * is then reused for the action bar and the share text.
	 */
	int themeId = -1;

	/**
	 * Reread from PodcastPreferences.getDefaultPlayMode on every onStart; the STREAM value only
	 * holds until the first start.
	 */
	private PlayMode playbackSource = PlayMode.STREAM;

	/**
	 * Single Toast reused by setRepeatMode, so repeated taps on the repeat box update one message
	 * instead of creating a new toast each time.
	 */
	private Toast toast = null;

	/*
	 * When we bind to the music service, this will contain the client
	 * reference.
	 */
	AudioService audioService;

	/*
	 * When we bind to the music service cache, this will contain the client
	 * reference.
	 */
	AudioCacheService audioCacheService;

	/**
	 * Cleared in onStop after unbinding; together with serviceBindStarted it keeps
	 * bindAudioService and playTrack from binding twice.
	 */
	boolean serviceBound = false;

	/**
	 * Set as soon as a bind request is made, before the connection reports back, so a second
	 * request in that gap is skipped.
	 */
	private boolean serviceBindStarted = false;

	/**
	 * Set in onRetainNonConfigurationInstance, which runs while the activity is torn down for a
	 * configuration change, and cleared again in onPause.
	 */
	private boolean retainingConfiguration;

	/**
	 * List scroll state taken from the Bundle in onRestoreInstanceState and applied once in
	 * onResume, then cleared so later resumes keep the user's current position.
	 */
	private Parcelable listState;

	/**
	 * This flag and the next two gate context-menu groups 1, 2 and 3 in onContextItemSelected;
	 * while false those selections do nothing but are still reported as handled.
	 */
	private boolean ringtoneMenuEnabled = false;

	private boolean notificationMenuEnabled = false;

	private boolean alarmMenuEnabled = false;

	/**
	 * Gates both the share entry added to the context menu and the handling of group 4.
	 */
	private boolean shareMenuEnabled = true;

	/**
	 * When false, onCreateOptionsMenu removes the share action; when true the action gets a
	 * ShareActionProvider fed by buildShareIntent.
	 */
	private boolean shareOptionEnabled = false;

	/**
	 * Current playlist; replaced whenever the playlist manager reports a load or an expansion, and
	 * published through Podcast4375_PlaylistManager.setCurrentPlaylist before the episode screen
	 * or a save is started.
	 */
	Playlist playlist;

	/**
	 * Added to list positions to turn them into playlist indexes, both for the context menu and
	 * for list clicks; position 3 with an offset of 0 is playlist index 3.
	 */
	private int listOffset;

	/**
	 * True when the playlist comes from Podcast4375_PlaylistManager rather than straight from the
	 * resource arrays; it decides whether onStop saves the playlist and whether onRestart reloads
	 * it.
	 */
	private boolean playlistIsExpandable;

	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; set for expandable playlists and
	 * kept across recreation in the Bundle.
	 */
	private boolean needRefreshAction;

	/**
	 * When set, the next updateListAdapter starts track 0 if the service is stopped or paused on
	 * another playlist, and clears the flag once a playlist and a service are both present.
	 */
	boolean pendingListRestore;

	/**
	 * Refresh action item, or null while the menu is not built or has no refresh action;
	 * showRefreshProgress and hideRefreshProgress swap its action view.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Remembers a refresh spinner requested before refreshMenuItem existed, so onCreateOptionsMenu
	 * can show it once the item is created; saved in the Bundle for the same reason.
	 */
	private boolean refreshInProgress;

	/**
	 * Last text written by setStatusText, saved and restored so the status line survives
	 * recreation.
	 */
	private String statusText;

	boolean menuLocked = false;

	/**
	 * Created on the main thread with the activity; onPrepareDialog posts its fallback runnables
	 * here so they run after the prepare callback returns.
	 */
	private final Handler handler = new Handler();

	/**
	 * Screen rotation read from the default display at the end of onCreate; -1 until then.
	 */
	private int displayRotation = -1;

	/**
	 * True while the track info dialog is meant to be on screen; saved in the Bundle, and on
	 * recreation it makes onCreate load the playlist with a max age of 0.
	 */
	boolean showingTrackInfo;

	/**
	 * Content view inflated for TRACK_INFO_DIALOG; onPrepareDialog fills it and
	 * onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;

	/**
	 * Track whose info is being fetched; when the Bundle holds one, onCreate records that a lookup
	 * was in progress in showTrackInfo.
	 */
	AudioItem trackInfoItem;

	/**
	 * The six trackInfo strings hold the metadata shown by TRACK_INFO_DIALOG and are all saved in
	 * the Bundle; an empty artist, album, year, shoutcast or description hides its section, and an
	 * empty title shows track_has_no_title.
	 */
	String trackInfoTitle;

	String trackInfoArtist;

	String trackInfoAlbum;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	/**
	 * Vertical scroll offset of the dialog's scroll view, captured in onSaveInstanceState only
	 * while the dialog is showing.
	 */
	int trackInfoScrollY;

	/**
	 * Metadata lookup started by onPrepareDialog; kept so onDestroy can cancel it.
	 */
	Cancelable trackInfoTask;

	/**
	 * Task started when the cache service reports its cache file loaded; onStop cancels it.
	 */
	PlaylistCacheCheckTask cacheLoadTask;

	/**
	 * Looked up lazily by setCurrentTimeText and by the position broadcast handler.
	 */
	TextView timeCurrentView;

	private ImageView backgroundFrostingView;

	private TextView trackTitleView;

	/**
	 * POSITION_CHANGED broadcasts move it only while non-null; onStop clears it.
	 */
	SeekBar seekBar;

	private AudioServiceReceiver audioServiceReceiver;

	private AudioCacheServiceReceiver audioCacheServiceReceiver;

	private SetRingtoneReceiver ringtoneSetReceiver;

	private PlaylistManagerReceiver playlistManagerReceiver;

	CacheStore adapterListener;

	/**
	 * Each connection is created once per activity, so the same instance reaches bindService and
	 * later unbindService, which Android needs to match the unbind to the bind.
	 */
	private ServiceConnection audioServiceConnection = new PlaylistServiceConnection2(this);

	private ServiceConnection audioCacheServiceConnection = new PlaylistCacheConnection(this);

	private RepeatingTask callbackHandler = new RepeatingTask(new LoadingBlinkTask(this));

	Runnable clickRunnable = new PlaylistProgressUpdater(this);

	/**
	 * Cleared in onStop after unbinding; with audioCacheBindPending it stops onStart from binding
	 * the cache service twice.
	 */
	boolean audioCacheBound;

	/**
	 * Set when the cache bind request is sent, before the connection answers.
	 */
	private boolean audioCacheBindPending;

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int ABOUT_DIALOG = 0;

	private static final int TRACK_INFO_DIALOG = 2;

	private static final int GETTING_TRACK_INFO_DIALOG = 3;

	@Override
	protected void onActivityResult(int requestCode,
            int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The hook runs before the default back handling, which finishes the activity.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles clicks on the player buttons by calling methods on the audio
	 * service.
	 */
	@Override
	public void onClick(View v) {

		if (v != null) {

			// Dispatches on the id of the clicked view; ids not listed fall through with no
			// action.
			switch (v.getId()) {
				case R.id.play:
					if (audioService != null) {
						// The current playlist is handed to the service before the play request,
						// so the TRACK_INDEX extra refers to this playlist; with no playlist the
						// index sent is 0.
						audioService.setPlaylist(playlist);
						audioService.refresh();
						Intent nextIntent = new Intent(audioService.getPlayAction(), null,
								this, audioService.getClass());
						nextIntent.putExtra(
								"com.mivorio.dev236075.app249955.extra.TRACK_INDEX",
								playlist != null ? playlist.getCurrentIndex() : 0);
						// Player type 2 is the same value sent by bindAudioService and by the
						// autoplay path in AudioCacheServiceReceiver.
						nextIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE",
								2);
						startService(nextIntent);
					}
					break;

				case R.id.pause:
					// Pause and stop are sent as intents built from the service's own action names
					// and class, so they need a bound service and do nothing before the binding
					// exists.
					if (audioService != null) {
						Intent nextIntent = new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass());
						startService(nextIntent);
					}
					break;

				case R.id.stop:
					if (audioService != null) {
						Intent nextIntent = new Intent(audioService.getStopAction(), null,
								this, audioService.getClass());
						startService(nextIntent);
					}
					break;

				case R.id.prev:
					// When the service holds this playlist, previous and next go to the service;
					// otherwise only the local current index moves, and the list redraws to show
					// the new selection.
					if (isCurrentPlaylistPlaying()) {
						Intent nextIntent = new Intent(audioService.getPreviousAction(), null,
								this, audioService.getClass());
						startService(nextIntent);
					} else {
						if (playlist != null) {
							playlist.previous();
							BaseAdapter adapter = ((BaseAdapter) getListAdapter());
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
					}
					break;

				case R.id.next:
					if (isCurrentPlaylistPlaying()) {
						Intent nextIntent = new Intent(audioService.getSkipAction(), null,
								this, audioService.getClass());
						startService(nextIntent);
					} else {
						if (playlist != null) {
							playlist.next(AdvanceReason.MANUAL);
							BaseAdapter adapter = ((BaseAdapter) getListAdapter());
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
					}
					break;
				case R.id.indicator_shuffle_box:
					ShuffleMode mode;
					String message;
					// Flips between SHUFFLE and SEQUENTIAL based on getPlaybackOrder and applies
					// the new mode to both the service and the playlist; the choice is not written
					// to preferences.
					if (getPlaybackOrder() == ShuffleMode.SEQUENTIAL) {
						mode = ShuffleMode.SHUFFLE;
						message = getString(R.string.audio_shuffle_is_on);
					} else {
						mode = ShuffleMode.SEQUENTIAL;
						message = getString(R.string.audio_shuffle_is_off);
					}
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
					if (audioService != null) {
						audioService.setShuffleMode(mode);
					}
					if (playlist != null) {
						playlist.setShuffleMode(mode);
					}
					break;
				case R.id.indicator_repeat_box:
					// Cycles the stored repeat mode OFF to ONE_TRACK to ALL_TRACKS and back to
					// OFF, reading the same preferences file and key that setRepeatMode writes; a
					// missing key counts as OFF, and valueOf throws on stored text that is not a
					// constant name.
					switch (RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity",
							MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
						case OFF:
							setRepeatMode(RepeatMode.ONE_TRACK,
									getString(R.string.repeating_current_song));
							break;
						case ONE_TRACK:
							setRepeatMode(RepeatMode.ALL_TRACKS,
									getString(R.string.repeating_all_songs));
							break;
						case ALL_TRACKS:
							setRepeatMode(RepeatMode.OFF,
									getString(R.string.repeat_is_off));
							break;
						default:
							break;
					}
					break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		Intent intent;
		boolean handled = false;

		// Item ids are the list positions set in onCreateContextMenu and group ids name the
		// action; an id of -1 goes straight to the superclass.
		int index = item.getItemId();

		if (index != -1) {

			handled = true;

			// A long-press at position 3 with listOffset 0 acts on playlist index 3.
			index += listOffset;

			// Groups 1 to 3 set a ringtone, notification or alarm sound, 4 shares, 6 fetches track
			// info, 11 and 12 download, 13 cancels a download, 14 and 15 play, 16 pauses, 17
			// stops, 18 rewinds and 19 deletes the cached copy.
			switch (item.getGroupId()) {
				case 1:
					if (ringtoneMenuEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;

				case 2:
					if (notificationMenuEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;

				case 3:
					if (alarmMenuEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;

				case 4:
					if (shareMenuEnabled) {
						intent = null;

						// Shares the track's display text as plain text; with no playlist or no
						// item a toast is shown and no share activity starts.
						if (playlist != null) {
							AudioItem selectedTrack = playlist.getItem(index);
							if (selectedTrack != null) {
								String title = getTrackDisplayText(selectedTrack);
								// Falls back to listening_to formatted with the activity title.
								if (title.length() == 0) {
									title = getString(R.string.listening_to,
											UiHelper.getActivityTitle(this, themeId));
								}
								intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(android.content.Intent.EXTRA_TEXT,
										title);
							} else {
								Toast.makeText(
										this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;

				case 6:
					if (playlist != null) {
						AudioItem curTrack = playlist.getItem(index);
						if (curTrack != null) {
							curTrack.getType().isLiveStream();
							// Stores the item and shows the progress dialog; onPrepareDialog then
							// starts the metadata task that matches trackInfoItem.
							trackInfoItem = curTrack;
							showDialog(GETTING_TRACK_INFO_DIALOG);
						}
					}
					break;

				case 11:
					if (playlist != null) {
						AudioItem selectedTrack = playlist.getItem(index);
						// Only remote, non-live tracks can be downloaded. Group 11 calls the bound
						// cache service with true as the last argument, or sends a DOWNLOAD intent
						// with AUTOPLAY true when unbound; group 12 does the same with false. With
						// AUTOPLAY true, AudioCacheServiceReceiver plays the track once DOWNLOADED
						// or ALREADY_IN_CACHE arrives.
						if ((selectedTrack != null)
								&& selectedTrack.isRemote()
                                && !selectedTrack.getType().isLiveStream())

						{
							if (audioCacheService != null) {
								audioCacheService.download(selectedTrack.getUri(),
										false, true);
							} else {
								// Without a binding the request goes through startService, which
								// also creates the cache service when it is not running.
								Intent nextIntent = new Intent(
										"com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(),
										AudioCacheService.class);
								nextIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI",
										selectedTrack.getUri());
								nextIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY",
										true);
								startService(nextIntent);
							}
						}
					}
					break;

				case 12:
					if (playlist != null) {
						AudioItem selectedTrack = playlist.getItem(index);
						if ((selectedTrack != null)
								&& selectedTrack.isRemote()
                                && !selectedTrack.getType().isLiveStream())

						{
							if (audioCacheService != null) {
								audioCacheService.download(selectedTrack.getUri(),
										false, false);
							} else {
								Intent nextIntent = new Intent(
										"com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(),
										AudioCacheService.class);
								nextIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI",
										selectedTrack.getUri());
								nextIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY",
										false);
								startService(nextIntent);
							}
						}
					}
					break;

				case 13:
					// Cancelling needs the bound cache service; while unbound the selection is
					// ignored.
					if (playlist != null && audioCacheService != null) {
						AudioItem selectedTrack = playlist.getItem(index);
						if (selectedTrack != null) {
							audioCacheService.cancelDownload(selectedTrack
									.getUri());
						}
					}
					break;

				case 14:
					// Stream and play both go through playTrack, which resumes from the cached
					// position when the cache service knows one.
					playTrack(index);
					break;

				case 15:
					playTrack(index);
					break;

				case 16:
					// Pause and stop only act when the service holds a matching playlist and this
					// index is its current track; refresh and setActive run before the action
					// intent is sent.
					if (audioService != null
							&& playlist != null
							&& (playlist.matches(audioService.getPlaylist()) && playlist
									.isCurrentIndex(index))) {

						audioService.refresh();
						audioService.setActive(true);

						intent = new Intent(audioService.getPauseAction(), null, this,
								audioService.getClass());
						startService(intent);
					}
					break;

				case 17:
					if (audioService != null
							&& playlist != null
							&& (playlist.matches(audioService.getPlaylist()) && playlist
									.isCurrentIndex(index))) {

						audioService.refresh();
						audioService.setActive(true);

						intent = new Intent(audioService.getStopAction(), null, this,
								audioService.getClass());
						startService(intent);
					}
					break;

				case 18:
					if (audioService != null && playlist != null) {
						boolean doNotify = false;
						// For the current track the service seeks to 0 and the cached position is
						// reset as well; for any other track only the cached position is reset,
						// which needs the cache service. The list redraws only when a reset
						// happened.
						if (playlist.matches(audioService.getPlaylist()) && playlist
										.isCurrentIndex(index)) {

							audioService.refresh();
							audioService.setActive(true);
							audioService.seekTo(0);

							if (audioCacheService != null) {
								audioCacheService.setPosition(playlist.getUri(index), 0);
							}
							doNotify = true;
						} else if (audioCacheService != null) {
							audioCacheService.setPosition(playlist.getUri(index), 0);
							doNotify = true;
						}
						if (doNotify) {
							BaseAdapter adapter = ((BaseAdapter) getListAdapter());
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;

				case 19:
					if (playlist != null) {
						AudioItem selectedTrack = playlist.getItem(index);
						if (selectedTrack != null) {
							// Deletes the cached copy directly when bound, or through a DELETE
							// intent to the cache service otherwise; the DELETED broadcast then
							// shows a toast if the URI is in this playlist.
							if (audioCacheService != null) {
								audioCacheService.deleteItem(selectedTrack.getUri());
							} else {
								Intent nextIntent = new Intent(
										"com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null,
										getApplicationContext(),
										AudioCacheService.class);
								nextIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI",
										selectedTrack.getUri());
								startService(nextIntent);
							}
						}
					}
					break;

				default:
					// Groups not listed fall back to the superclass result.
					handled = super.onContextItemSelected(item);
					break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Initializes the activity, sets up the action bar and the list, restores
	 * the saved state, and loads or builds the playlist.
	 * 
	 * The activity is recreated, by Android, after screen rotations and other
	 * configuration changes, such as changing language.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		final ActionBar actionBar;
		// Resolved before the action bar is themed with it.
		if (themeId == -1) {
			themeId = UiHelper.getThemeIndex(this);
		}
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, false,
					sGalleryHelper.lookup(this, "gallery"));
			UiHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		// Long-presses on list rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		boolean showTrackInfo = false;

		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			// ARGB color with alpha 0x7F out of 0xFF, so the frosting view is about half
			// transparent.
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}

		// Reads the values written by onSaveInstanceState under the same keys; a stored
		// GettingTrackInfo item means a lookup was running, so showTrackInfo records that.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				showTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setStatusText(statusText);
			}
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		pendingListRestore = false;
		// Work is only started when the playlist manager is idle; if it is still loading or
		// expanding, its broadcast later delivers the playlist to PlaylistManagerReceiver.
		if (!Podcast4375_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(this,
					R.array.Podcast4375_track_types, R.array.Podcast4375_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				// 86400000 ms is 24 hours; the manager gets a max age of 0 instead while track
				// info is showing or being fetched.
				loadPlaylist(showingTrackInfo || showTrackInfo ? 0L : 86400000L);
			} else {
				/*
				 * Build the playlist from the resource arrays of track files,
				 * titles, descriptions and track types.
				 */
				playlist = new PlaylistBuilder(this)
						.setName("Podcast4375/"
								+ "podcast_playlist_249955_236075_4375")
						.setTracks(this, R.array.Podcast4375_track_files,
								R.array.Podcast4375_track_titles,
								R.array.Podcast4375_track_descriptions,
								R.array.Podcast4375_track_types)
						.setExpandMode(ExpandMode.MANUAL)
						.setShuffleMode(getPlaybackOrder())
						.setRepeatMode(getRepeatMode())
						.setDetailActivity("com.mivorio.dev236075.app249955.Podcast4375_Episode").build();
	
				// The adapter is built right away, since no manager broadcast follows for a
				// playlist built from the resource arrays.
				updateListAdapter(listView);
			}
		} else {
			// On a fresh start the expandability is computed here; after recreation the Bundle
			// values read above are kept.
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this,
						R.array.Podcast4375_track_types,
						R.array.Podcast4375_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			// While the manager is expanding, the spinner is shown now, or deferred through
			// refreshInProgress until the refresh item exists.
			if (Podcast4375_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys change the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.setupLayout(this, (LinearLayout) findViewById(R.id.contentLayout));
        ActivityUtils.init(this);
        
        // Reads the current display rotation into displayRotation.
        final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display d = wm.getDefaultDisplay();
        if (d != null) {
            displayRotation = d.getRotation();
        }
	}

	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog;

		// With showDialog each id is created once here and then refreshed every time it is shown
		// in onPrepareDialog.
		switch (dialogId) {
			case ABOUT_DIALOG:
				dialog = AboutDialog.createAboutDialog(this);
				break;

			case TRACK_INFO_DIALOG:
				LayoutInflater inflater = LayoutInflater.from(this);
				// The inflated view is kept in trackInfoView so onPrepareDialog and
				// onSaveInstanceState can reach its children.
				trackInfoView = inflater.inflate(R.layout.audio_track_info,
						null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DismissDialogListener(this))
						.setOnCancelListener(new CancelDialogListener(
								this)).create();
				break;

			case GETTING_TRACK_INFO_DIALOG:
				// Indeterminate spinner shown while a metadata task runs; cancelling it goes to
				// CancelTaskListener3.
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				String message = getString(R.string.getting_track_info);
				progressDialog.setMessage(message);
				progressDialog.setIndeterminate(true);
				progressDialog
						.setOnCancelListener(new CancelTaskListener3(
								this));
				break;

			default:
				dialog = super.onCreateDialog(dialogId);
				break;
		}

		return dialog;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		// The menu info is cast to AdapterContextMenuInfo, which holds for the list view
		// registered in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position;
		// Items are added with the raw position as id; onContextItemSelected adds listOffset
		// again.
		index += listOffset;

		if (playlist != null && playlist.isValidIndex(index)) {

			AudioItem selectedTrack = playlist.getItem(index);
			if (selectedTrack != null) {
				menu.setHeaderTitle(selectedTrack.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// All playback and cache entries need the bound cache service; without it only the
			// header and the share entry appear.
			if (audioCacheService != null) {
				CacheState cacheState = null;

				// First branch: a remote, non-local track that is not cached yet, so download,
				// cancel and stream entries are considered.
				if ((selectedTrack != null)
						&& selectedTrack.isRemote()
						&& !selectedTrack.isLocal()
						&& (!audioCacheService.isCached(selectedTrack.getUri()))) {
					if (showDownloadOption) {
						String fileName = selectedTrack.getUri();
						boolean canDownload = false;
						if (audioCacheService != null) {
							cacheState = audioCacheService
									.getStatus(fileName);
							// Download is offered only when the item is not queued, downloading,
							// downloaded or playing, and download-and-play is also left out while
							// it is streaming.
							canDownload = !(cacheState == CacheState.QUEUED
									|| cacheState == CacheState.DOWNLOADING
									|| cacheState == CacheState.DOWNLOADED || cacheState == CacheState.PLAYING);
						}
						if (canDownload) {
							cacheState = audioCacheService
									.getStatus(selectedTrack.getUri());
							if (cacheState != CacheState.STREAMING) {
								menu.add(11, info.position, 0,
										R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, info.position, 0,
									R.string.audio_context_menu_download);
						}
					}

					cacheState = null;
					String fileName = selectedTrack.getUri();
					if (audioCacheService != null) {
						cacheState = audioCacheService.getStatus(fileName);
						// Cancel download appears only while the status is DOWNLOADING.
						if (cacheState == CacheState.DOWNLOADING) {
							menu.add(13, info.position, 0,
									R.string.audio_context_menu_cancel_download);
						}
					}
					cacheState = null;
					fileName = selectedTrack.getUri();
					if (audioCacheService != null) {
						cacheState = audioCacheService
								.getStatus(fileName);
						// Stream appears when the item is neither streaming, downloading,
						// downloaded nor playing.
						if (!(cacheState == CacheState.STREAMING
								|| cacheState == CacheState.DOWNLOADING
								|| cacheState == CacheState.DOWNLOADED || cacheState == CacheState.PLAYING)) {
							menu.add(14, info.position, 0,
									R.string.audio_context_menu_stream);
						}
					}

					// isPlaying here means the service holds a matching playlist with this index
					// current; pause also needs audio playing, and stop needs it playing or
					// paused.
					boolean isPlaying = (audioService != null && playlist
							.matches(audioService.getPlaylist()) && playlist
							.isCurrentIndex(index));
					if (isPlaying && audioService.isPlaying()) {
						menu.add(16, info.position, 0,
								R.string.audio_context_menu_pause);
					}
					if (isPlaying
							&& (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, info.position, 0,
								R.string.audio_context_menu_stop);
						// Rewind is offered for the current track when the service position is
						// past 0, and for any other track when the cache has a saved position past
						// 0.
						if (audioService != null
								&& audioService.getPosition() > 0) {
							menu.add(18, info.position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getPosition(selectedTrack
							.getUri()) > 0) {
						menu.add(18, info.position, 0,
								R.string.audio_context_menu_rewind);
					}
				} else {
					// Second branch: a local or cached track, where the decisions use the
					// playlist's PlaybackState.
					boolean isPlaying = (audioService != null && playlist
							.matches(audioService.getPlaylist()) && playlist
							.isCurrentIndex(index));
					PlaybackState playbackState = playlist.getState();
					// Play is offered unless this is the current track and the playlist is
					// Playing; pause appears for Playing or Preparing, and stop for any state but
					// Stopped.
					if (!isPlaying
							|| playbackState != PlaybackState.Playing) {
						menu.add(15, info.position, 0,
								R.string.audio_context_menu_play);
					}

					if (isPlaying) {
						if (playbackState == PlaybackState.Playing
								|| playbackState == PlaybackState.Preparing) {
							menu.add(16, info.position, 0,
									R.string.audio_context_menu_pause);
						}
						if (playbackState != PlaybackState.Stopped) {
							menu.add(17, info.position, 0,
									R.string.audio_context_menu_stop);
						}
						if (audioService != null
								&& audioService.getPosition() > 0) {
							menu.add(18, info.position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getPosition(selectedTrack
							.getUri()) > 0) {
						menu.add(18, info.position, 0,
								R.string.audio_context_menu_rewind);
					}
					// Delete appears only for items the cache reports as cached.
					if (selectedTrack != null
							&& audioCacheService.isCached(selectedTrack
									.getUri())) {
						menu.add(19, info.position, 0,
								R.string.audio_context_menu_delete);
					}
				}
			}
			// Share is added for any valid index, even when the cache service is not bound.
			if (shareMenuEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		// The provider receives its intent now, so the shared text reflects what was playing when
		// the menu was created.
		if (shareOptionEnabled) {
			final MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) item
						.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		UiHelper.addCommonMenuItems(inflater, menu, true);
		
		// refreshMenuItem is captured here, and a spinner requested earlier through
		// showRefreshProgress is shown now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();

		AudioService audioService = this.audioService;

		// Cancels any running metadata lookup and drops the item and service references, so the
		// destroyed activity no longer holds them.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;

		this.audioService = null;

		if (backgroundFrostingView != null) {
			backgroundFrostingView.setImageDrawable(null);
			backgroundFrostingView.setBackgroundDrawable(null);
			backgroundFrostingView = null;
		}
	}

	/**
	 * When the user selects a track to play, starts up a new instance of the
	 * Podcast4375_Episode activity to play the tracks from the playlist.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position,
			long arg3) {

		// With listOffset 0, tapping position 2 opens the episode screen for playlist index 2.
		int index = position + listOffset;

		if (index >= 0) {
			Intent intent = new Intent(this, Podcast4375_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", index);
			// The playlist is published through the manager's static setter before launching,
			// since the intent itself carries only the index.
			Podcast4375_PlaylistManager.setCurrentPlaylist(playlist);
			final StartActivityRunnable listener = new StartActivityRunnable(this, intent);
			// The start itself is handed to ActivityHooks as a runnable wrapping the intent.
			ActivityHooks.launch(this, listener);
		}

		super.onListItemClick(listView, view, position, arg3);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent nextIntent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(nextIntent);
				}
				handled = true;
				break;

			case R.id.shuffle_mode_on:
				if (audioService != null) {
					audioService.setShuffleMode(ShuffleMode.SHUFFLE);
				}
				if (playlist != null) {
					playlist.setShuffleMode(ShuffleMode.SHUFFLE);
				}
				handled = true;
				break;

			case R.id.shuffle_mode_off:
				if (audioService != null) {
					audioService.setShuffleMode(ShuffleMode.SEQUENTIAL);
				}
				if (playlist != null) {
					playlist.setShuffleMode(ShuffleMode.SEQUENTIAL);
				}
				handled = true;
				break;
			
			// Repeat options are only consumed when a playlist exists; otherwise the item falls
			// through to UiHelper and the superclass below.
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;

			case R.id.goto_current_track:
				boolean isPlaying = false;
				int trackIndex = -1;
				// Opens the current track's episode screen only when the service holds a matching
				// playlist with a current index; otherwise shows no_current_track.
				if (playlist != null && audioService != null) {
					isPlaying = (playlist.matches(audioService.getPlaylist()));
					trackIndex = playlist.getCurrentIndex();
					if (isPlaying && (trackIndex != -1)) {
						Intent intent = new Intent(this,
								Podcast4375_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX",
								trackIndex);
						Podcast4375_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(intent);
					} else {
						Toast.makeText(this, R.string.no_current_track,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.no_current_track,
							Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;

				case R.id.preferences:
					Intent intent = new Intent(this, PodcastPreferences.class);
					startActivity(intent);
					handled = true;
					break;

				case R.id.refresh:
					// The scroll position is saved before expanding, so updateListAdapter can
					// restore it when the expanded playlist arrives.
					saveListState();
					expandPlaylist();
					handled = true;
					break;

			case R.id.share:
				startActivity(buildShareIntent());
				handled = true;
				break;
		}

		// Items not handled above go to UiHelper's common items first, then to the superclass.
		if (!handled) {
			if (UiHelper.handleMenuItem(this, item)) {
				handled = true;
			} else {
				handled = super
						.onOptionsItemSelected(item);
			}
		}

		return handled;
	}

	/**
	 * Saves the list position and the playlist state when the activity is
	 * paused.
	 */
	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		// Scroll position and playback state go to preferences each time the activity leaves the
		// foreground.
		saveListState();
		retainingConfiguration = false;
	}

	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		super.onPrepareDialog(dialogId, dialog);

		switch (dialogId) {
			case TRACK_INFO_DIALOG:
				// Filled only while showingTrackInfo is set; for artist, album, year, shoutcast
				// and description, the heading, line and text are shown together or all set to
				// GONE.
				if (showingTrackInfo) {
					if (trackInfoView != null) {
						TextView textView = (TextView) trackInfoView
								.findViewById(R.id.title_text);
						if (textView != null) {
							// A null or empty title shows the track_has_no_title text instead of
							// hiding the row.
							if (trackInfoTitle != null
									&& trackInfoTitle.length() > 0) {
								textView.setText(trackInfoTitle);
                            } else {
                                textView.setText(getString(R.string.track_has_no_title));
							}
						}

                        View heading = trackInfoView
                                .findViewById(R.id.artist_heading);
                        View line = trackInfoView.findViewById(R.id.artist_line);
                        textView = (TextView) trackInfoView
                                .findViewById(R.id.artist_text);
                        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
							if (textView != null) {
                                textView.setText(trackInfoArtist);
                                textView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
							}
							if (textView != null) {
								textView.setVisibility(View.GONE);
							}
						}

                        heading = trackInfoView.findViewById(R.id.album_heading);
                        line = trackInfoView.findViewById(R.id.album_line);
                        textView = (TextView) trackInfoView
                                .findViewById(R.id.album_text);
                        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
							if (textView != null) {
                                textView.setText(trackInfoAlbum);
                                textView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
							}
							if (textView != null) {
								textView.setVisibility(View.GONE);
							}
						}

                        heading = trackInfoView.findViewById(R.id.year_heading);
                        line = trackInfoView.findViewById(R.id.year_line);
                        textView = (TextView) trackInfoView
                                .findViewById(R.id.year_text);
                        if (trackInfoYear != null && trackInfoYear.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
							if (textView != null) {
                                textView.setText(trackInfoYear);
                                textView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
							}
							if (textView != null) {
								textView.setVisibility(View.GONE);
							}
						}

                        heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                        line = trackInfoView.findViewById(R.id.shoutcast_line);
                        textView = (TextView) trackInfoView
                                .findViewById(R.id.shoutcast_text);
                        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
							if (textView != null) {
                                textView.setText(trackInfoShoutcast);
                                textView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
							}
							if (textView != null) {
								textView.setVisibility(View.GONE);
							}
						}

                        heading = trackInfoView
                                .findViewById(R.id.description_heading);
                        line = trackInfoView.findViewById(R.id.description_line);
                        textView = (TextView) trackInfoView
                                .findViewById(R.id.description_text);
                        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
							if (textView != null) {
                                textView.setText(trackInfoDescription);
                                textView.setVisibility(View.VISIBLE);

                                final ScrollView parent = (ScrollView) trackInfoView
                                        .findViewById(R.id.scrollview);
                                if (parent != null) {
                                    // The scroll restore is posted to the scroll view, so it runs
                                    // after this callback returns and the new text has been laid
                                    // out.
                                    parent.post(new ScrollRunnable3(this,
                                            parent));
                                }
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
							}
							if (textView != null) {
								textView.setVisibility(View.GONE);
							}
						}
					}
				}
				break;

			case GETTING_TRACK_INFO_DIALOG:
				if (trackInfoItem != null) {
					AudioItem playlistItem = trackInfoItem;
					// Chooses the lookup by item kind: live streams use StreamInfoTask, assets use
					// MetadataTask on an asset file descriptor, and other items use StreamLoadTask
					// on the URI. Each started task is stored in trackInfoTask.
					if (playlistItem.getType().isLiveStream()) {
						trackInfoItem = playlistItem;
						MetadataLoadListener listener = new MetadataLoadListener(this, playlistItem);
						
						StreamInfoTask streamInfoTask = new StreamInfoTask(listener);
						trackInfoTask = streamInfoTask;
						streamInfoTask.execute(playlistItem.getUri());
					} else {
						trackInfoItem = playlistItem;
						InfoLoadCallback callback = new InfoLoadCallback(this, playlistItem);
						
						if (playlistItem.isAsset()) {
							MetadataTask metadataTask = new MetadataTask(callback);
							trackInfoTask = metadataTask;
							try {
								String contentName = playlistItem.getUri();
								String dirName = playlist.getFolder();
								String fullName;
								// The asset path joins the playlist folder and the item URI;
								// folder audio and URI a.mp3 give audio/a.mp3, and a null or empty
								// folder uses the URI alone.
								if (dirName != null && !"".equals(dirName)) {
									fullName = dirName + "/" + contentName;
								} else {
									fullName = contentName;
								}
								metadataTask.execute(getAssets().openFd(
										fullName));
							} catch (IOException e) {
								// When the asset cannot be opened, the lookup state is cleared and
								// InfoDialogTask is posted for the item.
								e.printStackTrace();
								trackInfoTask = null;
								trackInfoItem = null;
								if (handler != null) {
									handler.post(new InfoDialogTask(this, playlistItem));
								}
							}
						} else {
							StreamLoadTask streamLoadTask = new StreamLoadTask(callback);
							trackInfoTask = streamLoadTask;
							streamLoadTask
									.execute(playlistItem.getUri());
						}
					}
				} else {
					// With no item to look up, UnableToGetInfoTask2 is posted on the handler.
					if (handler != null) {
						handler.post(new UnableToGetInfoTask2(this));
					}
				}
				break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem cur = menu
				.findItem(R.id.goto_current_track);
		// Shows goto_current_track only when the service holds a matching playlist with a current
		// index, the same test onOptionsItemSelected applies.
		if (cur != null) {
			boolean isPlaying = false;
			int trackIndex = -1;
			if (playlist != null && audioService != null) {
				isPlaying = (playlist.matches(audioService.getPlaylist()));
				trackIndex = playlist.getCurrentIndex();
				if (isPlaying && (trackIndex != -1)) {
					cur.setVisible(true);
				} else {
					cur.setVisible(false);
				}
			} else {
				cur.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/*
	 * Re-expands or reloads an expandable playlist when the activity restarts.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only expandable playlists react: a manager status of EXPANDED starts a new expansion and
		// SAVED a load with a 24-hour max age; other statuses leave the playlist as it is.
		if (playlistIsExpandable) {
			ActivityHooks.onRestart();

			PlaylistStatus status = Podcast4375_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only the list state is read here, and it is applied later in onResume; everything else
		// is read in onCreate.
		listState = savedInstanceState.getParcelable("listState");
	}

	/*
	 * Restores the list's saved scroll state.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			// Applied once, then cleared so later resumes do not jump back to this position.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves additional information about the user interface that is not stored
	 * in the playlist or in the preferences.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The same list state is kept in the field and in the Bundle; the keys below match those
		// read in onCreate and onRestoreInstanceState.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll offset is captured only while the dialog is showing.
		if (showingTrackInfo && trackInfoView != null) {
			View parent = trackInfoView
					.findViewById(R.id.scrollview);
			if (parent != null) {
				trackInfoScrollY = parent.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}

	/*
	 * When the activity starts, bind to the audio and cache services and
	 * register the broadcast receivers.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);

		UiHelper.updateActionBar(getSupportActionBar(), themeId);
		
		// Reread on every start, so a preference change takes effect when the user returns.
		playbackSource = PodcastPreferences.getDefaultPlayMode(this);

		// Binding runs on each start because onStop unbinds; the flags keep repeated calls from
		// stacking binds.
		bindAudioService();

		// The cache service is bound with its START action; the pending flag covers the time
		// before the connection reports.
		if (!audioCacheBound && !audioCacheBindPending) {
			audioCacheBindPending = true;

			Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null, this,
					AudioCacheService.class);
			bindService(intent, audioCacheServiceConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is registered only while its field is null, and onStop unregisters and
		// nulls it, so each start registers one of each.
		if (audioCacheServiceReceiver == null) {
			IntentFilter iFilter = new IntentFilter(
					"com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
			iFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
			iFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
			iFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
			iFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED");
			iFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
			iFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioCacheServiceReceiver = new AudioCacheServiceReceiver(this);
			if (audioCacheServiceReceiver != null) {
				registerReceiver(audioCacheServiceReceiver, iFilter);
			}
		}

		// Audio service broadcasts cover state, now-playing text, position, track change and
		// errors; the receiver ignores them unless the service holds this playlist.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneSetReceiver == null) {
			IntentFilter ringtoneSetFilter = new IntentFilter(
					"com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET");
			ringtoneSetFilter.addAction("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR");
			ringtoneSetFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneSetReceiver = new SetRingtoneReceiver(this);
			if (ringtoneSetReceiver != null) {
				registerReceiver(ringtoneSetReceiver, ringtoneSetFilter);
			}
		}

		// Playlist manager results drive the playlist replacement and the refresh spinner.
		if (playlistManagerReceiver == null) {

			// Filter for the playlist manager broadcasts we're going to receive
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev236075.app249955.Podcast4375.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev236075.app249955.Podcast4375.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev236075.app249955.Podcast4375.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev236075.app249955.Podcast4375.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev236075.app249955.Podcast4375.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
	}

	/**
	 * Saves an expandable playlist, unbinds from the services and removes the
	 * broadcast receivers.
	 */
	@Override
	protected void onStop() {

		super.onStop();

		// An expandable playlist is saved unless the manager is already saving or expanding it.
		if (playlistIsExpandable
				&& !Podcast4375_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}

		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBindStarted = false;
		}

		// The adapter drops its cache store before the cache service is unbound, so it no longer
		// refers to that service.
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null) {
			adapter.setCacheStore((CacheStore) null);
		}

		if (audioCacheBound) {
			unbindService(audioCacheServiceConnection);
			audioCacheBound = false;
			audioCacheBindPending = false;
		}

		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}

		// Deregister the receiver from the broadcasts
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneSetReceiver != null) {
			unregisterReceiver(ringtoneSetReceiver);
			ringtoneSetReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// View references are dropped; setStatusText looks its view up again when next called.
		trackTitleView = null;
		seekBar = null;

		// Clears the spinner and any deferred request, since PLAYLIST_EXPANDED broadcasts no
		// longer arrive after the receiver is removed.
		hideRefreshProgress();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

	/**
	 * Order of preference: the playlist's mode, then the service's, then SEQUENTIAL when neither
	 * exists.
	 */
	final ShuffleMode getPlaybackOrder() {
		ShuffleMode result = null;

		if (result == null) {
			if (playlist != null) {
				result = playlist.getShuffleMode();
			} else {
				if (audioService != null) {
					result = audioService.getShuffleMode();
				} else {
					result = ShuffleMode.SEQUENTIAL;
				}
			}
		}
		return result;
	}

	/**
	 * Playlists built in onCreate start with repeat OFF; the stored REPEAT_MODE is not consulted
	 * here.
	 */
	private static RepeatMode getRepeatMode() {
		return RepeatMode.OFF;
	}

	/**
	 * Applies the mode to the service and the playlist when present and stores its name under
	 * REPEAT_MODE, which the repeat box reads back; a null or empty message, as passed by the
	 * options menu, shows no toast.
	 */
	private void setRepeatMode(RepeatMode type, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(type);
		}
		if (playlist != null) {
			playlist.setRepeatMode(type);
		}
		SharedPreferences sp = getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity",
				MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", type.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			if (toastMessage != null && toastMessage.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(toastMessage);
					toast.show();
				}
			}
		}
	}

	/**
	 * Checks run in order: external storage mounted, a playlist, a valid index with an item, not a
	 * live stream, and for TYPE_RINGTONE a device with telephony. Each failure shows a toast;
	 * otherwise the item, folder and type go to SetRingtoneService, whose result broadcasts reach
	 * SetRingtoneReceiver.
	 */
	private void setAsRingtone(int index, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem selectedTrack = null;
				if (playlist.isValidIndex(index)) {
					selectedTrack = playlist.getItem(index);
				}

				if (selectedTrack != null) {

					if (selectedTrack.getType().isLiveStream()) {
						String message = getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeName(type));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
						
					} else {
						boolean ok = true;
						boolean phone = true;
						TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
						if (tm != null) {
							// PHONE_TYPE_NONE means the device has no telephony radio;
							// notification and alarm sounds are still allowed on such devices.
							phone = (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
						}
						if (!phone && (type == RingtoneManager.TYPE_RINGTONE)) {
							String message = getString(
									R.string.unable_to_set_ringtone_on_wifi);
							Toast.makeText(this, message, Toast.LENGTH_LONG).show();
							ok = false;
						}
	
						if (ok) {
							Intent nextIntent = new Intent(this,
									SetRingtoneService.class);
							nextIntent.putExtra(
									"com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_ITEM",
									selectedTrack);
							nextIntent.putExtra(
									"com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							nextIntent.putExtra(
									"com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_TYPE",
									type);
							startService(nextIntent);
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			String message = getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(type));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names for messages; any other value throws
	 * IllegalArgumentException, and setAsRingtone reaches it only with the types from groups 1 to
	 * 3.
	 */
	private String getRingtoneTypeName(int type) {
		String name;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;

			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/**
	 * Looks the view up on first use and does nothing when the layout has no time_current view.
	 */
	void setCurrentTimeText(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}

		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	/**
	 * The text is stored even when no view is found, so onSaveInstanceState can still keep it.
	 */
	private void setStatusText(String text) {
		statusText = text;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * False when the cache service is unbound or the URI is null or empty; otherwise true only if
	 * a file exists at the cache's path for that URI.
	 */
	boolean isCachedFileAvailable(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/*
	 * Starts playing the given track through the audio service, resuming at
	 * the cached position when there is one.
	 */
	final void playTrack(int index) {
		// The index is set on the playlist first and the item is read from the adapter at the same
		// index; without a bound service nothing is started.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem selectedTrack = (AudioItem) getListAdapter().getItem(index);
		if (selectedTrack != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setActive(true);

			// These tell the engine which track to start playing first
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", index);
			if (audioCacheService != null) {
				int seekPosition = audioCacheService.getPosition(selectedTrack.getUri());
				// Any non-negative cached position, 0 included, is sent as SEEK_TO.
				if (seekPosition >= 0) {
					intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPosition);
				}
			}
			startService(intent);

			// Makes the next setStatusText look the title view up again.
			trackTitleView = null;

			// The play intent is reused to bind when no binding exists yet.
			if (!serviceBound) {
				serviceBindStarted = true;
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Shows the spinner in the refresh item when it exists; otherwise records the request in
	 * refreshInProgress for onCreateOptionsMenu to act on.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/**
	 * Also clears a deferred request, so a later menu creation shows no spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Asks the playlist manager to load the saved JSON file with maxAge in milliseconds; the
	 * answer arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which starts expandPlaylist.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4375.PlaylistManager.action.LOAD", null, this, Podcast4375_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4375_playlist.json");
		intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * The intent carries only the file name, so the playlist to save is published through the
	 * manager's static setter first.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4375.PlaylistManager.action.SAVE", null, this, Podcast4375_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4375_playlist.json");
		Podcast4375_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Creates the adapter on first use with the current playlist and cache service, or swaps both
	 * into the existing one; the cache store is only replaced while the service is bound.
	 */
	void updateListAdapter(ListView listView) {

		if (listView != null) {

			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, 
												   R.layout.podcast_list_row_podcast4375));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						adapter.setCacheStore(audioCacheService);
					}
				}
			}
			// Restores the scroll position written by saveListState, defaulting to the top of row
			// 0.
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				int listIndex = settings
						.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex,
						listTop);
			}
			// Runs only while pendingListRestore is set; the flag stays set until both a playlist
			// and a bound service are present.
			if (pendingListRestore) {
				if (playlist != null && audioService != null) {
					boolean isPlaylistPlaying = playlist.matches(audioService.getPlaylist());
					if (audioService.isStopped()
							|| (audioService.isPaused() && !isPlaylistPlaying)) {
						playTrack(0);
					}
					pendingListRestore = false;
				}
			}
		}
	}

	/*
	 * Binds to the audio service unless it is already bound or being bound.
	 */
	final void bindAudioService() {
		// Binds with the START action and player type 2 unless a binding exists or is already
		// pending.
		if (!serviceBound && !serviceBindStarted) {
			serviceBindStarted = true;
			Intent intent = new Intent(
					"com.mivorio.dev236075.app249955.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE",
							2);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
	}

	/**
	 * Stores the first visible row and its top offset in pixels; a list scrolled so row 5 is first
	 * with 20 pixels hidden stores 5 and -20, which setSelectionFromTop restores.
	 */
	private void saveListState() {
		ListView listView = getListView();
		int listIndex = listView.getFirstVisiblePosition();
    	View v = listView.getChildAt(0);
    	int listTop = (v == null) ? 0 : v.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				// The playback state name and current index are stored as well when a playlist
				// exists.
				if (playlist != null) {
					editor.putString("playerState", playlist.getState()
							.name());
					editor.putInt("currentTrack",
							playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True whenever the service holds a playlist matching this one, whether its audio is playing,
	 * paused or stopped.
	 */
	final boolean isCurrentPlaylistPlaying() {
		return (audioService != null && playlist != null && playlist
				.matches(audioService.getPlaylist()));
	}

	/**
	 * The local playlist hides the field; the activity's playlist only changes when
	 * PLAYLIST_EXPANDED is handled.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev236075.app249955.Podcast4375.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Podcast4375_PlaylistManager.class);

		// Builds an empty named playlist with the current shuffle order and repeat OFF, publishes
		// it as the manager's current playlist, and sends the four resource array ids, the JSON
		// file name and SAVE_AFTER_EXPANDING. The spinner stays until PLAYLIST_EXPANDED or an
		// ERROR_EXPANDING status arrives.
		Playlist playlist = new PlaylistBuilder(this)
				.setName("Podcast4375/"
						+ "podcast_playlist_249955_236075_4375")
				.setExpandMode(ExpandMode.MANUAL)
				.setShuffleMode(getPlaybackOrder()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev236075.app249955.Podcast4375_Episode")
				.build();

		if (playlist != null) {
			Podcast4375_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra(
					"com.mivorio.dev236075.app249955.PlaylistManager.extra.FILES_RES_ID",
					R.array.Podcast4375_track_files);
			intent.putExtra(
					"com.mivorio.dev236075.app249955.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Podcast4375_track_titles);
			intent.putExtra(
					"com.mivorio.dev236075.app249955.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Podcast4375_track_descriptions);
			intent.putExtra(
					"com.mivorio.dev236075.app249955.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Podcast4375_track_types);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME",
					"Podcast4375_playlist.json");
			intent.putExtra(
					"com.mivorio.dev236075.app249955.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress(); 
		} else {
			// Without a built playlist a toast is shown and the list is refreshed with the
			// existing playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/*
	 * Hands a newly loaded playlist to the audio service. When the service
	 * was playing an equivalent playlist, its current track is selected in
	 * the new one.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		// Nothing happens without a bound service or a new playlist.
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.logState();
				if (oldPlaylist != newPlaylist) {
					// When the service holds a non-matching playlist, the method returns and the
					// service keeps its own playlist.
					if (!oldPlaylist.matches(newPlaylist)) {
						return;
					}
					int newTrackIndex = oldPlaylist.getCurrentIndex();
					// The old current index is kept only while it still points at the service's
					// current item; otherwise that item is searched in the new playlist, first as
					// an item and then by URI. If the service plays X while the old index is 4 but
					// X sits at 6 in the new playlist, index 6 becomes current.
					if (newTrackIndex == -1
							|| !AudioItem.isSameItem(oldPlaylist.getItem(newTrackIndex),
									audioService.getCurrentItem())) {
						AudioItem oldTrack = audioService.getCurrentItem();
						if (oldTrack != null) {
							// see if we can find the old track in the updated
							// playlist, else look for the file name
							newTrackIndex = newPlaylist.indexOf(oldTrack);
							if (newTrackIndex == -1) {
								newTrackIndex = newPlaylist.indexOf(oldTrack.getUri());
							}
						} else {
							newTrackIndex = -1;
						}
					}
					// An index of -1 or outside the new playlist leaves its current index as it
					// was.
					if (newPlaylist.isValidIndex(newTrackIndex)) {
						newPlaylist.setCurrentIndex(newTrackIndex);
					}
				}
				// The service's playback state is copied whenever the service had a playlist,
				// including when it is the same object.
				newPlaylist.setState(audioService.getPlaybackState());
			}
			// Also reached when the service had no playlist at all.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * With a now-playing item, the text is listening_to formatted with the now-playing text,
	 * skipped when that text is empty or equals no_track, then a space and the item URI. Otherwise
	 * the playlist's current item goes through getTrackDisplayText, and an empty result falls back
	 * to listening_to with the activity title.
	 */
	private Intent buildShareIntent() {
		String trackName = "";
		if (audioService != null && audioService.hasNowPlaying()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null
					&& nowPlaying.length() > 0
					&& !nowPlaying.equals(getString(R.string.no_track))) {
				trackName = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem selectedTrack = audioService.getCurrentItem();
			if (selectedTrack != null) {
				if (trackName.length() > 0) {
					trackName += " ";
				}
				trackName += selectedTrack.getUri();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				trackName = getTrackDisplayText(playlist.getCurrentItem());
			}
		}
		if (trackName.length() == 0) {
			trackName = getString(R.string.listening_to,
					UiHelper.getActivityTitle(this, themeId));
		}
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, trackName);
		
		return share;
	}

	/**
	 * For title T, artist A and a date, the inner text is T (A, formatted date), then a space and
	 * the URI; an album follows the artist after a comma. Without a title only the URI is used, a
	 * null item gives empty inner text, and the result is always wrapped in listening_to.
	 */
	private String getTrackDisplayText(AudioItem audioItem) {
		String displayText = "";
		if ((audioItem != null)) {
			displayText = audioItem.getTitle();
			if (displayText != null && displayText.length() > 0) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String date = audioItem.getDate();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasDate = (date != null && date.length() > 0);
				if (hasArtist || hasAlbum || hasDate) {
					displayText += " (";
					if (hasArtist) {
						displayText += artist;
						if (hasAlbum) {
							displayText += ", " + album;
						}
						// Dates are parsed by DateParser and formatted by DateUtils as an
						// abbreviated date with no time.
						if (hasDate) {
							displayText += ", "
									+ DateUtils
											.formatDateTime(
													this,
													DateParser.parse(date).getTime(),
													DateUtils.FORMAT_SHOW_DATE
															| DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasAlbum) {
						displayText += album;
						if (hasDate) {
							displayText += ", "
									+ DateUtils
											.formatDateTime(
													this,
													DateParser.parse(date).getTime(),
													DateUtils.FORMAT_SHOW_DATE
															| DateUtils.FORMAT_ABBREV_ALL);
						}
					} else {
						if (hasDate) {
							displayText += DateUtils
									.formatDateTime(
											this,
											DateParser.parse(date).getTime(),
											DateUtils.FORMAT_SHOW_DATE
													| DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					displayText += ")";
				}
				
				if (displayText.length() > 0) {
					displayText += " ";
				}
				displayText += audioItem.getUri();
			} else {
				String title = audioItem.getUri();
				if (title != null && title.length() > 0) {
					displayText = audioItem.getUri();
				} else {
					displayText = "";
				}
			}
		}

		return getString(R.string.listening_to, displayText);
	}

	/**
	 * Receiver for the broadcasts sent out by the AudioService; refreshes the
	 * list, the seek bar, the current time and the status text.
	 */
	private class AudioServiceReceiver extends BroadcastReceiver {

		final Podcast4375 podcast;

		AudioServiceReceiver(Podcast4375 podcast) {
			this.podcast = podcast;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Every broadcast is ignored unless the service holds this playlist, so another
			// playlist's progress never moves this seek bar.
			if (podcast.isCurrentPlaylistPlaying()) {
				if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
					String stateText = intent
							.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
					int playerType = intent
							.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE",
									0);
					// A state change redraws the list rows.
					BaseAdapter adapter = ((BaseAdapter) podcast.getListAdapter());
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED"
						.equals(action)) {
					// Position updates need the seek bar; the current-time text then shows the
					// same position formatted from milliseconds.
					if (podcast.seekBar != null) {
						int curTrackPosition = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
						podcast.seekBar.setProgress(curTrackPosition);
						if (podcast.timeCurrentView == null) {
							podcast.timeCurrentView = (TextView) podcast
								.findViewById(R.id.time_current);
						}
						if (podcast.timeCurrentView != null) {
							podcast.timeCurrentView.setText(TimeFormatter.formatMillis(curTrackPosition));
						}
					}
				} else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) {
					// Error messages replace the status text.
					String text = intent
							.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
					if (text != null) {
						podcast.setStatusText(text);
					}
				}
			}
		}
	}

	/**
	 * Handles cache service broadcasts whatever playlist the audio service holds: redraws on
	 * status changes, plays finished autoplay downloads, reports deletions and errors, and checks
	 * the cache once its file is loaded.
	 */
	private class AudioCacheServiceReceiver extends BroadcastReceiver {

		final Podcast4375 podcast;

		AudioCacheServiceReceiver(Podcast4375 podcast) {
			this.podcast = podcast;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				BaseAdapter adapter = ((BaseAdapter) getListAdapter());
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED"
					.equals(action)
					|| "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE"
							.equals(action)) {
				String name = intent
						.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
				// The URI is matched against this playlist; broadcasts for URIs outside it are
				// ignored.
				if (name != null && name.length() > 0) {
					int index = -1;
					if (podcast.playlist != null) {
						index = podcast.playlist.indexOf(name);
					}
					if (index != -1) {
						// Only downloads requested with AUTOPLAY are played; the track starts by
						// its index in this playlist and the audio service is bound if needed.
						if (intent.getBooleanExtra(
								"com.mivorio.dev236075.app249955.extra.AUTOPLAY", false)) {
							if (podcast.audioService != null) {
								podcast.audioService.setPlaylist(podcast.playlist);
								podcast.audioService.refresh();
								podcast.audioService
										.setActive(true);
							}
							Intent intent2 = new Intent(
									"com.mivorio.dev236075.app249955.audio.action.PLAY", null,
									podcast, AudioService.class);
							intent2.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX",
									index);
							intent2.putExtra(
									"com.mivorio.dev236075.app249955.extra.PLAYER_TYPE",
									2);
							podcast.startService(intent2);
							podcast.bindAudioService();
						}
					}
				}
			} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
				String name = intent
						.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
				if (name != null && name.length() > 0) {
					int index = -1;
					if (podcast.playlist != null) {
						index = podcast.playlist.indexOf(name);
					}
					if (index != -1) {
						Toast.makeText(
								podcast, R.string.downloaded_file_deleted,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent
						.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
				// Only the cache file Podcast4375_cache.dat starts PlaylistCacheCheckTask; the
				// task is kept in cacheLoadTask so onStop can cancel it.
				if (filename != null
						&& filename.equals("Podcast4375_cache.dat")) {
					podcast.cacheLoadTask = new PlaylistCacheCheckTask(
							podcast);

					if (podcast.cacheLoadTask != null) {
						podcast.cacheLoadTask
								.execute(new Void[0]);
					}
					BaseAdapter adapter = ((BaseAdapter) getListAdapter());
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action)) {
			} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
				String message = intent
						.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
				if (message != null && message.length() > 0) {
					Toast.makeText(podcast, message, Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}

	/**
	 * Applies playlist manager results: a loaded or expanded playlist replaces the current one, a
	 * missing saved playlist starts an expansion, and an expansion error stops the spinner.
	 */
	private class PlaylistManagerReceiver extends BroadcastReceiver {

		final Podcast4375 podcast;

		PlaylistManagerReceiver(Podcast4375 podcast) {
			this.podcast = podcast;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev236075.app249955.Podcast4375.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				boolean playlistWasPlaying = false;
				// Computed before the playlist field is replaced, so it compares the service's
				// playlist with the old one; a service with no playlist counts as playing this
				// one.
				if (podcast.audioService != null
						&& (podcast.audioService.getPlaylist() == null || podcast.audioService
								.getPlaylist().matches(podcast.playlist))) {
					playlistWasPlaying = true;
				}

				RepeatMode repeatMode = RepeatMode.OFF;
				// The shuffle order is read from the old playlist before replacement, so it
				// carries over to the loaded one, while repeat is reset to OFF.
				ShuffleMode shuffleMode = podcast.getPlaybackOrder();
				Playlist newPlaylist = Podcast4375_PlaylistManager
						.getCurrentPlaylist();

				if (newPlaylist != null) {
					podcast.playlist = newPlaylist;
					podcast.playlist
							.setRepeatMode(repeatMode);
					podcast.playlist
							.setShuffleMode(shuffleMode);
					// The service is synced first so its current track carries over, then the list
					// is rebuilt with the new playlist.
					podcast.syncServicePlaylist(podcast.playlist);
					podcast.updateListAdapter(podcast.getListView());
					// A loaded playlist is saved again right away.
					podcast.savePlaylist();
					
					if (playlistWasPlaying) {
						podcast.audioService.setPlaylist(podcast.playlist);
						podcast.audioService.refresh();
					}
					// Rebuilds the options menu so goto_current_track and refresh match the new
					// playlist.
					podcast.invalidateOptionsMenu();
				}
			} else if ("com.mivorio.dev236075.app249955.Podcast4375.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// No usable saved playlist, so it is rebuilt from the resource arrays.
				podcast.expandPlaylist();
			} else if ("com.mivorio.dev236075.app249955.Podcast4375.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				boolean playlistWasPlaying = false;
				if (podcast.audioService != null
						&& (podcast.audioService.getPlaylist() == null || podcast.audioService
								.getPlaylist().matches(podcast.playlist))) {
					playlistWasPlaying = true;
				}

				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode shuffleMode = podcast.getPlaybackOrder();
				Playlist newPlaylist = Podcast4375_PlaylistManager
						.getCurrentPlaylist();

				if (newPlaylist != null) {
					podcast.playlist = newPlaylist;
					podcast.playlist
							.setRepeatMode(repeatMode);
					podcast.playlist
							.setShuffleMode(shuffleMode);
					podcast.syncServicePlaylist(podcast.playlist);
					podcast.updateListAdapter(podcast.getListView());
					if (playlistWasPlaying) {
						podcast.audioService.setPlaylist(podcast.playlist);
						podcast.audioService.refresh();
					}
					podcast.invalidateOptionsMenu();
				}
				// The spinner is hidden even when no playlist was published.
				podcast.hideRefreshProgress();
			} else if ("com.mivorio.dev236075.app249955.Podcast4375.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
			} else if ("com.mivorio.dev236075.app249955.Podcast4375.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				String text = intent
						.getStringExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS");
				if (text != null) {
					// valueOf throws for text that is not a PlaylistStatus name; only
					// ERROR_EXPANDING has an effect here.
					PlaylistStatus status = PlaylistStatus
							.valueOf(text);
					switch (status) {
						case ERROR_EXPANDING:
							podcast.hideRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts and
	 * unregistered in onStop.
	 */
	private class SetRingtoneReceiver extends BroadcastReceiver {

		final Podcast4375 podcast;

		SetRingtoneReceiver(Podcast4375 podcast) {
			this.podcast = podcast;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

}
