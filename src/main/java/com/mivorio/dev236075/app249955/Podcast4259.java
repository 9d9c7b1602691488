/*
 * List screen for one podcast playlist: it builds or loads the playlist, shows it in a
 * PlaylistAdapter, and drives playback and downloads through two bound services, AudioService and
 * AudioCacheService. onStart binds both services and registers four broadcast receivers. onStop
 * saves an expandable playlist, then unbinds the services and unregisters the receivers, so
 * service and receiver callbacks reach the activity only between those calls. A playlist is either
 * built at once from resource arrays or, when expandable, loaded or expanded asynchronously by
 * Podcast4259_PlaylistManager, whose broadcasts set the playlist field; playlists pass to that
 * manager and to the episode screen through its static current-playlist holder. Playback commands
 * go to AudioService as intents carrying TRACK_INDEX, while shuffle, repeat and list position live
 * in the playlist and in shared preferences.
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
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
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

/**
 * Also the click listener for the play, pause, stop, previous, next, shuffle and repeat views;
 * onClick dispatches on the view id.
 */
public class Podcast4259 extends SherlockListActivity implements View.OnClickListener {

	// Whether the download options are offered in the context menu
	private static boolean cacheEnabled = true;

	// Theme helper handles theme-dependent configuration items.
	private static ThemeHelper themeHelper = new ThemeHelper();

	// The index of the theme currently in use
	// (-1 indicates we still need to initialize)
	int themeIndex = -1;

	// Keeps track of the source type selected by the user.
	// (Set based on user preference)
	private PlayMode sourceType = PlayMode.STREAM;

	// The current status message (usually displayed as a Toast)
	private Toast statusToast = null;

	// Whether the AudioService is bound.
	boolean audioServiceBound = false;
	/**
	 * Set before bindService so that startAudioService does not bind twice; onStop clears it
	 * together with audioServiceBound.
	 */
	private boolean bindingInProgress = false;

	// Whether each sound type is enabled as a ring/notification/alarm tone
	// (Note - currently all default to false)
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	/**
	 * shareEnabled controls the Share context entry and its handler; shareActionEnabled chooses
	 * between a ShareActionProvider in the action bar and removing the share item.
	 */
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = false;
	boolean playRequested = false;

	// The handler (bound to the UI thread) used to post the results of
	// loading track info.
	final private Handler uiHandler = new Handler();

	// Task started once the audio cache has been loaded.
	CacheSyncTask4 loadTask;

	/**
	 * One connection serves every bind of AudioService, so the unbindService in onStop matches the
	 * binds made in startAudioService and playTrack.
	 */
	private ServiceConnection audioServiceConnection = new PlaylistServiceConnection4(this);
	/**
	 * Bound service or null; the code here checks it before each use, and onDestroy drops it.
	 */
	AudioService audioService;
	/**
	 * Each receiver is created and registered in onStart only while its field is null, and onStop
	 * unregisters it and nulls the field, so repeated start/stop cycles do not register a receiver
	 * twice.
	 */
	private Podcast4259$AudioServiceReceiver audioReceiver;
	private Podcast4259$AudioCacheServiceReceiver cacheReceiver;
	private Podcast4259$SetRingtoneReceiver ringtoneReceiver;
	private Podcast4259$PlaylistManagerReceiver playlistReceiver;

	// Set while the activity is being recreated for a configuration change.
	private boolean retainingConfig;

	/**
	 * List scroll state saved in onSaveInstanceState, read back in onRestoreInstanceState and
	 * applied once in onResume, then cleared.
	 */
	private Parcelable listState = null;

	// The following is the progress bar/indicator that gets incorporated
	// into the top action bar region.
	private MenuItem refreshMenuItem;
	/**
	 * Set when the playlist is expandable; onCreateOptionsMenu keeps the refresh item only then.
	 */
	private boolean needRefreshAction;
	/**
	 * Remembers a progress request made before refreshMenuItem existed; onCreateOptionsMenu
	 * replays it through showProgress.
	 */
	private boolean progressVisible;
	/**
	 * Whether the playlist comes from PlaylistManager loading or expansion rather than being built
	 * in onCreate; it also decides the save in onStop and the status check in onRestart.
	 */
	private boolean playlistExpandable;

	// The following variables describe the selected track in more detail.
	boolean showingTrackInfo;
	/**
	 * Item whose details dialog 3 is loading; saved as GettingTrackInfo so loading resumes after
	 * recreation.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running metadata task, cancelled in onDestroy.
	 */
	Cancelable trackInfoTask;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private View trackInfoView;
	/**
	 * Scroll offset of the details dialog, saved and restored across recreation.
	 */
	int trackInfoScrollY;

	// Offset added to list positions to get playlist indexes
	private int listOffset;

	// The currently loaded playlist
	Playlist playlist;

	// -- Streaming Cache ---
	CacheStore adapterListener;

	// If set, playback starts from the first track once the list adapter
	// has been updated.
	boolean pendingScrollToTrack;
	boolean pendingFlag;

	// The following are handles to specific UI objects within the
	// Podcast4259 interface.
	private ImageView backgroundImage;
	/**
	 * Read by the audio receiver for position updates; onStop nulls it.
	 */
	SeekBar seekBar;
	private TextView trackTitleView;
	TextView currentTimeView;

	/**
	 * Last track-title text, saved as StatusText and shown again in onCreate.
	 */
	private String statusText;
	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int lastRotation = -1;
	/**
	 * Bound cache service or null; when null, download and delete requests fall back to intents
	 * sent to AudioCacheService.
	 */
	AudioCacheService audioCacheService;

	private ServiceConnection audioCacheConnection = new CacheServiceConnection5(this);
	boolean audioCacheConnected;

	/**
	 * Set before the cache bindService in onStart and cleared in onStop together with
	 * audioCacheConnected, so a pending bind is not repeated.
	 */
	private boolean audioCacheBinding;

	private RepeatingTask callbackHolder = new RepeatingTask(new BlinkRunnable4(this));
	Runnable updateRunnable = new ProgressUpdater6(this);

	/**
	 * Return the "listening to" text describing the specified AudioItem.
	 */
	private String describeItem(AudioItem item) {
		// Builds "title (details) uri" using only the non-empty detail parts, then wraps it in the
		// listening_to string. For example, title "Ep 1" with album "Show", no artist, no year and
		// uri "ep1.mp3" gives "Ep 1 (Show) ep1.mp3". With no title the URI alone is used, and with
		// neither an empty description is formatted.
		String itemDescription = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getDate();
				final boolean hasArtist = artist != null && artist.length() > 0;
				final boolean hasAlbum = album != null && album.length() > 0;
				final boolean hasYear = year != null && year.length() > 0;
				final boolean hasDetails = hasArtist || hasAlbum || hasYear;
				itemDescription = title;
				if (hasDetails) {
					itemDescription += " (";
					if (hasArtist) {
						itemDescription += artist;
						if (hasAlbum) {
							itemDescription += ", " + album;
						}
						if (hasYear) {
							// The raw date string is parsed by DateParser and shown as an
							// abbreviated date, not as it was stored.
							String formattedDate = DateUtils.formatDateTime(this, DateParser.parse(year).getTime(),
									DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
							itemDescription += ", " + formattedDate;
						}
					} else if (hasAlbum) {
						itemDescription += album;
						if (hasYear) {
							String formattedDate = DateUtils.formatDateTime(this, DateParser.parse(year).getTime(),
									DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
							itemDescription += ", " + formattedDate;
						}
					} else if (hasYear) {
						String formattedDate = DateUtils.formatDateTime(this, DateParser.parse(year).getTime(),
								DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						itemDescription += formattedDate;
					}
					itemDescription += ")";
				}
				if (itemDescription.length() > 0) {
					itemDescription += " ";
				}
				itemDescription += item.getUri();
			} else if (item.getUri() != null && item.getUri().length() > 0) {
				itemDescription = item.getUri();
			}
		}
		String formattedString = getString(R.string.listening_to, itemDescription);
		return formattedString;
	}

	/**
	 * Set the specified file as a ringtone, notification or alarm, depending
	 * on the value of type.
	 */
	private void setItemAsSound(int position, int type) {
		// Requires mounted external storage; each failure path shows a toast instead of starting
		// the service.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				// An out-of-range position leaves item null, which leads to the could-not-get-item
				// toast.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						final Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
								Toast.LENGTH_LONG);
						toast.show();
					} else {
						TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						// noPhone stays false when TelephonyManager is unavailable, so the
						// ringtone check passes in that case.
						boolean noPhone = telephony != null && telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
						// Only TYPE_RINGTONE is refused on a device without telephony;
						// notification and alarm sounds are still set there.
						if (!noPhone || type != RingtoneManager.TYPE_RINGTONE) {
							// Ringtones can't be set on a device without phone.
							Intent intent = new Intent(this, SetRingtoneService.class);
							// The service gets the item, the playlist folder and the sound type;
							// its result comes back as the RINGTONE_SET or ERROR broadcast that
							// SetRingtoneReceiver is registered for.
							intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_TYPE",
									type);
							startService(intent);
						} else {
							final Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG);
							toast.show();
						}
					}
				} else {
					final Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG);
					toast.show();
				}
			} else {
				final Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			final Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
					Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Ask the PlaylistManager to load the saved playlist.
	 * 
	 * @param maxAgeMillis
	 *            The maximum age (in milliseconds) of a saved playlist that
	 *            may be loaded.
	 */
	private void loadPlaylistIfStale(long maxAgeMillis) {
		// The age limit travels as MAX_AGE_MILLISECS; the result comes back as a PlaylistManager
		// broadcast handled by PlaylistManagerReceiver, which expands the playlist on
		// PLAYLIST_NOT_LOADED.
		Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4259.PlaylistManager.action.LOAD", null,
				this, Podcast4259_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4259_playlist.json");
		intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Update the ListView with the contents of the playlist.
	 */
	private void updateListAdapter(ListView listView) {
		if (listView != null) {
			// The first call creates the adapter around the current playlist and cache service,
			// which may be null; later calls swap the playlist into the existing adapter.
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, this.audioCacheService, R.layout.podcast_list_row_podcast4259);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					// A null cache service is not pushed, so an existing adapter keeps its store
					// until onStop detaches it.
					if (audioCacheService != null)
						adapter.setCacheStore(audioCacheService);
				}
			}

			// Read the location we were at when we last quit this activity...
			SharedPreferences mPrefs = getPreferences(MODE_PRIVATE);
			if (mPrefs != null) {
				// Restores the position that savePlaybackState stores on pause: listIndex is the
				// first visible row and listTop its pixel offset, both defaulting to 0, and this
				// runs on every update.
				final int index = mPrefs.getInt("listIndex", 0);
				final int top = mPrefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// onCreate clears pendingScrollToTrack and so does this block; when it is set and a
			// service exists, track 0 starts if the service is preparing or is paused on another
			// playlist.
			if (pendingScrollToTrack && playlist != null && audioService != null) {
				boolean playingCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isPreparing() || (audioService.isPaused() && !playingCurrentPlaylist)) {
					playTrack(0);
				}
				pendingScrollToTrack = false;
			}
		}
	}

	/**
	 * Static bridge that lets the receivers reach the private updateListAdapter.
	 */
	static void refreshListAdapter(Podcast4259 activity, ListView listView) {
		activity.updateListAdapter(listView);
	}

	/**
	 * Register a receiver for broadcasts sent from within this application.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From Android 13 (TIRAMISU) an export flag must be given; RECEIVER_NOT_EXPORTED limits
		// delivery to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Set the repeat mode and optionally show a status message.
	 */
	private void setRepeatMode(RepeatMode playState, String message) {
		// Applies the mode to the service and the playlist, then stores it as REPEAT_MODE, which
		// the repeat indicator click reads back to pick the next mode.
		if (audioService != null) {
			audioService.setRepeatMode(playState);
		}
		if (playlist != null) {
			playlist.setRepeatMode(playState);
		}
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity",
				Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", playState.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			if (message != null && message.length() > 0) {
				// One Toast instance is created on first use and reused for later messages.
				if (statusToast == null) {
					statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (statusToast != null) {
					statusToast.setText(message);
					statusToast.show();
				}
			}
		}
	}

	/**
	 * Set the track title to the specified string, assuming the title/status
	 * bar currently exists in the visible UI.
	 */
	private void setTrackTitle(String message) {
		// statusText is kept even when the view is not found, so onSaveInstanceState still saves
		// it.
		statusText = message;
		// The view is cached; playTrack and onStop null it to force a fresh lookup.
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(message);
		}
	}

	void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	static void showTrackTitle(Podcast4259 activity, String message) {
		activity.setTrackTitle(message);
	}

	/**
	 * Return true if a cached file exists for the specified URI.
	 */
	static boolean isDownloaded(Podcast4259 activity, String uri) {
		// Returns false without a bound cache service or with an empty URI; otherwise it checks
		// for a file at the path the service maps the URI to.
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(activity.audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Tells the AudioService to play the specified track index.
	 * 
	 * @param position
	 *            The position of the track (in the playlist) to play.
	 */
	final void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			// The service receives this playlist before the play intent so that TRACK_INDEX refers
			// to it.
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setActive(true);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", position);
			if (audioCacheService != null) {
				// Resumes from the cache's stored position for this URI; a negative value means
				// none, so no SEEK_TO is sent, while 0 is sent.
				int seekPos = audioCacheService.getPosition(item.getUri());
				if (seekPos >= 0) {
					intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPos);
				}
			}
			startService(intent);
			// Cleared so the next setTrackTitle looks the view up again.
			trackTitleView = null;
			// When the service is not bound yet, the same play intent is used to bind it.
			if (!audioServiceBound) {
				bindingInProgress = true;
				bindService(intent, audioServiceConnection,
						Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Hand the specified playlist to the AudioService, keeping the track that
	 * is currently playing selected in it.
	 */
	static void syncServicePlaylist(Podcast4259 activity, Playlist playlist) {
		// Does nothing unless both the service and the new playlist exist.
		if (activity.audioService != null && playlist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.logState();
				// If the service playlist already matches the activity's playlist, only the
				// playback state is copied; otherwise the current track is carried over to the new
				// playlist.
				if (!servicePlaylist.matches(activity.playlist)) {
					// A different playlist keeps playing unchanged, because the method returns
					// before setPlaylist.
					if (!servicePlaylist.isSamePlaylist(playlist)) {
						return;
					}
					int trackIndex = servicePlaylist.getCurrentIndex();
					// The service's own index is trusted only while it still points at the item
					// being played; otherwise the current item is looked up in the new playlist,
					// first as an item and then by URI. For example, an item that sits at index 5
					// of the new list makes 5 the new current index.
					if (trackIndex == -1
							|| !AudioItem.isSameItem(servicePlaylist.getItem(trackIndex), activity.audioService.getCurrentItem())) {
						AudioItem currentItem = activity.audioService.getCurrentItem();
						if (currentItem != null) {
							trackIndex = playlist.indexOf(currentItem);
							if (trackIndex == -1) {
								trackIndex = playlist.indexOf(currentItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// A -1 or out-of-range index leaves the new playlist's current index
					// unchanged.
					if (playlist.isValidIndex(trackIndex)) {
						playlist.setCurrentIndex(trackIndex);
					}
				}
				playlist.setState(activity.audioService.getPlaybackState());
			}
			activity.audioService.setPlaylist(playlist);
			activity.audioService.refresh();
		}
	}

	/**
	 * Return the sound type name associated with the specified ring tone type.
	 */
	private String getSoundTypeName(int ringtoneType) {
		String soundTypeName;
		// Any type other than the three RingtoneManager constants throws IllegalArgumentException,
		// so callers must pass one of them.
		switch (ringtoneType) {
		case RingtoneManager.TYPE_ALARM:
			soundTypeName = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			soundTypeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			soundTypeName = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return soundTypeName;
	}

	/**
	 * Expand the playlist by launching the PlaylistManager service.
	 */
	final void expandPlaylist() {
		// The empty playlist built below reaches the manager through its static holder, while the
		// resource-array ids, the file name and SAVE_AFTER_EXPANDING travel in the intent.
		Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4259.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Podcast4259_PlaylistManager.class);
		Playlist pl = new PlaylistBuilder(this)
			.setName("Podcast4259/podcast_playlist_249955_236075_4259")
			.setExpandMode(ExpandMode.MANUAL)
			.setShuffleMode(this.getPlayOrder())
			.setRepeatMode(RepeatMode.OFF)
			.setDetailActivity("com.mivorio.dev236075.app249955.Podcast4259_Episode")
			.build();
		// If the builder returns null, an error is shown and the list is redrawn with the playlist
		// already held.
		if (pl != null) {
			Podcast4259_PlaylistManager.setCurrentPlaylist(pl);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast4259_track_files);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast4259_track_titles);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast4259_track_descriptions);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast4259_track_types);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4259_playlist.json");
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The progress is hidden by PlaylistManagerReceiver on PLAYLIST_EXPANDED or
			// ERROR_EXPANDING.
			showProgress();
		} else {
			final Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
			toast.show();
			updateListAdapter(getListView());
		}
	}

	final ShuffleMode getPlayOrder() {
		ShuffleMode playOrder = null;
		if (playOrder == null) {
			// Order of preference: the playlist's shuffle mode, then the service's, then
			// SEQUENTIAL.
			if (playlist != null) {
				playOrder = playlist.getShuffleMode();
			} else if (audioService != null) {
				playOrder = audioService.getShuffleMode();
			} else {
				playOrder = ShuffleMode.SEQUENTIAL;
			}
		}
		return playOrder;
	}

	/**
	 * Save the list scroll position and the playback state of the playlist.
	 */
	private void savePlaybackState() {
		// index is the first visible row and top is the pixel offset of its view (0 when the list
		// has no children), the pair that updateListAdapter passes to setSelectionFromTop.
		final int index = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		final int top = (topView == null) ? 0 : topView.getTop();

		SharedPreferences mPrefs = getPreferences(MODE_PRIVATE);
		if (mPrefs != null) {
			SharedPreferences.Editor ed = mPrefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", index);
				ed.putInt("listTop", top);
				// playerState and currentTrack are written only when a playlist exists.
				if (playlist != null) {
					ed.putString("playerState", playlist.getState()
							.name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}

	/**
	 * Return True if the currently-loaded playlist is the one playing in the
	 * audio service.
	 */
	final boolean isCurrentPlaylistPlaying() {
		// The audio receiver uses this to drop events, and prev/next use it to choose between a
		// service command and moving the local index.
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Build the intent used to share what is currently playing.
	 */
	private Intent buildShareIntent() {
		String shareText = "";
		// Share text order: the active service's now-playing text plus its current URI, then a
		// description of the playlist's current item, then the activity title.
		if (audioService != null && audioService.isActive()) {
			final String trackName = audioService.getNowPlayingText();
			// The no_track placeholder is never shared as a track name.
			if (trackName != null
					&& trackName.length() > 0
					&& !trackName.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, trackName);
			}
			AudioItem currentAudio = audioService.getCurrentItem();
			if (currentAudio != null) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += currentAudio.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText = describeItem(playlist.getCurrentItem());
		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, UiHelper.getActivityTitle(this, themeIndex));
		}
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * Start the progress animation in the ActionBar.
	 */
	private void showProgress() {
		// When the menu item exists the spinner is set now and the pending flag is cleared;
		// otherwise progressVisible asks onCreateOptionsMenu to set it later.
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			progressVisible = false;
		} else {
			// Set to show when next we create our menu & therefore refreshMenuItem
			progressVisible = true;
		}
	}

	/**
	 * Remove the progress animation from the ActionBar.
	 */
	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressVisible = false;
	}

	/**
	 * Save the playlist by launching the PlaylistManager (async service).
	 */
	final void savePlaylist() {
		// The playlist travels through the static Podcast4259_PlaylistManager.setCurrentPlaylist, not the
		// intent. The intent carries only the file name.
		Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4259.PlaylistManager.action.SAVE", null,
				this, Podcast4259_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4259_playlist.json");
		// The holder is set before the service starts, so the manager saves this playlist.
		Podcast4259_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Bind to the audio service if it is not already bound.
	 */
	final void startAudioService() {
		// Prevents a second bind while the service is bound or a bind is pending.
		if (!audioServiceBound && !bindingInProgress) {
			bindingInProgress = true;
			Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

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
	public void onClick(View v) {
		if (v != null) {
			BaseAdapter adapter = null;
			final int viewId = v.getId();
			// Play hands this playlist to the service and starts it at the playlist's current
			// index, or at 0 without a playlist.
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(this.playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					final int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				// When this playlist is the one playing, the service changes tracks; otherwise
				// only the local current index moves and the list redraws.
				if (isCurrentPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					final Toast toast = Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG);
					toast.show();
				}
			} else if (viewId == R.id.next) {
				if (isCurrentPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					final Toast toast = Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG);
					toast.show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL switches
				// to SEQUENTIAL.
				if (getPlayOrder() == ShuffleMode.SEQUENTIAL) {
					final ShuffleMode newOrder = ShuffleMode.SHUFFLE;
					Toast.makeText(this, R.string.audio_shuffle_is_on, Toast.LENGTH_SHORT).show();
					if (audioService != null) {
						audioService.setShuffleMode(newOrder);
					}
					if (playlist != null) {
						playlist.setShuffleMode(newOrder);
					}
				} else {
					final ShuffleMode newOrder = ShuffleMode.SEQUENTIAL;
					Toast.makeText(this, R.string.audio_shuffle_is_off, Toast.LENGTH_SHORT).show();
					if (audioService != null) {
						audioService.setShuffleMode(newOrder);
					}
					if (playlist != null) {
						playlist.setShuffleMode(newOrder);
					}
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// The stored REPEAT_MODE cycles from OFF to ONE_TRACK to ALL_TRACKS and back to
				// OFF; a missing value reads as OFF, and a value that is not a RepeatMode name
				// makes valueOf throw.
				final RepeatMode playState = RepeatMode.valueOf(getSharedPreferences(
						"com.mivorio.dev236075.app249955.SoundBoardActivity", Context.MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (playState) {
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
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		Intent intent = null;
		// The item id holds the list position the context menu was created for.
		final int position = item.getItemId();
		boolean handled;
		// The id is the list row set in onCreateContextMenu, and adding listOffset turns it into a
		// playlist index; for example, row 2 with offset 0 is track 2.
		if (position != -1) {
			final int adjPosition = position + listOffset;
			// Group ids are the menu groups added in onCreateContextMenu; unknown groups go to the
			// superclass and are not marked handled here.
			switch (item.getGroupId()) {
			case 1: // set as ringtone
				if (ringtoneEnabled) {
					setItemAsSound(adjPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // set as notification sound
				if (notificationEnabled) {
					setItemAsSound(adjPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // set as alarm sound
				if (alarmEnabled) {
					setItemAsSound(adjPosition, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // share
				if (shareEnabled) {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(adjPosition);
						if (audioItem != null) {
							String shareText = describeItem(audioItem);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to, UiHelper.getActivityTitle(this, themeIndex));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							final Toast toast = Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG);
							toast.show();
						}
					} else {
						final Toast toast = Toast.makeText(this,
								R.string.error_no_playlist, Toast.LENGTH_LONG);
						toast.show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6: // track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(adjPosition);
					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						trackInfoItem = audioItem;
						// Dialog 3 is the progress dialog, and onPrepareDialog for id 3 starts the
						// metadata task for trackInfoItem.
						showDialog(3);
					}
				}
				break;
			case 11: // download and play
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(adjPosition);
					if (audioItem != null && audioItem.isRemote() && !audioItem.getType().isLiveStream()) {
						// With the service bound the download is requested directly, and the third
						// argument is true here and false for the plain download, matching the
						// AUTOPLAY extra of the intent fallback.
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						} else {
							// No service available - use intent
							Intent downloadIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", audioItem.getUri());
							downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
							startService(downloadIntent);
						}
					}
				}
				break;
			case 12: // download
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(adjPosition);
					if (audioItem != null && audioItem.isRemote() && !audioItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						} else {
							// No service available - use intent
							Intent downloadIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", audioItem.getUri());
							downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
							startService(downloadIntent);
						}
					}
				}
				break;
			case 13: // cancel download
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(adjPosition);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14: // stream
				playTrack(adjPosition);
				break;
			case 15: // play
				playTrack(adjPosition);
				break;
			case 16: // pause
				// Pause and stop act only when this row is the current track of the playlist the
				// service is playing.
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(adjPosition)) {
					audioService.refresh();
					audioService.setActive(true);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17: // stop
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(adjPosition)) {
					audioService.refresh();
					audioService.setActive(true);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case 18: // rewind
				if (audioService != null && playlist != null) {
					boolean rewound;
					// Rewinding the playing row seeks the service to 0 and resets the cached
					// resume position; any other row only resets its cached position, which
					// playTrack later sends as SEEK_TO.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(adjPosition)) {
						audioService.refresh();
						audioService.setActive(true);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setPosition(playlist.getUri(adjPosition), 0);
						}
						rewound = true;
					} else if (audioCacheService != null) {
						audioCacheService.setPosition(playlist.getUri(adjPosition), 0);
						rewound = true;
					} else {
						rewound = false;
					}
					if (rewound) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19: // delete
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(adjPosition);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							// No service available - use intent
							Intent deleteIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", audioItem.getUri());
							startService(deleteIntent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			// Every recognised group reports handled, even when its guard skipped the action.
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// themeIndex is -1 only before the first lookup.
		if (themeIndex == -1) {
			themeIndex = UiHelper.getThemeIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, false, themeHelper.lookup(this, "gallery"));
			UiHelper.applyTheme(this, actionBar, themeIndex);
		}
		final ListView listView = getListView();
		registerForContextMenu(listView);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}
		boolean loadingTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// Track-info loading counts as in progress when an item was being fetched or the
			// dialog was showing.
			loadingTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		pendingScrollToTrack = false;
		// While the manager is already loading or expanding, no new request is made; its broadcast
		// will deliver the playlist.
		final boolean playlistManagerBusy = Podcast4259_PlaylistManager.isLoadingOrExpanding(this);
		if (!playlistManagerBusy) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast4259_track_types, R.array.Podcast4259_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				final long maxAgeMillis;
				// The 24-hour limit applies only when no track-info dialog is being restored.
				if (!showingTrackInfo && !loadingTrackInfo) {
					maxAgeMillis = 86400000L; // 24 hours (milliseconds)
				} else {
					maxAgeMillis = 0; // Load playlist immediately
				}
				loadPlaylistIfStale(maxAgeMillis);
			} else {
				// A non-expandable playlist is built synchronously from the resource arrays and
				// shown at once.
				playlist = new PlaylistBuilder(this)
					.setName("Podcast4259/podcast_playlist_249955_236075_4259")
					.setTracks(this, R.array.Podcast4259_track_files, R.array.Podcast4259_track_titles, R.array.Podcast4259_track_descriptions, R.array.Podcast4259_track_types)
					.setExpandMode(ExpandMode.MANUAL)
					.setShuffleMode(this.getPlayOrder())
					.setRepeatMode(RepeatMode.OFF)
					.setDetailActivity("com.mivorio.dev236075.app249955.Podcast4259_Episode")
					.build();
				updateListAdapter(listView);
			}
		} else {
			// After recreation the saved flags are kept; on a fresh start they are recomputed from
			// the resource arrays.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast4259_track_types, R.array.Podcast4259_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Resumes the spinner if an expansion is still running.
			if (Podcast4259_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityHooks.setupLayout(this, (LinearLayout) findViewById(R.id.contentLayout));
		ActivityUtils.init(this);

		WindowManager rotationManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = rotationManager.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// info.position is the list row; items carry that row as their id, and
		// onContextItemSelected adds listOffset again.
		int adjPosition = listOffset + info.position;
		// No entries at all, not even Share, for a missing playlist or an out-of-range index.
		if (playlist != null && playlist.isValidIndex(adjPosition)) {
			AudioItem audioItem = playlist.getItem(adjPosition);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Without a bound cache service only Share is offered.
			if (audioCacheService != null) {
				// Local, non-remote or cached items get play, pause, stop, rewind and delete
				// entries; remote uncached items get download and stream entries.
				if (audioItem == null || !audioItem.isRemote()
						|| audioItem.isLocalFile()
						|| audioCacheService.isCached(audioItem.getUri())) {
					boolean isPlayerRunning = audioService != null
							&& playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(adjPosition);
					PlaybackState ps = playlist.getState();
					// Play is hidden only while this row is the one actually playing.
					if (!(isPlayerRunning && ps == PlaybackState.Playing)) {
						/* Show "play" option. */
						menu.add(15, info.position, 0,
								R.string.audio_context_menu_play);
					}
					if (isPlayerRunning) {
						if (ps == PlaybackState.Playing
								|| ps == PlaybackState.Preparing) {
							menu.add(16, info.position, 0,
									R.string.audio_context_menu_pause);
						}
						if (ps != PlaybackState.Stopped) {
							menu.add(17, info.position, 0,
									R.string.audio_context_menu_stop);
						}

						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else {
						// For a row that is not playing, rewind is offered when the cache holds a
						// resume position above 0.
						if (audioCacheService.getPosition(audioItem.getUri()) > 0) {
							menu.add(18, info.position, 0,
									R.string.audio_context_menu_rewind);
						}
					}
					if (audioItem != null
							&& audioCacheService.isCached(audioItem.getUri())) {
						menu.add(19, info.position, 0,
								R.string.audio_context_menu_delete);
					}
				} else {
					if (cacheEnabled) {
						String uri = audioItem.getUri();
						boolean enqueueIt = false;
						if (audioCacheService != null) {
							CacheState cs = audioCacheService.getStatus(uri);
							// Download entries appear only when the item is not already queued,
							// downloading, downloaded or playing.
							enqueueIt = cs != CacheState.QUEUED && cs != CacheState.DOWNLOADING
									&& cs != CacheState.DOWNLOADED && cs != CacheState.PLAYING;
						}
						if (enqueueIt) {
							// Download-and-play is also hidden while the item is streaming.
							if (audioCacheService.getStatus(audioItem.getUri()) != CacheState.STREAMING) {
								menu.add(11, info.position, 0,
										R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, info.position, 0, R.string.audio_context_menu_download);
						}
					}
					String uri = audioItem.getUri();
					boolean canCancel = audioCacheService != null &&
							audioCacheService.getStatus(uri) == CacheState.DOWNLOADING;
					if (canCancel) {
						menu.add(13, info.position, 0,
								R.string.audio_context_menu_cancel_download);
					}
					String uri0 = audioItem.getUri();
					boolean canStream = false;
					if (audioCacheService != null) {
						CacheState cs = audioCacheService.getStatus(uri0);
						// Stream is offered only when the item is not already streaming,
						// downloading, downloaded or playing.
						canStream = cs != CacheState.STREAMING && cs != CacheState.DOWNLOADING
								&& cs != CacheState.DOWNLOADED && cs != CacheState.PLAYING;
					}
					if (canStream) {
						menu.add(14, info.position, 0,
							R.string.audio_context_menu_stream);
					}
					boolean isPlayerRunning = audioService != null
							&& playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(adjPosition);
					if (isPlayerRunning) {
						if (audioService.isPlaying()) {
							menu.add(16, info.position, 0,
									R.string.audio_context_menu_pause);
						}
					}
					// For remote rows, stop depends on the service being playing or paused,
					// whereas the cached branch checks the playlist state.
					if (isPlayerRunning
							&& (audioService.isPlaying() || audioService
									.isPaused())) {
						menu.add(17, info.position, 0,
								R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else {
						if (audioCacheService.getPosition(audioItem.getUri()) > 0) {
							menu.add(18, info.position, 0,
									R.string.audio_context_menu_rewind);
						}
					}
				}
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0: // about
			dialog = AboutDialog.createAboutDialog(this);
			break;
		case 2: // track info
			// trackInfoView is kept so that onPrepareDialog and onSaveInstanceState can reach its
			// views.
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new ButtonDismissListener(this))
					.setOnCancelListener(new DismissFlagListener(this))
					.create();
			break;
		case 3: { // getting track info
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskListener5(this));
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider =
						(ShareActionProvider) shareItem.getActionProvider();
				if (shareActionProvider != null) {
					// Set history file name.
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					// Set an intent for sharing.
					shareActionProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		UiHelper.addCommonMenuItems(inflater, menu, true);
		// The refresh item exists only for expandable playlists; a spinner requested earlier is
		// applied now that refreshMenuItem exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressVisible) {
				showProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		boolean result = super.onCreateOptionsMenu(menu);
		return result;
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();

		AudioService svc = audioService;

		// Cancels any metadata task still running, then drops the references to the item, the
		// service and the background image.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		this.audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The row plus listOffset gives the track index for the episode screen, and the playlist
		// goes along through the manager's static holder.
		final int index = listOffset + position;
		if (index >= 0) {
			final Intent intent = new Intent(this, Podcast4259_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", index);
			Podcast4259_PlaylistManager.setCurrentPlaylist(playlist);
			ActivityHooks.launch(this, new StartActivityRunnable(this, intent));
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		final int bid = item.getItemId();
		switch (bid) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			handled = true;
			break;
		case R.id.refresh:
			// Scroll and playback state are saved before expanding, so updateListAdapter can
			// restore the list position once the refreshed playlist is shown.
			this.savePlaybackState();
			this.expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on: {
			final ShuffleMode playOrder = ShuffleMode.SHUFFLE;
			if (audioService != null) {
				audioService.setShuffleMode(playOrder);
			}
			if (playlist != null) {
				playlist.setShuffleMode(playOrder);
			}
			handled = true;
			break;
		}
		case R.id.shuffle_mode_off: {
			final ShuffleMode playOrder = ShuffleMode.SEQUENTIAL;
			if (audioService != null) {
				audioService.setShuffleMode(playOrder);
			}
			if (playlist != null) {
				playlist.setShuffleMode(playOrder);
			}
			handled = true;
			break;
		}
		// Repeat items count as handled only when a playlist exists; otherwise they fall through
		// to UiHelper and the superclass.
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
			if (playlist != null && audioService != null) {
				boolean isPlayerRunning = playlist.isSamePlaylist(audioService.getPlaylist());
				int trackIndex = playlist.getCurrentIndex();
				// The episode screen opens only when this playlist is the service's playlist and
				// has a current track.
				if (isPlayerRunning && trackIndex != -1) {
					final Intent intent = new Intent(this, Podcast4259_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", trackIndex);
					Podcast4259_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(intent);
				} else {
					Toast t = Toast.makeText(this,
							R.string.no_current_track,
							Toast.LENGTH_LONG);
					t.show();
				}
			} else {
				Toast t = Toast.makeText(this,
						R.string.no_current_track,
						Toast.LENGTH_LONG);
				t.show();
			}
			handled = true;
			break;
		default:
			break;
		}
		// Items not handled here are offered to UiHelper, then to the superclass.
		handled = handled || UiHelper.handleMenuItem(this, item);
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);

		super.onPause();

		// Scroll position and playback state are saved on every pause.
		this.savePlaybackState();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dlg) {
		super.onPrepareDialog(id, dlg);
		// For dialog 2, each section (artist, album, year, shoutcast, description) shows its
		// heading, line and text only when its text is non-empty; otherwise all three views are
		// GONE.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleText != null) {
					// An empty title shows track_has_no_title instead of hiding the field.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView
						.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						// Restore the scroll position
						ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollview != null) {
							// Posted so that the scroll runs after layout; ScrollRunnable5
							// receives the activity, which holds trackInfoScrollY.
							scrollview.post(new ScrollRunnable5(this, scrollview));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Dialog 3 starts the loader for trackInfoItem: StreamInfoTask for live streams,
			// MetadataTask on an asset file descriptor for assets, and StreamLoadTask on the URI
			// otherwise, each with a callback holding the activity and the item.
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				if (audioItem.getType().isLiveStream()) {
					trackInfoItem = audioItem;
					StreamInfoCallback3 callback = new StreamInfoCallback3(
							this, audioItem);
					StreamInfoTask task = new StreamInfoTask(callback);
					trackInfoTask = task;
					task.execute(audioItem.getUri());
				} else {
					trackInfoItem = audioItem;
					MetadataLoadedCallback callback = new MetadataLoadedCallback(this, audioItem);
					if (audioItem.isAsset()) {
						MetadataTask task = new MetadataTask(callback);
						this.trackInfoTask = task;
						try {
							String fromUri = audioItem.getUri();
							String folder = playlist.getFolder();
							String fileToOpen = null;
							// Assets are opened relative to the playlist folder when it is set;
							// for example, folder "audio" and uri "a.mp3" open "audio/a.mp3".
							if (folder != null && !"".equals(folder)) {
								fileToOpen = folder + "/" + fromUri;
							} else {
								fileToOpen = fromUri;
							}
							AssetFileDescriptor afd = this
									.getAssets().openFd(fileToOpen);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							this.trackInfoTask = null;
							trackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new ResetRunnable(this, audioItem));
							}
						}
					} else {
						StreamLoadTask task = new StreamLoadTask(callback);
						this.trackInfoTask = task;
						task.execute(audioItem.getUri());
					}
				}
			} else {
				// With no item, UnableToLoadRunnable is posted instead.
				if (uiHandler != null) {
					uiHandler.post(new UnableToLoadRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem gotoCurrentTrackMenuItem = menu.findItem(R.id.goto_current_track);
		if (gotoCurrentTrackMenuItem != null) {
			// Goto-current-track is visible only when this playlist is the service's playlist and
			// has a current index, the same test onOptionsItemSelected applies.
			if (playlist != null && audioService != null) {
				boolean isPlayerRunning = playlist.isSamePlaylist(audioService.getPlaylist());
				int trackIndex = playlist.getCurrentIndex();
				gotoCurrentTrackMenuItem.setVisible(isPlayerRunning && trackIndex != -1);
			} else {
				gotoCurrentTrackMenuItem.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			// Check the status of the playlist.
			ActivityHooks.onRestart();
			// An EXPANDED status triggers a fresh expansion and SAVED a load that accepts a file
			// up to 24 hours old; other statuses do nothing.
			final PlaylistStatus status
				= Podcast4259_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylistIfStale(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once, then cleared so that a later resume does not jump back.
		if (this.listState != null) {
			getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}

		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// retainingConfig is set here and cleared in onPause.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save the list position.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.listState);

		// GettingTrackInfo is written only while an item is loading, so onCreate reads null
		// otherwise.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// The scroll offset is taken from the live view only while the dialog shows;
				// otherwise the last stored value is saved.
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressVisible);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityHooks.onStart(this);
		UiHelper.updateActionBar(getSupportActionBar(), themeIndex);

		this.sourceType = PodcastPreferences.getDefaultPlayMode(this);
		// Binds on every start because onStop unbinds.
		this.startAudioService();

		// The cache service is bound at most once per start/stop cycle.
		if (!audioCacheConnected && !audioCacheBinding) {
			audioCacheBinding = true;
			Intent audioCacheIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null,
					this, AudioCacheService.class);
			bindService(audioCacheIntent, audioCacheConnection,
					Context.BIND_AUTO_CREATE);
		}

		// Register for some of these cache events:
		if (cacheReceiver == null) {
			// Each receiver is registered through registerAppReceiver, so on Android 13 and later
			// it only receives this app's broadcasts.
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast4259$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null) {
				registerAppReceiver(cacheReceiver, filter);
			}
		}

		// Register for some of these audio events:
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioReceiver = new Podcast4259$AudioServiceReceiver(this);
			if (this.audioReceiver != null) {
				registerAppReceiver(this.audioReceiver, filter);
			}
		}

		// Register for some of these ringtone events:
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast4259$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerAppReceiver(ringtoneReceiver, filter);
			}
		}

		// Register for some of these playlist events:
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev236075.app249955.Podcast4259.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev236075.app249955.Podcast4259.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev236075.app249955.Podcast4259.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev236075.app249955.Podcast4259.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev236075.app249955.Podcast4259.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast4259$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerAppReceiver(playlistReceiver, filter);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved here unless the manager is already saving or expanding.
		if (playlistExpandable
				&& !Podcast4259_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		// Cancels the cache-sync task started by the LOADED broadcast.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Unbinds only when bound; both flags are reset so the next onStart binds again.
		if (audioServiceBound) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			bindingInProgress = false;
		}

		// Detach the cache store from the adapter.
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		// The adapter outlives the unbind, so its cache store is cleared here; updateListAdapter
		// hands it the service again.
		if (adapter != null) {
			adapter.setCacheStore(null);
		}

		if (audioCacheConnected) {
			unbindService(audioCacheConnection);
			audioCacheConnected = false;
			audioCacheBinding = false;
		}

		// Receivers are unregistered and nulled so that onStart registers fresh ones.
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// setTrackTitle looks trackTitleView up again, while seekBar stays null and position
		// broadcasts are skipped until it is reassigned.
		trackTitleView = null;
		seekBar = null;
		hideProgress();

		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService svc = audioService;
	}
}
