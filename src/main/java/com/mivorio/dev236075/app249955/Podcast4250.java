/*
 * Shows a podcast's episodes as a list and drives playback through two bound services: an audio
 * service that plays tracks and an audio cache service that downloads, deletes and remembers
 * playback positions. The playlist is built directly from resource arrays or, when expandable,
 * comes from a playlist manager service that loads, expands and saves it in the background and
 * reports back by broadcast. onStart binds both services and registers four receivers; onStop
 * saves the list and undoes all of it. Receivers and service callbacks write into shared fields
 * such as playlist, audioService and audioCacheService, and menus and buttons turn into intents to
 * the services.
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

public class Podcast4250 extends SherlockListActivity implements View.OnClickListener, AudioServiceClient, AudioCacheClient, TrackInfoScreen {
	/**
	 * Static, so the setting is shared by every instance; it decides whether the context menu
	 * offers download entries.
	 */
	private static boolean downloadEnabled = true;
	/**
	 * The list on screen; when isSamePlaylist with the service's list it is also the one being
	 * played. The manager receiver replaces it after a load or an expansion.
	 */
	Playlist playlist;
	private static ThemeHelper themeManager = new ThemeHelper();
	/**
	 * The running cache refresh task; cancelled and cleared in onStop and
	 * onAudioCacheDisconnected, replaced without cancelling by each new refresh.
	 */
	PodcastCacheUpdateTask cacheLoadTask;
	private ImageView artworkView;
	private MenuItem refreshItem;
	/**
	 * Records a spinner request made before the options menu existed; onCreateOptionsMenu then
	 * shows it. Saved across recreation as StartProgressWhenActionReady.
	 */
	private boolean progressShowing;
	/**
	 * ListView state taken in onSaveInstanceState or onRestoreInstanceState and applied once in
	 * onResume.
	 */
	private Parcelable listState;
	/**
	 * When true, bindListAdapter may start track 0 and then clears it; onAudioServiceConnected
	 * rebinds the list while it is set.
	 */
	boolean restoringSelection;
	/**
	 * Keeps the refresh item in the options menu; set for expandable playlists.
	 */
	private boolean refreshActionNeeded;
	private boolean playlistExpandable;
	private String statusText;
	private View trackInfoView;
	boolean showingTrackInfo;
	/**
	 * The item whose info is being fetched for dialog 3; saved as GettingTrackInfo, and its
	 * presence after recreation means a fetch was running.
	 */
	AudioItem trackInfoItem;
	/**
	 * Scroll offset of the info dialog's text, saved across recreation and reset to 0 for each new
	 * info dialog.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The running info fetch, cancelled by cancelTrackInfo and onDestroy and cleared when
	 * showTrackInfo receives a result.
	 */
	Cancelable trackInfoTask;
	private boolean retainingInstance;
	/**
	 * -1 means not yet resolved; onCreate fills it from UiHelper.getThemeIndex.
	 */
	int themeId = -1;
	private PlayMode playMode = PlayMode.STREAM;
	/**
	 * One Toast reused by applyRepeatMode, so repeated taps replace the text instead of queueing
	 * toasts.
	 */
	private Toast toast = null;
	/**
	 * Added to list row positions to turn them into playlist indexes in the context menu and list
	 * click handlers.
	 */
	private int playlistOffset;
	/**
	 * True between onAudioServiceConnected and an unbind in onStop or a disconnect callback.
	 */
	boolean audioServiceConnected = false;
	/**
	 * Marks a bind request in flight; together with audioServiceConnected it keeps
	 * startAudioService and playTrack from binding twice, and onStop clears it only after an
	 * unbind.
	 */
	private boolean serviceBinding = false;
	CacheStore listSource;
	/**
	 * Each of the three sound flags must be true for its context menu group to act.
	 */
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	/**
	 * Adds the share entry to the context menu and lets its handler run; shareMenuEnabled decides
	 * whether the options menu keeps its share action.
	 */
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	/**
	 * Created with the activity on the main thread, so runnables posted to it run there.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	
	/**
	 * The same connection objects must be passed to bindService and unbindService, so they live as
	 * long as the activity.
	 */
	private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
	private ServiceConnection audioCacheConnection = new AudioCacheConnection(this);
	
	/**
	 * Each receiver field is non-null only while registered: onStart creates and registers it if
	 * null, onStop unregisters and clears it.
	 */
	private Podcast4250$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Set in onAudioCacheConnected and cleared on unbind or disconnect; audioCacheBinding marks a
	 * bind in flight so onStart does not bind twice.
	 */
	boolean audioCacheBound;
	private boolean audioCacheBinding;
	private Podcast4250$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast4250$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Null until the cache connection arrives; every use checks it, and the list adapter receives
	 * it as its cache store.
	 */
	AudioCacheService audioCacheService;
	AudioService audioService;
	private Podcast4250$SetRingtoneReceiver ringtoneReceiver;
	private RepeatingTask eventDispatcher = new RepeatingTask(new TickerCallback(this));
	Runnable updateRunnable = new UpdateRunnable2(this);
	boolean startupDone = false;
	
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;

	/**
	 * Builds the "listening to" text for an item, as used when sharing it.
	 * @param item The item to describe.
	 * @return The text that can be shown to the user or shared.
	 */
	private String describeItem(AudioItem item) {
		// Starts empty so a null item still yields the listening_to text with an empty label.
		String label = "";
		if (item != null) {
			label = item.getTitle();
			if (label != null && label.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getDate();
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				// Details go in parentheses joined by commas, in the order artist, album, date.
				// For example, a title T with artist A, no album and a year gives "T (A, <short
				// date>) <uri>", and with only album B it gives "T (B) <uri>".
				if (haveArtist || haveAlbum || haveYear) {
					label += " (";
					if (haveArtist) {
						label += artist;
						if (haveAlbum) {
							label += ", " + album;
						}
						if (haveYear) {
							// The year string is parsed by DateParser and shown as an abbreviated
							// date in the device's format, not as a raw year.
							label += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (haveAlbum) {
						label += album;
						if (haveYear) {
							label += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (haveYear) {
						label += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					} 
					label += ")";
				}
				label += " " + item.getUri();
			} else {
				label = item.getUri();
				if (label != null && label.length() > 0) {
					label = item.getUri();
				} else {
					label = "";
				}
			}
		}
		return getString(R.string.listening_to, label);
	}
	
	/**
	 * Sets a ringtone.
	 * @param position The position of the item in this activity's playlist to use for a ringtone.
	 * @param ringtoneType The type of ringtone to set.  This can be one of 
	 * {@link RingtoneManager#TYPE_RINGTONE}, {@link RingtoneManager#TYPE_NOTIFICATION} or {@link RingtoneManager#TYPE_ALARM}
	 */
	private void setRingtone(int position, int ringtoneType) {
		// Ringtones can only be set while external storage is mounted.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				// An out-of-range position leaves item null and ends in the could-not-get-item
				// toast.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					// Live streams are refused with a toast naming the requested sound type.
					if (item.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						// A null TelephonyManager counts as phone support; only a device reporting
						// PHONE_TYPE_NONE is treated as having no phone.
						boolean phoneSupported = !(tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
						// Without phone hardware only the call ringtone is refused; notification
						// and alarm sounds are still set.
						if (!phoneSupported && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							// The item, the list's folder and the type go to SetRingtoneService;
							// Podcast4250$SetRingtoneReceiver listens for its RINGTONE_SET and
							// ERROR actions.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// getRingtoneTypeName throws for anything other than the three RingtoneManager types,
			// so an invalid type fails on this path as well as on the live-stream path.
			String nameOfType = getRingtoneTypeName(ringtoneType);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, nameOfType), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved list from its JSON file, passing maxAgeMillis
	 * through; Podcast4250$PlaylistManagerReceiver handles the PLAYLIST_LOADED and
	 * PLAYLIST_NOT_LOADED results.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		// Playlist loaded as background task using service.
		Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4250.PlaylistManager.action.LOAD", null, this, Podcast4250_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4250_playlist.json");
		intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Creates the list adapter on the first call and afterwards only swaps in the current playlist
	 * and, when bound, the cache store. It then restores the scroll position saved by
	 * saveListState. Called after every playlist change: on creation, after a load or expansion,
	 * and when the service connects while restoringSelection is set.
	 */
	void bindListAdapter(final ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast4250));
			} else {
				PlaylistAdapter pla = (PlaylistAdapter)getListAdapter();
				if (pla != null) {
					pla.setPlaylist(playlist);
					if (audioCacheService != null) {
						pla.setCacheStore(audioCacheService);
					}
				}
			}
	
			// listIndex and listTop default to 0, so a first run starts at the top of the list.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			if (restoringSelection && playlist != null && audioService != null) {
				boolean playlistOnService = playlist.isSamePlaylist(audioService.getPlaylist());
				// Track 0 starts only when the service is stopped, or paused on another list; a
				// list already playing or paused on the service is left as it is.
				if (audioService.isStopped() || (audioService.isPaused() && !playlistOnService)) {
					playTrack(0);
				}
				restoringSelection = false;
			}
		}
	}

	/**
	 * Sets both the audio service and playlist repeat mode to the specified mode, persists
	 * the setting, and shows the given notification to the user.
	 */
	private void applyRepeatMode(RepeatMode mode, String userNotification) {
		// Service and list each get the mode only if present, but the mode is stored in
		// preferences either way.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		// Stored under the same preferences name that the repeat toggle in onClick reads, so the
		// toggle cycles from the stored value, not from the playlist's mode.
		final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor e = prefs.edit();
			if (e != null) {
				e.putString("REPEAT_MODE", mode.name());
				e.commit();
			}
		}
		// A null or empty notification, as the options menu items pass, shows nothing.
		if (userNotification != null && userNotification.length() > 0) {
			if (userNotification != null && userNotification.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(userNotification);
					toast.show();
				}
			}
		}
	}
	
	/**
	 * Keeps the text in statusText for onSaveInstanceState and shows it in track_title. The view
	 * is looked up once and cached until playTrack or onStop clears the cache.
	 */
	void setTrackTitle(String trackTitle) {
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * path the cache reports for it.
	 */
	static boolean isDownloaded(Podcast4250 podcast, String uri) {
		return podcast.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(podcast.audioCacheService.getPath(uri)).exists();
	}
	
	/**
	 * Makes position the list's current index, hands the list to the audio service, and starts its
	 * play action with that index and any saved resume position. The list adapter must already be
	 * set, since it supplies the track. Nothing happens when no track is at that position or no
	 * service is bound.
	 */
	final void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem track = (AudioItem)getListAdapter().getItem(position);
		if (track != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setActive(true);
				
				// Uses the bound instance's own play action and class, so the intent reaches the
				// service actually connected.
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", position);
				if (audioCacheService != null) {
					// Resume from the saved position, if there is one.
					int pos = audioCacheService.getPosition(track.getUri());
					// Only a non-negative saved position adds SEEK_TO; after the rewind menu entry
					// stores 0 the track restarts at the beginning.
					if (pos >= 0) {
						intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", pos);
					}
				}
				startService(intent);
				// Clear the cached track title view so it is looked up again.
				trackTitleView = null;
				// startService alone does not connect the activity; if not yet connected it binds
				// with the same intent so onAudioServiceConnected runs.
				if (!audioServiceConnected) {
					serviceBinding = true;
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
			}
		}
	}

	/**
	 * Brings the given playlist in line with the playlist the audio service is using and
	 * hands it to the service.
	 */
	static void syncPlaylist(Podcast4250 podcast, Playlist playlist) {
		// Does nothing without a bound service or a given list. When the service has no list yet,
		// it simply receives this one.
		if (podcast.audioService != null && playlist != null) {
			Playlist servicePlaylist = podcast.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.logState();
				// If the service's list matches neither the activity's current list nor the given
				// one, the service is left untouched. If it matches only the given one, the
				// current track index is carried over to it.
				if (!servicePlaylist.matches(podcast.playlist)) {
					if (!servicePlaylist.matches(playlist)) {
						return;
					}
					// Find the track playing on the service in the new playlist.
					int index = servicePlaylist.getCurrentIndex();
					// The service's own index is trusted only if the item there is the one the
					// service reports as current. Otherwise that current item is searched in the
					// given list first as an item, then by URI, and with no current item the index
					// is -1.
					if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), podcast.audioService.getCurrentItem())) {
						AudioItem trackOnService = podcast.audioService.getCurrentItem();
						if (trackOnService != null) {
							index = playlist.indexOf(trackOnService);
							if (index == -1) {
								index = playlist.indexOf(trackOnService.getUri());
							}
						} else {
							index = -1;
						}
					}
					// -1 or any index outside the given list leaves its current index unchanged.
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				// Reached only when the service's list matched the current or the given list; the
				// given list then takes over the service's playback state.
				playlist.setState(podcast.audioService.getPlaybackState());
			}
			podcast.audioService.setPlaylist(playlist);
			podcast.audioService.refresh();
		}
	}

	/**
	 * Gets a description of the ringtone type.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String ringtoneTypeName = "";
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneTypeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneTypeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			ringtoneTypeName = getString(R.string.alarm_sound);
			break;
		// The three RingtoneManager types are the only accepted values; setRingtone lets this
		// exception propagate.
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneTypeName;
	}

	/**
	 * Builds a named list with no tracks set and puts it in the manager's static holder. It then
	 * asks the manager to fill it from the four resource arrays and save it afterwards. The
	 * spinner stays up until PLAYLIST_EXPANDED or an ERROR with ERROR_EXPANDING reaches
	 * Podcast4250$PlaylistManagerReceiver.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4250.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast4250_PlaylistManager.class);

		// Name, expand mode, repeat mode and detail activity match the direct build in onCreate;
		// only the tracks are left to the manager.
		Playlist list = new PlaylistBuilder(this).setName("Podcast4250/podcast_playlist_249955_236075_4250")
		.setExpandMode(ExpandMode.MANUAL)
		.setShuffleMode(getPlaybackOrder())
		.setRepeatMode(RepeatMode.OFF)
		.setDetailActivity("com.mivorio.dev236075.app249955.Podcast4250_Episode")
		.build();
		
		if (list != null) {
			Podcast4250_PlaylistManager.setPlaylist(list);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast4250_track_files);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast4250_track_titles);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast4250_track_descriptions);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast4250_track_types);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4250_playlist.json");
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

	/**
	 * Gets the playback order, shuffle or sequential.
	 * @return The order to play in.
	 */
	final ShuffleMode getPlaybackOrder() {
		// Precedence: the activity's list, then the bound service, then SEQUENTIAL when neither
		// exists.
		ShuffleMode order = null;
		if (order == null) {
			if (playlist != null) {
				order = playlist.getShuffleMode();
			} else if (audioService != null) {
				// Get the order from the service.
				order = audioService.getShuffleMode();
			} else {
				order = ShuffleMode.SEQUENTIAL;
			}
		}
		return order;
	}

	/**
	 * Saves the list scroll position.
	 */
	private void saveListState() {
		// Saves the first visible row and its pixel offset, which bindListAdapter feeds back to
		// setSelectionFromTop. For example, row 5 scrolled 20 pixels up is stored as listIndex 5
		// and listTop -20; an empty list stores top 0.
		int index = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int offset = topView == null ? 0 : topView.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", index);
				ed.putInt("listTop", offset);
				// Also save the player state and current track.
				if (playlist != null) {
					// The playback state name and current index are saved with the scroll position
					// whenever a list exists.
					ed.putString("playerState", playlist.getState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}

	/**
	 * Caches the time label lookup in the activity's field, as the position handler in
	 * Podcast4250$AudioServiceReceiver does; no view means no update.
	 */
	static void setCurrentTime(Podcast4250 podcast, String text) {
		if (podcast.currentTimeView == null) {
			podcast.currentTimeView = (TextView)podcast.findViewById(R.id.time_current);
		}
		if (podcast.currentTimeView != null) {
			podcast.currentTimeView.setText(text);
		}
	}

	/**
	 * Checks whether the player is playing (or paused with) the tracks listed in the playlist.
	 * 
	 * @return true if the player is playing or paused with a playlist.
	 */
	final boolean isPlayingPlaylist() {
		// False whenever the service or the list is missing; otherwise true only if the service
		// holds the same list.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Creates a share intent containing text saying what is being listened to.
	 * @return A new share intent, you are responsible for calling startActivity on it.
	 */
	private Intent createShareIntent() {
		// While the service is active its now-playing text and current item's URI are shared.
		// Otherwise the list's current item is described. When neither yields text, the app's
		// title is shared instead.
		String shareString = "";
		// Prefer what the audio service is playing over the current track of the list.
		if (audioService != null && audioService.isActive()) {
			String trackTitle = audioService.getNowPlayingText();
			// The no_track placeholder is not shared as if it were a title.
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				shareString = getString(R.string.listening_to, trackTitle);
			}
			AudioItem track = audioService.getCurrentItem();
			if (track != null) {
				// A single space separates the listening_to text from the URI; without a title
				// only the URI is shared.
				if (shareString.length() > 0) {
					shareString += " ";
				}
				shareString += track.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareString = describeItem(playlist.getCurrentItem());
		}
		if (shareString.length() == 0) {
			// User is not listening to anything, so just say which app is being used.
			shareString = getString(R.string.listening_to, UiHelper.getActivityTitle(this, themeId));
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
	    shareIntent.setType("text/plain");
	    shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);
	    return shareIntent;
	}

	/**
	 * Shows an indeterminate spinner in the refresh action. When the menu is not built yet,
	 * progressShowing records the request; onCreateOptionsMenu calls back here once refreshItem
	 * exists, which clears the flag.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressShowing = false;
		} else {
			// Options menu not yet ready.
			progressShowing = true;
		}
		
	}

	/**
	 * Clears both the spinner and any request still waiting for the menu.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressShowing = false;
	}

	/**
	 * Stores a new update task in cacheLoadTask and runs it; called on each service connection,
	 * and a LOADED broadcast for this activity's cache file does the same.
	 */
	static void startCacheRefresh(Podcast4250 podcast) {
		podcast.cacheLoadTask = new PodcastCacheUpdateTask(podcast);
		if (podcast.cacheLoadTask != null) {
			podcast.cacheLoadTask.execute(new Void[0]);
		}
	}
	
	/**
	 * The list travels to the manager through its static holder; the intent carries only the file
	 * name. It must be set before startService so the manager sees this list.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4250.PlaylistManager.action.SAVE", null, this, Podcast4250_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4250_playlist.json");
		Podcast4250_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Binds with the START action and PLAYER_TYPE 2 without starting playback; the two flags
	 * prevent a second bind while one is in flight or connected.
	 */
	final void startAudioService() {
		if (!audioServiceConnected && !serviceBinding) {
			serviceBinding = true;
			Intent startIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
			bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The hook runs before the default back handling finishes the activity.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Buttons act through intents to the bound service; with no service bound, play, pause and
		// stop do nothing.
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The list is pushed to the service first, so the index sent, the list's
					// current index or 0 without a list, refers to it.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// Previous and next drive the service only when it holds this list; otherwise they
				// just move the list's current index and redraw, without playing anything.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter ba = (BaseAdapter)getListAdapter();
						if (ba != null) {
							ba.notifyDataSetChanged();
						}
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
						BaseAdapter ba = (BaseAdapter)getListAdapter();
						if (ba != null) {
							ba.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				String feedback = "";
				ShuffleMode newMode;
				// SEQUENTIAL becomes SHUFFLE and any other mode becomes SEQUENTIAL; the new mode
				// goes to both the service and the list.
				if (getPlaybackOrder() == ShuffleMode.SEQUENTIAL) {
					newMode = ShuffleMode.SHUFFLE;
					feedback = getString(R.string.audio_shuffle_is_on);
				} else {
					newMode = ShuffleMode.SEQUENTIAL;
					feedback = getString(R.string.audio_shuffle_is_off);
				}
				Toast.makeText(this, feedback, Toast.LENGTH_SHORT).show();
				if (audioService != null) {
					audioService.setShuffleMode(newMode);
				}
				if (playlist != null) {
					playlist.setShuffleMode(newMode);
				}
			} else if (id == R.id.indicator_repeat_box) {
				SharedPreferences repeatPrefs = getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity", Context.MODE_PRIVATE);
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from the stored
				// value, or OFF if none is stored; applyRepeatMode stores the next mode. valueOf
				// throws if the stored name is not a RepeatMode constant.
				RepeatMode oldMode = RepeatMode.valueOf(repeatPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (oldMode) {
				case OFF:
					applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			} 
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean consumed = false;
		// Item ids carry the list row and group ids select the action, as added in
		// onCreateContextMenu; an id of -1 goes to the superclass.
		int posn = (int)item.getItemId();
		Intent intent;
		if (posn != -1) {
			consumed = true;
			// Rows are turned into playlist indexes here, since the menu stored the raw row
			// position.
			posn += playlistOffset;
			int groupId = item.getGroupId();
			// Group ids are the ones used when the context menu was built.
			switch (groupId) {
			// Groups 1 to 3 set a ringtone, notification or alarm sound, each only when its flag
			// allows.
			case 1:
				if (ringtoneMenuEnabled) {
					setRingtone(posn, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationMenuEnabled) {
					setRingtone(posn, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmMenuEnabled) {
					setRingtone(posn, RingtoneManager.TYPE_ALARM);
				}
				break;
			// Shares the selected row's description, falling back to the app title when the text
			// is empty; errors show a toast and send nothing.
			case 4:
				if (shareEnabled) {
					intent = null;
					if (playlist != null) {
						AudioItem track = playlist.getItem(posn);
						if (track != null) {
							String shareText = describeItem(track);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to, UiHelper.getActivityTitle(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
			                intent.setType("text/plain");
			                intent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			// Stores the item and opens progress dialog 3, whose onPrepareDialog starts the
			// matching info task; live streams and files take the same path here and split there.
			case 6:
				if (playlist != null) {
					AudioItem i = playlist.getItem(posn);
					if (i != null) {
						if (i.getType().isLiveStream()) {
							trackInfoItem = i;
							showDialog(3);
						} else {
							trackInfoItem = i;
							showDialog(3);
						}
					}
				}
				break;
			// Group 11 downloads and plays, group 12 only downloads. Only remote, non-live tracks
			// are downloaded. The call goes straight to a bound cache, or otherwise an intent
			// starts the cache service with AUTOPLAY set, which
			// Podcast4250$AudioCacheServiceReceiver checks when the download finishes.
			case 11:
				if (playlist != null) {
					AudioItem track = playlist.getItem(posn);
					if (track != null && track.isRemote() && !track.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(track.getUri(), false, true);
						} else {
							intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", track.getUri());
							intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem track = playlist.getItem(posn);
					if (track != null && track.isRemote() && !track.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(track.getUri(), false, false); 
						} else {
							intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", track.getUri());
							intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			// Cancelling needs the bound cache service; without it nothing happens.
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem track = playlist.getItem(posn);
					if (track != null) {
						audioCacheService.cancelDownload(track.getUri());
					}
				}
				break;
			// Streaming (14) and playing a downloaded track (15) both go through playTrack with
			// the playlist index.
			case 14:
				playTrack(posn);
				break;
			case 15:
				playTrack(posn);
				break;
			// Pause (16) and stop (17) act only when the row is the current index of the list the
			// service holds; the service is refreshed and made active before the action is sent.
			case 16:
				if (audioService != null) {
					boolean playlistOnService = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
					if (playlistOnService && playlist.isCurrentIndex(posn)) {
						audioService.refresh();
						audioService.setActive(true);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case 17:
				if (audioService != null) {
					boolean playlistOnService = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
					if (playlistOnService && playlist.isCurrentIndex(posn)) {
						audioService.refresh();
						audioService.setActive(true);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;
			// Rewind: for the track the service is playing, it seeks to 0 and the cache's saved
			// position is reset. For any other track only the saved position is reset, so its next
			// playTrack starts at 0. The list is redrawn only if something changed.
			case 18:
				boolean updateLater = false;
				if (audioService != null && playlist != null) {
					boolean playlistOnService = playlist.isSamePlaylist(audioService.getPlaylist());
					if (playlistOnService && playlist.isCurrentIndex(posn)) {
						audioService.refresh();
						audioService.setActive(true);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setPosition(playlist.getUri(posn), 0);
						}
						updateLater = true;
					} else if (audioCacheService != null) {
						audioCacheService.setPosition(playlist.getUri(posn), 0);
						updateLater = true;
					}
				}
				if (updateLater) {
					BaseAdapter ba = (BaseAdapter)getListAdapter();
					if (ba != null) {
						ba.notifyDataSetChanged();
					}
				}
				break;
			// Deletes through the bound cache or, when unbound, a DELETE intent; a DELETED
			// broadcast for a track in this list shows a toast in
			// Podcast4250$AudioCacheServiceReceiver.
			case 19:
				if (playlist != null) {
					AudioItem track = playlist.getItem(posn);
					if (track != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(track.getUri());
						} else {
							Intent i2 = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(),
									AudioCacheService.class);
							i2.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", track.getUri());
							startService(i2);
						}
					}
				}
				break;
			// Any other group with a real id also goes to the superclass, which reports whether it
			// consumed the item.
			default:
				consumed = super.onContextItemSelected(item);
				break;
			}
		} else {
			consumed = super.onContextItemSelected(item);
		}
		return consumed;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		if (themeId == -1) {
			themeId = UiHelper.getThemeIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, false, themeManager.lookup(this, "gallery"));
			UiHelper.applyTheme(this, actionBar, themeId);
		}
		final ListView lv = getListView();
		registerForContextMenu(lv);
		
		View v = findViewById(R.id.background_frosting);
		if (v != null) {
			v.setBackgroundColor(0x7F333333);
		}
		boolean trackInfoTaskRunning = false;
		// Restores the info dialog fields, status text and menu flags saved by
		// onSaveInstanceState; a saved GettingTrackInfo item means a fetch was under way.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				trackInfoTaskRunning = true;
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
				setTrackTitle(statusText);
			}
			progressShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// The saved selection is not replayed on a fresh creation; playTrack(0) in bindListAdapter
		// only runs while this flag is true.
		restoringSelection = false;
		// When the manager is idle the list is loaded or built here. When it is already loading or
		// expanding, its broadcast will deliver the list and only the menu flags and spinner are
		// set up.
		if (!Podcast4250_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast4250_track_types, R.array.Podcast4250_track_files);
			if (playlistExpandable) {
				refreshActionNeeded = true;
				// Accept a playlist up to one day old, unless track info was being shown,
				// in which case any saved playlist is used.
				long maxAge = !showingTrackInfo && !trackInfoTaskRunning ? 86400000L : 0L;
				loadPlaylist(maxAge);
			} else {
				// A list that is not expandable is built synchronously from the four resource
				// arrays and bound at once, with no manager involved.
				playlist = new PlaylistBuilder(this).setName("Podcast4250/podcast_playlist_249955_236075_4250")
				.setTracks(this, R.array.Podcast4250_track_files, R.array.Podcast4250_track_titles, R.array.Podcast4250_track_descriptions, 
						R.array.Podcast4250_track_types)
				.setExpandMode(ExpandMode.MANUAL)
				.setShuffleMode(getPlaybackOrder())
				.setRepeatMode(RepeatMode.OFF)
				.setDetailActivity("com.mivorio.dev236075.app249955.Podcast4250_Episode")
				.build();
				bindListAdapter(lv);
			}
		} else {
			// After recreation the restored flags already hold these values.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast4250_track_types, R.array.Podcast4250_track_files);
				refreshActionNeeded = playlistExpandable;
			}
			// An expansion still running shows the spinner again, or queues it until the menu
			// exists.
			if (Podcast4250_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// Hardware volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHooks.setupLayout(this, (LinearLayout)findViewById(R.id.contentLayout));
		ActivityUtils.init(this);
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(android.view.ContextMenu menu, android.view.View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// info.position, the raw row, is what the menu items store as their id; the offset is
		// added again in onContextItemSelected.
		int posn = info.position + playlistOffset;
		if (playlist != null && playlist.isValidIndex(posn)) {
			AudioItem track = playlist.getItem(posn);
			if (track != null) {
				menu.setHeaderTitle(track.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (audioCacheService != null) {
				// Remote tracks not yet cached get download, stream and transport entries; local
				// or cached tracks, and rows with no item, take the downloaded-track branch.
				if (track != null && track.isRemote() && !track.isLocal() && !audioCacheService.isCached(track.getUri())) {
					if (downloadEnabled) {
						boolean canDownload = false;
						String name = track.getUri();
						if (audioCacheService != null) {
							CacheState state = audioCacheService.getStatus(name);
							// Downloading is offered unless the track is queued, downloading,
							// downloaded or playing; download-and-play is also hidden while it is
							// streaming.
							canDownload = state != CacheState.QUEUED && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING;
						}
						if (canDownload) {
							if (audioCacheService.getStatus(track.getUri()) != CacheState.STREAMING) {
								menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, info.position, 0, R.string.audio_context_menu_download);
						}
					}
					boolean isDownloading = false;
					String name = track.getUri();
					if (audioCacheService != null) {
						CacheState state = audioCacheService.getStatus(name);
						isDownloading = state == CacheState.DOWNLOADING;
					}
					if (isDownloading) {
						menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
					}
					boolean canStream = false;
					name = track.getUri();
					if (audioCacheService != null) {
						CacheState state = audioCacheService.getStatus(name);
						// Streaming is offered unless the track is already streaming, downloading,
						// downloaded or playing.
						canStream = state != CacheState.STREAMING && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING;
					}
					if (canStream) {
						// Menu item for streaming track.
						menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
					}
					boolean onPlaylist = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
					// The transported track is the row that is the current index of the list the
					// service holds.
					boolean isTransportedTrack = onPlaylist && playlist.isCurrentIndex(posn);
					if (isTransportedTrack && audioService.isPlaying()) {
						menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
					}
					// The active track gets stop and, once its position is past 0, rewind. Other
					// tracks get rewind only when the cache holds a saved position above 0.
					if (isTransportedTrack && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						if (audioService != null) {
							if (audioService.getPosition() > 0) {
								menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
							}
						}
					} else {
						int pos = audioCacheService.getPosition(track.getUri());
						if (pos > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					}
				} else { // Downloaded track.
					boolean onPlaylist = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
					boolean isTransportedTrack = onPlaylist && playlist.isCurrentIndex(posn);
					// The downloaded-track branch reads playback state from the list itself, which
					// syncPlaylist copies from the service.
					PlaybackState state = playlist.getState();
					if (!isTransportedTrack || state != PlaybackState.Playing) {
						menu.add(15, info.position, 0, R.string.audio_context_menu_play);
					}
					if (isTransportedTrack) {
						if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
							menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
						}
						if (state != PlaybackState.Stopped) {
							menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						}
						if (audioService != null) {
							if (audioService.getPosition() > 0) {
								menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
							}
						}
					} else {
						int pos = audioCacheService.getPosition(track.getUri());
						if (pos > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					}
					// Delete appears only for tracks the cache holds.
					if (track != null && audioCacheService.isCached(track.getUri())) {
						menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			// Share is added for every valid row, whatever branch ran above.
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		// Dialog 0 is the about box, 2 the track info dialog whose view onPrepareDialog fills, and
		// 3 the progress dialog shown while info is fetched.
		switch(id) {
		case 0:
			d = AboutDialog.createAboutDialog(this);
			break;
		case 2:
			// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
			// child views.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			d = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new PodcastDialogClickListener2(this))
			.setOnCancelListener(new PodcastCancelListener2(this))
			.create();
			break;
		// Cancelling the progress dialog goes to PodcastTaskCancelListener.
		case 3:
			ProgressDialog pd = new ProgressDialog(this);
			d = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new PodcastTaskCancelListener(this));
			break;
		default:
			d = super.onCreateDialog(id);
			break;
		}
		return d;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		// The share intent is built once, when the menu is created, so it reflects playback at
		// that moment; invalidateOptionsMenu rebuilds it.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
			    ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
			    if (actionProvider != null) {
			    	actionProvider.setShareHistoryFileName("share_history.xml");
				    actionProvider.setShareIntent(createShareIntent());
			    }
			}
		} else {
			menu.removeItem(R.id.share);
		}
		UiHelper.addCommonMenuItems(inflater, menu, true);
		// The refresh item stays only when needed; a spinner requested before the menu existed is
		// applied now through showRefreshProgress.
		if (refreshActionNeeded) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressShowing) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		AudioService as = audioService;
		// A fetch still running is cancelled so its callback does not reach a destroyed activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		// Drawables are detached so the artwork view does not hold them after destruction.
		if (artworkView != null) {
			artworkView.setImageDrawable(null);
			artworkView.setBackgroundDrawable(null);
			artworkView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView lv, View v, int position, long id) {
		// Launch new activity showing the track details.
		int index = position + playlistOffset;
		// Only negative indexes are rejected. The list reaches the episode screen through the
		// manager's static holder, and the intent carries only the index.
		if (index >= 0) {
			Intent intent = new Intent(this, Podcast4250_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", index);
			Podcast4250_PlaylistManager.setPlaylist(playlist);
			ActivityHooks.launch(this, new StartActivityRunnable(this, intent));
		}
		super.onListItemClick(lv, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean consumed = false;
		if (id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			consumed = true;
		} else if (id == R.id.preferences) {
			Intent intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
			consumed = true;
		} else if (id == R.id.refresh) {
			// The scroll position is saved before expanding, so bindListAdapter can restore it
			// when the expanded list arrives.
			saveListState();
			expandPlaylist();
			consumed = true;
		} else if (id == R.id.share) {
			startActivity(createShareIntent());
			consumed = true;
		} else if (id == R.id.shuffle_mode_on) {
			ShuffleMode newMode = ShuffleMode.SHUFFLE;
			if (audioService != null) {
				audioService.setShuffleMode(newMode);
			}
			if (playlist != null) {
				playlist.setShuffleMode(newMode);
			}
			consumed = true;
		} else if (id == R.id.shuffle_mode_off) {
			ShuffleMode newMode = ShuffleMode.SEQUENTIAL;
			if (audioService != null) {
				audioService.setShuffleMode(newMode);
			}
			if (playlist != null) {
				playlist.setShuffleMode(newMode);
			}
			consumed = true;
		} else if (id == R.id.repeat_mode_off) {
			// Repeat items count as handled only when a list exists; otherwise they fall through
			// to UiHelper and the superclass.
			if (playlist != null) {
				applyRepeatMode(RepeatMode.OFF, null);
				consumed = true;
			}
		} else if (id == R.id.repeat_mode_single) {
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ONE_TRACK, null);
				consumed = true;
			}
		} else if (id == R.id.repeat_mode_all) {
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ALL_TRACKS, null);
				consumed = true;
			}
		} else if (id == R.id.goto_current_track) {
			if (playlist != null && audioService != null) {
				boolean isPlaylistOnService = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrackIndex = playlist.getCurrentIndex();
				// The episode screen opens only when the service holds this list and it has a
				// current index; the same test decides visibility in onPrepareOptionsMenu.
				if (!isPlaylistOnService || currentTrackIndex == -1) {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(this, Podcast4250_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", currentTrackIndex);
					Podcast4250_PlaylistManager.setPlaylist(playlist);
					startActivity(intent);
				}
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			consumed = true;
		}
		// Items handled here never reach UiHelper; UiHelper gets the rest before the superclass.
		return consumed || UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		// Runs on every pause, so the scroll position bindListAdapter restores is always the
		// latest one.
		saveListState();
		// Cleared here and set again in onRetainNonConfigurationInstance, which runs after onPause
		// when the activity is recreated for a configuration change.
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog d) {
		super.onPrepareDialog(id, d);
		if (id == 2) {
			// Nothing is filled unless an info result is being shown and the dialog view exists.
			if (!showingTrackInfo || trackInfoView == null) {
				return;
			}

			// The title always shows, with a fixed text when it is missing. Each other section
			// (artist, album, year, shoutcast, description) shows its heading, separator line and
			// text when its value is non-empty, and hides all three otherwise.
			TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
			if (titleText != null) {
				if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
					titleText.setText(trackInfoTitle);
				} else {
					titleText.setText(getString(R.string.track_has_no_title));
				}
			}
						
			View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
			View artistLine = trackInfoView.findViewById(R.id.artist_line);
			TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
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
			
			View albumHeading = trackInfoView.findViewById(R.id.album_heading);
			View albumLine = trackInfoView.findViewById(R.id.album_line);
			TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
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
			
			View yearHeading = trackInfoView.findViewById(R.id.year_heading);
			View yearLine = trackInfoView.findViewById(R.id.year_line);
			TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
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
			
			View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
			View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
			TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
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
			
			View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
			View descriptionLine = trackInfoView.findViewById(R.id.description_line);
			TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
			if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
				if (descriptionHeading != null) {
					descriptionHeading.setVisibility(View.VISIBLE);
				}
				if (descriptionLine != null) {
					descriptionLine.setVisibility(View.VISIBLE);
				}
				if (descriptionText != null) {
					descriptionText.setText(trackInfoDescription);
					descriptionText.setVisibility(View.VISIBLE);
					final ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
					if (sv != null) {
						// Posted, so the scroll change runs after the current layout work instead
						// of before the text is laid out.
						sv.post(new PodcastScrollRunnable(this, sv));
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
		} else if (id == 3) {
			// Each time dialog 3 is prepared a fetch starts: live streams use StreamInfoTask,
			// packaged assets MetadataTask on an asset descriptor, and other tracks
			// StreamLoadTask. The task is kept in trackInfoTask so it can be cancelled.
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					trackInfoItem = item;
					StreamInfoCallback<Podcast4250> callback = new StreamInfoCallback<Podcast4250>(this, item);
					StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
					trackInfoTask = streamInfoTask;
					streamInfoTask.execute(new String[]{item.getUri()});
				} else {
					trackInfoItem = item;
					PodcastTrackInfoCallback callback = new PodcastTrackInfoCallback(this, item);
					if (item.isAsset()) {
						MetadataTask metadataTask = new MetadataTask(callback);
						trackInfoTask = metadataTask;
						try {
							String filename = item.getUri();
							String folder = playlist.getFolder();
							// For example, folder podcasts and file a.mp3 give podcasts/a.mp3; a
							// null or empty folder gives just a.mp3.
							String path = folder != null && !"".equals(folder) ? folder + "/" + filename : filename;
							AssetFileDescriptor fdLocal = getAssets().openFd(path);
							metadataTask.execute(new AssetFileDescriptor[]{fdLocal});
						} catch (IOException e1) {
							// When the asset cannot be opened, the fetch state is cleared and a
							// runnable is posted with the item, so the dialog change happens after
							// prepare returns.
							e1.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new PodcastTrackInfoRunnable(this, item));
							}
						}
					} else {
						StreamLoadTask streamLoadTask = new StreamLoadTask(callback);
						trackInfoTask = streamLoadTask;
						streamLoadTask.execute(new String[]{item.getUri()});
					}
				}
			} else {
				// No item to fetch, as after a state restore without GettingTrackInfo, posts the
				// failure runnable instead.
				if (handler != null) {
					handler.post(new PodcastTrackInfoFailedRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean consumed = false;
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			if (playlist != null && audioService != null) {
				boolean isPlaylistOnService = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrackIndex = playlist.getCurrentIndex();
				// Visible only when the service holds this list and it has a current index.
				boolean visible = isPlaylistOnService && currentTrackIndex != -1;
				item.setVisible(visible);
			} else {
				item.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable lists reload on restart: an EXPANDED status starts a new expansion,
		// SAVED a load accepting a save up to one day old, and any other status does nothing.
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Podcast4250_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once, then cleared so later resumes keep the current scroll position.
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
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// The ListView state is kept in the field as well as the bundle.
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			state.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is read only while it is showing; otherwise the last stored
		// value is saved.
		if (showingTrackInfo && trackInfoView != null) {
			final View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);
		// Both the spinner request and the menu flags are saved, so a recreated activity rebuilds
		// the refresh action in the same state.
		state.putBoolean("StartProgressWhenActionReady", progressShowing);
		state.putBoolean("NeedRefreshAction", refreshActionNeeded);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
		state.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		UiHelper.updateActionBar(getSupportActionBar(), themeId);
		playMode = PodcastPreferences.getDefaultPlayMode(this);
		// Both services are bound on every start, and onStop unbinds them.
		startAudioService();
		// onAudioCacheConnected sets audioCacheBound when the bind completes.
		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
			Intent cacheIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(cacheIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only if its field is null, so a second onStart without
		// onStop does not register it twice.
		if (audioCacheReceiver == null) {
			IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED");
			cacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
			cacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
			// CATEGORY_DEFAULT is added to each filter alongside its actions.
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast4250$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, cacheFilter);
			}
		}
		if (audioServiceReceiver == null) {
			IntentFilter serviceFilter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
			serviceFilter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
			serviceFilter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
			serviceFilter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
			serviceFilter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
			serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast4250$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, serviceFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast4250$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter f = new IntentFilter("com.mivorio.dev236075.app249955.Podcast4250.PlaylistManager.broadcast.PLAYLIST_LOADED");
			f.addAction("com.mivorio.dev236075.app249955.Podcast4250.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			f.addAction("com.mivorio.dev236075.app249955.Podcast4250.PlaylistManager.broadcast.PLAYLIST_SAVED");
			f.addAction("com.mivorio.dev236075.app249955.Podcast4250.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			f.addAction("com.mivorio.dev236075.app249955.Podcast4250.PlaylistManager.broadcast.ERROR");
			f.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Podcast4250$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, f);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable list is saved unless the manager is already saving or expanding it.
		if (playlistExpandable && !Podcast4250_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		// The refresh task is cancelled before the cache is unbound, since it works against the
		// cache.
		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
		if (audioServiceConnected) {
			unbindService(audioServiceConnection);
			audioServiceConnected = false;
			serviceBinding = false;
		}
		// The adapter drops its cache reference before the cache service is unbound.
		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		if (adapter != null) {
			adapter.setCacheStore((CacheStore)null);
		}
		if (audioCacheBound) {
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
		}
		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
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
		// Cached views are cleared, so setTrackTitle looks its view up again.
		trackTitleView = null;
		seekBar = null;
		// The spinner is removed, but refreshActionNeeded stays set, so the refresh item returns
		// with the menu.
		hideRefreshProgress();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService as = audioService;
	}

	public void onAudioServiceConnected(AudioService service) {
		// The service reference is kept even when the list below is not handed over.
		audioService = service;
		audioServiceConnected = true;
		if (playlist != null && audioService != null) {
			// A service holding the same tracks keeps its own playlist object; an empty service
			// receives this one. A service playing other tracks is left alone.
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				if (playlist.matches(servicePlaylist)) {
					playlist = servicePlaylist;
					audioService.refresh();
					audioService.setShuffleMode(getPlaybackOrder());
					PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setShuffleMode(getPlaybackOrder());
			}
			// Each service connection starts a cache refresh, replacing any task already in
			// cacheLoadTask.
			startCacheRefresh(this);
			// While restoringSelection is set the list is rebound, which may start track 0 now
			// that the service exists.
			if (restoringSelection) {
				bindListAdapter(getListView());
			}
		}
		// Rebuilds the options menu, whose goto_current_track visibility depends on the service.
		invalidateOptionsMenu();
	}

	public void onAudioServiceDisconnected() {
		// Only the flag is cleared; audioService still refers to the old instance until the next
		// connection or onDestroy.
		audioServiceConnected = false;
	}

	public void onAudioCacheConnected(AudioCacheService service) {
		audioCacheService = service;
		audioCacheBound = true;
		// Points the cache service at this activity's cache file;
		// Podcast4250$AudioCacheServiceReceiver reacts to a LOADED broadcast naming this same
		// file.
		audioCacheService.switchCache("Podcast4250_cache.dat");
		// If the service is playing this list it refreshes, now that cache data is available.
		if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
			audioService.refresh();
		}
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null) {
			adapter.setCacheStore(audioCacheService);
		}
		// The adapter gets the cache store first, so the refresh task runs with the list already
		// able to read the cache.
		startCacheRefresh(this);
	}

	public void onAudioCacheDisconnected() {
		audioCacheBound = false;
		// Connection loss cancels the refresh task and detaches the adapter from the cache, as
		// onStop does.
		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null) {
			adapter.setCacheStore(null);
		}
	}

	public void showTrackInfo(String title, String artist, String album, String year, String shoutcast, String description) {
		// Takes a finished fetch: removes progress dialog 3, stores the fields onPrepareDialog
		// renders, resets the scroll offset and opens dialog 2.
		removeDialog(3);
		trackInfoTask = null;
		trackInfoItem = null;
		trackInfoTitle = title;
		trackInfoArtist = artist;
		trackInfoAlbum = album;
		trackInfoYear = year;
		trackInfoShoutcast = shoutcast;
		trackInfoDescription = description;
		trackInfoScrollY = 0;
		showingTrackInfo = true;
		showDialog(2);
	}

	public void cancelTrackInfo() {
		// Cancels a fetch still running and removes the progress dialog without showing any
		// result.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		removeDialog(3);
	}

	public int getTrackInfoScrollY() {
		// Read back when the info dialog's text is scrolled to its saved offset.
		return trackInfoScrollY;
	}
}
