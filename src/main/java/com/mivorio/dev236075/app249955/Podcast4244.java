/*
 * Shows one podcast's episode list and drives playback, downloads and ringtone export for it.
 * onCreate either builds the playlist from resource arrays or, for an expandable list, asks
 * Podcast4244_PlaylistManager to load a saved copy. Results come back as broadcasts through the
 * four receiver classes registered in onStart and removed in onStop. Playback commands go to
 * AudioService as intents built from the bound service's action names. Cache operations go to
 * AudioCacheService directly when it is bound, or as intents otherwise. The playlist field is
 * shared with the adapter, the service and the manager's static current playlist, so any
 * replacement must be passed on to each.
 */
package com.mivorio.dev236075.app249955;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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
import java.util.Date;

/**
 * Serves as the click listener for the transport buttons and the shuffle and repeat indicators;
 * onClick tells them apart by view id.
 */
public class Podcast4244 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Null until a binding delivers the service, and cleared in onDestroy. The bind is
	 * asynchronous, so every use here checks for null first.
	 */
	AudioService audioService;
	/**
	 * onStart reads this to decide whether to bind the cache service, and onStop reads it to
	 * decide whether to unbind the cache connection; onStop resets it together with
	 * audioCacheServiceBound.
	 */
	boolean audioServiceBound;
	private ServiceConnection audioServiceConnection = new AudioServiceConnection2(this);
	private TextView trackTitleView;
	private ImageView albumArtView;
	
	/**
	 * Static, so every instance shares it. When false, the download entries are left out of the
	 * context menu.
	 */
	private static boolean showCacheIcons = true;
	/**
	 * Reloaded from PodcastPreferences on each onStart.
	 */
	private PlayMode playMode = PlayMode.STREAM;
	private String statusText;
	/**
	 * These three flags gate context menu groups 1 to 3. They start false, and only a true flag
	 * lets the matching group reach setAsRingtone.
	 */
	private boolean canSetRingtone = false;
	private boolean canSetNotification = false;
	private boolean canSetAlarm = false;
	private static ThemeHelper galleryHelper = new ThemeHelper();
	/**
	 * -1 means not chosen yet. onCreate fills it from UiHelper.getThemeIndex, and the same index
	 * then styles the action bar and picks the app name used in share text.
	 */
	int ringtoneTypeIndex = -1;
	/**
	 * Created once and reused by setRepeatMode, so quick repeated taps change one toast's text
	 * instead of queueing new toasts.
	 */
	private Toast toast = null;
	
	/**
	 * True when the track resources call for expansion. It decides load or build in onCreate,
	 * reload in onRestart and save in onStop, and it survives recreation through the saved state.
	 */
	private boolean playlistExpandable;
	/**
	 * When set as updateListAdapter runs with a bound service, the first track may start on its
	 * own. onCreate clears it.
	 */
	boolean playlistNeedsLoad;
	
	/**
	 * serviceBoundPlayer and serviceConnecting together keep bindService from being called twice:
	 * startAudioService binds only when both are false, and onStop unbinds and clears both.
	 */
	boolean serviceBoundPlayer = false;
	private boolean serviceConnecting = false;
	/**
	 * Added to each adapter position to get a playlist index. Context menu items carry the raw
	 * list position as their item id, and onContextItemSelected adds this offset back.
	 */
	private int groupOffset;
	private boolean audioCacheServiceBound;
	private ServiceConnection audioCacheServiceConnection = new AudioCacheServiceConnection2(this);
	private Podcast4244$AudioServiceReceiver audioReceiver;
	private Podcast4244$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast4244$SetRingtoneReceiver ringtoneReceiver;
	private Podcast4244$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Created on the main thread with the activity, so posted track-info fallbacks run on the UI
	 * thread.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Set by startCacheRefresh; onStop cancels it and drops the reference.
	 */
	CacheRefreshTask loadCacheTask;
	/**
	 * Null until onCreateOptionsMenu keeps the refresh item. It is also null when the list has no
	 * refresh action.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a spinner request made before the refresh item existed, so onCreateOptionsMenu can
	 * show the spinner once the menu is built.
	 */
	private boolean refreshInProgress;
	/**
	 * Decides whether the refresh item stays in the options menu; it is true for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;

	AudioCacheService audioCacheService;
	CacheStore cacheStore;
	
	SeekBar seekBar;
	TextView currentTimeView;
	boolean cacheBound;
	
	private RepeatingTask positionUpdater = new RepeatingTask(new BlinkRunnable2(this)); 
	Runnable progressUpdater = new ProgressUpdateRunnable2(this);
	/**
	 * Filled by onRestoreInstanceState and used once in onResume, after the adapter exists, then
	 * cleared.
	 */
	private Parcelable listState;
	
	/**
	 * True between onRetainNonConfigurationInstance and the next onPause.
	 */
	private boolean retainingConfig;
	
	private boolean shareEnabled = true;
	private boolean shareHistoryEnabled = false;
	
	boolean pendingUpdate = false;
	
	/**
	 * Stays -1 until onCreate reads the display rotation.
	 */
	private int lastRotation = -1;
	
	// Variables for "Track Info" dialog box
	boolean showingTrackInfo;
	/**
	 * The item whose details are being fetched. It is saved across recreation, and onCreate takes
	 * a restored value as a sign that a lookup was under way.
	 */
	AudioItem trackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The lookup started by onPrepareDialog for dialog 3; onDestroy cancels it.
	 */
	Cancelable currentTask;
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog, saved while the dialog shows and restored in
	 * onCreate with a default of 0.
	 */
	int trackInfoScrollY;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// Play gives the service this playlist before sending the PLAY intent, so the track
			// index matches. With no playlist it asks for index 0, and with no bound service
			// nothing happens.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null)
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			} else if (id == R.id.stop) {
				if (audioService != null)
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			} else if (id == R.id.prev) {
				// Prev and next go to the service only while it plays this playlist. Otherwise
				// only the playlist's own cursor moves and the list redraws, and nothing is
				// played.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null)
							listAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null)
							listAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL switches to SEQUENTIAL. The new mode goes to the
				// service and the playlist but, unlike repeat, is not written to preferences.
				ShuffleMode shuffleMode = getShuffleMode();
				if (shuffleMode == ShuffleMode.SEQUENTIAL) {
					shuffleMode = ShuffleMode.SHUFFLE;
					Toast.makeText(this, R.string.audio_shuffle_is_on, Toast.LENGTH_SHORT).show();
				} else {
					shuffleMode = ShuffleMode.SEQUENTIAL;
					Toast.makeText(this, R.string.audio_shuffle_is_off, Toast.LENGTH_SHORT).show();
				}
				if (audioService != null)
					audioService.setShuffleMode(shuffleMode);
				if (playlist != null)
					playlist.setShuffleMode(shuffleMode);
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat state is read from the shared preferences file, not from the playlist, so
				// the cycle OFF, ONE_TRACK, ALL_TRACKS, OFF continues across restarts. A stored
				// name that is not a RepeatMode constant makes valueOf throw.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * The list this screen shows. It is null until onCreate builds it or PlaylistManagerReceiver
	 * hands one over, and the receiver replaces it as a whole.
	 */
	Playlist playlist;
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int position = item.getItemId();
		// The assignment inside the condition marks every item with an id other than -1 as
		// handled, unless its group falls to the default case.
		if (position != -1 && (handled = true)) {
			// The item id is the raw list row, so with a groupOffset of 3 a tap on row 2 acts on
			// playlist index 5.
			position += groupOffset;
			switch (item.getGroupId()) {
			case 15 : // play
				playTrack(position);
				break;
			case 17 : // stop
				// Stop and pause act only on the track the service is on in this same playlist;
				// any other row is ignored without a message.
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setActive(true);
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case 16 : // pause
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setActive(true);
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case 18 : // rewind
				if (audioService != null && playlist != null) {
					// For the current track the service seeks to 0 and the cached resume position
					// is reset. For any other track only the cached position is reset, and only
					// when the cache service is bound. The list redraws only when one of these
					// ran.
					boolean currentSong = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					boolean needsUpdate = false;
					if (currentSong) {
						audioService.refresh();
						audioService.setActive(true);
						audioService.seekTo(0);
						needsUpdate = true;
						if (audioCacheService != null)
							audioCacheService.setPosition(playlist.getUri(position), 0);
					} else if (audioCacheService != null) {
						audioCacheService.setPosition(playlist.getUri(position), 0);
						needsUpdate = true;
					}
					if (needsUpdate) {
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null)
							listAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 1 : // set as ringtone
				if (canSetRingtone)
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2 : // set as notification sound
				if (canSetNotification)
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3 : // set as alarm sound
				if (canSetAlarm)
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				break;
			case 6 : // track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						trackInfoItem = audioItem;
						// Opens the progress dialog, whose onPrepareDialog starts the lookup for
						// trackInfoItem.
						showDialog(3);
					}
				}
				break;
			case 14 : // stream
				playTrack(position);
				break;
			case 4 : // share
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem track = playlist.getItem(position);
						if (track != null) {
							// buildTrackLabel wraps the text in the listening_to string, and the
							// result is sent as a plain-text ACTION_SEND without a chooser.
							String audioAdText = buildTrackLabel(track);
							if (audioAdText.length() == 0)
								audioAdText = getString(R.string.listening_to, UiHelper.getActivityTitle(this, ringtoneTypeIndex));
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, audioAdText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null)
						startActivity(shareIntent);
				}
				break;
			case 11 : // download and play
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					// Live streams and items that are not downloadable get no download. A bound
					// cache service is called directly; otherwise the cache service is started
					// with an intent carrying the URI and the autoplay flag.
					if (audioItem != null && audioItem.isDownloadable() && ! audioItem.getType().isLiveStream()) {
			    		if (audioCacheService != null) {
			    			audioCacheService.download(audioItem.getUri(), false, true);
			    		} else {
				    		Intent audioIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				    		audioIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", audioItem.getUri());
				    		// AudioCacheServiceReceiver starts playback when a completion
				    		// broadcast carries AUTOPLAY true for a track in this playlist.
				    		audioIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
				    		startService(audioIntent);
			    		}
					}
				}
				break;
			case 12 : // download
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable() && ! audioItem.getType().isLiveStream()) {
			    		if (audioCacheService != null) {
			    			audioCacheService.download(audioItem.getUri(), false, false);
			    		} else {
				    		Intent audioIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				    		audioIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", audioItem.getUri());
				    		audioIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
				    		startService(audioIntent);
			    		}
					}
				}
				break;
			case 13 : // cancel download
				// Cancelling works only through a bound cache service; there is no intent route,
				// so nothing happens while it is unbound.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
			    		audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 19 : // delete download
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
			    		if (audioCacheService != null) {
			    			audioCacheService.deleteItem(audioItem.getUri());
			    		} else {
				    		Intent audioIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				    		audioIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", audioItem.getUri());
				    		startService(audioIntent);
			    		}
					}
				}
				break;
			default:
				// Groups without a case here go to the superclass.
				handled = super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The cast holds because the only view registered for a context menu is the list view, in
		// onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// info.position stays the item id of every entry added, and onContextItemSelected adds
		// groupOffset to it again.
		int position = groupOffset + info.position;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null)
				menu.setHeaderTitle(item.getTitle());
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			// Without a bound cache service, the menu gets only its header and, if enabled, share.
			if (audioCacheService != null) {
				// The first branch covers downloadable remote tracks not yet cached. The else
				// branch covers cached, local or non-downloadable tracks and uses the playlist's
				// state.
				if (item != null && item.isDownloadable() && ! item.isLocalFile() && ! audioCacheService.isCached(item.getUri())) {
					if (showCacheIcons) {
						CacheState status = audioCacheService.getStatus(item.getUri());
						// For example, a DOWNLOADING status hides both download entries, while the
						// check below adds cancel for it.
						boolean canDownload = status != CacheState.QUEUED && status != CacheState.DOWNLOADING
								&& status != CacheState.DOWNLOADED && status != CacheState.PLAYING;
						if (canDownload) {
							if (audioCacheService.getStatus(item.getUri()) != CacheState.STREAMING)
								menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
							menu.add(12, info.position, 0, R.string.audio_context_menu_download);
						}
					}
					if (audioCacheService.getStatus(item.getUri()) == CacheState.DOWNLOADING)
						menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
					CacheState streamStatus = audioCacheService.getStatus(item.getUri());
					// Stream is offered unless the track is already streaming, downloading,
					// downloaded or playing.
					boolean canStream = streamStatus != CacheState.STREAMING && streamStatus != CacheState.DOWNLOADING
							&& streamStatus != CacheState.DOWNLOADED && streamStatus != CacheState.PLAYING;
					if (canStream)
						menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
					// True only when the service holds this playlist and its current index is this
					// row; it decides the pause, stop and rewind entries.
					boolean isCurrent = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (isCurrent && audioService.isPlaying())
						menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
					if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						// Rewind for the current track depends on the service's playback position;
						// for other tracks it depends on the position the cache service stored.
						if (audioService != null && audioService.getPosition() > 0)
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					} else if (audioCacheService.getPosition(item.getUri()) > 0) {
						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					}
				} else {
					boolean isCurrent = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					// This branch reads playback state from the playlist, not the service, so play
					// is hidden only while the current track is Playing.
					PlaybackState state = playlist.getState();
					if (! isCurrent || state != PlaybackState.Playing)
						menu.add(15, info.position, 0, R.string.audio_context_menu_play);
					if (isCurrent) {
						if (state == PlaybackState.Playing || state == PlaybackState.Preparing)
							menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
						if (state != PlaybackState.Stopped)
							menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0)
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					} else if (audioCacheService.getPosition(item.getUri()) > 0) {
						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					}
					// Delete appears only for tracks the cache service reports as cached.
					if (item != null && audioCacheService.isCached(item.getUri()))
						menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
				}
			}
			if (shareEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		if (ringtoneTypeIndex == -1)
			ringtoneTypeIndex = UiHelper.getThemeIndex(this);
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, false, galleryHelper.lookup(this, "gallery"));
			UiHelper.applyTheme(this, actionBar, ringtoneTypeIndex);
		}

		ListView lv = getListView();
		registerForContextMenu(lv);
		
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(2134061875);
		}
		
		// Set when a track-info lookup item was restored. Together with showingTrackInfo it keeps
		// maxAge at 0 in the request below.
		boolean wasFinishedGettingInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null)
				wasFinishedGettingInfo = true;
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
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		playlistNeedsLoad = false;
		// When the manager is already loading, no new request is sent, because the pending
		// broadcast will deliver the playlist. Only the expandable flag and the spinner are
		// restored.
		if (! Podcast4244_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast4244_track_types, R.array.Podcast4244_track_files);
			if (playlistExpandable) {
				// Expandable lists get the refresh action in the options menu.
				needRefreshAction = true;
				long maxAge = 0L;
				// A saved playlist up to a day old is reused unless a track info dialog is being restored
				if (! showingTrackInfo && ! wasFinishedGettingInfo)
					maxAge = 86400000L;
				loadPlaylist(maxAge);
			} else {
				// A list that is not expandable is built synchronously from the resource arrays
				// and shown at once.
				PlaylistBuilder builder = new PlaylistBuilder(this);
				builder.setName("Podcast4244/podcast_playlist_249955_236075_4244").setTracks(this, R.array.Podcast4244_track_files, R.array.Podcast4244_track_titles, R.array.Podcast4244_track_descriptions, R.array.Podcast4244_track_types).setExpandMode(ExpandMode.MANUAL).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev236075.app249955.Podcast4244_Episode");
				playlist = builder.build();
				updateListAdapter(lv);
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast4244_track_types, R.array.Podcast4244_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Podcast4244_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
	
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		ActivityHooks.setupLayout(this, contentLayout);
		
		ActivityUtils.init(this);
		// Keeps the rotation in lastRotation; a missing display leaves it at -1.
		Display display = (((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
		if (display != null)
			lastRotation = display.getRotation();
	}

	private void setAsRingtone(int position, int ringtoneType) {
		// Needs mounted external storage; otherwise a toast names the requested sound type.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (item != null) {
					SourceType audioType = item.getType();
					if (audioType.isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						// Parsed as (manager != null && phone type NONE) ? false : true, so a null
						// manager counts as able. Only devices with no phone radio refuse the
						// ringtone type; notification and alarm still go ahead.
						boolean canPlayMp3 = manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE ? false : true;
						if (! canPlayMp3 && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							// SetRingtoneService gets the item, the playlist folder and the type,
							// and it reports back through the broadcasts SetRingtoneReceiver
							// listens for.
							Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
							ringtoneIntent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_ITEM", item);
							ringtoneIntent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							ringtoneIntent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(ringtoneIntent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved JSON file with maxAge as its age limit in
	 * milliseconds. The answer arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes
	 * the receiver start an expansion.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4244.PlaylistManager.action.LOAD", null, this, Podcast4244_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4244_playlist.json");
		intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	/**
	 * The first call creates the adapter. Later calls swap the playlist into the existing adapter,
	 * so the list view is reused, and they pass the cache store only when the cache service is
	 * bound.
	 */
	void updateListAdapter(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast4244));
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
					if (audioCacheService != null)
						listAdapter.setCacheStore(audioCacheService);
				}
			}
			
			// Restore current playlist position
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// savePlaybackState writes these keys; with no saved values the defaults of 0
				// scroll to the top.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			if (playlistNeedsLoad && playlist != null && audioService != null) {
				boolean playlistIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
				boolean isStopped = audioService.isStopped();
				boolean isPaused = audioService.isPaused();
				// && binds tighter than ||, so a stopped service always starts track 0, while a
				// paused one restarts only when it is paused on another playlist.
				if (isStopped || isPaused && ! playlistIsCurrent) {
					playTrack(0);
				}
				playlistNeedsLoad = false;
			}
		}
	}
	
	/**
	 * Builds "title (artist, album, date) uri" and leaves out empty parts. For example, title "Ep
	 * 1", no artist, album "S1" and a year gives "Ep 1 (S1, <formatted date>) <uri>". Without a
	 * title only the URI is used. The result is wrapped in the listening_to string, even when it
	 * is empty.
	 */
	private String buildTrackLabel(AudioItem item) {
		String result = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getDate();
				boolean doArtist = artist != null && artist.length() > 0;
				boolean doAlbum = album != null && album.length() > 0;
				boolean doYear = year != null && year.length() > 0;
				if (doArtist || doAlbum || doYear) {
					result = title + " (";
					if (doArtist) {
						result += artist;
						if (doAlbum)
							result += ", " + album;
						if (doYear) {
							Date date = DateParser.parse(year);
							// The date string is parsed by DateParser and shown as an abbreviated
							// date in the device's locale format.
							result += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (doAlbum) {
						result += album;
						if (doYear) {
							Date date = DateParser.parse(year);
							result += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (doYear) {
						Date date = DateParser.parse(year);
						result += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					result += ")";
				} else {
					result = title;
				}
				result = (result.length() > 0 ? result + " " : result) + item.getUri();
			} else {
				String url = item.getUri();
				if (url != null && url.length() > 0)
					result = item.getUri();
			}
		}
		return getString(R.string.listening_to, result);
	}

	/**
	 * Maps the three RingtoneManager types to display names. Any other value throws, and every
	 * caller here passes one of the three.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String ringtoneTypeName = "";
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE :
			ringtoneTypeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION :
			ringtoneTypeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM :
			ringtoneTypeName = getString(R.string.alarm_sound);
			break;
		default :
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneTypeName;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Dialog 2 shows fetched track info, and dialog 3 is the spinner shown while it is
		// fetched. The view of dialog 2 is kept in trackInfoView so onPrepareDialog and
		// onSaveInstanceState can reach its fields.
		switch (id) {
		case 0 : // about
			dialog = AboutDialog.createAboutDialog(this);
			break;
		case 2 : // track info
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new ResetFlagOnClickListener(this))
				.setOnCancelListener(new ResetFlagOnCancelListener(this))
				.create();
			break;
		case 3 : // getting track info
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelLoadOnCancelListener(this));
			break;
		default :
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		// The share action provider is set up only when share history is enabled; otherwise the
		// share item is removed.
		if (shareHistoryEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = buildShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		} else
			menu.removeItem(R.id.share);
		UiHelper.addCommonMenuItems(inflater, menu, true);
		// The refresh item is kept only when needRefreshAction is set. A spinner requested before
		// the menu existed is shown here.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress)
				showRefreshProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * The share text comes from the service's now-playing text plus the current item's URI, else
	 * from the playlist's current track, else from the app title. The no_track text counts as
	 * nothing playing.
	 */
	private Intent buildShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.hasNowPlaying()) {
			String trackLabel = audioService.getNowPlayingText();
			if (trackLabel != null && trackLabel.length() > 0) {
				if (! trackLabel.equals(getString(R.string.no_track)))
					shareText = getString(R.string.listening_to, trackLabel);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (shareText.length() > 0)
					shareText += " ";
				shareText += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText = buildTrackLabel(playlist.getCurrentItem());
		}
		if (shareText.length() == 0)
			shareText = getString(R.string.listening_to, UiHelper.getActivityTitle(this, ringtoneTypeIndex));
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		
        AudioService tempAudioService = audioService;

        // Cancels a running track-info lookup so it cannot report back into a destroyed activity.
        if (currentTask != null) {
        	currentTask.cancel(true);
        	currentTask = null;
        }
        trackInfoItem = null;
        
        audioService = null;
 		// Clears the album art drawables before dropping the view.
 		if (albumArtView != null) {
 			albumArtView.setImageDrawable(null);
 			albumArtView.setBackgroundDrawable(null);
 			albumArtView = null;
 		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The episode screen gets only the index, so the playlist itself is passed through the
		// manager's static current playlist first. CLEAR_TOP reuses an episode screen that is
		// already in the stack.
		int trackIndex = position + groupOffset;
		if (trackIndex >= 0) {
			Intent intent = new Intent(this, Podcast4244_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", trackIndex);
			Podcast4244_PlaylistManager.setCurrentPlaylist(playlist);
			ActivityHooks.launch(this, new StartActivityRunnable(this, intent));
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop :
			if (audioService != null)
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));

			handled = true;
		    break;
		case R.id.preferences :
			Intent intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
			handled = true;
			break;
		case R.id.refresh :
			// The scroll position is saved first, so the list can return to it after the expanded
			// playlist arrives.
			savePlaybackState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share :
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;
		case R.id.shuffle_mode_on :
			ShuffleMode newShuffleMode = ShuffleMode.SHUFFLE;
			if (audioService != null)
				audioService.setShuffleMode(newShuffleMode);
			if (playlist != null)
				playlist.setShuffleMode(newShuffleMode);
			handled = true;
			break;
		case R.id.shuffle_mode_off :
			newShuffleMode = ShuffleMode.SEQUENTIAL;
			if (audioService != null)
				audioService.setShuffleMode(newShuffleMode);
			if (playlist != null)
				playlist.setShuffleMode(newShuffleMode);
			handled = true;
			break;
		case R.id.repeat_mode_off :
			// The repeat items count as handled only when a playlist exists; otherwise they go on
			// to UiHelper and the superclass. setRepeatMode gets no toast text here.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single :
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all :
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track :
			// Opens the episode screen for the service's track, but only when the service plays
			// this playlist and it has a current index; otherwise a toast says there is no current
			// track.
			if (playlist != null && audioService != null) {
				boolean playlistIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				if (playlistIsCurrent && currentIndex != -1) {
					intent = new Intent(this, Podcast4244_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", currentIndex);
					Podcast4244_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(intent);
				} else
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		// Items not handled above go to UiHelper's common handler, then to the superclass.
		if (handled || UiHelper.handleMenuItem(this, item))
			handled = true;
		else
			handled = super.onOptionsItemSelected(item);
		return handled;
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		
		// Saving on each pause lets updateListAdapter restore the scroll position after the screen
		// is rebuilt.
		savePlaybackState();
		
		retainingConfig = false;		
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Each section shows its heading, divider and text only when its value is non-empty;
			// otherwise all three are set to GONE so the dialog has no empty rows.
			if (showingTrackInfo && trackInfoView != null) {
				// Title
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						titleText.setText(trackInfoTitle);
					else
						titleText.setText(getString(R.string.track_has_no_title));
				}
				// Artist
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}
				// Album
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (albumText != null)
						albumText.setVisibility(View.GONE);
				}
				// Year
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (yearText != null)
						yearText.setVisibility(View.GONE);
				}
				// Shoutcast Info
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}
				// Description
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so it runs after the current main-loop message, once the new
							// description text is in the view.
							scrollView.post(new ScrollToPositionRunnable(this, scrollView));
						}
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			// Live streams are read with StreamInfoTask, packaged assets with MetadataTask on an
			// asset file descriptor, and anything else with StreamLoadTask on the URI. currentTask
			// keeps each task so onDestroy can cancel it.
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					trackInfoItem = item;
					final TrackDownloadCallback callback = new TrackDownloadCallback(this, item);
					final StreamInfoTask task = new StreamInfoTask(callback);
					currentTask = task;
					task.execute(item.getUri());
				} else {
					trackInfoItem = item;
					TrackInfoListener3 listener = new TrackInfoListener3(this, item);
					if (item.isAsset()) {
						MetadataTask task = new MetadataTask(listener);
						currentTask = task;
						try {
							String location = item.getUri();
							String folder = playlist.getFolder();
							// For example, folder "audio" and URI "ep1.mp3" open the asset
							// "audio/ep1.mp3"; an empty folder keeps the bare URI.
							if (folder != null && !"".equals(folder))
								location = folder + "/" + location;
							AssetFileDescriptor afd = getAssets().openFd(location);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							currentTask = null;
							trackInfoItem = null;
							if (handler != null)
								handler.post(new TrackInfoFallbackRunnable(this, item));
						}
					} else {
						final StreamLoadTask task = new StreamLoadTask(listener);
						currentTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// With no item to look up, an error runnable is posted.
				if (handler != null)
					handler.post(new TrackInfoErrorRunnable(this));
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.goto_current_track);
		if (menuItem != null) {
			if (playlist != null && audioService != null) {
				boolean playlistIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				// Uses the same test as the goto_current_track handler, so the item is visible
				// only when choosing it opens a track.
				menuItem.setVisible(playlistIsCurrent && currentIndex != -1);
			} else
				menuItem.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable lists are refreshed here. EXPANDED starts a new expansion, SAVED reloads
		// with the same age limit as onCreate, and any other status does nothing.
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Podcast4244_PlaylistManager.readStatus(this);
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
		// The saved list state is kept until onResume, because the adapter may not be set yet.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHooks.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change in progress; onPause clears the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// The keys written here match the ones onCreate and onRestoreInstanceState read.
		listState = getListView().onSaveInstanceState();
		bundle.putParcelable("listState", listState);

		// Save "Track Info" dialog box data
		if (trackInfoItem != null)
			bundle.putParcelable("GettingTrackInfo", trackInfoItem);
		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is captured only while the dialog shows; otherwise the key is not
		// written and onCreate uses 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		bundle.putString("TrackInfoTitle", trackInfoTitle);
		bundle.putString("TrackInfoAlbum", trackInfoAlbum);
		bundle.putString("TrackInfoArtist", trackInfoArtist);
		bundle.putString("TrackInfoYear", trackInfoYear);
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", trackInfoDescription);

		// Save refresh progress bar state
		bundle.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		bundle.putBoolean("NeedRefreshAction", needRefreshAction);
		// Save list expandable
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		// Save current status text (if any)
		bundle.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		
		UiHelper.updateActionBar(getSupportActionBar(), ringtoneTypeIndex);
		
		playMode = PodcastPreferences.getDefaultPlayMode(this);

		// Binds the audio service first; the call does nothing when it is already bound or
		// connecting.
		startAudioService();
		// audioCacheServiceBound is set before bindService, so a later onStart does not bind a
		// second time while the first bind is pending.
		if (! audioServiceBound && ! audioCacheServiceBound) {
			audioCacheServiceBound = true;
			Intent audioIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(audioIntent, audioCacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only when its field is null, and onStop unregisters it and
		// sets the field back to null, so each start and stop pair registers it exactly once.
		if (audioCacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioCacheReceiver = new Podcast4244$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null)
				registerReceiver(audioCacheReceiver, intentFilter);
		}
        if (audioReceiver == null) {
        	IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
        	// Actions with no branch in AudioServiceReceiver reach it and are ignored.
        	intentFilter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	intentFilter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
        	intentFilter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
        	intentFilter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
        	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	
        	audioReceiver = new Podcast4244$AudioServiceReceiver(this);
        	if (audioReceiver != null)
				registerReceiver(audioReceiver, intentFilter);
        }
        if (ringtoneReceiver == null) {
        	IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET");
        	intentFilter.addAction("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR");
        	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	
        	ringtoneReceiver = new Podcast4244$SetRingtoneReceiver(this);
        	if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, intentFilter);
        }
        if (playlistManagerReceiver == null) {
        	IntentFilter playlistIntentFilter = new IntentFilter("com.mivorio.dev236075.app249955.Podcast4244.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	playlistIntentFilter.addAction("com.mivorio.dev236075.app249955.Podcast4244.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	playlistIntentFilter.addAction("com.mivorio.dev236075.app249955.Podcast4244.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	playlistIntentFilter.addAction("com.mivorio.dev236075.app249955.Podcast4244.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	playlistIntentFilter.addAction("com.mivorio.dev236075.app249955.Podcast4244.PlaylistManager.broadcast.ERROR");
        	playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	
        	playlistManagerReceiver = new Podcast4244$PlaylistManagerReceiver(this);
        	if (playlistManagerReceiver != null)
        		registerReceiver(playlistManagerReceiver, playlistIntentFilter);
        }
	}
	
	private void savePlaybackState() {
        // Save current playlist position
        int listIndex = getListView().getFirstVisiblePosition();
        View firstView = getListView().getChildAt(0);
        int top = firstView == null ? 0 : firstView.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
        	SharedPreferences.Editor editor = prefs.edit();
        	if (editor != null) {
        		editor.putInt("listIndex", listIndex);
        		editor.putInt("listTop", top);
        		if (playlist != null) {
        			editor.putString("playerState", playlist.getState().name());
        			editor.putInt("currentTrack", playlist.getCurrentIndex());
        		}
        		// commit writes synchronously, so the values are on disk before the screen goes
        		// further into the background.
        		editor.commit();
        	}
        }
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// The expandable playlist is saved on stop unless a save is already running.
		if (playlistExpandable) {
			if (! Podcast4244_PlaylistManager.isSaving(this))
				savePlaylist();
		}
		
		if (loadCacheTask != null) {
			loadCacheTask.cancel(true);
			loadCacheTask = null;
		}
		if (serviceBoundPlayer) {
			unbindService(audioServiceConnection);
			serviceBoundPlayer = false;
			serviceConnecting = false;
		}
		// The cache store is removed from the adapter because the cache connection may be unbound
		// just below.
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null)
			adapter.setCacheStore((CacheStore) null);
		if (audioServiceBound) {
			unbindService(audioCacheServiceConnection);
			audioServiceBound = false;
			audioCacheServiceBound = false;
		}
		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// The views are dropped here; setStatusText looks its view up again when it is needed.
		trackTitleView = null;
		seekBar = null;
		// Stops the spinner so a restarted screen does not show a stale one.
		hideRefreshProgress();		
		ActivityHooks.onStop(this);
	}
	
	final void playTrack(int position) {
		if (playlist != null) {
			// position serves both as the playlist index and as the adapter position read just
			// below.
			playlist.setCurrentIndex(position);
		}
 		AudioItem track = (AudioItem) getListAdapter().getItem(position);
		if (track != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setActive(true);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", position);
				if (audioCacheService != null) {
					// A resume position stored by the cache service is passed as SEEK_TO when it
					// is 0 or more.
					int savedPosition = audioCacheService.getPosition(track.getUri());
					if (savedPosition >= 0)
						intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", savedPosition);
				}
				startService(intent);
				trackTitleView = null;
				// Binds with the same play intent when not bound yet, and marks connecting so
				// startAudioService does not bind again.
				if (! serviceBoundPlayer) {
					serviceConnecting = true;
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
			}
		}
	}
	
	// Hands the freshly loaded playlist to the audio service, keeping its current track when both lists match
	void syncServicePlaylist(Playlist newPlaylist) {
		// When the service's playlist differs from the current one but is the same list as
		// newPlaylist, the current index is carried over: the service's index is kept if its item
		// is still the service's current item; otherwise that item is looked up by object, then by
		// URI. A service playlist that is a different list ends the call without a hand-over.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.logState();
				if (! servicePlaylist.matches(playlist)) {
					if (! servicePlaylist.isSamePlaylist(newPlaylist))
						return;
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || ! AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1)
								index = newPlaylist.indexOf(currentItem.getUri());
						} else
							index = -1;
					}
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// The new playlist takes the service's playback state, so the list shows playing
				// or paused correctly.
				newPlaylist.setState(audioService.getPlaybackState());
			}
			// A service with no playlist gets newPlaylist directly.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	boolean isDownloaded(String uri) {
		// True only when the cache service is bound, the URI is non-empty and the cached file
		// exists on disk; the cache status is not consulted.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getPath(uri)).exists();
	}
	
	/**
	 * Applies the mode to the service and the playlist and stores its name under REPEAT_MODE in
	 * the file onClick reads. A toast appears only when text is given, and the menu handlers pass
	 * null.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
		
    	SharedPreferences prefs = getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity", MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putString("REPEAT_MODE", repeatMode.name());
    			editor.commit();
    		}
    	}
    	if (toastText != null && toastText.length() > 0) {
	    	if (toast == null)
	    		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	    	if (toast != null) {
				toast.setText(toastText);
				toast.show();
			}
    	}
	}
	
	/**
	 * The playlist's mode wins, then the service's; with neither, SEQUENTIAL.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode shuffleMode;
		if (playlist != null)
			shuffleMode = playlist.getShuffleMode();
		else if (audioService != null)
			shuffleMode = audioService.getShuffleMode();
		else
			shuffleMode = ShuffleMode.SEQUENTIAL;
		return shuffleMode;
	}
	
	void setStatusText(String statusText) {
		// Kept in a field so onSaveInstanceState can store it. The view is looked up lazily
		// because onStop sets trackTitleView to null.
		this.statusText = statusText;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(statusText);
	}
	
	void setCurrentTime(String time) {
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(time);
	}
	
	void startCacheRefresh() {
		// onStop cancels the task held in loadCacheTask.
		loadCacheTask = new CacheRefreshTask(this);
		if (loadCacheTask != null)
			loadCacheTask.execute();
	}
	
	final void startAudioService() {
		// serviceConnecting is set before bindService, so repeated calls while the bind is pending
		// do nothing.
		if (! serviceBoundPlayer && ! serviceConnecting) {
			serviceConnecting = true;
			Intent audioIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, this, AudioService.class);
			audioIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
			bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	final boolean isPlayingPlaylist() {
		// False while the service is unbound or holds another playlist; the receivers and the prev
		// and next buttons depend on it.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4244.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast4244_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this);
		// This local playlist hides the field. It is an empty shell with the same name and modes
		// as in onCreate; the manager fills it from the resource ids sent below, and the field
		// changes only when PLAYLIST_EXPANDED arrives.
		Playlist playlist = builder.setName("Podcast4244/podcast_playlist_249955_236075_4244").setExpandMode(ExpandMode.MANUAL).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev236075.app249955.Podcast4244_Episode").build();
		if (playlist != null) {
			Podcast4244_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast4244_track_files);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast4244_track_titles);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast4244_track_descriptions);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast4244_track_types);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4244_playlist.json");
			// The manager saves the result after expanding, so the expanded branch of
			// PlaylistManagerReceiver does not save again.
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// When no shell could be built, the current list is redrawn unchanged after the toast.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
	
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4244.PlaylistManager.action.SAVE", null, this, Podcast4244_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4244_playlist.json");
		// The manager reads the static current playlist, so it must be set before the SAVE intent
		// is sent.
		Podcast4244_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	private void showRefreshProgress() {
		// With the refresh item present, the spinner replaces its icon at once. Without it, the
		// request is remembered for onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else
			refreshInProgress = true;
	}
	
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// The pending flag is cleared even without a menu item, so a later onCreateOptionsMenu
		// shows no stale spinner.
		refreshInProgress = false;
	}
	
	@Override
	protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
	}
}
