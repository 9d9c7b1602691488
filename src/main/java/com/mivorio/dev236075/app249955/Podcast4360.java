/*
 * List screen for one podcast's episodes. It builds or loads a Playlist, shows it through a
 * PlaylistAdapter, and drives playback, downloads, sharing, ringtone setting and track-info
 * dialogs for its rows. The work is split between two bound services (an audio player and an audio
 * cache) and a playlist manager service that loads, expands and saves the playlist. Results come
 * back as broadcasts to four receivers registered in onStart and removed in onStop, and these
 * write into this activity's package-private fields. Shuffle and repeat changes are pushed to both
 * the service and the playlist so the two stay in step.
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

public class Podcast4360
        extends SherlockListActivity implements View.OnClickListener, TrackInfoOwner {
	/**
	 * Static, so it is shared by every instance; when false, the context menu leaves out the
	 * download choices.
	 */
	private static boolean downloadOptionsEnabled = true;
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Dialog ids for showDialog; onCreateDialog maps the error id to the about dialog.
	 */
	private static final int DIALOG_ERROR = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * Context-menu group ids. onContextItemSelected switches on the group, while each item's id
	 * carries the clicked list position.
	 */
	private static final int CONTEXT_MENU_GROUP_RING = 1;
	private static final int CONTEXT_MENU_GROUP_NOTIFY = 2;
	private static final int CONTEXT_MENU_GROUP_ALARM = 3;
	private static final int CONTEXT_MENU_GROUP_SHARE = 4;
	private static final int CONTEXT_MENU_GROUP_INFO = 6;
	private static final int CONTEXT_MENU_GROUP_AUDIO_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXT_MENU_GROUP_AUDIO_DOWNLOAD = 12;
	private static final int CONTEXT_MENU_GROUP_AUDIO_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_GROUP_AUDIO_STREAM = 14;
	private static final int CONTEXT_MENU_GROUP_AUDIO_PLAY = 15;
	private static final int CONTEXT_MENU_GROUP_AUDIO_PAUSE = 16;
	private static final int CONTEXT_MENU_GROUP_AUDIO_STOP = 17;
	private static final int CONTEXT_MENU_GROUP_AUDIO_REWIND = 18;
	private static final int CONTEXT_MENU_GROUP_AUDIO_DELETE = 19;
	/**
	 * File name sent with every load, save and expand request to the playlist manager.
	 */
	private static final String SAVED_PLAYLIST_FILENAME = "Podcast4360_playlist.json";

	/**
	 * Name given to each playlist this activity builds, whether from resource arrays or as the
	 * template for an expansion.
	 */
	private static final String PLAYLIST_FILE_LIST = "Podcast4360/podcast_playlist_249955_236075_4360";
	/**
	 * -1 means not yet resolved; onCreate then asks UiHelper for the theme index.
	 */
	int themeId = -1;

	/**
	 * Default play mode, read again from the preferences on every onStart.
	 */
	private PlayMode playbackType = PlayMode.STREAM;

	private Toast statusToast = null;
	/**
	 * serviceBound and serviceBinding together stop startAudioService from binding twice; onStop
	 * clears both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	private String statusText;
	/**
	 * When set, the next bindListAdapter call may start track 0 and then clears the flag.
	 */
	boolean needsResync;
	/**
	 * Added to list positions to turn them into playlist indexes in the context menu and in item
	 * clicks.
	 */
	private int listOffset;
	/**
	 * Records a spinner request made before the refresh menu item existed, so that
	 * onCreateOptionsMenu can show it later; it is also saved across recreation.
	 */
	private boolean progressVisible;
	/**
	 * Whether the options menu keeps its refresh item; onCreate sets it only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	boolean loadingPlaylist = false;
	/**
	 * Track whose info the progress dialog is fetching. It is saved in the instance state so the
	 * fetch can start again after recreation.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Running metadata task, kept so that onDestroy can cancel it.
	 */
	Cancelable trackInfoTask;
	boolean showingTrackInfo;
	/**
	 * Track-info dialog fields. They are saved across recreation, and onPrepareDialog hides each
	 * section whose field is null or empty.
	 */
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	int trackInfoScrollY;
	/**
	 * Posts error and no-item runnables from onPrepareDialog so they run after dialog preparation
	 * returns rather than inside it.
	 */
	private final Handler uiHandler = new Handler();
	TextView currentTimeView;
	private TextView trackTitleView;
	private View trackInfoView;
	private ImageView backgroundImage;
	/**
	 * List scroll state from onSaveInstanceState, applied once in onResume and then cleared.
	 */
	private Parcelable savedListState;
	/**
	 * Null when the menu has no refresh item or has not been created yet; both spinner methods
	 * check it.
	 */
	private MenuItem refreshMenuItem;
	private int displayRotation = -1;
	private boolean retainingConfig;
	/**
	 * The fields from here on are package-private because the broadcast receivers and service
	 * connections read and write them.
	 */
	PlaylistLoadTask cacheLoadTask;
	Playlist playlist;
	CacheStore cacheStore;
	SeekBar progressBar;
	AudioService audioService;
	private Podcast4360$AudioServiceReceiver audioServiceReceiver;
	boolean cacheServiceBound;
	private boolean cacheServiceBinding;
	AudioCacheService audioCacheService;
	private Podcast4360$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast4360$SetRingtoneReceiver ringtoneReceiver;
	private Podcast4360$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Each connection object is created once per activity so that bind and unbind pass the same
	 * instance, as Context.unbindService requires.
	 */
	private ServiceConnection audioServiceConnection = new AudioServiceConnection6(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection6(this);
	private RepeatingTask callbackHandler = new RepeatingTask(new ProgressCallback(this));
	Runnable positionUpdater = new UpdateRunnable3(this);

	/**
	 * Builds the "listening to" text for a track: the title, followed by album and date details in
	 * parentheses when any are present, then the URI. With no title, only the URI is used, and a
	 * null item or an empty URI gives empty details. Every path ends in the listening_to format
	 * string.
	 */
	private String describeTrack(final AudioItem item) {
		String info;
		if (item != null) {
			String title = item.getTitle();
			if ((title != null) && (title.length() > 0)) {
				final String album = item.getAlbum();
				final String year = item.getDate();
				final String date = item.getDate();
				final boolean hasAlbum = (album != null) && (album.length() > 0);
				final boolean hasYear = (year != null) && (year.length() > 0);
				final boolean hasDate = (date != null) && (date.length() > 0);
				if (hasAlbum || hasYear || hasDate) {
					String details = title + " (";
					if (hasAlbum) {
						details += album;
						if (hasYear) {
							details += ", " + year;
						}
						if (hasDate) {
							// DateParser's result is converted to epoch milliseconds for
							// DateUtils.formatDateTime, which renders an abbreviated date.
							details += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						}
					} else if (hasYear) {
						details += year;
						if (hasDate) {
							details += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						}
					} else if (hasDate) {
						details += DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
					}
					title = details + ")";
				}
				// title is non-empty on this path, so a space always separates it from the URI.
				info = (title.length() > 0 ? title + " " : title) + item.getUri();
			} else {
				final String uri = item.getUri();
				if ((uri != null) && (uri.length() > 0)) {
					info = item.getUri();
				} else {
					info = "";
				}
			}
		} else {
			info = "";
		}
		return getString(R.string.listening_to, info);
	}

	/**
	 * Checks a track and then hands it to SetRingtoneService. External storage must be mounted,
	 * the position must be valid, live streams are refused, and a plain ringtone is refused when
	 * the phone type is NONE. Each refusal shows a toast naming the sound type, and the service's
	 * outcome goes to SetRingtoneReceiver.
	 */
	private void setAsRingtone(final int pos, final int type) {
		if ("mounted".equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(pos)) {
					item = playlist.getItem(pos);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else {
						final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						// A missing TelephonyManager counts as able to ring. Only an explicit
						// PHONE_TYPE_NONE blocks, and only for TYPE_RINGTONE, so notification and
						// alarm sounds still go through.
						final boolean canSetRingtone = !((tm != null) && (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE));
						if (!canSetRingtone && (type == RingtoneManager.TYPE_RINGTONE)) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							final Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_ITEM", item);
							// The playlist folder goes along with the item, just as
							// onPrepareDialog prefixes asset paths with it.
							intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_TYPE", type);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist file, passing maxAgeMS as the
	 * maximum-age extra. onCreate passes one day, or 0 when track info is being restored. The
	 * answer comes back to PlaylistManagerReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(final long maxAgeMS) {
		final Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4360.PlaylistManager.action.LOAD", null, this, Podcast4360_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", SAVED_PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMS);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call; after that it only swaps in the current playlist and,
	 * when bound, the cache service. It then restores the saved scroll position and handles a
	 * pending resync. A null listView does nothing.
	 */
	void bindListAdapter(final ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast4360));
			} else {
				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						adapter.setCacheStore(audioCacheService);
					}
				}
			}
			// getPreferences(0) is this activity's private preferences file, which
			// savePlaybackPosition writes under the same keys.
			final SharedPreferences prefs = getPreferences(0);
			if (prefs != null) {
				final int listIndex = prefs.getInt("listIndex", 0);
				final int listPosition = prefs.getInt("listTop", 0);
				// The defaults of 0 and 0 put the first row at the top when nothing was saved.
				getListView().setSelectionFromTop(listIndex, listPosition);
			}
			if (needsResync && (playlist != null) && (audioService != null)) {
				final Playlist servicePlaylist = audioService.getPlaylist();
				final boolean isCurrentPlaylist = playlist.isSamePlaylist(servicePlaylist);
				// playTrack(0) hands this playlist to the service, so it runs only when the
				// service is stopped, or paused on a different playlist.
				if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist)) {
					playTrack(0);
				}
				// Cleared so the resync happens at most once per request.
				needsResync = false;
			}
		}
	}

	/**
	 * Applies a repeat mode to the service and the playlist and stores its name under REPEAT_MODE
	 * in the preferences file that the repeat button reads. It also shows the message as a toast
	 * unless it is null or empty, which the options-menu repeat items rely on.
	 */
	private void setRepeatMode(final RepeatMode newMode, final String toastMsg) {
		if (audioService != null) {
			audioService.setRepeatMode(newMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(newMode);
		}
		final SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				// Stored by enum name so that RepeatMode.valueOf in onClick can read it back.
				prefsEditor.putString("REPEAT_MODE", newMode.name());
				prefsEditor.commit();
			}
		}
		if ((toastMsg != null) && (toastMsg.length() > 0)) {
			if ((toastMsg != null) && (toastMsg.length() > 0)) {
				// A single Toast is reused, so quick repeated taps replace its text instead of
				// queueing new toasts.
				if (statusToast == null) {
					statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (statusToast != null) {
					statusToast.setText(toastMsg);
					statusToast.show();
				}
			}
		}
	}

	/**
	 * Stores the text in statusText so onSaveInstanceState can keep it, then shows it in the title
	 * view, which is looked up lazily.
	 */
	void setTrackTitle(final String msg) {
		statusText = msg;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(statusText);
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty, and a file exists at the
	 * cache service's path for it.
	 */
	boolean hasCachedFile(final String uri) {
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0) && new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Plays a list position. It marks the position current in the playlist, gives the service this
	 * playlist, and sends a play intent with the index. When the cache holds a saved position, it
	 * also sends a SEEK_TO offset so playback resumes there. The item comes from the list adapter,
	 * which must already be set. If the service is not bound, the same intent is also used to bind
	 * it.
	 */
	final void playTrack(final int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		final AudioItem item = (AudioItem) this.getListAdapter().getItem(position);
		if ((item != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setActive(true);
			final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", position);
			if (audioCacheService != null) {
				final int seekPosition = audioCacheService.getPosition(item.getUri());
				// Only a position of 0 or more is sent; a negative value leaves SEEK_TO out.
				if (seekPosition >= 0) {
					intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPosition);
				}
			}
			startService(intent);
			// Cleared so the next setTrackTitle looks the view up again.
			trackTitleView = null;
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/*
	 * Hands the new playlist to the audio service, keeping the service's current track selected where possible.
	 */
	void syncServicePlaylist(final Playlist newPlaylist) {
		// Nothing happens without a bound service and a non-null playlist. When the service's
		// playlist does not match this activity's playlist, the method returns early unless the
		// new playlist is the same playlist as the service's. In that case the service's current
		// track is located in the new list and its index is copied over if it is valid.
		if ((audioService != null) && (newPlaylist != null)) {
			final Playlist current = audioService.getPlaylist();
			if (current != null) {
				Playlist.logState();
				if (!current.matches(playlist)) {
					if (!current.isSamePlaylist(newPlaylist)) {
						return;
					}
					int srcindex = current.getCurrentIndex();
					// The stored index is used only when the item at it is still the item the
					// service plays; otherwise the track is searched for by item and then by URI.
					// Example: the service index is 3 but item 3 now differs; indexOf(track)
					// returns 5, and 5 becomes current.
					if ((srcindex == -1) || !AudioItem.isSameItem(current.getItem(srcindex), audioService.getCurrentItem())) {
						final AudioItem track = audioService.getCurrentItem();
						if (track != null) {
							srcindex = newPlaylist.indexOf(track);
							if (srcindex == -1) {
								srcindex = newPlaylist.indexOf(track.getUri());
							}
						} else {
							srcindex = -1;
						}
					}
					if (newPlaylist.isValidIndex(srcindex)) {
						newPlaylist.setCurrentIndex(srcindex);
					}
				}
				// The service's shuffle mode overrides the mode the new playlist was built with.
				newPlaylist.setShuffleMode(audioService.getShuffleMode());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name. Any other type throws
	 * IllegalArgumentException, so callers must pass one of the three types.
	 */
	private String ringtoneTypeName(final int type) {
		final String name;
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
	 * Rebuilds the playlist from the four resource arrays through the playlist manager. An empty
	 * template playlist with repeat OFF and the current shuffle mode is published as the manager's
	 * current playlist, and the EXPAND request names the arrays and asks for a save afterwards.
	 * The refresh spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast hides it.
	 * If the builder returns null, the user is told and the existing playlist is bound.
	 */
	final void expandPlaylist() {
		final Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4360.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast4360_PlaylistManager.class);
		// getShuffleMode is read while the old playlist is still in place, so its mode carries
		// over.
		final Playlist tempPlaylist = new PlaylistBuilder(this).setName(PLAYLIST_FILE_LIST).setExpandMode(ExpandMode.MANUAL).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev236075.app249955.Podcast4360_Episode").build();
		if (tempPlaylist != null) {
			Podcast4360_PlaylistManager.setCurrentPlaylist(tempPlaylist);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast4360_track_files);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast4360_track_titles);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast4360_track_descriptions);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast4360_track_types);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", SAVED_PLAYLIST_FILENAME);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

	/**
	 * Returns the playlist's shuffle mode, otherwise the service's, otherwise SEQUENTIAL when
	 * neither exists.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode s = null;
		if (s == null) {
			if (playlist != null) {
				s = playlist.getShuffleMode();
			} else if (audioService != null) {
				s = audioService.getShuffleMode();
			} else {
				s = ShuffleMode.SEQUENTIAL;
			}
		}
		return s;
	}

	/**
	 * Saves the first visible row and its pixel offset from the list top, plus the playlist's
	 * playback state name and current index. bindListAdapter reads listIndex and listTop back.
	 * With no visible child, the offset stored is 0.
	 */
	private void savePlaybackPosition() {
		final int pos = getListView().getFirstVisiblePosition();
		final View v = getListView().getChildAt(0);
		final int top = v == null ? 0 : v.getTop();
		final SharedPreferences prefs = getPreferences(0);
		if (prefs != null) {
			final SharedPreferences.Editor e = prefs.edit();
			if (e != null) {
				e.putInt("listIndex", pos);
				e.putInt("listTop", top);
				if (playlist != null) {
					e.putString("playerState", playlist.getState().name());
					e.putInt("currentTrack", playlist.getCurrentIndex());
				}
				e.commit();
			}
		}
	}

	/**
	 * Compares playlists only, so a paused or stopped service that holds the same playlist also
	 * gives true.
	 */
	final boolean isCurrentPlaylistPlaying() {
		/*
		 * If this activity's playlist is the current playlist in the audio service
		 */
		boolean isPlaying = false;
		if (audioService != null) {
			if (playlist != null) {
				final Playlist servicePlaylist = audioService.getPlaylist();
				isPlaying = playlist.isSamePlaylist(servicePlaylist);
			}
		}
		return isPlaying;
	}

	/**
	 * Builds a text/plain SEND intent that describes what is playing. A service with now-playing
	 * info contributes its now-playing text (unless that equals the no_track string) and the
	 * current item's URI. Otherwise the playlist's current item is described. If both leave the
	 * text empty, it falls back to listening_to with the activity title.
	 */
	private Intent buildShareIntent() {
		String info = "";
		if ((audioService != null) && audioService.hasNowPlaying()) {
			final String playlistName = audioService.getNowPlayingText();
			if ((playlistName != null) && (playlistName.length() > 0) && !playlistName.equals(getString(R.string.no_track))) {
				info = getString(R.string.listening_to, playlistName);
			}
			final AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (info.length() > 0) {
					info += " ";
				}
				info += item.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			final AudioItem item = playlist.getCurrentItem();
			info = describeTrack(item);
		}
		if (info.length() == 0) {
			final String appName = UiHelper.getActivityTitle(this, themeId);
			info = getString(R.string.listening_to, appName);
		}
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, info);
		return shareIntent;
	}

	/**
	 * When the refresh item exists, the spinner is shown now and the pending flag is cleared.
	 * Otherwise progressVisible remembers the request, and onCreateOptionsMenu calls back here
	 * once the item exists.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressVisible = false;
		} else {
			progressVisible = true;
		}
	}

	/**
	 * Clears the pending flag as well, so a spinner requested before the menu existed is dropped
	 * too.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressVisible = false;
	}

	/**
	 * The request carries only the file name. The playlist itself is handed over by setting the
	 * manager's static current playlist before the request is sent.
	 */
	final void savePlaylist() {
		final Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4360.PlaylistManager.action.SAVE", null, this, Podcast4360_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", SAVED_PLAYLIST_FILENAME);
		Podcast4360_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Same lazy lookup of the time label as the position broadcast uses; a layout without that
	 * view makes this do nothing.
	 */
	void setCurrentTime(final String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Starts a new PlaylistLoadTask and stores it so onStop can cancel it.
	 */
	void startCacheRefresh() {
		cacheLoadTask = new PlaylistLoadTask(this);
		cacheLoadTask.execute();
	}

	/**
	 * Binds the audio service at most once. serviceBinding is set before bindService, so repeated
	 * calls (from onStart and from autoplay) do not bind again while the first bind is pending.
	 * BIND_AUTO_CREATE creates the service if needed.
	 */
	final void startAudioService() {
		if (serviceBound || serviceBinding) {
			// Already bound or binding
		} else {
			serviceBinding = true;
			final Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
			this.bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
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

	/**
	 * Handles the transport and mode buttons. Play, pause and stop send intents built from the
	 * service's own action strings. Previous and next go to the service only when it holds this
	 * playlist; otherwise they just move the playlist's current index and redraw the list. Shuffle
	 * toggles between SEQUENTIAL and SHUFFLE on both the service and the playlist.
	 */
	@Override
	public void onClick(final View view) {
		if (view != null) {
			final int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Index 0 is requested when there is no playlist.
					intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				final boolean isPlaying = isCurrentPlaylistPlaying();
				if (isPlaying) {
					// isCurrentPlaylistPlaying returns true only with a non-null audioService, so
					// the service is available here.
					final Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				final boolean isPlaying = isCurrentPlaylistPlaying();
				if (isPlaying) {
					final Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					final ShuffleMode mode = ShuffleMode.SHUFFLE;
					Toast.makeText(this, R.string.audio_shuffle_is_on, Toast.LENGTH_SHORT).show();
					if (audioService != null) {
						audioService.setShuffleMode(mode);
					}
					if (playlist != null) {
						playlist.setShuffleMode(mode);
					}
				} else {
					final ShuffleMode mode = ShuffleMode.SEQUENTIAL;
					Toast.makeText(this, R.string.audio_shuffle_is_off, Toast.LENGTH_SHORT).show();
					if (audioService != null) {
						audioService.setShuffleMode(mode);
					}
					if (playlist != null) {
						playlist.setShuffleMode(mode);
					}
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The mode is read back from the preferences rather than from the playlist, and it
				// cycles OFF, ONE_TRACK, ALL_TRACKS, OFF. A missing value reads as OFF, so the
				// first tap turns on single-track repeat. A stored name that RepeatMode does not
				// define makes valueOf throw.
				final RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (mode) {
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
				}
			}
		}
	}

	/**
	 * Carries out context-menu choices. The group id picks the action, and the item id holds the
	 * adapter position set in onCreateContextMenu, shifted by listOffset into a playlist index. An
	 * item id of -1 and unknown groups go to the superclass; every other choice counts as handled
	 * even when its action is skipped.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean handled = false;
		final int resId = item.getItemId();
		if (resId == -1) {
			handled = super.onContextItemSelected(item);
		} else {
			final int pos = resId + listOffset;
			handled = true;
			final int groupId = item.getGroupId();
			switch (groupId) {
				case CONTEXT_MENU_GROUP_RING:
					// Each sound-type action is also gated by its own enabled flag.
					if (ringtoneEnabled) {
						setAsRingtone(pos, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case CONTEXT_MENU_GROUP_NOTIFY:
					if (notificationSoundEnabled) {
						setAsRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case CONTEXT_MENU_GROUP_ALARM:
					if (alarmSoundEnabled) {
						setAsRingtone(pos, RingtoneManager.TYPE_ALARM);
					}
					break;
				case CONTEXT_MENU_GROUP_SHARE:
					if (shareEnabled) {
						Intent intent = null;
						if (playlist != null) {
							final AudioItem shareItem = playlist.getItem(pos);
							if (shareItem != null) {
								String info = describeTrack(shareItem);
								if (info.length() == 0) {
									final String appName = UiHelper.getActivityTitle(this, themeId);
									info = getString(R.string.listening_to, appName);
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, info);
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
				case CONTEXT_MENU_GROUP_INFO:
					if (playlist != null) {
						final AudioItem shareItem = playlist.getItem(pos);
						if (shareItem != null) {
							shareItem.getType().isLiveStream();
							// onPrepareDialog reads pendingTrackItem to start the info fetch when
							// the progress dialog opens.
							pendingTrackItem = shareItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				case CONTEXT_MENU_GROUP_AUDIO_DOWNLOAD_AND_PLAY:
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(pos);
						// Live streams and non-downloadable items are skipped. With the cache
						// service bound, the download starts directly; otherwise a DOWNLOAD intent
						// starts the service. AudioCacheServiceReceiver reads AUTOPLAY from the
						// DOWNLOADED broadcast to decide on playback.
						if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
							} else {
								final Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case CONTEXT_MENU_GROUP_AUDIO_DOWNLOAD:
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(pos);
						if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							} else {
								final Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case CONTEXT_MENU_GROUP_AUDIO_CANCEL_DOWNLOAD:
					if (playlist != null && audioCacheService != null) {
						final AudioItem audioItem = this.playlist.getItem(pos);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case CONTEXT_MENU_GROUP_AUDIO_STREAM:
					playTrack(pos);
					break;
				case CONTEXT_MENU_GROUP_AUDIO_PLAY:
					playTrack(pos);
					break;
				case CONTEXT_MENU_GROUP_AUDIO_PAUSE:
					if (audioService != null) {
						// Pause, stop and rewind act on the player only when the chosen row is the
						// service's current track of this same playlist.
						final boolean servicePlaying = (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
						final boolean positionIsCurrentTrack = servicePlaying && playlist.isCurrentIndex(pos);
						if (positionIsCurrentTrack) {
							audioService.refresh();
							audioService.setActive(true);
							final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				// For the playing row, rewind seeks the player to 0. For the playing row and for
				// any other row, it resets the cache's saved position to 0, so the next playTrack
				// starts from the beginning instead of sending a SEEK_TO offset. Both cases need
				// audioService to be non-null, other rows also need the cache service, and the
				// list is redrawn whenever a position was reset.
				case CONTEXT_MENU_GROUP_AUDIO_REWIND: {
					boolean shouldRefresh = false;
					if (audioService != null) {
						if (playlist != null) {
							final boolean servicePlaying = (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
							final boolean positionIsCurrentTrack = servicePlaying && playlist.isCurrentIndex(pos);
							if (positionIsCurrentTrack) {
								audioService.refresh();
								audioService.setActive(true);
								audioService.seekTo(0);
								if (audioCacheService != null) {
									final String curUriString = playlist.getUri(pos);
									audioCacheService.setPosition(curUriString, 0);
								}
								shouldRefresh = true;
							} else if (audioCacheService != null) {
								final String curUriString = playlist.getUri(pos);
								audioCacheService.setPosition(curUriString, 0);
								shouldRefresh = true;
							}
						}
					}
					if (shouldRefresh) {
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
				case CONTEXT_MENU_GROUP_AUDIO_STOP:
					if (audioService != null) {
						final boolean servicePlaying = (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
						final boolean positionIsCurrentTrack = servicePlaying && playlist.isCurrentIndex(pos);
						if (positionIsCurrentTrack) {
							audioService.refresh();
							audioService.setActive(true);
							final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case CONTEXT_MENU_GROUP_AUDIO_DELETE:
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(pos);
						if (audioItem != null) {
							if (audioCacheService != null) {
								// Deletes the cached copy directly or through a DELETE intent; the
								// DELETED broadcast then shows a toast if the URI is in this
								// playlist.
								audioCacheService.deleteItem(audioItem.getUri());
							} else {
								final Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					handled = super.onContextItemSelected(item);
					break;
			}
		}
		return handled;
	}

	/**
	 * Sets up the layout, theme, action bar and context menu, then restores track-info and refresh
	 * state from a saved bundle. If the playlist manager is idle, an expandable playlist is
	 * requested from the saved file; otherwise a fixed playlist is built from the resource arrays
	 * and bound at once. While the manager is busy, the expandable flags are recomputed only on a
	 * fresh start, and the spinner is shown if an expansion is running.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		if (themeId == -1) {
			themeId = UiHelper.getThemeIndex(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, false, themeHelper.lookup(this, "gallery"));
			UiHelper.applyTheme(this, actionBar, themeId);
		}
		final ListView listView = getListView();
		this.registerForContextMenu(listView);

		final View background = findViewById(R.id.background_frosting);
		if (background != null) {
			background.setBackgroundColor(0x7F333333);
		}

		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		needsResync = false;
		if (!Podcast4360_PlaylistManager.isLoadingOrExpanding(this)) {
			// No loading in progress
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast4360_track_types, R.array.Podcast4360_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
				long checkPeriodMS = 24 * 60 * 60 * 1000L;
				// 0 is passed instead of a day while a track-info dialog is being restored.
				if (showingTrackInfo || (pendingTrackItem != null)) {
					checkPeriodMS = 0;
				}
				loadPlaylist(checkPeriodMS);
			} else {
				playlist = new PlaylistBuilder(this).setName(PLAYLIST_FILE_LIST).setTracks(this, R
						.array.Podcast4360_track_files, R.array.Podcast4360_track_titles, R.array
						.Podcast4360_track_descriptions, R.array.Podcast4360_track_types).setExpandMode
						(ExpandMode.MANUAL).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setDetailActivity
						("com.mivorio.dev236075.app249955.Podcast4360_Episode").build();
				bindListAdapter(listView);
			}
		} else {
			if (savedInstanceState == null) {
				// The chained assignment sets both flags to the same result; after recreation the
				// restored values are kept instead.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast4360_track_types, R.array.Podcast4360_track_files);
			}
			if (Podcast4360_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		final LinearLayout dashboard = (LinearLayout) findViewById(R.id.contentLayout);
		ActivityHooks.setupLayout(this, dashboard);
		ActivityUtils.init(this);
		final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		if (display != null) {
			// The display rotation is recorded once here.
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Builds the per-row menu. All playback, download and delete choices need the cache service to
	 * be bound, while share needs only a valid row. Rows that can still be downloaded get
	 * download, stream and cancel choices driven by the cache state. Rows that are cached, local
	 * or not downloadable get play, pause and stop choices driven by the playlist's playback
	 * state. Each item uses the adapter position as its id so onContextItemSelected can recover
	 * the row.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int pos = info.position + listOffset;
		if ((playlist != null) && playlist.isValidIndex(pos)) {
			final AudioItem audioItem = playlist.getItem(pos);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (audioCacheService != null) {
				// True for a null item, an item marked non-downloadable, a local file, or an item
				// already in the cache; these rows take the playback branch below.
				final boolean notDownloadable = (audioItem == null) || (audioItem.isDownloadable() == false) || audioItem.isLocalFile() || audioCacheService.isCached(audioItem.getUri());
				if (!notDownloadable) {
					if (downloadOptionsEnabled) {
						final String uriStr = audioItem.getUri();
						boolean canDownload = false;
						if (audioCacheService != null) {
							final CacheState state = audioCacheService.getStatus(uriStr);
							// Download is offered only when the cache state is none of queued,
							// downloading, downloaded or playing. Download-and-play is also
							// withheld while the item is streaming.
							canDownload = (state != CacheState.QUEUED) && (state != CacheState.DOWNLOADING) && (state != CacheState.DOWNLOADED) && (state != CacheState.PLAYING);
						}
						if (canDownload) {
							if (audioCacheService.getStatus(audioItem.getUri()) != CacheState.STREAMING) {
								menu.add(CONTEXT_MENU_GROUP_AUDIO_DOWNLOAD_AND_PLAY, info.position, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(CONTEXT_MENU_GROUP_AUDIO_DOWNLOAD, info.position, 0, R.string.audio_context_menu_download);
						}
					}

					final String uriStr = audioItem.getUri();
					boolean canCancel = false;
					if (audioCacheService != null) {
						final CacheState state = audioCacheService.getStatus(uriStr);
						// Cancel is offered only while a download is in progress.
						canCancel = (state == CacheState.DOWNLOADING);
					}
					if (canCancel) {
						menu.add(CONTEXT_MENU_GROUP_AUDIO_CANCEL_DOWNLOAD, info.position, 0, R.string.audio_context_menu_cancel_download);
					}

					final String streamUriStr = audioItem.getUri();
					boolean canStream = false;
					if (audioCacheService != null) {
						final CacheState state = audioCacheService.getStatus(streamUriStr);
						// Stream is offered only when the cache state is none of streaming,
						// downloading, downloaded or playing.
						canStream = (state != CacheState.STREAMING) && (state != CacheState.DOWNLOADING) && (state != CacheState.DOWNLOADED) && (state != CacheState.PLAYING);
					}
					if (canStream) {
						menu.add(CONTEXT_MENU_GROUP_AUDIO_STREAM, info.position, 0, R.string.audio_context_menu_stream);
					}

					final boolean isCurrentTrack = (audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos);
					if (isCurrentTrack && audioService.isPlaying()) {
						menu.add(CONTEXT_MENU_GROUP_AUDIO_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
					}
					// Rewind for the current track depends on the player's position. For other
					// rows it depends on the cache's saved position, so a row with a remembered
					// offset can be rewound without playing it.
					if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(CONTEXT_MENU_GROUP_AUDIO_STOP, info.position, 0, R.string.audio_context_menu_stop);
						if (audioService != null) {
							final int startPos = audioService.getPosition();
							if (startPos > 0) {
								menu.add(CONTEXT_MENU_GROUP_AUDIO_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
							}
						}
					} else {
						if (audioCacheService.getPosition(audioItem.getUri()) > 0) {
							menu.add(CONTEXT_MENU_GROUP_AUDIO_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
						}
					}
				} else {
					final boolean isCurrentTrack = (audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos);
					final PlaybackState state = playlist.getState();
					// Play is shown unless this row is the current track and the playlist state is
					// Playing.
					if (!isCurrentTrack || (state != PlaybackState.Playing)) {
						menu.add(CONTEXT_MENU_GROUP_AUDIO_PLAY, info.position, 0, R.string.audio_context_menu_play);
					}
					if (isCurrentTrack) {
						if ((state == PlaybackState.Playing) || (state == PlaybackState.Preparing)) {
							menu.add(CONTEXT_MENU_GROUP_AUDIO_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
						}
						if (state != PlaybackState.Stopped) {
							menu.add(CONTEXT_MENU_GROUP_AUDIO_STOP, info.position, 0, R.string.audio_context_menu_stop);
						}
						if (audioService != null) {
							final int startPos = audioService.getPosition();
							if (startPos > 0) {
								menu.add(CONTEXT_MENU_GROUP_AUDIO_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
							}
						}
					} else {
						if (audioCacheService.getPosition(audioItem.getUri()) > 0) {
							menu.add(CONTEXT_MENU_GROUP_AUDIO_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
						}
					}
					// Delete is offered only for items the cache holds.
					if ((audioItem != null) && audioCacheService.isCached(audioItem.getUri())) {
						menu.add(CONTEXT_MENU_GROUP_AUDIO_DELETE, info.position, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			if (shareEnabled) {
				menu.add(CONTEXT_MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Creates the dialogs by id: the error id opens the about dialog, and the getting-info id
	 * opens an indeterminate progress dialog with a ProgressCancelListener. The track-info id
	 * opens an alert whose content view is kept in trackInfoView for onPrepareDialog and
	 * onSaveInstanceState.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		switch (id) {
			case DIALOG_ERROR:
				dialog = AboutDialog.createAboutDialog(this);
				break;
			case DIALOG_GETTING_TRACK_INFO: {
				ProgressDialog p = new ProgressDialog(this);
				dialog = p;
				p.setMessage(getString(R.string.getting_track_info));
				p.setIndeterminate(true);
				p.setOnCancelListener(new ProgressCancelListener(this));
			}
			break;
			case DIALOG_TRACK_INFO:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this)).setOnCancelListener(new TrackInfoCancelListener(this)).create();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * Inflates the options menu, then removes the share item unless shareMenuEnabled is set and
	 * the refresh item unless needRefreshAction is set. When refresh is kept, its item is stored
	 * and any spinner requested earlier is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (shareMenuEnabled) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				final ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		UiHelper.addCommonMenuItems(inflater, menu, true);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressVisible) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running track-info task and drops the references to the pending item, the
	 * service and the background image's drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		final AudioService s = audioService;
		if (this.trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		this.pendingTrackItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Opens the episode screen for the clicked row. The episode screen receives only the index;
	 * the playlist goes through the manager's static current playlist, which is set just before
	 * launch. CLEAR_TOP brings back an existing episode screen in the task by clearing the
	 * activities above it.
	 */
	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		final int pos = position + listOffset;
		if (pos >= 0) {
			final Intent intent = new Intent(this, Podcast4360_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", pos);
			Podcast4360_PlaylistManager.setCurrentPlaylist(playlist);
			ActivityHooks.launch(this, new StartActivityRunnable(this, intent));
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handles options-menu choices; anything not handled here goes to UiHelper and then to the
	 * superclass. Refresh saves the scroll position first, because the expansion rebinds the list
	 * and bindListAdapter restores from those saved values.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		final int itemId = item.getItemId();
		switch (itemId) {
			case R.id.stop:
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				handled = true;
				break;
			case R.id.refresh:
				savePlaybackPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(buildShareIntent());
				handled = true;
				break;
			case R.id.shuffle_mode_on: {
				final ShuffleMode mode = ShuffleMode.SHUFFLE;
				if (audioService != null) {
					audioService.setShuffleMode(mode);
				}
				if (playlist != null) {
					playlist.setShuffleMode(mode);
				}
				handled = true;
				break;
			}
			case R.id.shuffle_mode_off: {
				final ShuffleMode mode = ShuffleMode.SEQUENTIAL;
				if (audioService != null) {
					audioService.setShuffleMode(mode);
				}
				if (playlist != null) {
					playlist.setShuffleMode(mode);
				}
				handled = true;
				break;
			}
			case R.id.repeat_mode_off:
				// The repeat items count as handled only when a playlist exists; otherwise they
				// fall through to UiHelper.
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
				if ((playlist != null) && (audioService != null)) {
					final boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
					final int index = playlist.getCurrentIndex();
					// Requires the service to hold this playlist and a current index other than
					// -1, the same rule onPrepareOptionsMenu uses for the item's visibility.
					if (isPlaying && (index != -1)) {
						final Intent intent = new Intent(this, Podcast4360_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", index);
						Podcast4360_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(intent);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;
		}
		if (!handled) {
			handled = UiHelper.handleMenuItem(this, item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	/**
	 * Saves the list position on every pause so a later bindListAdapter can restore it.
	 */
	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		savePlaybackPosition();
		retainingConfig = false;
	}

	/**
	 * For the track-info dialog, fills each section from the track fields and hides the heading,
	 * divider and text of each section whose value is null or empty; a missing title shows
	 * track_has_no_title. For the getting-info dialog, starts the fetch for pendingTrackItem: a
	 * StreamInfoTask for live streams, a MetadataTask on an asset file descriptor for assets, and
	 * a StreamLoadTask for other URIs. The running task is stored so onDestroy can cancel it.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == Podcast4360.DIALOG_TRACK_INFO) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					boolean hasArtist = false;
					boolean hasAlbum = false;
					boolean hasYear = false;
					boolean hasShoutcast = false;
					boolean hasDescription = false;
					final TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (title != null) {
						if ((trackTitle != null) && (trackTitle.length() > 0)) {
							title.setText(trackTitle);
						} else {
							title.setText(getString(R.string.track_has_no_title));
						}
					}
					hasArtist = (trackArtist != null) && (trackArtist.length() > 0);
					final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					final View artistLine = trackInfoView.findViewById(R.id.artist_line);
					final TextView artistInfo = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (hasArtist) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistInfo != null) {
							artistInfo.setText(trackArtist);
							artistInfo.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (artistInfo != null) {
							artistInfo.setVisibility(View.GONE);
						}
					}
					hasAlbum = (trackAlbum != null) && (trackAlbum.length() > 0);
					final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					final View albumLine = trackInfoView.findViewById(R.id.album_line);
					final TextView albumInfo = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (hasAlbum) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumInfo != null) {
							albumInfo.setText(trackAlbum);
							albumInfo.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (albumInfo != null) {
							albumInfo.setVisibility(View.GONE);
						}
					}
					hasYear = (trackYear != null) && (trackYear.length() > 0);
					final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					final View yearLine = trackInfoView.findViewById(R.id.year_line);
					final TextView yearInfo = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (hasYear) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearInfo != null) {
							yearInfo.setText(trackYear);
							yearInfo.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (yearInfo != null) {
							yearInfo.setVisibility(View.GONE);
						}
					}
					hasShoutcast = (trackShoutcast != null) && (trackShoutcast.length() > 0);
					final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (hasShoutcast) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastText != null) {
							shoutcastText.setText(trackShoutcast);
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
					hasDescription = (trackDescription != null) && (trackDescription.length() > 0);
					final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (hasDescription) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(trackDescription);
							descriptionText.setVisibility(View.VISIBLE);
							final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (sv != null) {
								// The scroll is posted to the scroll view's queue, so it runs
								// after this method has set the new text.
								sv.post(new ScrollToEndRunnable(this, sv));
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
			}
		} else if (id == Podcast4360.DIALOG_GETTING_TRACK_INFO) {
			final AudioItem item = pendingTrackItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					pendingTrackItem = item;
					final TrackInfoCallback4 l = new TrackInfoCallback4(this, item);
					final StreamInfoTask remoteTask = new StreamInfoTask(l);
					trackInfoTask = remoteTask;
					remoteTask.execute(new String[]{item.getUri()});
				} else {
					pendingTrackItem = item;
					final ItemCallback l = new ItemCallback(this, item);
					if (item.isAsset()) {
						final MetadataTask assetTask = new MetadataTask(l);
						trackInfoTask = assetTask;
						try {
							String assetPath = item.getUri();
							final String folder = playlist.getFolder();
							// Assets inside a playlist folder are opened as folder/uri; a null or
							// empty folder uses the URI itself. Example: folder "podcast" and uri
							// "a.mp3" open "podcast/a.mp3".
							if ((folder != null) && !"".equals(folder)) {
								assetPath = folder + "/" + assetPath;
							}
							final AssetFileDescriptor afd = getAssets().openFd(assetPath);
							assetTask.execute(new AssetFileDescriptor[]{afd});
						} catch (final IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (uiHandler != null) {
								uiHandler.post(new TrackInfoErrorRunnable3(this, item));
							}
						}
					} else {
						final StreamLoadTask fileTask = new StreamLoadTask(l);
						trackInfoTask = fileTask;
						fileTask.execute(new String[]{item.getUri()});
					}
				}
			} else {
				if (uiHandler != null) {
					// With no pending item there is nothing to fetch, so NoItemRunnable is posted
					// instead.
					uiHandler.post(new NoItemRunnable(this));
				}
			}
		}
	}

	/**
	 * Shows go-to-current-track only when the service holds this playlist and the playlist has a
	 * current index.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		final MenuItem gotoCurrent = menu.findItem(R.id.goto_current_track);
		if (gotoCurrent != null) {
			if ((playlist != null) && (audioService != null)) {
				final boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				final int index = playlist.getCurrentIndex();
				gotoCurrent.setVisible(isPlaying && (index != -1));
			} else {
				gotoCurrent.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, acts on the manager's last recorded status when the activity
	 * returns. EXPANDED starts another expansion, SAVED reloads the saved file with the one-day
	 * limit, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			final PlaylistStatus status = Podcast4360_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000L);
			}
		}
	}

	/**
	 * Keeps only the list state; onResume applies it.
	 */
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		ActivityHooks.onResume(this);
	}

	/**
	 * Marks that a configuration change is in progress; onPause clears the flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list scroll state, the track-info dialog state including the scroll offset of its
	 * scroll view, the spinner and expandability flags, and the status text; onCreate reads the
	 * same keys back. pendingTrackItem is written only when it is set, so otherwise it restores as
	 * null.
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				final View scrollReference = trackInfoView.findViewById(R.id.scrollview);
				if (scrollReference != null) {
					trackInfoScrollY = scrollReference.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackTitle);
		outState.putString("TrackInfoAlbum", trackAlbum);
		outState.putString("TrackInfoArtist", trackArtist);
		outState.putString("TrackInfoYear", trackYear);
		outState.putString("TrackInfoShoutcast", trackShoutcast);
		outState.putString("TrackInfoDescription", trackDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressVisible);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Reads the default play mode, binds the audio and cache services unless each is already bound
	 * or binding, and registers the four broadcast receivers. Each receiver is created only while
	 * its field is null, and onStop unregisters and clears it, so each start registers each
	 * receiver once.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		UiHelper.updateActionBar(getSupportActionBar(), themeId);
		playbackType = PodcastPreferences.getDefaultPlayMode(this);
		startAudioService();
		if (!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;
			final Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(intent, cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioCacheReceiver == null) {
			final IntentFilter audioCacheFilter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
			audioCacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
			audioCacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
			audioCacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
			audioCacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED");
			audioCacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
			audioCacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
			// CATEGORY_DEFAULT in a filter still lets broadcasts without categories match, because
			// matching only requires each of the intent's categories to appear in the filter.
			audioCacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast4360$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				this.registerReceiver(audioCacheReceiver, audioCacheFilter);
			}
		}
		if (audioServiceReceiver == null) {
			final IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast4360$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				this.registerReceiver(audioServiceReceiver, audioServiceFilter);
			}
		}
		if (ringtoneReceiver == null) {
			final IntentFilter ringtoneSetFilter = new IntentFilter("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET");
			ringtoneSetFilter.addAction("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR");
			ringtoneSetFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast4360$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				this.registerReceiver(ringtoneReceiver, ringtoneSetFilter);
			}
		}
		if (playlistReceiver == null) {
			final IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev236075.app249955.Podcast4360.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.mivorio.dev236075.app249955.Podcast4360.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.mivorio.dev236075.app249955.Podcast4360.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.mivorio.dev236075.app249955.Podcast4360.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.mivorio.dev236075.app249955.Podcast4360.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast4360$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				this.registerReceiver(playlistReceiver, playlistFilter);
			}
		}
	}

	/**
	 * Undoes onStart. It asks the manager to save an expandable playlist unless a save or
	 * expansion is already running, cancels the cache load task, unbinds both services and resets
	 * their flags, unregisters the receivers, and forgets the cached views. Each step is guarded,
	 * so a part that was never bound or registered is skipped.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			if (!Podcast4360_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null) {
			// The adapter stops using the cache service before that service is unbound.
			adapter.setCacheStore((CacheStore) null);
		}
		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
		}
		if (audioCacheReceiver != null) {
			this.unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		if (audioServiceReceiver != null) {
			this.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			this.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			this.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		trackTitleView = null;
		progressBar = null;
		// Clears any spinner and any pending spinner request.
		hideRefreshProgress();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService s = audioService;
	}

	/**
	 * Sets the flag that onPrepareDialog checks before filling the track-info dialog and that
	 * onSaveInstanceState keeps.
	 */
	public void setShowingTrackInfo(boolean showing) {
		showingTrackInfo = showing;
	}
}
