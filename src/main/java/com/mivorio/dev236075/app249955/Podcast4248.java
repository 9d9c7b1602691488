/*
 * Shows a podcast's tracks as a list and drives playback through a bound audio service and a bound
 * audio cache service. The playlist is either built straight from resource arrays in onCreate or,
 * when it is expandable, loaded or expanded by the playlist manager service, which reports back
 * through a broadcast receiver registered in onStart. onStart binds both services and registers
 * four receivers, and onStop undoes each of these, so the two must stay paired. Context menu
 * entries carry the list row as their item id and the action as their group id;
 * onContextItemSelected turns the row back into a track position with trackOffset. Track metadata
 * is fetched while a progress dialog is up and then shown in an info dialog whose contents survive
 * recreation through the saved-state bundle.
 */
package com.mivorio.dev236075.app249955;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Podcast4248 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Dialog ids for showDialog, onCreateDialog and onPrepareDialog; DIALOG_GET_TRACK_INFO is the
	 * progress dialog whose preparation starts the metadata task, and DIALOG_TRACK_INFO shows the
	 * fetched fields.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GET_TRACK_INFO = 3;

	/**
	 * Static switch read by onCreateContextMenu; when false, uncached remote tracks get no
	 * download entries, though stream and cancel entries still appear.
	 */
	private static boolean downloadEnabled = true;

	/**
	 * Inflated each time onCreateDialog builds the info dialog; onPrepareDialog fills it and
	 * onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;

	/**
	 * Item whose metadata is being fetched; saved as "GettingTrackInfo", and a non-null value
	 * after recreation makes onCreate treat a fetch as in progress.
	 */
	AudioItem trackInfoItem;
	Cancelable trackInfoTask;
	/**
	 * Fetched metadata fields, saved and restored through the bundle; onPrepareDialog hides the
	 * heading, line and text of any field that is null or empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Saved as "ShowingTrackInfo"; onPrepareDialog fills the info dialog only while this is true.
	 */
	boolean showingTrackInfo;
	/**
	 * Vertical scroll of the info dialog's scroll view, captured in onSaveInstanceState and
	 * restored after layout by a posted runnable.
	 */
	int trackInfoScrollY;

	/**
	 * Set true in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingInstance;

	Playlist playlist;
	/**
	 * Chooses the playlist path: true means the manager service loads, saves and expands the
	 * playlist, false means onCreate builds it directly from resources.
	 */
	private boolean playlistExpandable;

	/**
	 * Cache status task from startCacheStatusTask; onStop cancels it and drops the reference.
	 */
	PlaylistCacheStatusTask cacheLoadTask;

	/**
	 * -1 means not yet resolved; onCreate looks up the theme index once and reuses it for the
	 * action bar and share text.
	 */
	int theme = -1;

	// Offset between list view positions and playlist track positions
	private int trackOffset;

	/**
	 * Shared across instances; supplies the "gallery" resource handed to the action bar setup in
	 * onCreate.
	 */
	private static ThemeHelper galleryHelper = new ThemeHelper();
	/**
	 * When true, the next setupListAdapter call may start track 0; onCreate clears it and
	 * setupListAdapter clears it after acting on it.
	 */
	boolean pendingSync;
	/**
	 * Records a spinner request made before the refresh menu item existed, so onCreateOptionsMenu
	 * can show the spinner once the item is found.
	 */
	private boolean progressWhenReady;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; saved and restored with the
	 * instance state.
	 */
	private boolean needRefreshAction;

	/**
	 * List scroll state saved in onSaveInstanceState, read back in onRestoreInstanceState and
	 * applied once, then cleared, in onResume.
	 */
	private Parcelable listState;

	/**
	 * Refreshed from the default play mode preference on each onStart.
	 */
	private PlayMode playbackSource = PlayMode.STREAM;

	/**
	 * Refresh menu item, or null before the menu exists or when the refresh action was removed;
	 * the progress methods check it before touching its action view.
	 */
	private MenuItem refreshItem;

	/**
	 * One toast reused for repeat-mode messages, so quick taps replace its text instead of queuing
	 * more toasts.
	 */
	private Toast statusToast = null;

	// Audio Service
	AudioService audioService;
	/**
	 * bindAudioService binds only when both flags are false, which stops a second bind while one
	 * is pending; onStop resets both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;

	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;

	/**
	 * Created with the activity, so posted runnables run on the thread that built the activity,
	 * which is where the dialog updaters post their work.
	 */
	private final Handler uiHandler = new Handler();
	Runnable updateRunnable = new StreamProgressRunnable(this);
	boolean pendingChange = false;
	/**
	 * Screen rotation captured in onCreate; -1 until then or when no display is returned.
	 */
	private int displayRotation = -1;

	/**
	 * Found lazily by setCurrentTimeText and kept for later calls.
	 */
	TextView currentTimeView;
	/**
	 * onStop drops this reference so a stale view is not kept after the activity is stopped.
	 */
	SeekBar seekBar;

	// Audio Cache
	AudioCacheService audioCacheService;
	/**
	 * Same guard pair as for the audio service: onStart binds the cache service only when both are
	 * false, and onStop resets both after unbinding.
	 */
	private boolean audioCacheBinding;
	boolean audioCacheBound;

	CacheStore playlistListener;

	/**
	 * Creates the list adapter on the first call and, on later calls, swaps the current playlist
	 * and cache store into the existing adapter, so reloads reuse one adapter. It then restores
	 * the scroll position written by saveListState and, when a sync is pending, may start
	 * playback.
	 */
	void setupListAdapter(ListView listView) {
		if (listView != null) {
			// Build adapter
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(
						this, playlist, audioCacheService,
						R.layout.podcast_list_row_podcast4248));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);

					if (audioCacheService != null) {
						adapter.setCacheStore(audioCacheService);
					}
				}
			}

			// listIndex and listTop come from saveListState; with no saved values both default to
			// 0 and the list starts at the top.
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int index = preferences.getInt("listIndex", 0);
				int y = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, y);
			}

			// A pending sync needs both the playlist and the bound service; if either is missing
			// the flag stays set for a later call.
			if (pendingSync && playlist != null
					&& audioService != null) {
				boolean playing = (playlist.isSamePlaylist(audioService
						.getPlaylist()));

				// && binds tighter than ||, so this reads stopped OR (paused AND another
				// playlist); a paused service on this same playlist is left paused.
				if (audioService.isStopped()
						|| audioService.isPaused() && !playing) {
					playTrackAt(0);
				}

				pendingSync = false;
			}
		}
	}

	/**
	 * Makes pos the playlist's current index, hands the playlist to the service and starts it with
	 * a play intent carrying the track index and, if the cache has one, a resume offset. Starting
	 * the service before binding keeps it running as a started service even after onStop unbinds.
	 */
	final void playTrackAt(int pos) {
		if (playlist != null) {
			playlist.setCurrentIndex(pos);
		}

		// The item is looked up through the adapter; with no item or no bound service the play
		// request is dropped after the index has already been set.
		AudioItem item = (AudioItem) getListAdapter().getItem(pos);

		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setActive(true);

			Intent intent = new Intent(audioService.getPlayAction(),
					null, Podcast4248.this,
					audioService.getClass());

			intent.putExtra(
					"com.mivorio.dev236075.app249955.extra.TRACK_INDEX",
					pos);

			if (audioCacheService != null) {
				// Stored resume offset for this URI; a negative value means none, and the intent
				// then carries no SEEK_TO extra.
				int seekTo = audioCacheService.getPosition(item.getUri());
				if (seekTo >= 0) {
					intent.putExtra(
							"com.mivorio.dev236075.app249955.extra.SEEK_TO",
							seekTo);
				}
			}

			startService(intent);
			// Drops the cached title view so the next setStatusText looks it up again.
			titleView = null;

			// Binds only when not already bound, reusing the same intent so the connection
			// callback supplies the service reference.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, audioServiceConnection,
						BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Hands newPlaylist to the service while keeping the service's current track selected in it.
	 * If the service holds a playlist that is neither this one nor the same playlist as
	 * newPlaylist, nothing is handed over. With no playlist in the service, newPlaylist is passed
	 * on without copying index or state.
	 */
	void syncPlaylistWithService(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				Playlist.logState();
				// Index matching runs only when the service's playlist differs from this
				// activity's playlist, for example after a reload produced a new object for the
				// same list.
				if (!currentPlaylist.matches(playlist)) {
					if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					// Trusts the service's current index only if it points at the item the service
					// is actually playing; otherwise the item is searched for in the new list.
					int index = currentPlaylist.getCurrentIndex();

					if (index == -1
							|| !AudioItem.isSameItem(currentPlaylist.getItem(index),
									audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();

						if (currentItem != null) {
							// Searches by item first, then by URI. Example: if the playing item
							// sat at index 3 and the reloaded list holds it at 5, indexOf returns
							// 5 and that becomes the new current index.
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOf(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}

					// An index of -1 or one outside the new list is not applied, so the new
					// playlist keeps whatever current index it had.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}

				// Copies the service's playback state so the list shows the same playing or paused
				// state.
				newPlaylist.setState(audioService.getPlaybackState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Looks the time view up lazily and does nothing when the current layout has no such view.
	 */
	void setCurrentTimeText(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * cache path derived from that URI.
	 */
	boolean isFileCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Picks the shuffle mode from the playlist first, then from the service, and falls back to
	 * SEQUENTIAL when neither exists.
	 */
	final ShuffleMode getPlayOrder() {
		ShuffleMode order = null;

		if (order == null) {
			if (playlist != null) {
				order = playlist.getShuffleMode();
			} else if (audioService != null) {
				order = audioService.getShuffleMode();
			} else {
				order = ShuffleMode.SEQUENTIAL;
			}
		}

		return order;
	}

	/**
	 * Saves the scroll position as the first visible row plus the pixel top of its view. Example:
	 * row 12 with its top 40 pixels above the list edge is stored as 12 and -40, and
	 * setSelectionFromTop(12, -40) puts it back in the same place. Playlist state and current
	 * index are stored too.
	 */
	private void saveListState() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// With no child views, for example an empty list, the offset is 0.
		int y = (v == null) ? 0
				: v.getTop();

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", y);

				if (playlist != null) {
					editor.putString("playerState", playlist
							.getState().name());
					editor.putInt("currentTrack",
							playlist.getCurrentIndex());
				}

				// commit writes synchronously, so the values are on disk before onPause returns.
				editor.commit();
			}
		}
	}

	/**
	 * True whenever the service holds the same playlist as this activity, whether audio is
	 * running, paused or stopped.
	 */
	final boolean isCurrentPlaylistPlaying() {
		return audioService != null
				&& playlist != null
				&& playlist
						.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Builds the text/plain share message. With an active service it uses the now-playing text
	 * followed by the current item's URI; otherwise it formats the local playlist's current item;
	 * if both give nothing it falls back to the activity title.
	 */
	private Intent buildShareIntent() {
		String message = "";
		if (audioService != null
				&& audioService.isActive()) {
			String channelTitle = audioService.getNowPlayingText();

			// The placeholder "no track" string is not shared as a title.
			if (channelTitle != null
					&& channelTitle.length() > 0
					&& !channelTitle
							.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to,
						channelTitle);
			}

			AudioItem nowPlaying = audioService.getCurrentItem();
			if (nowPlaying != null) {
				// Separates the channel text from the URI with a space only when some text came
				// before it.
				if (message.length() > 0) {
					message += " ";
				}

				message += nowPlaying.getUri();
			}
		} else if (playlist != null) {
			if (playlist.getCurrentIndex() != -1) {
				message = formatTrackTitle(playlist.getCurrentItem());
			}
		}

		if (message.length() == 0) {
			message = getString(R.string.listening_to,
					UiHelper.getActivityTitle(this, theme));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		return intent;
	}

	/**
	 * Shows the indeterminate spinner in the refresh item right away, or, when the menu is not
	 * built yet, sets progressWhenReady so onCreateOptionsMenu shows it later.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem
					.setActionView((int) R.layout.actionbar_indeterminate_progress);

			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	/**
	 * Removes the spinner and clears any pending request, so a menu built later does not show a
	 * stale spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}

		progressWhenReady = false;
	}

	/**
	 * Starts a new task on each call and keeps only the latest in cacheLoadTask, which is what
	 * onStop cancels.
	 */
	void startCacheStatusTask() {
		cacheLoadTask = new PlaylistCacheStatusTask(this);
		if (cacheLoadTask != null) {
			cacheLoadTask.execute(new Void[0]);
		}
	}

	/**
	 * Applies the repeat mode to the service and the playlist and stores its name under
	 * REPEAT_MODE, the key that onClick reads to cycle modes. The toast appears only for a
	 * non-empty message, so the menu paths, which pass null, change the mode silently.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences preferences = getSharedPreferences(
				"com.mivorio.dev236075.app249955.SoundBoardActivity",
				0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			if (message != null && message.length() > 0) {
				if (statusToast == null) {
					statusToast = Toast.makeText(this, "",
							Toast.LENGTH_SHORT);
				}

				if (statusToast != null) {
					statusToast.setText(message);
					statusToast.show();
				}
			}
		}
	}

	/**
	 * The playlist goes through a static holder on the manager, since the intent carries only the
	 * file name; it must be set before startService so the service sees this playlist.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev236075.app249955.Podcast4248.PlaylistManager.action.SAVE",
				null, this, Podcast4248_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME",
				"Podcast4248_playlist.json");
		Podcast4248_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Asks the manager to load the playlist file; maxAgeMillis is forwarded as the maximum age.
	 * The outcome comes back as a broadcast matched by playlistManagerReceiver's filter, so this
	 * has effect on the list only while that receiver is registered between onStart and onStop.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent loadIntent = new Intent(
				"com.mivorio.dev236075.app249955.Podcast4248.PlaylistManager.action.LOAD",
				null, this, Podcast4248_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME",
				"Podcast4248_playlist.json");
		loadIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(loadIntent);
	}

	/**
	 * Builds a playlist with the usual name and settings but no tracks, publishes it through the
	 * manager, and asks the manager to fill it from the four resource arrays and save it
	 * afterwards. The refresh spinner shows until the expansion result arrives.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent(
				"com.mivorio.dev236075.app249955.Podcast4248.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Podcast4248_PlaylistManager.class);

		Playlist trackList = new PlaylistBuilder(this)
				.setName("Podcast4248/podcast_playlist_249955_236075_4248")
				.setExpandMode(ExpandMode.MANUAL)
				.setShuffleMode(getPlayOrder())
				.setRepeatMode(RepeatMode.OFF)
				.setDetailActivity("com.mivorio.dev236075.app249955.Podcast4248_Episode")
				.build();

		// If the builder returns null, the user is told and the adapter is set up with whatever
		// playlist the activity already holds.
		if (trackList != null) {
			Podcast4248_PlaylistManager.setCurrentPlaylist(trackList);
			expandIntent
					.putExtra(
							"com.mivorio.dev236075.app249955.PlaylistManager.extra.FILES_RES_ID",
							R.array.Podcast4248_track_files);
			expandIntent
					.putExtra(
							"com.mivorio.dev236075.app249955.PlaylistManager.extra.TITLES_RES_ID",
							R.array.Podcast4248_track_titles);
			expandIntent
					.putExtra(
							"com.mivorio.dev236075.app249955.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							R.array.Podcast4248_track_descriptions);
			expandIntent
					.putExtra(
							"com.mivorio.dev236075.app249955.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							R.array.Podcast4248_track_types);
			expandIntent
					.putExtra(
							"com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME",
							"Podcast4248_playlist.json");
			expandIntent
					.putExtra(
							"com.mivorio.dev236075.app249955.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
							true);
			startService(expandIntent);

			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG)
					.show();
			setupListAdapter(getListView());
		}
	}

	/**
	 * Binds without starting the service; serviceBinding stays true until the connection or onStop
	 * changes it, so repeated onStart calls do not stack binds.
	 */
	final void bindAudioService() {
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent(
					"com.mivorio.dev236075.app249955.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra(
					"com.mivorio.dev236075.app249955.extra.PLAYER_TYPE",
					2);

			bindService(intent, audioServiceConnection,
					BIND_AUTO_CREATE);
		}
	}

	/**
	 * Formats a share line as title, optional details in parentheses, then URI, wrapped in the
	 * listening_to string. Example: title "Ep 1", artist "A", album "B" and a date give "Ep 1 (A,
	 * B, <short date>) <uri>"; with only a date it is "Ep 1 (<short date>) <uri>". A track without
	 * a title uses its URI alone, and a null item yields the wrapper around an empty string.
	 */
	private String formatTrackTitle(AudioItem item) {
		String format = "";

		if (item != null) {
			String trackTitle = item.getTitle();
			if (trackTitle != null && trackTitle.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getDate();

				boolean hasArtist = (artist != null && artist
						.length() > 0);
				boolean hasAlbum = (album != null && album
						.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);

				// The parentheses are added only when at least one of artist, album or date is
				// present, so a bare title gets no empty "()".
				if (hasArtist || hasAlbum || hasYear) {
					trackTitle += " (";

					if (hasArtist) {
						trackTitle += artist;

						if (hasAlbum) {
							trackTitle += ", " + album;
						}

						if (hasYear) {
							// Dates go through DateParser and are shown with an abbreviated date
							// format.
							trackTitle += ", "
									+ DateUtils
											.formatDateTime(
													this,
													DateParser
															.parse(
																	year)
															.getTime(),
													DateUtils.FORMAT_SHOW_DATE
															| DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasAlbum) {
						trackTitle += album;

						if (hasYear) {
							trackTitle += ", "
									+ DateUtils
											.formatDateTime(
													this,
													DateParser
															.parse(
																	year)
															.getTime(),
													DateUtils.FORMAT_SHOW_DATE
															| DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasYear) {
						trackTitle += DateUtils.formatDateTime(this,
								DateParser.parse(year).getTime(),
								DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
					}

					trackTitle += ")";
				}

				if (trackTitle.length() > 0) {
					format = trackTitle + " ";
				}

				format += item.getUri();
			} else {
				// With no title, the URI is the whole text, or nothing if the URI is null or
				// empty.
				trackTitle = item.getUri();
				if (trackTitle != null && trackTitle.length() > 0) {
					format = item.getUri();
				}
			}
		}

		return getString(R.string.listening_to, format);
	}

	/**
	 * Checks, in order, mounted external storage, a playlist, a valid index, a non-live-stream
	 * item and, for ringtones, a phone radio, showing a toast when any check fails. When all pass,
	 * SetRingtoneService receives the item, the playlist folder and the type, and its result is
	 * broadcast to ringtoneReceiver.
	 */
	private void setRingtone(int pos, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {

			if (playlist != null) {
				AudioItem item = null;

				if (playlist.isValidIndex(pos)) {
					item = playlist.getItem(pos);
				}

				if (item != null) {
					if (item.getType().isLiveStream()) {
						String message = getString(
								R.string.unable_to_set_live_stream,
								getRingtoneTypeName(type));
						Toast.makeText(this, message,
								Toast.LENGTH_LONG).show();
					} else {
						TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

						// fAllow is false only when a telephony manager exists and reports no
						// phone type; in that case only the ringtone type is refused, while
						// notification and alarm sounds go ahead.
						boolean fAllow = telephony == null
								|| telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

						if (!fAllow
								&& type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(
									this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this,
									SetRingtoneService.class);
							intent.putExtra(
									"com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_ITEM",
									item);
							intent.putExtra(
									"com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra(
									"com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_TYPE",
									type);
							startService(intent);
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
			String message = getString(
					R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(type));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names; any other value throws, so callers
	 * must pass one of those constants.
	 */
	private String getRingtoneTypeName(int type) {
		String name;

		switch (type) {
		case RingtoneManager.TYPE_RINGTONE :
			name = getString(R.string.ringtone);
			break;

		case RingtoneManager.TYPE_NOTIFICATION :
			name = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM :
			name = getString(R.string.alarm_sound);
			break;

		default :
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return name;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Restores saved dialog and menu state, then picks the playlist path. If the manager is idle,
	 * an expandable playlist is loaded, otherwise it is built here and shown. If the manager is
	 * busy, the result arrives later through its receiver and only the refresh state is set up.
	 */
	@Override
	public void onCreate(Bundle impl) {
		super.onCreate(impl);

		setContentView(R.layout.audio_list);

		boolean loadingTrackInfo = false;

		// -1 is the unresolved default, so a theme set earlier is kept.
		if (theme == -1) {
			theme = UiHelper.getThemeIndex(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, false,
					galleryHelper.lookup(this,
							"gallery"));
			UiHelper.applyTheme(this, actionBar, theme);
		}

		final ListView listView = getListView();
		registerForContextMenu(listView);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}

		// A null bundle means a fresh start; these keys match the ones written in
		// onSaveInstanceState.
		if (impl != null) {
			showingTrackInfo = impl.getBoolean("ShowingTrackInfo");

			trackInfoItem = (AudioItem) impl
					.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				loadingTrackInfo = true;
			}

			trackInfoTitle = impl.getString("TrackInfoTitle");
			trackInfoAlbum = impl.getString("TrackInfoAlbum");
			trackInfoArtist = impl.getString("TrackInfoArtist");
			trackInfoYear = impl.getString("TrackInfoYear");
			trackInfoShoutcast = impl.getString("TrackInfoShoutcast");
			trackInfoDescription = impl
					.getString("TrackInfoDescription");
			trackInfoScrollY = impl.getInt("TrackInfoScrollY", 0);

			String text = impl.getString("StatusText");
			if (text != null) {
				setStatusText(text);
			}

			progressWhenReady = impl.getBoolean(
					"StartProgressWhenActionReady");

			needRefreshAction = impl.getBoolean("NeedRefreshAction");

			playlistExpandable = impl.getBoolean("PlaylistIsExpandable");
		}

		// Cleared on every creation, so a restart never starts a track on its own through
		// setupListAdapter.
		pendingSync = false;

		if (!Podcast4248_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Podcast4248_track_types,
					R.array.Podcast4248_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;

				// A visible or loading info dialog asks for a load with maximum age 0; otherwise
				// 86400000 ms, one day, is passed as the maximum age.
				if (showingTrackInfo || loadingTrackInfo) {
					loadPlaylist(0);
				} else {
					loadPlaylist(86400000L);
				}
			} else {
				playlist = new PlaylistBuilder(this)
						.setName("Podcast4248/podcast_playlist_249955_236075_4248")
						.setTracks(this,
								R.array.Podcast4248_track_files,
								R.array.Podcast4248_track_titles,
								R.array.Podcast4248_track_descriptions,
								R.array.Podcast4248_track_types)
						.setExpandMode(ExpandMode.MANUAL)
						.setShuffleMode(getPlayOrder())
						.setRepeatMode(RepeatMode.OFF)
						.setDetailActivity("com.mivorio.dev236075.app249955.Podcast4248_Episode")
						.build();

				setupListAdapter(listView);
			}
		} else {
			// On a fresh start while the manager is busy, the flags are computed from resources;
			// on recreation the restored values are kept.
			if (impl == null) {
				playlistExpandable = Playlist.isExpandable(
						this,
						R.array.Podcast4248_track_types,
						R.array.Podcast4248_track_files);

				needRefreshAction = playlistExpandable;
			}

			// While an expansion is still running, the spinner is requested again, since the new
			// action bar does not show it.
			if (Podcast4248_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Routes the hardware volume keys to the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHooks.setupLayout(this, (LinearLayout) findViewById(R.id.contentLayout));

		ActivityUtils.init(this);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
						.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Cancels any metadata fetch and drops references to the service, the fetched item and the
	 * background image drawables; unbinding happens earlier in onStop.
	 */
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);

		super.onDestroy();

		AudioService audio = audioService;

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;

		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Converts the row to a track position with trackOffset; positions below 0 open nothing. The
	 * episode screen receives only the index, so the playlist is published through the manager's
	 * static holder before launching.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackPosition = position + trackOffset;

		if (trackPosition >= 0) {
			Intent intentDetails = new Intent(
						this,
						Podcast4248_Episode.class);
			// CLEAR_TOP brings back an episode screen already in the task, closing anything above
			// it, instead of stacking a second one.
			intentDetails.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentDetails.putExtra(
						"TRACK_INDEX",
						trackPosition);

			Podcast4248_PlaylistManager.setCurrentPlaylist(playlist);

			ActivityHooks.launch(this,
					new StartActivityRunnable(this, intentDetails));
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Builds the per-track menu. Each entry's item id is the list row and its group id selects the
	 * action: 4 share, 11 download and play, 12 download, 13 cancel download, 14 stream, 15 play,
	 * 16 pause, 17 stop, 18 rewind, 19 delete. Playback and cache entries appear only while the
	 * cache service is bound.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int pos = info.position;
		// The menu stores info.position, the list row, not this shifted value;
		// onContextItemSelected adds the offset again.
		pos = pos + trackOffset;

		if (playlist != null && playlist.isValidIndex(pos)) {
			AudioItem item = playlist.getItem(pos);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (audioCacheService != null) {
				// Uncached remote files get download and stream choices; local or cached items
				// fall to the play, pause, stop and delete branch.
				if (item != null && item.isRemote() && !item.isLocalFile()
						&& !audioCacheService.isCached(item.getUri())) {
					if (downloadEnabled) {
						CacheState downloadStatus = audioCacheService
								.getStatus(item.getUri());
						// Downloading is offered only when the URI is not already queued,
						// downloading, downloaded or playing; "download and play" is also left out
						// while it streams.
						boolean canDownload = downloadStatus != CacheState.QUEUED
								&& downloadStatus != CacheState.DOWNLOADING
								&& downloadStatus != CacheState.DOWNLOADED
								&& downloadStatus != CacheState.PLAYING;

						if (canDownload) {
							if (audioCacheService.getStatus(item.getUri()) != CacheState.STREAMING) {
								menu.add(11, info.position, 0,
										R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, info.position, 0,
									R.string.audio_context_menu_download);
						}
					}

					if (audioCacheService.getStatus(item.getUri()) == CacheState.DOWNLOADING) {
						menu.add(13, info.position, 0,
								R.string.audio_context_menu_cancel_download);
					}

					CacheState streamStatus = audioCacheService
							.getStatus(item.getUri());
					// Streaming is offered unless the URI is already streaming, downloading,
					// downloaded or playing.
					boolean canStream = streamStatus != CacheState.STREAMING
							&& streamStatus != CacheState.DOWNLOADING
							&& streamStatus != CacheState.DOWNLOADED
							&& streamStatus != CacheState.PLAYING;
					if (canStream) {
						menu.add(14, info.position, 0,
								R.string.audio_context_menu_stream);
					}

					// current means this row is the service's current track in this same playlist;
					// pause and stop act only on that track.
					boolean current = audioService != null
							&& playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(pos);

					if (current && audioService.isPlaying()) {
						menu.add(16, info.position, 0,
								R.string.audio_context_menu_pause);
					}

					// Rewind uses the service position for the current track and, for any other
					// track, the resume offset stored by the cache.
					if (current && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, info.position, 0,
								R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getPosition(item.getUri()) > 0) {
						menu.add(18, info.position, 0,
								R.string.audio_context_menu_rewind);
					}
				} else {
					boolean current = audioService != null
							&& playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(pos);

					// For cached or local items the button choice comes from the playlist's state,
					// not from the service's flags.
					PlaybackState state = playlist.getState();
					// Play is offered for any other track, or for the current one while it is not
					// playing.
					if (!current || state != PlaybackState.Playing) {
						menu.add(15, info.position, 0,
								R.string.audio_context_menu_play);
					}

					if (current) {
						if (state == PlaybackState.Playing
								|| state == PlaybackState.Preparing) {
							menu.add(16, info.position, 0,
									R.string.audio_context_menu_pause);
						}

						if (state != PlaybackState.Stopped) {
							menu.add(17, info.position, 0,
									R.string.audio_context_menu_stop);
						}

						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getPosition(item.getUri()) > 0) {
						menu.add(18, info.position, 0,
								R.string.audio_context_menu_rewind);
					}

					// Delete appears only when the cache holds a copy of the file.
					if (item != null && audioCacheService.isCached(item.getUri())) {
						menu.add(19, info.position, 0,
								R.string.audio_context_menu_delete);
					}
				}
			}

			// The share entry is added whenever the index is valid, even while the cache service
			// is unbound.
			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dispatches on the group id set in onCreateContextMenu; group ids not listed here go to the
	 * superclass. Once the id is a valid row, any handled group returns true, even when its guards
	 * skip the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int pos = item.getItemId();

		if (pos != -1) {
			// item.getItemId() returns view pos, not track pos
			pos = pos + trackOffset;

			int groupId = item.getGroupId();

			switch (groupId) {
			// Groups 1 to 3 set ringtone, notification or alarm sounds, and each runs only when
			// its enable flag is set.
			case 1:
				if (ringtoneEnabled) {
					setRingtone(pos, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				if (notificationEnabled) {
					setRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if (alarmEnabled) {
					setRingtone(pos, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4:
				if (shareEnabled) {
					Intent shareIntent = null;

					if (playlist != null) {
						AudioItem itemToShare = playlist
								.getItem(pos);
						if (itemToShare != null) {
							String message = formatTrackTitle(itemToShare);

							// formatTrackTitle wraps its text in listening_to, so this fallback
							// runs only if that resource formats to an empty string.
							if (message.length() == 0) {
								message = getString(
										R.string.listening_to,
										UiHelper.getActivityTitle(
												this,
												theme));
							}

							shareIntent = new Intent(
									Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(
									Intent.EXTRA_TEXT,
									message);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG)
									.show();
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}

				break;

			case 6:
				if (playlist != null) {
					AudioItem infoItem = playlist
							.getItem(pos);
					if (infoItem != null) {
						infoItem.getType().isLiveStream();

						// The item is stored before the dialog is shown because onPrepareDialog
						// reads trackInfoItem to start the fetch.
						trackInfoItem = infoItem;
						showDialog(DIALOG_GET_TRACK_INFO);
					}
				}

				break;

			case 11:
				// fall through

			case 12:
				if (playlist != null) {
					AudioItem cacheItem = playlist
							.getItem(pos);

					if (cacheItem != null) {
						if (cacheItem.isRemote()
								&& !cacheItem.getType()
										.isLiveStream()) {
							if (audioCacheService != null) {
								// Group 11 asks the cache to play once the download finishes;
								// group 12 only downloads.
								boolean playWhenCached = (groupId == 11);

								audioCacheService
										.download(
												cacheItem.getUri(),
												false,
												playWhenCached);
							} else {
								// Without a bound cache service, the same request goes as a start
								// intent, which the service receives after starting.
								Intent download = new Intent(
										"com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								download.putExtra(
										"com.mivorio.dev236075.app249955.extra.FROM_URI",
										cacheItem.getUri());
								download.putExtra(
										"com.mivorio.dev236075.app249955.extra.AUTOPLAY",
										groupId == 11);
								startService(download);
							}
						}
					}
				}

				break;

			case 13:
				if (playlist != null
						&& audioCacheService != null) {
					AudioItem cacheItem = playlist
							.getItem(pos);

					if (cacheItem != null) {
						audioCacheService.cancelDownload(cacheItem
								.getUri());
					}
				}

				break;

			// Streaming and playing both go through playTrackAt; the cache state decides whether
			// the service streams or plays a stored file.
			case 14:
				playTrackAt(pos);
				break;

			case 15:
				playTrackAt(pos);
				break;

			case 16:
				// Pause and stop act only when the row is the service's current track in this
				// playlist; other rows are ignored.
				if (audioService != null
						&& playlist != null) {
					if (isCurrentPlaylistPlaying()
							&& playlist.isCurrentIndex(pos)) {
						audioService.refresh();
						audioService.setActive(true);
						startService(new Intent(
								audioService
										.getPauseAction(),
								null,
								Podcast4248.this,
								audioService
										.getClass()));
					}
				}

				break;

			case 17:
				if (audioService != null
						&& playlist != null) {
					if (isCurrentPlaylistPlaying()
							&& playlist.isCurrentIndex(pos)) {
						audioService.refresh();
						audioService.setActive(true);
						startService(new Intent(
								audioService
										.getStopAction(),
								null,
								Podcast4248.this,
								audioService
										.getClass()));
					}
				}

				break;

			case 18:
				if (audioService != null
						&& playlist != null) {
					// Rewinds the live player only for the current track, but also resets the
					// cache's stored offset for any track.
					boolean rewind = isCurrentPlaylistPlaying()
							&& playlist.isCurrentIndex(pos);
					if (rewind) {
						audioService.refresh();
						audioService.setActive(true);
						audioService.seekTo(0);
					}

					if (audioCacheService != null) {
						audioCacheService
								.setPosition(
										playlist.getUri(pos),
										0);
						// A reset stored offset also changes what the row shows, so the adapter is
						// refreshed even when the player was not touched.
						rewind = true;
					}

					if (rewind) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}

				break;

			case 19:
				if (playlist != null) {
					AudioItem deleteItem = playlist
							.getItem(pos);

					if (deleteItem != null) {
						// Deletes through the bound cache service, or through a start intent when
						// it is not bound.
						if (audioCacheService != null) {
							audioCacheService
									.deleteItem(deleteItem.getUri());
						} else {
							Intent deleteFromCache = new Intent(
									"com.mivorio.dev236075.app249955.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							deleteFromCache
									.putExtra(
											"com.mivorio.dev236075.app249955.extra.FROM_URI",
											deleteItem.getUri());
							startService(deleteFromCache);
						}
					}
				}

				break;

			default:
				return super.onContextItemSelected(item);
			}

			return true;
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Share is served by an action provider with its own history file only when shareMenuEnabled;
	 * otherwise the item is removed and the share case in onOptionsItemSelected handles it if
	 * present. The refresh item is kept only when needRefreshAction, and a spinner requested
	 * earlier is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem
						.getActionProvider();

				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider
							.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		UiHelper.addCommonMenuItems(inflater, menu, true);

		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Handles playback, shuffle, repeat, refresh and navigation items here; anything not handled
	 * goes to UiHelper and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		boolean processed = false;

		switch (item.getItemId()) {
			case R.id.stop :
				if (audioService != null) {
					startService(new Intent(audioService
							.getStopAction(), null, this, audioService.getClass()));
				}

				processed = true;
				break;

			case R.id.preferences :
				processed = true;
				Intent intent = new Intent(this,
						PodcastPreferences.class);
				startActivity(intent);
				break;

			case R.id.refresh :
				// The scroll position is saved before expanding so setupListAdapter can restore it
				// once the expanded playlist is shown.
				saveListState();
				expandPlaylist();
				processed = true;
				break;

			case R.id.share :
				processed = true;
				startActivity(buildShareIntent());
				break;

			case R.id.shuffle_mode_on :
				processed = true;
				if (audioService != null) {
					audioService.setShuffleMode(ShuffleMode.SHUFFLE);
				}
				if (playlist != null) {
					playlist.setShuffleMode(ShuffleMode.SHUFFLE);
				}
				break;

			case R.id.shuffle_mode_off :
				processed = true;
				if (audioService != null) {
					audioService.setShuffleMode(ShuffleMode.SEQUENTIAL);
				}
				if (playlist != null) {
					playlist.setShuffleMode(ShuffleMode.SEQUENTIAL);
				}
				break;

			case R.id.repeat_mode_off :
				// Repeat items count as handled only when a playlist exists; otherwise UiHelper
				// gets a chance at them.
				if (playlist != null) {
					processed = true;
					setRepeatMode(RepeatMode.OFF, null);
				}
				break;

			case R.id.repeat_mode_single :
				if (playlist != null) {
					processed = true;
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				}
				break;

			case R.id.repeat_mode_all :
				if (playlist != null) {
					processed = true;
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				}

				break;

			case R.id.goto_current_track :
				if (playlist != null
						&& audioService != null) {
					boolean musicCurrentlyPlaying = playlist
							.isSamePlaylist(audioService
									.getPlaylist());
					int currentTrack = playlist.getCurrentIndex();

					// Opens the episode screen only when the service holds this playlist and it
					// has a current index, the same condition that controls this item's visibility
					// in onPrepareOptionsMenu.
					if (musicCurrentlyPlaying && currentTrack != -1) {
						Intent intentDetails = new Intent(
								this,
								Podcast4248_Episode.class);
						intentDetails
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intentDetails
								.putExtra(
										"TRACK_INDEX",
										currentTrack);

						Podcast4248_PlaylistManager
								.setCurrentPlaylist(playlist);

						startActivity(intentDetails);
					} else {
						Toast.makeText(this, R.string.no_current_track,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.no_current_track,
							Toast.LENGTH_LONG).show();
				}

				processed = true;
				break;
		}

		if (!processed) {
			processed = UiHelper.handleMenuItem(this, item);
		}

		return processed || super.onOptionsItemSelected(item);
	}

	/**
	 * On return from the stopped state, an expandable playlist is refreshed from what the manager
	 * last stored: expanded data is expanded again, saved data is reloaded with a one-day maximum
	 * age, and any other status leaves the list as it is.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Podcast4248_PlaylistManager
					.getStoredStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);

		super.onPause();

		// The list position is written on every pause so setupListAdapter can restore it even if
		// the process is killed afterwards.
		saveListState();

		retainingInstance = false;
	}

	@Override
	protected void onResume() {
		// A list state restored by onRestoreInstanceState is applied once here, after the list
		// exists, and then dropped.
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityHooks.onResume(this);
	}

	/**
	 * Writes every key that onCreate and onRestoreInstanceState read back. The dialog scroll
	 * offset is captured only while the info dialog is showing; otherwise the last stored value is
	 * not written.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo",
					trackInfoItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollview = trackInfoView
						.findViewById(R.id.scrollview);
				if (scrollview != null) {
					trackInfoScrollY = scrollview.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);

		outState.putBoolean("NeedRefreshAction", needRefreshAction);

		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);

		super.onBackPressed();
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audio = audioService;
	}

	/**
	 * Reads the play mode preference, binds both services and registers the cache, audio, ringtone
	 * and playlist manager receivers. Each registration is guarded by a null check and onStop
	 * unregisters and nulls each one, so a receiver is registered at most once between a start and
	 * a stop.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityHooks.onStart(this);

		UiHelper.updateActionBar(getSupportActionBar(), theme);

		PlayMode newSource = PodcastPreferences
				.getDefaultPlayMode(this);

		playbackSource = newSource;

		bindAudioService();

		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;

			Intent intent = new Intent(
					"com.mivorio.dev236075.app249955.AudioCache.action.START",
					null, this, AudioCacheService.class);
			bindService(intent, audioCacheConnection,
					BIND_AUTO_CREATE);
		}

		if (audioCacheReceiver == null) {
			IntentFilter cacheFilter = new IntentFilter(
					"com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
			cacheFilter
					.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter
					.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter
					.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
			cacheFilter
					.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED");
			cacheFilter
					.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
			cacheFilter
					.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioCacheReceiver = new Podcast4248$AudioCacheServiceReceiver(
					this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, cacheFilter);
			}
		}

		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
			intentFilter
					.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter
					.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
			intentFilter
					.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
			intentFilter
					.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Podcast4248$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter(
					"com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter
					.addAction("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Podcast4248$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter playlistManagerFilter = new IntentFilter(
					"com.mivorio.dev236075.app249955.Podcast4248.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerFilter
					.addAction("com.mivorio.dev236075.app249955.Podcast4248.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter
					.addAction("com.mivorio.dev236075.app249955.Podcast4248.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter
					.addAction("com.mivorio.dev236075.app249955.Podcast4248.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter
				.addAction("com.mivorio.dev236075.app249955.Podcast4248.PlaylistManager.broadcast.ERROR");
			playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Podcast4248$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver,
						playlistManagerFilter);
			}
		}
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, then cancels
	 * the cache task, unbinds both services and unregisters every receiver that onStart
	 * registered.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable) {
			if (!Podcast4248_PlaylistManager.isSavingOrExpanding(this)) {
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

		// The adapter is detached from the cache store before the cache service is unbound, so it
		// stops calling into the store once the connection is gone.
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null) {
			adapter.setCacheStore((CacheStore) null);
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

		titleView = null;

		seekBar = null;

		hideRefreshProgress();

		ActivityHooks.onStop(this);
	}

	/**
	 * Builds each dialog once; showDialog reuses it later, and onPrepareDialog refreshes its
	 * contents before each show.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialog.createAboutDialog(this);
			break;

		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater
					.from(this);
			trackInfoView = inflater.inflate(
					R.layout.audio_track_info, null);

			Dialog infoDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new PodcastDialogClickListener(this))
					.setOnCancelListener(new PodcastCancelListener(this))
					.create();

			dialog = infoDialog;

			break;

		case DIALOG_GET_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;

			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);

			progressDialog
					.setOnCancelListener(new PodcastCancelTaskListener(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * For the info dialog, each metadata field's heading, divider and text are shown when the
	 * value is non-empty and set to GONE otherwise. For the progress dialog, the fetch task is
	 * chosen by item type and stored in trackInfoTask so onDestroy and the cancel listener can
	 * reach it.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
			case DIALOG_TRACK_INFO :
				if (showingTrackInfo && trackInfoView != null) {
					TextView titleText = (TextView) trackInfoView
							.findViewById(R.id.title_text);
					if (titleText != null) {
						if (trackInfoTitle != null
								&& trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						} else {
							titleText.setText(
									getString(R.string.track_has_no_title));
						}
					}

					View artistH = trackInfoView
							.findViewById(R.id.artist_heading);
					View artistL = trackInfoView
							.findViewById(R.id.artist_line);
					TextView artistText = (TextView) trackInfoView
							.findViewById(R.id.artist_text);
					if (trackInfoArtist != null
							&& trackInfoArtist.length() > 0) {
						if (artistH != null) {
							artistH.setVisibility(TextView.VISIBLE);
						}

						if (artistL != null) {
							artistL.setVisibility(TextView.VISIBLE);
						}

						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(TextView.VISIBLE);
						}
					} else {
						if (artistH != null) {
							artistH.setVisibility(TextView.GONE);
						}

						if (artistL != null) {
							artistL.setVisibility(TextView.GONE);
						}

						if (artistText != null) {
							artistText.setVisibility(TextView.GONE);
						}
					}

					View albumH = trackInfoView
							.findViewById(R.id.album_heading);
					View albumL = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView) trackInfoView
							.findViewById(R.id.album_text);
					if (trackInfoAlbum != null
							&& trackInfoAlbum.length() > 0) {
						if (albumH != null) {
							albumH.setVisibility(TextView.VISIBLE);
						}

						if (albumL != null) {
							albumL.setVisibility(TextView.VISIBLE);
						}

						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(TextView.VISIBLE);
						}
					} else {
						if (albumH != null) {
							albumH.setVisibility(TextView.GONE);
						}

						if (albumL != null) {
							albumL.setVisibility(TextView.GONE);
						}

						if (albumText != null) {
							albumText.setVisibility(TextView.GONE);
						}
					}

					View yearH = trackInfoView.findViewById(R.id.year_heading);
					View yearL = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView) trackInfoView
							.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearH != null) {
							yearH.setVisibility(TextView.VISIBLE);
						}

						if (yearL != null) {
							yearL.setVisibility(TextView.VISIBLE);
						}

						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(TextView.VISIBLE);
						}
					} else {
						if (yearH != null) {
							yearH.setVisibility(TextView.GONE);
						}

						if (yearL != null) {
							yearL.setVisibility(TextView.GONE);
						}

						if (yearText != null) {
							yearText.setVisibility(TextView.GONE);
						}
					}

					View shoutcastH = trackInfoView
							.findViewById(R.id.shoutcast_heading);
					View shoutcastL = trackInfoView
							.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView) trackInfoView
							.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null
							&& trackInfoShoutcast.length() > 0) {
						if (shoutcastH != null) {
							shoutcastH.setVisibility(TextView.VISIBLE);
						}

						if (shoutcastL != null) {
							shoutcastL.setVisibility(TextView.VISIBLE);
						}

						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(TextView.VISIBLE);
						}
					} else {
						if (shoutcastH != null) {
							shoutcastH.setVisibility(TextView.GONE);
						}

						if (shoutcastL != null) {
							shoutcastL.setVisibility(TextView.GONE);
						}

						if (shoutcastText != null) {
							shoutcastText.setVisibility(TextView.GONE);
						}
					}

					View desc = trackInfoView
							.findViewById(R.id.description_heading);
					View descL = trackInfoView
							.findViewById(R.id.description_line);
					TextView descText = (TextView) trackInfoView
							.findViewById(R.id.description_text);
					if (trackInfoDescription != null
							&& trackInfoDescription.length() > 0) {
						if (desc != null) {
							desc.setVisibility(TextView.VISIBLE);
						}

						if (descL != null) {
							descL.setVisibility(TextView.VISIBLE);
						}

						if (descText != null) {
							descText.setText(trackInfoDescription);
							descText.setVisibility(TextView.VISIBLE);

							final ScrollView scrollview = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);
							if (scrollview != null) {
								// The scroll offset is applied in a posted runnable because the
								// new text has not been laid out yet while the dialog is being
								// prepared.
								scrollview
										.post(new ScrollToPositionRunnable3(
												this,
												scrollview));
							}
						}
					} else {
						if (desc != null) {
							desc.setVisibility(TextView.GONE);
						}

						if (descL != null) {
							descL.setVisibility(TextView.GONE);
						}

						if (descText != null) {
							descText.setVisibility(TextView.GONE);
						}
					}
				}
				break;

			case DIALOG_GET_TRACK_INFO :
				AudioItem item = trackInfoItem;

				if (item != null) {
					// Live streams are queried by URI through StreamInfoTask; asset files are read
					// through a file descriptor; any other item goes to StreamLoadTask by URI.
					if (item.getType().isLiveStream()) {
						trackInfoItem = item;
						StreamMetadataCallback callback = new StreamMetadataCallback(
								this, item);
						StreamInfoTask streamInfo = new StreamInfoTask(callback);

						trackInfoTask = streamInfo;
						streamInfo.execute(new String[] {item.getUri()});
					} else {
						trackInfoItem = item;
						PodcastTrackLoadCallback callback = new PodcastTrackLoadCallback(
								this, item);

						if (item.isAsset()) {
							MetadataTask metadata = new MetadataTask(callback);
							trackInfoTask = metadata;

							try {
								AssetFileDescriptor fd;

								// Asset paths are prefixed with the playlist folder when one is
								// set. Example: folder "audio" and URI "ep1.mp3" open
								// "audio/ep1.mp3".
								String folder = item.getUri();
								String mediaFolder = playlist.getFolder();

								if (mediaFolder != null
										&& !"".equals(mediaFolder)) {
									folder = mediaFolder + "/" + folder;
								}

								fd = getAssets().openFd(folder);

								metadata.execute(new AssetFileDescriptor[] {fd});
							} catch (IOException ioe) {
								ioe.printStackTrace();

								trackInfoTask = null;
								trackInfoItem = null;

								if (uiHandler != null) {
									uiHandler.post(new PodcastTrackInfoUpdater(
											this, item));
								}
							}
						} else {
							StreamLoadTask streamInfo = new StreamLoadTask(
									callback);
							trackInfoTask = streamInfo;
							streamInfo.execute(new String[] {item.getUri()});
						}
					}
				} else {
					// With no item to fetch, an error notifier is posted instead of a task being
					// started.
					if (uiHandler != null) {
						uiHandler.post(new TrackInfoErrorNotifier(this));
					}
				}

				break;
		}
	}

	/**
	 * Shows "go to current track" only when the service holds this playlist and it has a current
	 * index; with no playlist or no service the item is hidden.
	 */
	@Override
	public boolean onPrepareOptionsMenu(
			com.actionbarsherlock.view.Menu menu) {
		MenuItem currentTrackItem = menu
				.findItem(R.id.goto_current_track);
		if (currentTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean musicCurrentlyPlaying = (playlist
						.isSamePlaylist(audioService
								.getPlaylist()));
				int currentTrack = playlist.getCurrentIndex();

				currentTrackItem.setVisible(musicCurrentlyPlaying
						&& currentTrack != -1);
			} else {
				currentTrackItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is kept until onResume, when the list can take it.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Handles the transport buttons and the shuffle and repeat indicators. Prev and next go to the
	 * service when it holds this playlist; otherwise they move the local current index and refresh
	 * the list so the highlight moves.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(
							audioService.getPlayAction(), null,
							this, audioService
							.getClass());

					// The current playlist index is sent as the track to play, and 0 is sent when
					// there is no playlist.
					int index = 0;
					if (playlist != null) {
						index = playlist.getCurrentIndex();
					}

					intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX",
							index);
					intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE",
							2);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService
							.getPauseAction(), null, this, audioService
							.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService
							.getStopAction(), null, this, audioService
							.getClass()));
				}
			} else if (id == R.id.prev) {
				if (isCurrentPlaylistPlaying()) {
					startService(new Intent(audioService
							.getPreviousAction(), null, this, audioService
							.getClass()));
				} else if (playlist != null) {
					playlist.previous();

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isCurrentPlaylistPlaying()) {
					startService(new Intent(audioService
							.getSkipAction(), null, this, audioService
							.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				CharSequence text;

				ShuffleMode currentMode = getPlayOrder();

				// Shuffle toggles: SEQUENTIAL becomes SHUFFLE, and any other mode becomes
				// SEQUENTIAL.
				if (currentMode == ShuffleMode.SEQUENTIAL) {
					currentMode = ShuffleMode.SHUFFLE;
					text = getString(R.string.audio_shuffle_is_on);
				} else {
					currentMode = ShuffleMode.SEQUENTIAL;
					text = getString(R.string.audio_shuffle_is_off);
				}
				Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
				if (audioService != null) {
					audioService.setShuffleMode(currentMode);
				}
				if (playlist != null) {
					playlist.setShuffleMode(currentMode);
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The repeat mode is read back from the preference that setRepeatMode writes,
				// defaulting to OFF; the stored name must match a RepeatMode constant for valueOf.
				RepeatMode currentRepeatMode = RepeatMode.valueOf(getSharedPreferences(
						"com.mivorio.dev236075.app249955.SoundBoardActivity",
						0).getString("REPEAT_MODE", RepeatMode.OFF.name()));

				// Cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again, with a toast for each step.
				switch (currentRepeatMode) {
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

	// Audio Service Connection
	private ServiceConnection audioServiceConnection = new StreamServiceConnection(
			this);

	// Audio Cache Connection
	private ServiceConnection audioCacheConnection = new StreamCacheServiceConnection(
			this);

	private RepeatingTask updateScheduler = new RepeatingTask(
			new StreamBlinkRunnable(this));

	/**
	 * Receiver fields are null while unregistered; onStart sets and registers them, and onStop
	 * unregisters and clears them.
	 */
	private Podcast4248$AudioServiceReceiver audioServiceReceiver;

	// Audio Cache
	private Podcast4248$AudioCacheServiceReceiver audioCacheReceiver;

	// Ringtones
	private Podcast4248$SetRingtoneReceiver ringtoneReceiver;

	// PodcastList Manager
	private Podcast4248$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Stores the text so onSaveInstanceState can save it, then shows it in the title view, looking
	 * that view up again after playTrackAt or onStop has cleared it.
	 */
	void setStatusText(String text) {
		statusText = text;

		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}

		if (titleView != null) {
			titleView.setText(text);
		}
	}

	/**
	 * Cached title view; cleared by playTrackAt and onStop so setStatusText finds it again.
	 */
	private TextView titleView;
	/**
	 * Last status text, saved under "StatusText" and passed back to setStatusText in onCreate.
	 */
	private String statusText;
	/**
	 * onDestroy removes both its drawables and drops the reference.
	 */
	private ImageView backgroundImage;
}
