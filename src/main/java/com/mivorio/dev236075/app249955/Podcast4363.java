/*
 * Lists a podcast's tracks and controls their playback, downloads and sharing through two bound
 * services: AudioService for playback, and AudioCacheService for downloaded files and saved
 * positions. The playlist is built straight from resource arrays, or, when expandable, loaded or
 * expanded by Podcast4363_PlaylistManager, which reports back through PlaylistManagerReceiver. The
 * four receiver classes write straight into package-visible fields such as playlist and
 * cacheLoadTask. onStart binds both services and registers the receivers; onStop saves the
 * playlist, unbinds and unregisters, so broadcasts reach this screen only between those two calls.
 * A list position plus playlistOffset gives the playlist index.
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

/**
 * Activity that lists the tracks of the podcast and controls their playback.
 */
public class Podcast4363 
	extends SherlockListActivity
	implements View.OnClickListener {	
	
	/**
	 * Dialog ids for showDialog, onCreateDialog and onPrepareDialog.
	 */
	private static final int INFO_DIALOG_ID = 0;	
	private static final int TRACK_INFO_DIALOG_ID = 2;
	private static final int GETTING_TRACK_INFO_DIALOG_ID = 3;
	/**
	 * Context menu group ids: onCreateContextMenu adds each item with one of these groups and the
	 * row position as item id, and onContextItemSelected switches on the group.
	 */
	private static final int MENU_GROUP_RINGTONE = 1;
	private static final int MENU_GROUP_NOTIFICATION = 2;
	private static final int MENU_GROUP_ALARM = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_TRACK_INFO = 6;
	private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_GROUP_DOWNLOAD = 12;
	private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int MENU_GROUP_STREAM = 14;
	private static final int MENU_GROUP_PLAY = 15;
	private static final int MENU_GROUP_PAUSE = 16;
	private static final int MENU_GROUP_STOP = 17;	
	private static final int MENU_GROUP_REWIND = 18;
	private static final int MENU_GROUP_DELETE = 19;
	
	/**
	 * Playlist name given to PlaylistBuilder both when building directly and when preparing a
	 * playlist for expansion.
	 */
	private static final String PLAYLIST_FOLDER = "Podcast4363/podcast_playlist_249955_236075_4363";
	/**
	 * File the playlist manager is told to load from and save to.
	 */
	private static final String PLAYLIST_FILE = "Podcast4363_playlist.json";
	
	/**
	 * 24 × 60 × 60 × 1000 = 86 400 000 ms, the maximum age passed when loading a stored playlist
	 * in the usual cases.
	 */
	private static final long TWENTY_FOUR_HOURS_MILLISECS = 86400000L;
	
	/**
	 * Indicates whether the download options are offered in the context menu.
	 */
	private static boolean offlineEnabled = true;

	/**
	 * Used to select and switch between themes.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	/**
	 * Chooses between loading a stored playlist and building one from resources, and decides
	 * whether onStop saves and onRestart reloads; restored from saved state.
	 */
	private boolean playlistExpandable;
	
	/**
	 * Feature switches read by the context and options menus; as set here, only sharing from the
	 * context menu is on, and onCreateOptionsMenu removes the share provider item.
	 */
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	private boolean shareProviderEnabled = false;
	
	boolean autoPlayPending = false;

	/**
	 * Handler to help execute runnables on the UI thread.
	 */
	private final Handler uiHandler = new Handler();
	
	/**
	 * Most recently seen value of {@link Display#getRotation()} from {@link #onCreate(Bundle)}.
	 */
	private int displayRotation = -1;
	
	/**
	 * The Playlist for this activity.
	 */
	Playlist playlist;
	
	CacheStore cacheStore;
	
	/**
	 * Bound playback service, or null before a connection and after onDestroy; almost every
	 * control checks it first.
	 */
	AudioService audioService;
	/**
	 * Together with serviceStarting this keeps startAudioService and playTrack from binding twice;
	 * onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceStarting = false;
	
	/**
	 * Bound cache service used for download state, cached paths and saved positions; null until
	 * bound.
	 */
	AudioCacheService cacheService;
	boolean cacheServiceBound;
	/**
	 * Set when onStart requests the cache binding, so a second onStart before the connection
	 * exists does not bind again; onStop resets it only when a binding was made.
	 */
	private boolean cacheServiceBindPending;
	
	/**
	 * -1 until onCreate reads the theme from UiHelper; also used for the activity title in share
	 * text.
	 */
	int themeIndex = -1;
	private PlayMode playbackMode = PlayMode.STREAM;
	/**
	 * One toast reused by setRepeatMode, so quick repeat toggles replace the shown text instead of
	 * queuing toasts.
	 */
	private Toast toast = null;
	
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageView frostingView;
	/**
	 * Last status text, kept even when the title view is missing so onSaveInstanceState can save
	 * it and onCreate can restore it.
	 */
	private String statusText;
	
	/**
	 * Our connection for the audio service.
	 */
	private ServiceConnection audioServiceConnection = new PodcastServiceConnection2(this);
	
	/**
	 * Our connection for the audio cache service.
	 */
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection9(this);
	
	private RepeatingTask positionTracker = new RepeatingTask(new LoadingIndicatorBlinker(this));
	
	Runnable refreshRunnable = new ProgressUpdater10(this);
	
	/**
	 * Audio item that is the target of the Track Info view.
	 */
	AudioItem trackInfoItem;
	
	/**
	 * Saved and restored across recreation; onPrepareDialog fills the track info dialog only while
	 * this is true.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * Running metadata or stream info task for the info dialog; cancelled in onDestroy.
	 */
	Cancelable trackInfoTask;
	
	/**
	 * Scroll offset of the track info dialog, written in onSaveInstanceState while the dialog
	 * shows and read back in onCreate.
	 */
	int trackInfoScrollY;
	
	/**
	 * Values shown by the track info dialog; a null or empty value hides that section's heading,
	 * line and text.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	/**
	 * When true, the next updateListAdapter starts track 0 if the service is stopped, or paused on
	 * another playlist, and then clears the flag.
	 */
	boolean pendingSync;
	private boolean retainingInstance;
	/**
	 * Never assigned in this class, so with its default of 0 list positions equal playlist
	 * indexes.
	 */
	private int playlistOffset;
	
	/**
	 * List scroll state from onRestoreInstanceState, applied once in onResume and then dropped.
	 */
	private Parcelable listState;
	
	/**
	 * Refresh action item; null when the menu has none or has not been built, in which case
	 * spinner requests are deferred.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Means a spinner is still owed: showRefreshProgress sets it when no refresh item exists yet,
	 * and onCreateOptionsMenu replays it.
	 */
	private boolean refreshInProgress;
	/**
	 * Whether the options menu keeps the refresh item; true for expandable playlists.
	 */
	private boolean needRefreshAction;
	
	/**
	 * Latest cache status task, started by startCacheLoadTask or the cache receiver and cancelled
	 * in onStop.
	 */
	CacheStatusTask3 cacheLoadTask;
	
	/**
	 * Used to receive broadcasts from a {@link AudioService}.
	 */
	private Podcast4363$AudioServiceReceiver audioServiceReceiver;
	
	/**
	 * Used to receive broadcasts from a {@link AudioCacheService}.
	 */
	private Podcast4363$AudioCacheServiceReceiver cacheReceiver;
	
	/**
	 * Used to receive broadcasts from a {@link SetRingtoneService}.
	 */
	private Podcast4363$SetRingtoneReceiver ringtoneReceiver;
	
	/**
	 * Used to receive broadcasts from {@link Podcast4363_PlaylistManager}.
	 */
	private Podcast4363$PlaylistManagerReceiver playlistManagerReceiver;
	
	static String formatTime(final int millis) {
		return TimeFormatter.formatMillis(millis);
	}
	
	/**
	 * Gets text appropriate for describing a track in the current context.
	 * 
	 * @param item the item, may be {@code null}
	 * @return the text description
	 */
	private String describeTrack(final AudioItem item) {
		// Starts empty, so a null item yields only the listening_to template with empty text.
		String text = "";
		
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getDate();				
				
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				
				// Album, artist and date join in that order inside one pair of parentheses; e.g.
				// title T with album A, no artist and a date gives "T (A, formatted date)", and
				// with only an artist R it gives "T (R)".
				if (hasAlbum || hasArtist || hasYear) {
					if (hasAlbum) {
						title += " (" + album;
						if (hasArtist) {
							title += ", " + artist;
						}				
						if (hasYear) {
							// DateParser.parse turns the stored date string into a time, shown as
							// an abbreviated date without the time of day.
							title += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), 
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasArtist) {
						title += " (" + artist;
						if (hasYear) {
							title += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), 
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasYear) {
						title += " (" + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), 
								DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					
					title += ")";
				}
				
				// The title is non-empty in this branch, so the URI always follows after one
				// space, e.g. "T (A) uri".
				if (title.length() > 0) {
					title += " ";
				}
				
				title += item.getUri();
				text = title;
			} else {
				// Without a title only the URI is used; with neither, the text stays empty.
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					text = item.getUri();
				}
			}
		} else {
			text = "";
		}
		
		// The result is always wrapped in the listening_to template, even when the text is empty.
		return getString(R.string.listening_to, text);
	}
	
	private void setRingtone(final int playlistPosition, final int ringtoneType) {
		// Checks run in order: storage mounted, playlist present, valid index, not a live stream,
		// telephony for the call ringtone type. Each failure shows its own toast; only full
		// success starts SetRingtoneService with the item, the playlist folder and the type.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(playlistPosition)) {
					item = playlist.getItem(playlistPosition);
				}
				
				if (item != null) {
					if (item.getType().isLiveStream()) {// is it a stream?
						// A live stream cannot be stored as a ringtone.
						final String message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else {
						// A ringtone for phone calls is refused on devices without phone service.
						TelephonyManager telephone = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						// A missing TelephonyManager counts as telephony present; only
						// PHONE_TYPE_NONE blocks, and only for TYPE_RINGTONE, so notification and
						// alarm sounds still go ahead.
						boolean telephoneEnabled = 
								(telephone == null || telephone.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
						if (!telephoneEnabled && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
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
			final String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}
	
	private void loadPlaylist(final long maxAgeMillis) {
		// Requests a background load of PLAYLIST_FILE; the outcome returns as PLAYLIST_LOADED or
		// PLAYLIST_NOT_LOADED to PlaylistManagerReceiver. onCreate passes 0 when recreating a
		// track info session and 24 h otherwise; onRestart passes 24 h.
		Intent intent = new Intent(this, Podcast4363_PlaylistManager.class);
		intent.setAction("com.mivorio.dev236075.app249955.Podcast4363.PlaylistManager.action.LOAD");
		intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	/**
	 * Updates the {@link PlaylistAdapter} that is backing our list.
	 * <p>
	 * This creates the adapter if it isn't present and restores the saved list position.
	 * </p>
	 * 
	 * @param listView the ListView on which we are setting an adapter
	 */
	private void updateListAdapter(final ListView listView) {
		if (listView != null) {
			// The first call creates the adapter; later calls hand it the current playlist and,
			// once bound, the cache service.
			if (getListAdapter() == null) {
				int resId = R.layout.podcast_list_row_podcast4363;
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, cacheService, resId);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					// A null cache service is not pushed, so the adapter keeps its previous store
					// until onStop clears it.
					if (cacheService != null) {
						adapter.setCacheStore(cacheService);
					}
				}
			}
			
			// Restores the position saveListState wrote; the defaults 0 and 0 put the first row at
			// the top.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}	
			
			// Track 0 starts only when the service is stopped, or paused on another playlist; a
			// paused track of this playlist is left for the user to resume.
			if (pendingSync && playlist != null && audioService != null) {
				boolean playingPlaylist = playlist.matches(audioService.getPlaylist());

				if ((audioService.isStopped()) || (audioService.isPaused() && !playingPlaylist)) {
					playTrack(0);
				}
				
				// Cleared whether or not anything played, so this sync happens at most once per
				// request.
				pendingSync = false;
			}
		}
	}
	
	static void refreshListAdapter(final Podcast4363 podcast, final ListView listView) {
		podcast.updateListAdapter(listView);
	}
	
	/**
	 * Sets the repeat mode and saves the new value for later sessions.
	 * 
	 * @param repeatMode the new repeat mode
	 * @param status the status message, may be {@code null}
	 */
	private void setRepeatMode(final RepeatMode repeatMode, final String status) {
		// The mode goes to the service, the playlist and a shared preferences file; onClick's
		// repeat toggle reads that file back, so the stored value decides the next step of the
		// cycle.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
		SharedPreferences prefs = 
				getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {		
				// Stored by enum name so that RepeatMode.valueOf can restore it.
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}		
		
		if (status != null && status.length() > 0) {
			if (status != null && status.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				
				if (toast != null) {
					toast.setText(status);
					toast.show();
				}
			}
		}
	}
	
	private void setStatusText(final String status) {
		// Stored first, so the text survives even when the title view is not found.
		statusText = status;
		// Looked up lazily; playTrack and onStop drop the cached view so the next call finds it
		// again.
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		
		if (trackTitleView != null) {
			trackTitleView.setText(status);
		}		
	}
	
	static boolean isCachedFileAvailable(final Podcast4363 podcast, final String uri) {
		// True only with a bound cache service, a non-empty URI, and an existing file at the path
		// the cache service maps that URI to.
		return podcast.cacheService != null && uri != null && uri.length() > 0 
				&& new File(podcast.cacheService.getPath(uri)).exists();
	}
	
	/**
	 * Plays the track at the specified position.
	 *  
	 * @param position the position
	 */
	final void playTrack(final int position) {
		if (playlist != null) {
			// The playlist's current index moves first, so the service sees the chosen track when
			// it gets the playlist.
			playlist.setCurrentIndex(position);
		}	
		
		// getListAdapter is used without a null check, so callers need the adapter set up; the
		// item only decides whether to play and gives the URI for the saved position.
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		// With no bound service nothing plays, though the playlist's current index has already
		// moved.
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setActive(true);
			
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());			
			playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", position);			
			if (cacheService != null) {
				// A saved position from the cache service is sent as SEEK_TO; a negative value
				// sends no extra, so the service uses its own start.
				int seekPosition = cacheService.getPosition(item.getUri());	
				if (seekPosition >= 0) {
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPosition);
				}
			}			
			startService(playIntent);
			
			// Dropped so setStatusText looks the title view up again.
			trackTitleView = null;
			// The PLAY intent both starts the service and, when not yet bound, serves as the bind
			// intent; serviceStarting stops startAudioService from binding a second time.
			if (!serviceBound) {
				serviceStarting = true;
				bindService(playIntent, audioServiceConnection, BIND_AUTO_CREATE); 
			}
		}
	}
	
	/**
	 * Hands the given playlist to the audio service, keeping the service's current track
	 * when both playlists are related.
	 */
	static void syncServicePlaylist(final Podcast4363 podcast, final Playlist newPlaylist) {
		// No service or no new playlist: nothing happens. Service without a playlist: the new one
		// is installed as is. Service on a playlist matching neither the activity's nor the new
		// one: the method returns and leaves the service alone.
		if (podcast.audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = podcast.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.logState();
				// When the service still plays the activity's old playlist, the new playlist keeps
				// its own index and only takes over the playback state.
				if (!servicePlaylist.matches(podcast.playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// The service's index is kept only while it still points at the item the
					// service is playing; otherwise that item is looked up in the new playlist,
					// first as an item and then by URI.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 
							|| !AudioItem.isSameItem(servicePlaylist.getItem(index), podcast.audioService.getCurrentItem())) {
						AudioItem audioItem = podcast.audioService.getCurrentItem();
						if (audioItem != null) {
							index = newPlaylist.indexOf(audioItem);
							if (index == -1) {
								index = newPlaylist.indexOf(audioItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or out of range leaves the new playlist's own current index
					// in place.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The service's playback state is copied into the new playlist whenever the service
				// already had a playlist.
				newPlaylist.setState(podcast.audioService.getPlaybackState());
			}
			podcast.audioService.setPlaylist(newPlaylist);
			podcast.audioService.refresh();
		}
	}
	
	private String getRingtoneTypeLabel(final int ringtoneType) {
		String label;
		// Only the three RingtoneManager types used by onContextItemSelected are valid; any other
		// value throws, and that includes the calls inside setRingtone's error toasts.
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return label;
	}
	
	/**
	 * Each of these static helpers clears one field on the given activity and returns the value it
	 * stored, so callers can use it inside an expression.
	 */
	static AudioItem clearTrackInfoItem(final Podcast4363 podcast) {
		podcast.trackInfoItem = null;
		return null;
	}
	
	static int resetTrackInfoScrollY(final Podcast4363 podcast) {
		podcast.trackInfoScrollY = 0;
		return 0;
	}
	
	static Cancelable clearTrackInfoTask(final Podcast4363 podcast) {
		podcast.trackInfoTask = null;
		return null;
	}
	
	/**
	 * Expands the playlist by launching a {@link Podcast4363_PlaylistManager}
	 * to do the work on a background thread.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(getApplicationContext(), Podcast4363_PlaylistManager.class);
		intent.setAction("com.mivorio.dev236075.app249955.Podcast4363.PlaylistManager.action.EXPAND");
		
		// The playlist is built without tracks and parked in the manager's static current playlist
		// before the service starts; the four track arrays travel as resource ids, and the result
		// returns as a PLAYLIST_EXPANDED or ERROR broadcast.
		Playlist incompletePlaylist = new PlaylistBuilder(this)
				.setName(PLAYLIST_FOLDER)
				.setExpandMode(ExpandMode.MANUAL)
				.setShuffleMode(this.getShuffleMode())
				.setRepeatMode(RepeatMode.OFF)
				.setDetailActivity("com.mivorio.dev236075.app249955.Podcast4363_Episode")
				.build();
		
		if (incompletePlaylist != null) {
			Podcast4363_PlaylistManager.setCurrentPlaylist(incompletePlaylist);
			
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast4363_track_files);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast4363_track_titles);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast4363_track_descriptions);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast4363_track_types);
			
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			
			// The spinner is removed by the receiver on PLAYLIST_EXPANDED or ERROR_EXPANDING, or
			// by onStop.
			showRefreshProgress();
		} else {
			// If no playlist could be built, the list is still refreshed with the current
			// playlist, which may be null.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
	
	/**
	 * Gets the {@link ShuffleMode} to use for building playlists.
	 * 
	 * @return the {@link ShuffleMode} value
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode shuffleMode = null;
		if (shuffleMode == null) {
			// Priority: the activity's playlist, then the bound service, then SEQUENTIAL.
			if (playlist != null) {
				shuffleMode = playlist.getShuffleMode();
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}
	
	/**
	 * Saves the state of the list so it can be restored later.
	 * <p>
	 * This method saves the following in the activity's preferences:
	 * <table>
	 * <tr><td>Setting Key</td><td>Description</td></tr>
	 * <tr><td>listIndex</td><td>The first visible item</td></tr>
	 * <tr><td>listTop</td><td>The top of the first visible item</td></tr>
	 * <tr><td>playerState</td><td>The current player state</td></tr>
	 * <tr><td>currentTrack</td><td>The current track position</td></tr>
	 * </table>
	 * </p>
	 */
	private void saveListState() {
		// preserve the current position
		final int index = getListView().getFirstVisiblePosition();
		// The first child's top offset is negative when it is partly scrolled off, e.g. -40, and
		// setSelectionFromTop in updateListAdapter uses it to restore the exact position.
		final View v = getListView().getChildAt(0);
		final int top = (v == null) ? 0 : v.getTop();
		
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				
				// Player state and current track are written only when a playlist exists; the list
				// position is always written.
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());				
				}
				
				editor.commit();
			}
		}
	}
	
	static void setTimeCurrentText(final Podcast4363 podcast, final String text) {
		// Same lazy lookup and cache as the audio service receiver uses for the elapsed-time
		// label.
		if (podcast.timeCurrentView == null) {
			podcast.timeCurrentView = (TextView)podcast.findViewById(R.id.time_current);
		}
		if (podcast.timeCurrentView != null) {
			podcast.timeCurrentView.setText(text);
		}
	}
	
	static void showStatusText(final Podcast4363 podcast, final String status) {
		podcast.setStatusText(status);
	}
	
	final boolean isPlayingPlaylist() {
		// Gates every audio service broadcast and the previous and next buttons: true only when
		// bound and both playlists match.
		return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())); 
	}
	
	private Intent buildShareIntent() {
		// Priority: the active service's now-playing text plus its current URI; else the
		// description of the playlist's current track; else the listening_to text with the
		// activity title.
		String statusText = "";
		if (audioService != null && audioService.isActive()) {
			String trackTitle = audioService.getNowPlayingText();
			// The no_track placeholder is not shared as a title, but the current item's URI still
			// is.
			if (trackTitle != null && trackTitle.length() > 0 
					&& !trackTitle.equals(getString(R.string.no_track))) {
				statusText = getString(R.string.listening_to, trackTitle);
			}
			
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (statusText.length() > 0) {
					statusText += " ";
				}
				statusText += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem currentTrack = playlist.getCurrentItem();
			statusText = describeTrack(currentTrack);
		}
		
		if (statusText.length() == 0) {
			statusText = getString(R.string.listening_to, UiHelper.getActivityTitle(this, themeIndex));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, statusText);	
		
		return shareIntent;
	}
	
	private void showRefreshProgress() {
		// Before the options menu exists, the request is kept in refreshInProgress, and
		// onCreateOptionsMenu replays it once the refresh item is found.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}				
	}
	
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		} 
		refreshInProgress = false;
	}
	
	static void startCacheLoadTask(final Podcast4363 podcast) {
		// Replaces the field so onStop cancels the latest task.
		podcast.cacheLoadTask = new CacheStatusTask3(podcast);
		if (podcast.cacheLoadTask != null) {
			podcast.cacheLoadTask.execute();
		}
	}
	
	final void savePlaylist() {
		// The playlist goes to the manager through its static current playlist, the same slot
		// expandPlaylist and onListItemClick use, so it is set before the service starts.
		Intent intent = new Intent(this, Podcast4363_PlaylistManager.class);
		intent.setAction("com.mivorio.dev236075.app249955.Podcast4363.PlaylistManager.action.SAVE");
		intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);	
		Podcast4363_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Binds to the audio service unless it is already bound or being bound.
	 */
	final void startAudioService() {
		// Binds with a START intent but never calls startService; actual playback begins only
		// through a PLAY intent.
		if (!serviceBound && !serviceStarting) {
			serviceStarting = true;
			Intent serviceIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", 
					null, this, AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
			bindService(serviceIntent, audioServiceConnection, BIND_AUTO_CREATE); 
		}
	}
	
	static void playFirstTrack(final Podcast4363 podcast) {
		podcast.playTrack(0);
	}
	
	static boolean clearPendingSync(final Podcast4363 podcast) {
		podcast.pendingSync = false;
		return false;
	}
	
	static CacheStore clearCacheStore(final Podcast4363 podcast) {
		podcast.cacheStore = null;
		return null;
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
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
			int id = v.getId();
			// Play resumes at the playlist's current index, or 0 without a playlist; unlike
			// playTrack it sends no saved seek position and does not bind.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					startService(playIntent);
				}
			} else if (id == R.id.pause) { 
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				// While the service plays this playlist, navigation goes to the service; otherwise
				// only the local current index moves and the list redraws, without playback.
				if (isPlayingPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);
				} else if (playlist != null) {
					playlist.previous();
	    			BaseAdapter adapter = (BaseAdapter)getListAdapter();
	    			if (adapter != null) {
	    				adapter.notifyDataSetChanged();
	    			}						
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent nextIntent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
					startService(nextIntent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
	    			BaseAdapter adapter = (BaseAdapter)getListAdapter();
	    			if (adapter != null) {
	    				adapter.notifyDataSetChanged();
	    			}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				final ShuffleMode oldMode = getShuffleMode();
				final ShuffleMode newMode;
				final String status;
				// Any mode other than SEQUENTIAL, including SHUFFLE, switches to SEQUENTIAL; the
				// toast shows before the service and playlist are updated.
				if (oldMode == ShuffleMode.SEQUENTIAL) {
					newMode = ShuffleMode.SHUFFLE;
					status = getString(R.string.audio_shuffle_is_on);
				} else {
					newMode = ShuffleMode.SEQUENTIAL;
					status = getString(R.string.audio_shuffle_is_off);
				}
				Toast.makeText(this, status, Toast.LENGTH_SHORT).show();
				if (audioService != null) {
					audioService.setShuffleMode(newMode);
				}
				if (playlist != null) {
					playlist.setShuffleMode(newMode);
				}
			} else if (id == R.id.indicator_repeat_box) {
	    		// The current mode comes from the file setRepeatMode writes, defaulting to OFF,
	    		// and moves through OFF, ONE_TRACK, ALL_TRACKS and back to OFF; a stored name that
	    		// is not a RepeatMode makes valueOf throw.
	    		final RepeatMode repeatMode = RepeatMode.valueOf(
	    				getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity", Context.MODE_PRIVATE)
	    				.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
	
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean handled = false;
		// onCreateContextMenu stores the list position as the item id, so adding playlistOffset
		// gives the playlist index; an id of -1 goes straight to the superclass.
		final int playlistPosition = item.getItemId(); 
		if (playlistPosition != -1) {
			int realPosition = playlistPosition + playlistOffset;
			
			switch (item.getGroupId()) {
			case MENU_GROUP_RINGTONE:
				// Disabled actions are still reported as handled, so the superclass never sees
				// these groups.
				if (ringtoneMenuEnabled) {
					setRingtone(realPosition, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case MENU_GROUP_NOTIFICATION:
				if (notificationMenuEnabled) {
					setRingtone(realPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case MENU_GROUP_ALARM:
				if (alarmMenuEnabled) {
					setRingtone(realPosition, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case MENU_GROUP_SHARE:
				if (shareMenuEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(realPosition);
						if (audioItem != null) {
							String statusText = describeTrack(audioItem);
							if (statusText.length() == 0) {
								statusText = getString(R.string.listening_to, UiHelper.getActivityTitle(this, themeIndex));
							}							
	
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, statusText);		
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				handled = true;
				break;
			case MENU_GROUP_PLAY:
				playTrack(realPosition);
				handled = true;
				break;
			case MENU_GROUP_PAUSE:
				if (audioService != null) {
					// Pause and stop act only when the service holds this playlist and the chosen
					// row is its current track; any other selection is consumed without effect.
					boolean isInPlaylist = 
							playlist != null ? playlist.matches(audioService.getPlaylist()) : false;					
					boolean isOnCurrentTrack = isInPlaylist ? playlist.isCurrentIndex(realPosition) : false;					
					if ((audioService != null) && isInPlaylist && isOnCurrentTrack) {
						audioService.refresh();
						audioService.setActive(true);
						Intent pauseIntent  = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(pauseIntent);
					}
				}
				handled = true;
				break;
			case MENU_GROUP_STOP:
				if (audioService != null) {
					boolean isInPlaylist = 
							playlist != null ? playlist.matches(audioService.getPlaylist()) : false;
					boolean isOnCurrentTrack = isInPlaylist ? playlist.isCurrentIndex(realPosition) : false;
					if ((audioService != null) && isInPlaylist && isOnCurrentTrack) {
						audioService.refresh();
						audioService.setActive(true);
						Intent stopIntent  = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(stopIntent);
					}
				}
				handled = true;
				break;
			case MENU_GROUP_TRACK_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(realPosition);
					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						// Stored before showDialog, because onPrepareDialog for the progress
						// dialog reads it to choose and start the info task.
						trackInfoItem = audioItem;
						showDialog(GETTING_TRACK_INFO_DIALOG_ID);						
					}
				}
				handled = true;
				break;
			case MENU_GROUP_CANCEL_DOWNLOAD:
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(realPosition);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				handled = true;
				break;
			case MENU_GROUP_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(realPosition);
					// Live streams and items that cannot be downloaded are ignored. With the
					// AUTOPLAY flag set, AudioCacheServiceReceiver later starts playback on
					// DOWNLOADED or ALREADY_IN_CACHE.
					if (audioItem != null && audioItem.isDownloadable()) {
						if (!audioItem.getType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(), false, true);								
							} else {
								Intent downloadIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", 
										null, this.getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", audioItem.getUri());
								downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
								startService(downloadIntent);
							}
						}
					}
				}
				handled = true;
				break;
			case MENU_GROUP_DOWNLOAD:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(realPosition);
					if (audioItem != null && audioItem.isDownloadable()) {
						if (!audioItem.getType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(), false, false);								
							} else {
								Intent downloadIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", 
										null, this.getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", audioItem.getUri());
								downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
				}
				handled = true;
				break;
			case MENU_GROUP_STREAM:
				playTrack(realPosition);
				handled = true;				
				break;
			case MENU_GROUP_DELETE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(realPosition);
					if (audioItem != null) {
						// Without a bound cache service, a DELETE intent starts it with the URI;
						// the DELETED broadcast then shows a toast for playlist tracks.
						if (cacheService != null) {
							cacheService.deleteItem(audioItem.getUri());		
						} else {
							Intent deleteIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", 
									null, this.getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", audioItem.getUri());
							startService(deleteIntent);							
						}
					}
				}
				handled = true;
				break;
			case MENU_GROUP_REWIND:
				if (audioService != null && playlist != null) {
					boolean done = false;
					boolean isInPlaylist = 
							playlist != null ? playlist.matches(audioService.getPlaylist()) : false;					
					boolean isOnCurrentTrack = isInPlaylist ? playlist.isCurrentIndex(realPosition) : false;					
					// On the current track, live playback seeks to 0 and the saved position is
					// reset; on any other track only the saved position is reset, which needs the
					// cache service. The list redraws only when something changed.
					if (isInPlaylist && isOnCurrentTrack) {
						audioService.refresh();
						audioService.setActive(true);
						audioService.seekTo(0);				
						if (cacheService != null) {
							cacheService.setPosition(playlist.getUri(realPosition), 0);
						}
						done = true;
					} else {
						if (cacheService != null) {
							cacheService.setPosition(playlist.getUri(realPosition), 0);
							done = true;
						}
					}
					
					if (done) {
		    			BaseAdapter adapter = (BaseAdapter)getListAdapter();
		    			if (adapter != null) {
		    				adapter.notifyDataSetChanged();
		    			}							
					}
				}
				handled = true;
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.audio_list);
		
		// A fresh instance reads the theme once here; later recreations read it again because the
		// field starts at -1.
		if (themeIndex == -1) {
			themeIndex = UiHelper.getThemeIndex((Context) this);
		}			
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, false, themeHelper.lookup(this, "gallery"));
			UiHelper.applyTheme(this, actionBar, themeIndex);
		}
		
		ListView listView = getListView();
		
		registerForContextMenu(listView);
				
		View frostingBackgroundView = findViewById(R.id.background_frosting);
		if (frostingBackgroundView != null) {
			final int frostingColor = 0x7F333333;
			frostingBackgroundView.setBackgroundColor(frostingColor);
		}
		
		boolean isSameInstance = false;

		if (bundle != null) {			
			showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			// A saved track info item marks recreation of the same session, which makes the load
			// below use a max age of 0.
			trackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				isSameInstance = true;
			}
			
			trackInfoTitle = bundle.getString("TrackInfoTitle");
			trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			trackInfoArtist = bundle.getString("TrackInfoArtist");
			trackInfoYear = bundle.getString("TrackInfoYear");
			trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			trackInfoDescription = bundle.getString("TrackInfoDescription");
			trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			
			statusText = bundle.getString("StatusText");
			if (statusText != null) {
				setStatusText(statusText);
			}
			
			// Restores the deferred spinner request and menu flags that onSaveInstanceState wrote.
			refreshInProgress = bundle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = bundle.getBoolean("NeedRefreshAction");
			playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
		}

		pendingSync = false;
		
		// When the manager is already loading or expanding, no new request goes out; its pending
		// broadcast will deliver the playlist.
		if (!Podcast4363_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = 
					Playlist.isExpandable(this, R.array.Podcast4363_track_types, R.array.Podcast4363_track_files);
			if (playlistExpandable) {
				// load the stored playlist instead of building it here
				needRefreshAction = true;
				long maxAge = 0;
				// Max age 0 while recreating a track info session, 24 h otherwise.
				if (showingTrackInfo || isSameInstance ) {
					maxAge = 0;
				} else {
					maxAge = TWENTY_FOUR_HOURS_MILLISECS;
				}
				loadPlaylist(maxAge);
			} else {
				// If we can't expand, then we can load this right now.
				playlist = 
						new PlaylistBuilder(this)
					.setName(PLAYLIST_FOLDER)
					.setTracks(this, 
							R.array.Podcast4363_track_files, 
							R.array.Podcast4363_track_titles, 
							R.array.Podcast4363_track_descriptions, 
							R.array.Podcast4363_track_types)
					.setExpandMode(ExpandMode.MANUAL)
					.setShuffleMode(this.getShuffleMode())
					.setRepeatMode(RepeatMode.OFF)
					.setDetailActivity("com.mivorio.dev236075.app249955.Podcast4363_Episode")
					.build();				
				
				// A directly built playlist is shown at once; an expandable one gets its adapter
				// only when PlaylistManagerReceiver runs.
				updateListAdapter(listView);
			}
		} else {
			// Without saved state the flags are computed again; with saved state the restored
			// values stand.
			if (bundle == null) {
				playlistExpandable = 
						Playlist.isExpandable(this, R.array.Podcast4363_track_types, R.array.Podcast4363_track_files); 
				needRefreshAction = playlistExpandable;
			}
			// An expansion already in progress shows the spinner, deferred until the refresh item
			// exists.
			if (Podcast4363_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
	
		// make sure we can adjust the volume with hardware buttons
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityHooks.setupLayout(this, (LinearLayout)findViewById(R.id.contentLayout));
		
		ActivityUtils.init(this);
		
		// Remember the display rotation.
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// The cast assumes the menu comes from the list view registered in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position;
		int realPosition = position + playlistOffset;
		// Only valid playlist indexes get a menu; items carry the list position as id, and
		// onContextItemSelected adds playlistOffset back.
		if (playlist != null && playlist.isValidIndex(realPosition)) {
			AudioItem audioItem = playlist.getItem(realPosition);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Without a bound cache service only Share can be offered.
			if (cacheService != null) {
				// Remote, downloadable, uncached items get download, cancel and stream choices by
				// cache state; local, cached or non-downloadable items fall to the play and delete
				// branch below.
				if (audioItem != null && audioItem.isDownloadable() 
						&& !audioItem.isLocal() && !cacheService.isCached(audioItem.getUri())) {
					// this item is not in the cache

					if (offlineEnabled) {
						boolean needDownload = false;
						String filename = audioItem.getUri();
						if (cacheService != null) {
							CacheState cacheState = cacheService.getStatus(filename);
							// Download is offered unless the file is queued, downloading,
							// downloaded or playing; Download and play is also hidden while the
							// item is streaming.
							if ((cacheState != CacheState.QUEUED) 
									&& (cacheState != CacheState.DOWNLOADING)
									&& (cacheState != CacheState.DOWNLOADED) 
									&& (cacheState != CacheState.PLAYING)) {
								needDownload = true;
							}
						}
						
						if (needDownload) {
							if (cacheService.getStatus(audioItem.getUri()) != CacheState.STREAMING) {
								menu.add(MENU_GROUP_DOWNLOAD_AND_PLAY, info.position, 0, R.string.audio_context_menu_download_and_play);
							}	
							
							menu.add(MENU_GROUP_DOWNLOAD, info.position, 0, R.string.audio_context_menu_download);
						}
					}

					String filename = audioItem.getUri();
					boolean isDownloading = false;	
					if (cacheService != null) {
						isDownloading = cacheService.getStatus(filename) == CacheState.DOWNLOADING;
					}

					if (isDownloading) {				
						menu.add(MENU_GROUP_CANCEL_DOWNLOAD, info.position, 0, R.string.audio_context_menu_cancel_download);
					}

					boolean canStream = false;
					String uri = audioItem.getUri();
					if (cacheService != null) {
						CacheState cacheState = cacheService.getStatus(uri);
						// Stream is offered unless the item is streaming, downloading, downloaded
						// or playing.
						if ((cacheState != CacheState.STREAMING) 
								&& (cacheState != CacheState.DOWNLOADING)
								&& (cacheState != CacheState.DOWNLOADED) 
								&& (cacheState != CacheState.PLAYING)) {
							canStream = true;
						}
					}
					
					if (canStream) {
						menu.add(MENU_GROUP_STREAM, info.position, 0, R.string.audio_context_menu_stream);
					}

					// True only when the service plays this playlist and this row is its current
					// index.
					boolean isOnCurrentTrack = 
							(audioService != null && playlist.matches(audioService.getPlaylist())) 
							? playlist.isCurrentIndex(realPosition) : false;
					if (isOnCurrentTrack) {
						// Here the service's own playing and paused state decides, while the other
						// branch uses the playlist's PlaybackState.
						if (audioService.isPlaying()) {
							menu.add(MENU_GROUP_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
						}				
						if (audioService.isPlaying() || audioService.isPaused()) {
							menu.add(MENU_GROUP_STOP, info.position, 0, R.string.audio_context_menu_stop);
							if (audioService != null && audioService.getPosition() > 0) {
								menu.add(MENU_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
							}
						} else {
							// Rewind appears whenever the cache service holds a saved position
							// above 0.
							if (cacheService.getPosition(audioItem.getUri()) > 0) {
								menu.add(MENU_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
							}
						}
					} else {
						if (cacheService.getPosition(audioItem.getUri()) > 0) {
							menu.add(MENU_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
						}						
					}
				} else {
					// this is the case where the URI is local, or has been downloaded
					boolean isOnCurrentTrack = 
							(audioService != null && playlist.matches(audioService.getPlaylist())) 
							? playlist.isCurrentIndex(realPosition) : false;
					PlaybackState playerState = playlist.getState();
					// Play is offered unless this row is the current track and already Playing;
					// Pause for Playing or Preparing; Stop for any state except Stopped.
					if (!isOnCurrentTrack || playerState != PlaybackState.Playing) {
						menu.add(MENU_GROUP_PLAY, info.position, 0, R.string.audio_context_menu_play);
					}
					if (isOnCurrentTrack) {
						if (playerState == PlaybackState.Playing || playerState == PlaybackState.Preparing) {
							menu.add(MENU_GROUP_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
						}
						if (playerState != PlaybackState.Stopped) {
							menu.add(MENU_GROUP_STOP, info.position, 0, R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(MENU_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else {
						if (cacheService.getPosition(audioItem.getUri()) > 0) {
							menu.add(MENU_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
						}						
					}					

					// Delete appears only for files the cache service reports as cached.
					if (audioItem != null && cacheService.isCached(audioItem.getUri())) {
						menu.add(MENU_GROUP_DELETE, info.position, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			
			if (shareMenuEnabled) {
				menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog rc = null;
		// TRACK_INFO inflates the info layout and keeps it in trackInfoView for onPrepareDialog
		// and onSaveInstanceState; GETTING_TRACK_INFO shows an indeterminate progress dialog while
		// the task from onPrepareDialog runs, and cancelling it calls CancelMetadataTask.
		switch (id) {
		case INFO_DIALOG_ID:
			rc = AboutDialog.createAboutDialog(this);
			break;
		case TRACK_INFO_DIALOG_ID:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
		    rc = new AlertDialog.Builder(this)
		    .setTitle(R.string.track_info_dialog_title)
		    .setView(trackInfoView)
		    .setPositiveButton(android.R.string.ok, new OnClickResetFlag(this))
		    .setOnCancelListener(new OnCancelResetFlag(this))
		    .create();
			break;
		case GETTING_TRACK_INFO_DIALOG_ID:
			ProgressDialog progress = new ProgressDialog(this);
			rc = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new CancelMetadataTask(this));
			break;
		default:
			rc = super.onCreateDialog(id);
			break;
		}
		return rc;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		
		// With the provider off, the share item is removed here; sharing then goes through the
		// context menu or a share item added elsewhere.
		if (shareProviderEnabled) {
			MenuItem actionProviderItem = menu.findItem(R.id.share);
			if (actionProviderItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)actionProviderItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(buildShareIntent());
				}
			}	
		} else {
			menu.removeItem(R.id.share);
		}
		
		UiHelper.addCommonMenuItems(inflater, menu, true);
		
		// The refresh item stays only for expandable playlists; a spinner requested before the
		// menu existed is shown now.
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
		
		final AudioService service = audioService;
		
		// Any running track info task is cancelled and dropped, and the service and item
		// references are cleared.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}		
		
		trackInfoItem = null;
		audioService = null;

		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}	
	
	@Override
	protected void onListItemClick(ListView listView, View v, int playlistPosition, long id) {
		int realListPosition = playlistPosition + playlistOffset;
		// A tap opens Podcast4363_Episode for that playlist index; the playlist goes through the
		// manager's static slot because the intent carries only the index, and
		// FLAG_ACTIVITY_CLEAR_TOP reuses an episode screen already in the task.
		if (realListPosition >= 0) {
			Intent intent = new Intent(this, Podcast4363_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", realListPosition);
			Podcast4363_PlaylistManager.setCurrentPlaylist(playlist);
			
			ActivityHooks.launch(
					this,
					new StartActivityRunnable(this, intent));
		}
		super.onListItemClick(listView, v, playlistPosition, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = true;
		
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent  = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
			break;
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			break;
		// The list position is saved before expanding so updateListAdapter can restore it when the
		// expanded playlist arrives.
		case R.id.refresh:
			saveListState();
			expandPlaylist();
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			break;
		case R.id.shuffle_mode_on: {
			final ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
			if (audioService != null) {
				audioService.setShuffleMode(shuffleMode);
			}
			if (playlist != null) {
				playlist.setShuffleMode(shuffleMode);
			}
			break;
		}
		case R.id.shuffle_mode_off: {
			final ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
			if (audioService != null) {
				audioService.setShuffleMode(shuffleMode);
			}
			if (playlist != null) {
				playlist.setShuffleMode(shuffleMode);
			}
			break;
		}
		// Repeat items need a playlist; without one they report unhandled and fall through to
		// UiHelper and the superclass.
		case R.id.repeat_mode_off: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				handled = false;
			}
			break;
		}
		case R.id.repeat_mode_single: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				handled = false;
			}
			break;
		}
		case R.id.repeat_mode_all: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				handled = false;
			}
			break;
		}
		case R.id.goto_current_track:
			// Same rule as onPrepareOptionsMenu: the service must play this playlist and it must
			// have a current track.
			if ((playlist != null) && (audioService != null)) {
				boolean playlistIsPlaying = playlist.matches(audioService.getPlaylist());	
				int currentIndex = playlist.getCurrentIndex();
				if (playlistIsPlaying && currentIndex != -1) {
					Intent intent = new Intent(this, Podcast4363_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", currentIndex);
					Podcast4363_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(intent);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			break;
		default:
			handled = false;
			break;
		}
		
		// Unhandled items go next to UiHelper's common menu items, then to the superclass.
		return handled || UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		
		// The list position is saved on every pause so that updateListAdapter can restore it.
		saveListState();
		
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG_ID) {
			// Each optional section (artist, album, year, shoutcast, description) shows its
			// heading, line and text only for a non-empty value; the title falls back to
			// track_has_no_title.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleTextView.setText(trackInfoTitle);
					} else {
						titleTextView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}
				
				View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}				
				
				View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}			

				View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}						
				
				View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						
						// restore the saved scroll position of the dialog
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll runs after layout, when the scroll view knows
							// its content height.
							scrollView.post(new ScrollToPosition(this, scrollView));
						}
					}
				} else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}							
			}
		} else if (id == GETTING_TRACK_INFO_DIALOG_ID) {
			// Picks a loader by item kind: StreamInfoTask for live streams, MetadataTask on an
			// asset descriptor for packaged files, and StreamLoadTask otherwise; the task is kept
			// in trackInfoTask for cancelling.
			final AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {	
					trackInfoItem = item;
					StationInfoDialogListener callback = 
							new StationInfoDialogListener(this, item);
					// we need to get info about this stream.
					StreamInfoTask streamInfoTask = 
							new StreamInfoTask(callback);
					trackInfoTask = streamInfoTask;
					streamInfoTask.execute(item.getUri());
				} else {
					trackInfoItem = item;
					StreamInfoCallback4 trackInfoCallback = 
							new StreamInfoCallback4(this, item);
					if (item.isAsset()) {
						MetadataTask metadataTask  = 
								new MetadataTask(trackInfoCallback);
						trackInfoTask = metadataTask;
						try {
							final String uri = item.getUri();
							String fullPath = uri;
							final String folderPath = playlist.getFolder();
				    		// With a folder the asset path is folder + "/" + uri, e.g. folder "a"
				    		// and uri "b.mp3" give "a/b.mp3"; an empty folder leaves the uri
				    		// alone.
				    		if (folderPath != null && !"".equals(folderPath)) {
				    			fullPath = folderPath + "/" + uri;
				    		}						
				    		metadataTask.execute(getAssets().openFd(fullPath));
						} catch (IOException e) {
							e.printStackTrace();
							
							trackInfoTask = null;
							trackInfoItem = null;
							
							if (uiHandler != null){ 
								uiHandler.post(new MetadataRefresher(this, item));
							}							
						}									
					} else {
						StreamLoadTask streamLoadTask = 
								new StreamLoadTask(trackInfoCallback);
						trackInfoTask = streamLoadTask;
						streamLoadTask.execute(item.getUri());
					}
				}
			} else {
				// Without a target item, UnableToGetInfoToast2 is posted to the UI thread instead.
				if (uiHandler != null) {
					uiHandler.post(new UnableToGetInfoToast2(this));
				}
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
    	MenuItem menuItem = menu.findItem(R.id.goto_current_track);
		if (menuItem != null) {
			// The jump-to-current-track item shows only when the service plays this playlist and
			// it has a current index.
			if (playlist != null && audioService != null) {
				boolean playlistIsPlaying = playlist.matches(audioService.getPlaylist());	
				int currentIndex = playlist.getCurrentIndex();
				menuItem.setVisible(playlistIsPlaying && currentIndex != -1);
			} else {
				menuItem.setVisible(false);
			}
		}			
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// For expandable playlists the manager's stored status decides: EXPANDED expands again,
		// SAVED reloads with the 24 h limit, and any other status does nothing.
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			
			PlaylistStatus status = Podcast4363_PlaylistManager.readStoredStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(TWENTY_FOUR_HOURS_MILLISECS);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		
		// Kept and applied once in onResume.
		listState = state.getParcelable("listState");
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
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		// Saved only when present; onCreate takes its presence as recreation of the same session.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog only while it shows; otherwise no offset
		// is saved and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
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
		
		// Key names match the reads in onCreate.
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityHooks.onStart(this);
		
		UiHelper.updateActionBar(getSupportActionBar(), themeIndex);
		
		playbackMode = PodcastPreferences.getDefaultPlayMode(this);
		
		// The audio service binds first; the cache service bind is guarded separately by
		// cacheServiceBindPending.
		startAudioService();
		
		// bind and start the cache service
		if (!cacheServiceBound && !cacheServiceBindPending) {
			cacheServiceBindPending = true;
			Intent cacheServiceIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", 
					null, this, AudioCacheService.class);
			bindService(cacheServiceIntent, cacheServiceConnection, BIND_AUTO_CREATE);			
		}
				
	    // Each receiver is created and registered only when its field is null, and onStop
	    // unregisters it and sets it back to null, so repeated start and stop pairs never register
	    // twice.
	    if (cacheReceiver == null) {
	    	IntentFilter cacheServiceFilter = 
	    			new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
	    	cacheServiceFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
	    	cacheServiceFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
	    	cacheServiceFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
	    	cacheServiceFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED");
	    	cacheServiceFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
	    	cacheServiceFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
	    	cacheServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    	cacheReceiver = new Podcast4363$AudioCacheServiceReceiver(this);
	    	if (cacheReceiver != null) {
	    		registerReceiver(cacheReceiver, cacheServiceFilter);
	    	}
	    }
		
		// receive updates about the audio service state
	    if (audioServiceReceiver == null) {
	    	IntentFilter audioServiceFilter = 
	    			new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
	    	audioServiceFilter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
	    	audioServiceFilter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
	    	audioServiceFilter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
	    	audioServiceFilter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
	    	audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    	audioServiceReceiver = new Podcast4363$AudioServiceReceiver(this);
	    	if (audioServiceReceiver != null) {
	    		registerReceiver(audioServiceReceiver, audioServiceFilter);
	    	}
	    }
	    
	    // receive results of setting a ringtone
	    if (ringtoneReceiver == null) {
	    	IntentFilter ringtoneServiceFilter = 
	    			new IntentFilter("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET");
	    	ringtoneServiceFilter.addAction("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR");
	    	ringtoneServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    	ringtoneReceiver = new Podcast4363$SetRingtoneReceiver(this);
	    	if (ringtoneReceiver != null) {
	    		registerReceiver(ringtoneReceiver, ringtoneServiceFilter);
	    	}
	    }	 
	    
	    if (playlistManagerReceiver == null) {
	    	IntentFilter managerFilter = 
	    			new IntentFilter("com.mivorio.dev236075.app249955.Podcast4363.PlaylistManager.broadcast.PLAYLIST_LOADED");
	    	managerFilter.addAction("com.mivorio.dev236075.app249955.Podcast4363.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	    	managerFilter.addAction("com.mivorio.dev236075.app249955.Podcast4363.PlaylistManager.broadcast.PLAYLIST_SAVED");
	    	managerFilter.addAction("com.mivorio.dev236075.app249955.Podcast4363.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	    	managerFilter.addAction("com.mivorio.dev236075.app249955.Podcast4363.PlaylistManager.broadcast.ERROR");
	    	managerFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    	playlistManagerReceiver = new Podcast4363$PlaylistManagerReceiver(this);
	    	if (playlistManagerReceiver != null) {
	    		registerReceiver(playlistManagerReceiver, managerFilter);
	    	}
	    }
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// The playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable) {
			if (!Podcast4363_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		
		// Cancelled so the cache status task does not finish against a stopped activity.
		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}

		// Both bindings are released and their flags reset, so the next onStart binds again.
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false; 
			serviceStarting = false; 
		}		
		
		// The adapter drops its cache store before the cache service is unbound.
		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
    	if (adapter != null) {
    		adapter.setCacheStore((CacheStore)null);
    	}	    		
		
		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceBindPending = false;
		}				
		
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
			
		// setStatusText looks the title view up again; with seekBar null, POSITION_CHANGED
		// broadcasts are skipped.
		trackTitleView = null;
		seekBar = null;

		// Any spinner is cleared, so a restart does not show a stale one.
		hideRefreshProgress();
		
		ActivityHooks.onStop(this);		
	}	

	@Override
	protected void onUserLeaveHint() {
		final AudioService service = audioService;
	}
}
