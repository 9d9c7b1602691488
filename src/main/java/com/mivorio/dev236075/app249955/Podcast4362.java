/*
 * Shows a podcast playlist in a list and drives playback through a bound audio service and a bound
 * download cache service. Those services report back by broadcasts, which the four inner receivers
 * handle. The playlist is either built at once from four resource arrays or, when the arrays allow
 * expansion, loaded or expanded by the playlist manager service. That manager publishes its result
 * through a static holder and a broadcast, after which the receiver adopts the result and
 * reconciles it with whatever the audio service is playing. onStart binds the services and
 * registers the receivers, and onStop saves, unbinds and unregisters, so fields such as
 * audioService and audioCacheService are only usable between the two. List position, track-info
 * dialog contents and progress flags survive rotation through the instance bundle and private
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
import android.widget.ListAdapter;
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
 * Implements View.OnClickListener so the transport and indicator buttons in the layout can be
 * handled in onClick.
 */
public class Podcast4362 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Static switch that lets the context menu offer the download and download-and-play entries;
	 * it starts true.
	 */
	private static boolean showDownloadOptions = true;
	/**
	 * Shared by every instance; onCreate uses it to look up the value handed to
	 * UiHelper.setupActionBar.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Background sync started from the cache LOADED broadcast or from startCacheRefresh; onStop
	 * cancels it and sets the field back to null.
	 */
	CacheSyncTask5 cacheSyncTask;
	/**
	 * Inflated once in onCreateDialog for dialog 2 and refilled in onPrepareDialog each time that
	 * dialog is shown; onSaveInstanceState also reads its scroll view.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll offset of the track-info scroll view, written to the bundle only while the
	 * dialog is showing and read back with a default of 0.
	 */
	int trackInfoScrollY;
	/**
	 * The trackInfo strings feed the five sections of dialog 2; a null or empty value hides that
	 * section's heading, separator and text together.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose details are being fetched or shown; it is set before showDialog(3) and saved as
	 * "GettingTrackInfo", and a restored non-null value makes onCreate request a fresh playlist
	 * load.
	 */
	AudioItem trackInfoItem;
	/**
	 * The metadata task started by onPrepareDialog for dialog 3; onDestroy cancels it so the task
	 * does not report to a destroyed activity.
	 */
	Cancelable pendingTask;
	/**
	 * Chooses the playlist source: when true the playlist manager loads, expands and saves it, and
	 * onRestart and onStop act on it; when false the playlist is built from resource arrays in
	 * onCreate.
	 */
	private boolean playlistIsExpandable;
	/**
	 * One-shot request consumed by refreshListAdapter, which may start track 0 and then clears it;
	 * onCreate resets it to false.
	 */
	boolean needsSync;
	private boolean retainingInstance;
	/**
	 * List scroll state carried from onSaveInstanceState through onRestoreInstanceState to
	 * onResume, where it is applied once and cleared.
	 */
	private Parcelable listState;
	/**
	 * The action-bar refresh item, captured in onCreateOptionsMenu only when needRefreshAction is
	 * set; it is null before the menu exists, which is why progress requests may be deferred.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a progress-spinner request made before the refresh item existed; onCreateOptionsMenu
	 * honours it, and it is kept in the bundle across rotation.
	 */
	private boolean startProgressWhenReady;
	/**
	 * True only for expandable playlists; when false onCreateOptionsMenu removes the refresh item
	 * entirely.
	 */
	private boolean needRefreshAction;
	/**
	 * Restored from the bundle; dialog 2 is filled and the scroll offset saved only while this is
	 * set.
	 */
	boolean showingTrackInfo;
	/**
	 * Added to list positions to turn them into playlist indexes in the click and context-menu
	 * handlers.
	 */
	private int itemOffset;
	/**
	 * The playlist the list shows; the PlaylistManager broadcasts replace it, and most methods
	 * check it for null before use.
	 */
	Playlist playlist;
	CacheStore cacheStore;
	/**
	 * Receives positions from POSITION_CHANGED broadcasts while non-null; onStop clears it.
	 */
	SeekBar seekBar;
	/**
	 * Looked up lazily by id the first time it is needed, then reused.
	 */
	TextView timeCurrentView;
	/**
	 * Looked up lazily by setTrackTitle; playTrack and onStop clear it so the next call finds the
	 * view again.
	 */
	private TextView trackTitleView;
	private ImageView backgroundView;
	/**
	 * Last text passed to setTrackTitle, saved as "StatusText" and shown again by onCreate after a
	 * rotation.
	 */
	private String statusText;
	/**
	 * Bound playback service; it stays null until the connection supplies it and is nulled in
	 * onDestroy, so callers check it first.
	 */
	AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * The bound and binding flag pairs stop bindService from being called twice: binding is set
	 * before the request, and onStop clears both flags when it unbinds.
	 */
	boolean cacheServiceBound;
	private boolean cacheServiceBinding;
	AudioCacheService audioCacheService;
	private AudioCacheServiceReceiver audioCacheReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * -1 means the theme index has not been read yet; onCreate fills it from
	 * UiHelper.getThemeIndex.
	 */
	int actionBarIconId = -1;
	/**
	 * Refreshed from PodcastPreferences in each onStart so preference changes take effect after
	 * returning.
	 */
	private PlayMode playMode = PlayMode.STREAM;
	/**
	 * One toast reused by setRepeatMode, so repeated taps replace its text rather than queueing
	 * new toasts.
	 */
	private Toast toast = null;
	boolean audioServiceBound = false;
	private boolean audioServiceBinding = false;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	boolean flag = false;
	/**
	 * Posts the reset and error runnables from onPrepareDialog onto the UI thread.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	/**
	 * The same connection objects must be passed to unbindService in onStop as were given to
	 * bindService.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection8(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection8(this);
	private RepeatingTask progressTicker = new RepeatingTask(new VisibilityToggler(this));
	Runnable progressUpdater = new ProgressUpdater9(this);

	/**
	 * Handles playback broadcasts only while isPlaylistPlaying holds, so events from a service
	 * playing a different playlist leave this list untouched.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (isPlaylistPlaying()) {
				if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
					intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
					intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
					// Redraws the rows so they are rebuilt from the new playback state.
					ListAdapter adapter = getListAdapter();
					if (adapter != null) {
						((BaseAdapter) adapter).notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
					// Without a seek bar the whole position update is dropped, including the
					// elapsed-time text.
					if (seekBar != null) {
						// The position extra defaults to 0 and is used both as the seek bar
						// progress and, formatted, as the elapsed-time label.
						int pos = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
						seekBar.setProgress(pos);
						String strTime = TimeFormatter.formatMillis(pos);
						if (timeCurrentView == null) {
							timeCurrentView = (TextView) findViewById(R.id.time_current);
						}
						if (timeCurrentView != null) {
							timeCurrentView.setText(strTime);
						}
					}
				} else if ("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED"
						.equals(action)) {
				} else if ("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action)) {
				} else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) {
					// The error text goes through setTrackTitle, so it also lands in statusText
					// and survives rotation.
					String errorMessage = intent
							.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						setTrackTitle(errorMessage);
					}
				}
			}
		}
	}
	
	/**
	 * Reacts to cache service broadcasts: redraws on status changes, autoplays finished downloads,
	 * reports deletions and errors, and starts a sync once the cache file has loaded.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				// The source URI ties the broadcast to a playlist entry; a null or empty URI, or
				// one not in this playlist, is ignored.
				String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
				if (uri != null && uri.length() > 0) {
					int index = -1;
					if (playlist != null) {
						index = playlist.indexOf(uri);
					}
					if (index != -1) {
						// AUTOPLAY is true for downloads requested through "download and play", so
						// the finished file starts at its playlist index with player type 2.
						if (intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false)) {
							if (audioService != null) {
								audioService.setPlaylist(playlist);
								audioService.refresh();
								audioService.setActive(true);
							}
							// The play request goes through startService; bindAudioService then
							// binds only if no binding exists or is pending.
							Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY",
									null, Podcast4362.this, AudioService.class);
							playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", index);
							playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
							startService(playIntent);
							bindAudioService();
						}
					}
				}
			} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && playlist != null) {
					// Only deletions of files that belong to this playlist produce the toast.
					int index = playlist.indexOf(uri);
					if (index != -1) {
						Toast.makeText(Podcast4362.this, 
								R.string.downloaded_file_deleted, Toast.LENGTH_LONG)
								.show();
					}
				}
			} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
				// Only the LOADED broadcast for this exact cache file name starts a sync and
				// redraw; other files are ignored.
				if (fileName != null && fileName.equals("Podcast4362_cache.dat")) {
					cacheSyncTask = new CacheSyncTask5(Podcast4362.this);
					if (cacheSyncTask != null) {
						cacheSyncTask.execute();
					}
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action)) {
			} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
				if (errorMessage != null && errorMessage.length() > 0) {
					Toast.makeText(Podcast4362.this, errorMessage,
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
	
	/**
	 * Adopts playlists published by the playlist manager and turns its progress spinner on and
	 * off.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev236075.app249955.Podcast4362.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist field is replaced: true when the service has no
				// playlist or is playing the old one, so it should be moved to the new one.
				boolean needSynchronize = false;
				if (audioService != null) {
					if (audioService.getPlaylist() == null
							|| audioService.getPlaylist().isSamePlaylist(playlist)) {
						needSynchronize = true;
					}
				}
				// Repeat is always reset to OFF on adoption, while shuffle is carried over through
				// getShuffleMode, which still reads the old playlist at this point.
				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode shuffleMode = getShuffleMode();
				// The manager hands over its result through a static holder; when that is null
				// nothing changes.
				Playlist stored = Podcast4362_PlaylistManager.getCurrentPlaylist();
				if (stored != null) {
					playlist = stored;
					playlist.setRepeatMode(repeatMode);
					playlist.setShuffleMode(shuffleMode);
					// Syncing before the adapter refresh lets the new playlist take over the
					// service's current index and state before the rows are drawn; savePlaylist
					// then writes it back to the JSON file.
					syncWithServicePlaylist(playlist);
					refreshListAdapter(getListView());
					savePlaylist();
					if (needSynchronize) {
						audioService.setPlaylist(playlist);
						audioService.refresh();
					}
					// Rebuilds the options menu so the go-to-current-track visibility and the
					// share intent reflect the new playlist.
					invalidateOptionsMenu();
				}
			} else if ("com.mivorio.dev236075.app249955.Podcast4362.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// If no stored playlist could be loaded, it is rebuilt from the resource arrays
				// instead.
				expandPlaylist();
			} else if ("com.mivorio.dev236075.app249955.Podcast4362.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same adoption as PLAYLIST_LOADED except it does not save, because the expand
				// request already asks the manager to save, and it always hides the spinner.
				boolean needSynchronize = false;
				if (audioService != null) {
					if (audioService.getPlaylist() == null
							|| audioService.getPlaylist().isSamePlaylist(playlist)) {
						needSynchronize = true;
					}
				}
				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode shuffleMode = getShuffleMode();
				Playlist stored = Podcast4362_PlaylistManager.getCurrentPlaylist();
				if (stored != null) {
					playlist = stored;
					playlist.setRepeatMode(repeatMode);
					playlist.setShuffleMode(shuffleMode);
					syncWithServicePlaylist(playlist);
					refreshListAdapter(getListView());
					if (needSynchronize) {
						audioService.setPlaylist(playlist);
						audioService.refresh();
					}
					invalidateOptionsMenu();
				}
				hideRefreshProgress();
			} else if ("com.mivorio.dev236075.app249955.Podcast4362.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.mivorio.dev236075.app249955.Podcast4362.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The status extra is parsed with valueOf, which throws IllegalArgumentException
				// for a name that is not a PlaylistStatus constant; only ERROR_EXPANDING changes
				// anything here.
				String status = intent.getStringExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS");
				if (status != null) {
					PlaylistStatus code = PlaylistStatus.valueOf(status);
					switch (code) {
						case ERROR_EXPANDING:
							hideRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}
	
	/**
	 * Builds share text as title, a parenthesised list of the present artist, album and date
	 * parts, then the URI, all passed into the listening_to string. For example, title "Ep 1",
	 * artist "Ann", no album and a date give "Ep 1 (Ann, <date>) <uri>". Without a title only the
	 * URI is used, and a null item gives an empty argument.
	 */
	private String describeTrack(AudioItem audioItem) {
		String strShare = "";
		if (audioItem != null) {
			String strTitle = audioItem.getTitle();
			if (strTitle != null && strTitle.length() > 0) {
				String strArtist = audioItem.getArtist();
				String strAlbum = audioItem.getAlbum();
				String tempDate = audioItem.getDate();
				boolean hasArtist = (strArtist != null && strArtist.length() > 0);
				boolean hasAlbum = (strAlbum != null && strAlbum.length() > 0);
				boolean hasTempDate = (tempDate != null && tempDate.length() > 0);
				if (hasArtist || hasAlbum || hasTempDate) {
					strTitle += " (";
					if (hasArtist) {
						strTitle += strArtist;
						if (hasAlbum) {
							strTitle += ", ";
							strTitle += strAlbum;
						}
						if (hasTempDate) {
							strTitle += ", ";
							// The date string is parsed and then formatted as a date with an
							// abbreviated month and no time of day.
							Date date = DateParser.parse(tempDate);
							strTitle += DateUtils.formatDateTime(this, date.getTime(), 
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
						}
					} else if (hasAlbum) {
						strTitle += strAlbum;
						if (hasTempDate) {
							strTitle += ", ";
							Date date = DateParser.parse(tempDate);
							strTitle += DateUtils.formatDateTime(this, date.getTime(), 
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
						}
					} else if (hasTempDate) {
						Date date = DateParser.parse(tempDate);
						strTitle += DateUtils.formatDateTime(this, date.getTime(), 
								DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
					}
					strTitle += ")";
				}
				if (strTitle.length() > 0) {
					strTitle += " ";
				}
				strTitle += audioItem.getUri();
				strShare = strTitle;
			} else {
				String tempTitle = audioItem.getUri();
				if (tempTitle != null && tempTitle.length() > 0) {
					tempTitle = audioItem.getUri();
					strShare = tempTitle;
				} else {
					strShare = "";
				}
			}
			
		}
		// Every path, including an empty description, is wrapped by the listening_to format
		// string.
		return getString(R.string.listening_to, strShare); 
	}
	
	/**
	 * Picks the share text in order of preference: the active service's current title plus the
	 * item URI, else a description of the playlist's current item, else the activity title.
	 */
	private Intent createShareIntent() {
		String strShare = "";
		if (audioService != null && audioService.isActive()) {
			String trackName = audioService.getCurrentTitle();
			// A title equal to the no_track placeholder is skipped so the text never says the user
			// is listening to no track.
			if (trackName != null && trackName.length() > 0
					&& !trackName.equals(getString(R.string.no_track))) {
				strShare = getString(R.string.listening_to, trackName); 
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				if (strShare.length() > 0) {
					strShare += " ";
				}
				strShare += audioItem.getUri();
			}
		} else if (playlist != null) {
			if (playlist.getCurrentIndex() != -1) {
				AudioItem audioItem = playlist.getCurrentItem();
				strShare = describeTrack(audioItem);
			}
		}
		if (strShare.length() == 0) {
			strShare = getString(R.string.listening_to, UiHelper.getActivityTitle(
					Podcast4362.this, actionBarIconId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, strShare);
		return shareIntent;
	}

	/**
	 * Applies the mode to the service and the playlist and persists it under REPEAT_MODE, where
	 * the repeat indicator's click handler reads it back to pick the next mode. The options menu
	 * passes null to skip the toast.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				// commit writes synchronously, so a quick second tap already reads the new mode.
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			if (toastText != null && toastText.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(toastText);
					toast.show();
				}
			}
		}
	}
	
	/**
	 * statusText is kept even when the view cannot be found, so the text is still saved for the
	 * next onCreate.
	 */
	private void setTrackTitle(String trackTitle) {
		this.statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	void setCurrentTime(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	void startCacheRefresh() {
		// Kept in cacheSyncTask so onStop can cancel it.
		cacheSyncTask = new CacheSyncTask5(this);
		cacheSyncTask.execute();
	}

	// True when the cached copy of the given file exists on disk.
	final boolean isDownloaded(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Maps a RingtoneManager type to its label; any other value throws IllegalArgumentException,
	 * so callers must pass one of the three types.
	 */
	private String getTypeName(int type) {
		String typeName;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	/**
	 * Checks, in order, external storage, playlist, a valid index and a non-live item before
	 * starting SetRingtoneService with the item, folder and type. Each failed check shows its own
	 * toast instead.
	 */
	private void setRingtone(int index, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(index)) {
					audioItem = playlist.getItem(index);
				}
				if (audioItem != null) {
					if (audioItem.getType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else {
						boolean hasTelpehonyService = true;
						// A missing TelephonyManager is treated as a phone; only PHONE_TYPE_NONE
						// marks the device as having no telephony.
						TelephonyManager telMan = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
						if (telMan != null) {
							if (telMan.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
								hasTelpehonyService = false;
							}
						}
						// Notification and alarm sounds are allowed without telephony, but the
						// ringtone type is refused on such devices.
						if (hasTelpehonyService || type != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						} else {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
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
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
							getTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager to load the saved JSON playlist, passing the argument as MAX_AGE_MILLISECS;
	 * the answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long minUpdateFrequency) {
		Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4362.PlaylistManager.action.LOAD", null, this, Podcast4362_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4362_playlist.json");
		intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.MAX_AGE_MILLISECS", minUpdateFrequency);
		startService(intent);
	}
	
	/**
	 * Creates the adapter the first time and only updates it afterwards. It then restores the list
	 * position saved by savePosition and runs the one-shot needsSync start.
	 */
	void refreshListAdapter(ListView list) {
		if (list != null) {
			ListAdapter adapter = getListAdapter();
			if (adapter == null) {
				// A new adapter receives audioCacheService even if it is still null; later updates
				// replace the cache store only with a non-null service.
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast4362));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						playlistAdapter.setCacheStore(audioCacheService);
					}
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listPos = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				// Scrolls getListView() rather than the list argument, to the row and pixel offset
				// stored as listIndex and listTop.
				getListView().setSelectionFromTop(listPos, top);
			}
			if (needsSync && playlist != null && audioService != null) {
				boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// Starts track 0 when the service is stopped, or when it is paused on a different
				// playlist; a paused service on this playlist keeps its place.
				if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
					playTrack(0);
				}
				needsSync = false;
			}
		}
	}

	// Hands the given playlist to the audio service, keeping the track it is currently on.
	private void syncWithServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.logState();
				// If the service's playlist does not match the current field, the new playlist is
				// handed over only when it is the same playlist as the service's; otherwise the
				// method returns and the service keeps what it plays.
				if (!servicePlaylist.matches(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's current index is trusted only if its item is the one the
					// service reports. Otherwise the reported item is searched in the new
					// playlist, first as an item and then by URI. For example, a stale index 3
					// whose item now sits at 5 resolves to 5.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1
							|| !AudioItem.isSameItem(
									servicePlaylist.getItem(index),
									audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							index = newPlaylist.indexOf(audioItem);
							if (index == -1) {
								index = newPlaylist.indexOf(audioItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's current index
					// as it was.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The service's playback state is copied whenever the service already had a
				// playlist.
				newPlaylist.setState(audioService.getPlaybackState());
			}
			// Also reached when the service has no playlist at all, so the service simply adopts
			// the new one.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	/**
	 * Precedence is the playlist's mode, then the service's, then SEQUENTIAL when neither exists.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getShuffleMode();
			} else if (audioService != null) {
				mode = audioService.getShuffleMode();
			} else {
				mode = ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	/**
	 * True only when the service exists and holds this same playlist; broadcasts and the previous
	 * and next buttons use it to decide whether the service is driving this list.
	 */
	final boolean isPlaylistPlaying() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Stores the first visible row and the pixel offset of its top edge for refreshListAdapter,
	 * plus the playlist state and current index. For example, row 7 scrolled 20 pixels above the
	 * top is saved as listIndex 7 and listTop -20.
	 */
	private void savePosition() {
		int firstVisibleItem = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int topOffset = view == null ? 0 : view.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisibleItem);
				editor.putInt("listTop", topOffset);
				if (playlist != null) {
					editor.putString("playerState", 
							playlist.getState().name());
					editor.putInt("currentTrack", 
							playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * Publishes an empty playlist shell to the manager's holder before starting the EXPAND
	 * request, so the manager fills it from the four resource arrays and saves it. The local
	 * playlist shadows the field, which changes only when the EXPANDED broadcast arrives. The
	 * spinner stays up until that broadcast or ERROR_EXPANDING.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4362.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast4362_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this)
				.setName("Podcast4362/podcast_playlist_249955_236075_4362")
				.setExpandMode(ExpandMode.MANUAL)
				.setShuffleMode(getShuffleMode())
				.setRepeatMode(RepeatMode.OFF)
				.setDetailActivity("com.mivorio.dev236075.app249955.Podcast4362_Episode")
				.build();
		if (playlist != null) {
			Podcast4362_PlaylistManager.setCurrentPlaylist(playlist);
	        int filesResourceId = R.array.Podcast4362_track_files;
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILES_RES_ID", 
					filesResourceId);
	        int titlesResourceId = R.array.Podcast4362_track_titles;
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TITLES_RES_ID", 
					titlesResourceId);
	        int descriptionsResourceId = R.array.Podcast4362_track_descriptions;
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
					descriptionsResourceId);
	        int typesResourceId = R.array.Podcast4362_track_types;
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					typesResourceId);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", 
					"Podcast4362_playlist.json");
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}
	
	/**
	 * The holder must hold the playlist before the SAVE intent is sent, because the save request
	 * names only the file.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4362.PlaylistManager.action.SAVE", null, this, Podcast4362_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4362_playlist.json");
		Podcast4362_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Sets the current index, takes the track from the list adapter and hands the playlist to the
	 * service. It then sends the play action with TRACK_INDEX and, when the cache has a stored
	 * position of 0 or more, SEEK_TO. It expects the adapter to be set and its positions to match
	 * playlist indexes.
	 */
	final void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		ListAdapter adapter = getListAdapter();
		AudioItem track = (AudioItem) adapter.getItem(index);
		if (track != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setActive(true);
			Intent intent = new Intent(audioService.getPlayAction(), null,
					Podcast4362.this, audioService.getClass());
			intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", index);
			if (audioCacheService != null) {
				int seekTo = audioCacheService.getPosition(track.getUri());
				if (seekTo >= 0) {
					intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekTo);
				}
			}
			startService(intent);
			// Cleared so the next setTrackTitle looks up the title view again.
			trackTitleView = null;
			if (!audioServiceBound) {
				audioServiceBinding = true;
				// Binds using the play intent itself when no binding exists yet.
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}
	
	/**
	 * Binds with the START action and player type 2; BIND_AUTO_CREATE creates the service if it is
	 * not running. Both flags are checked so a pending bind is not repeated.
	 */
	final void bindAudioService() {
		if (!audioServiceBound && !audioServiceBinding) {
			audioServiceBinding = true;
			Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * Shows the spinner at once if the refresh item exists; otherwise it records the request so
	 * onCreateOptionsMenu can apply it.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}
	
	/**
	 * Also drops any deferred request, so a spinner asked for before the menu existed is not shown
	 * later.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Hooks run before the default back handling, which may finish the activity.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Dispatches button clicks. Play uses the playlist's current index, or 0 without a playlist.
	 * Previous and next go to the service only while it plays this playlist; otherwise they move
	 * the local cursor and redraw the list.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			Intent intent;
			int viewId = v.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					intent = new Intent(audioService.getPlayAction(), null,
							Podcast4362.this, audioService.getClass());
					intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", playlist != null
							? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					intent = new Intent(audioService.getPauseAction(), null,
							Podcast4362.this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					intent = new Intent(audioService.getStopAction(), null,
							Podcast4362.this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				if (isPlaylistPlaying()) {
					intent = new Intent(audioService.getPreviousAction(), null,
							Podcast4362.this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						ListAdapter adapter = getListAdapter();
						if (adapter != null) {
							((BaseAdapter) adapter).notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.next) {
				if (isPlaylistPlaying()) {
					intent = new Intent(audioService.getSkipAction(), null,
							Podcast4362.this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						ListAdapter adapter = getListAdapter();
						if (adapter != null) {
							((BaseAdapter) adapter).notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Toggles between the two modes: SEQUENTIAL becomes SHUFFLE, and any other mode
				// becomes SEQUENTIAL.
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					ShuffleMode newMode = ShuffleMode.SHUFFLE;
					Toast.makeText(this, R.string.audio_shuffle_is_on, Toast.LENGTH_SHORT).show();
					if (audioService != null) {
						audioService.setShuffleMode(newMode);
					}
					if (playlist != null) {
						playlist.setShuffleMode(newMode);
					}
				} else {
					ShuffleMode newMode = ShuffleMode.SEQUENTIAL;
					Toast.makeText(this, R.string.audio_shuffle_is_off, Toast.LENGTH_SHORT).show();
					if (audioService != null) {
						audioService.setShuffleMode(newMode);
					}
					if (playlist != null) {
						playlist.setShuffleMode(newMode);
					}
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, starting from the
				// persisted mode with OFF as default. A stored name that is not a RepeatMode
				// constant makes valueOf throw.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (repeatMode) {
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
	
	/**
	 * onCreateContextMenu adds each entry with the row position as item id and the action as group
	 * id; here the offset is added back to get the playlist index, and the group id selects the
	 * action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		int index = item.getItemId();
		// An item id of -1 carries no row, so it goes straight to the default handling.
		if (index != -1) {
			index += itemOffset;
			switch (item.getGroupId()) {
				// Groups 1 to 3 run only when the matching enabled flag is set, each calling
				// setRingtone with its RingtoneManager type.
				case 1:
					if (ringtoneEnabled) {
						setRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationEnabled) {
						setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmEnabled) {
						setRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				// Shares the chosen row's description rather than the currently playing track.
				case 4:
					// share
					if (shareEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null) {
								String strShare = describeTrack(audioItem);
								if (strShare.length() == 0) {
									strShare = getString(R.string.listening_to, UiHelper.getActivityTitle(
											Podcast4362.this, actionBarIconId));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, strShare);
							} else {
								Toast.makeText(this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				// Remembers the item and shows the progress dialog; onPrepareDialog for dialog 3
				// then starts the fetch.
				case 6:
					// track info
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioItem.getType().isLiveStream();
							trackInfoItem = audioItem;
							showDialog(3);
						}
					}
					break;
				// A bound cache service downloads directly. Otherwise the cache service is started
				// with AUTOPLAY true, and its DOWNLOADED broadcast later makes
				// AudioCacheServiceReceiver start playback.
				case 11:
					// download and play
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent intentDownload = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, Podcast4362.this.getApplicationContext(), AudioCacheService.class);
								intentDownload.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", audioItem.getUri());
								intentDownload.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
								startService(intentDownload);
							}
						}
					}
					break;
				// Same as download-and-play but with AUTOPLAY false, so the finished file is only
				// cached.
				case 12:
					// download
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent intentDownload = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, Podcast4362.this.getApplicationContext(), AudioCacheService.class);
								intentDownload.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", audioItem.getUri());
								intentDownload.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
								startService(intentDownload);
							}
						}
					}
					break;
				// Cancelling needs a bound cache service; without one the selection does nothing.
				case 13:
					// cancel download
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				// Both stream and play go through playTrack, which decides about seeking from the
				// cached position.
				case 14:
					// stream
					playTrack(index);
					break;
				case 15:
					// play
					playTrack(index);
					break;
				// Pause and stop act only when the service holds this playlist and the index is
				// valid; the index itself is not sent, so the service acts on its own current
				// track.
				case 16:
					// pause
					if (audioService != null && playlist != null) {
						boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
						boolean canPlay = isSamePlaylist && playlist.isValidIndex(index);
						if (isSamePlaylist && canPlay) {
							audioService.refresh();
							audioService.setActive(true);
							Intent intent = new Intent(audioService.getPauseAction(), null, Podcast4362.this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 17:
					// stop
					if (audioService != null && playlist != null) {
						boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
						boolean canPlay = isSamePlaylist && playlist.isValidIndex(index);
						if (isSamePlaylist && canPlay) {
							audioService.refresh();
							audioService.setActive(true);
							Intent intent = new Intent(audioService.getStopAction(), null, Podcast4362.this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 18:
					// rewind
					if (audioService != null && playlist != null) {
						// When this playlist is playing, rewind seeks the service to 0. When the
						// cache service is bound it also calls setPosition with 0 for the file. The
						// list is redrawn only if one of these ran.
						boolean changed = false;
						boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
						boolean canPlay = isSamePlaylist && playlist.isValidIndex(index);
						if (isSamePlaylist && canPlay) {
							audioService.refresh();
							audioService.setActive(true);
							changed = true;
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setPosition(playlist.getUri(index), 0);
								changed = true;
							}
						} else if (audioCacheService != null) {
							audioCacheService.setPosition(playlist.getUri(index), 0);
							changed = true;
						}
						if (changed) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// Deletes through the bound cache service or, when unbound, by starting it with a
				// DELETE request; the DELETED broadcast then shows the toast.
				case 19:
					// delete
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteItem(audioItem.getUri());
							} else {
								Intent intentDelete = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, Podcast4362.this.getApplicationContext(), AudioCacheService.class);
								intentDelete.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", audioItem.getUri());
								startService(intentDelete);
							}
						}
					}
					break;
				default:
					result = super.onContextItemSelected(item);
					break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}
	
	/**
	 * Sets up the layout and action bar, restores the bundle and then picks the playlist source,
	 * unless the manager is already busy from an earlier instance.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// -1 marks the theme index as not yet read.
		if (actionBarIconId == -1) {
			actionBarIconId = UiHelper.getThemeIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, false, themeHelper.lookup(this, "gallery"));
			UiHelper.applyTheme(this, actionBar, actionBarIconId);
		}
		ListView list = getListView();
		registerForContextMenu(list);
		
		View view = findViewById(R.id.background_frosting);
		if (view != null) {
			view.setBackgroundColor(0x7F333333);
		}
		boolean showStatus = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				// A track-info fetch in progress at rotation counts as status to show, which
				// forces a fresh playlist load.
				showStatus = true;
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
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// No automatic start is wanted on creation; only later code may request one through
		// needsSync.
		needsSync = false;
		// If the manager is already loading or expanding, no new request is sent; its broadcast
		// will reach the receiver registered in onStart.
		if (!Podcast4362_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast4362_track_types, R.array.Podcast4362_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				// Passes 0 when the track-info dialog was showing or being fetched, otherwise
				// 86400000L.
				loadPlaylist(showingTrackInfo || showStatus ? 0 : 86400000L);
			} else {
				// A non-expandable playlist is complete from the four resource arrays and can be
				// shown at once.
				playlist = new PlaylistBuilder(this)
					.setName("Podcast4362/podcast_playlist_249955_236075_4362")
					.setTracks(this,
							R.array.Podcast4362_track_files,
							R.array.Podcast4362_track_titles,
							R.array.Podcast4362_track_descriptions,
							R.array.Podcast4362_track_types)
					.setExpandMode(ExpandMode.MANUAL)
					.setShuffleMode(getShuffleMode())
					.setRepeatMode(RepeatMode.OFF)
					.setDetailActivity("com.mivorio.dev236075.app249955.Podcast4362_Episode")
					.build();
				refreshListAdapter(list);
			}
		} else {
			// On a fresh start the flags are not in a bundle, so they are recomputed from the
			// resource arrays.
			if (savedInstanceState == null) {
				needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast4362_track_types, R.array.Podcast4362_track_files);
			}
			// Shows or defers the spinner while an expansion from an earlier instance is still
			// running.
			if (Podcast4362_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
		ActivityHooks.setupLayout(this, layout);
		ActivityUtils.init(this);
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}
	
	/**
	 * Builds the per-row menu from the item's cache state and the service's playback state.
	 * Entries are added with the row position as id and the action as group, which
	 * onContextItemSelected decodes.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int realPosition = info.position;
		int position = itemOffset + realPosition;
		AudioItem audioItem;
		if (playlist != null && playlist.isValidIndex(position)) {
			audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Without a bound cache service only the share entry, when enabled, is offered.
			if (audioCacheService != null) {
				// This branch covers downloadable remote items not yet cached; local,
				// non-downloadable and cached items fall to the else branch.
				if (audioItem != null && audioItem.isDownloadable() && !audioItem.isLocal()
						&& !audioCacheService.isCached(audioItem.getUri())) {
					if (showDownloadOptions) {
						CacheState downloadState = audioCacheService.getStatus(audioItem.getUri());
						// Downloading is offered unless the item is QUEUED, DOWNLOADING,
						// DOWNLOADED or PLAYING, and download-and-play is also hidden while
						// STREAMING. For example, a STREAMING item shows only the plain download
						// entry.
						boolean canDownload = downloadState != CacheState.QUEUED
								&& downloadState != CacheState.DOWNLOADING
								&& downloadState != CacheState.DOWNLOADED
								&& downloadState != CacheState.PLAYING;
						if (canDownload) {
							if (audioCacheService.getStatus(audioItem.getUri()) != CacheState.STREAMING) {
								menu.add(11, info.position, 0,
										R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, info.position, 0,
									R.string.audio_context_menu_download);
						}
					}
					if (audioCacheService.getStatus(audioItem.getUri()) == CacheState.DOWNLOADING) {
						menu.add(13, info.position, 0,
								R.string.audio_context_menu_cancel_download);
					}
					// Streaming is offered unless the item is already streaming, downloading,
					// downloaded or playing.
					CacheState streamState = audioCacheService.getStatus(audioItem.getUri());
					if (streamState != CacheState.STREAMING && streamState != CacheState.DOWNLOADING
							&& streamState != CacheState.DOWNLOADED && streamState != CacheState.PLAYING) {
						menu.add(14, info.position, 0,
								R.string.audio_context_menu_stream);
					}
					// Pause needs the service playing this playlist, and stop needs it playing or
					// paused. Rewind needs a service position above 0, or otherwise a cached
					// resume position above 0.
					boolean isSamePlaylist = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
					boolean canPlay = isSamePlaylist && playlist.isValidIndex(position);
					if (canPlay && audioService.isPlaying()) {
						menu.add(16, info.position, 0,
								R.string.audio_context_menu_pause);
					}
					if (canPlay && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, info.position, 0,
								R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getPosition(audioItem.getUri()) > 0) {
						menu.add(18, info.position, 0,
								R.string.audio_context_menu_rewind);
					}
				} else {
					// Here the playlist's own playback state, not the service's, decides which
					// entries appear.
					boolean isSamePlaylist = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
					boolean canPlay = isSamePlaylist && playlist.isValidIndex(position);
					PlaybackState playerState = playlist.getState();
					// Play is hidden only when this playlist is in the service and its state is
					// Playing.
					if (!canPlay || playerState != PlaybackState.Playing) {
						menu.add(15, info.position, 0,
								R.string.audio_context_menu_play);
					}
					if (canPlay) {
						// Pause is also offered while Preparing, and stop in any state other than
						// Stopped.
						if (playerState == PlaybackState.Playing || playerState == PlaybackState.Preparing) {
							menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
						}
						if (playerState != PlaybackState.Stopped) {
							menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						}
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
					// Delete appears only for items the cache holds.
					if (audioItem != null && audioCacheService.isCached(audioItem.getUri())) {
						menu.add(19, info.position, 0,
								R.string.audio_context_menu_delete);
					}
				}
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Dialog ids: 0 is the about box, 2 shows track details, and 3 is the progress dialog shown
	 * while those details are fetched.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 0:
				dialog = AboutDialog.createAboutDialog(this);
				break;
			case 2:
				// track info
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new ClickDismissListener2(this))
						.setOnCancelListener(new CancelDismissListener(this))
						.create();
				break;
			case 3:
				// getting track info
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskListener7(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	
	/**
	 * The share intent is computed when the menu is built; invalidateOptionsMenu in the playlist
	 * receiver rebuilds it after a playlist change.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		UiHelper.addCommonMenuItems(inflater, menu, true);
		// Captures the refresh item and applies any spinner request made before the menu existed.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels the running metadata task and drops references to the item, the service and the
	 * background view's drawables when the activity goes away.
	 */
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		AudioService tempPlayer = audioService;
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}
	
	/**
	 * Opens the episode screen for the clicked index after publishing the playlist through the
	 * manager's holder; CLEAR_TOP brings an existing episode screen forward instead of stacking
	 * another.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id) {
		int index = pos + itemOffset;
		if (index >= 0) {
			Intent intent = new Intent(this, Podcast4362_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", index);
			Podcast4362_PlaylistManager.setCurrentPlaylist(playlist);
			ActivityHooks.launch(this, new StartActivityRunnable(this, intent));
		}
		super.onListItemClick(l, v, pos, id);
	}

	/**
	 * Handles this screen's items first, then offers the item to UiHelper, then to the superclass;
	 * each step runs only if the previous one left result false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		Intent intent;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					intent = new Intent(audioService.getStopAction(), null,
							Podcast4362.this, audioService.getClass());
					startService(intent);
				}
				result = true;
				break;
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				result = true;
				break;
			case R.id.refresh:
				// Saves the scroll position first so refreshListAdapter can restore it after the
				// expanded playlist arrives.
				savePosition();
				expandPlaylist();
				result = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				result = true;
				break;
			case R.id.shuffle_mode_on:
			{
				ShuffleMode newMode = ShuffleMode.SHUFFLE;
				if (audioService != null) {
					audioService.setShuffleMode(newMode);
				}
				if (playlist != null) {
					playlist.setShuffleMode(newMode);
				}
				result = true;
			}
				break;
			case R.id.shuffle_mode_off:
			{
				ShuffleMode newMode = ShuffleMode.SEQUENTIAL;
				if (audioService != null) {
					audioService.setShuffleMode(newMode);
				}
				if (playlist != null) {
					playlist.setShuffleMode(newMode);
				}
				result = true;
			}
				break;
			case R.id.repeat_mode_off:
				// Without a playlist the repeat items are left unhandled and fall through to
				// UiHelper.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;
			// Always consumed; when the service is not on this playlist or there is no current
			// index, a toast explains instead.
			case R.id.goto_current_track:
			{
				boolean gotoCurrent = false;
				if (playlist != null && audioService != null) {
					boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					int currentIndex = playlist.getCurrentIndex();
					if (isSamePlaylist && currentIndex != -1) {
						Intent gotoCurrentIntent = new Intent(this, Podcast4362_Episode.class);
						gotoCurrentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						gotoCurrentIntent.putExtra("TRACK_INDEX", currentIndex);
						Podcast4362_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(gotoCurrentIntent);
						gotoCurrent = true;
					}
				}
				if (!gotoCurrent) {
					Toast.makeText(this, R.string.no_current_track,
							Toast.LENGTH_LONG).show();
				}
				result = true;
			}
				break;
			default:
				break;
		}
		if (!result) {
			result = UiHelper.handleMenuItem(this, item);
		}
		if (!result) {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	protected void onPause() {
		// Saves the list position and playback state each time the screen loses focus.
		ActivityHooks.onPause(this);
		super.onPause();
		savePosition();
		retainingInstance = false;
	}
	
	/**
	 * Dialog 2 is filled from the trackInfo fields; dialog 3 picks and starts the task that
	 * fetches those fields for trackInfoItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Filling needs both the flag and the inflated view; otherwise the dialog shows
			// whatever it held before.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				// Each optional section shows its heading, separator and text together when the
				// value is non-empty, and hides all three otherwise.
				View headingView = trackInfoView.findViewById(R.id.artist_heading);
				View separatorView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.album_heading);
				separatorView = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);
					}
					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.year_heading);
				separatorView = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				separatorView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);
					}
					if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.description_heading);
				separatorView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);
					}
					if (descriptionView != null) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);
						// The scroll is posted to the scroll view's queue rather than applied
						// directly, so it runs on a later pass of the UI thread after the text is
						// set.
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollRunnable7(this, scrollView));
						}
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Live streams are probed from their URI by StreamInfoTask, assets by MetadataTask
			// from an opened file descriptor, and other items by StreamLoadTask from their URI.
			// Each task is kept in pendingTask so it can be cancelled.
			final AudioItem temptrackInfoItem = trackInfoItem;
			if (temptrackInfoItem != null) {
				if (temptrackInfoItem.getType().isLiveStream()) {
					trackInfoItem = temptrackInfoItem;
					StreamMetadataCallback2 listener = new StreamMetadataCallback2(this, temptrackInfoItem);
					StreamInfoTask streamInfoTask = new StreamInfoTask(listener);
					pendingTask = streamInfoTask;
					streamInfoTask.execute(new String[] {temptrackInfoItem.getUri()});
				} else {
					trackInfoItem = temptrackInfoItem;
					TrackInfoCallback5 trackInfoListener = new TrackInfoCallback5(this, temptrackInfoItem);
					if (temptrackInfoItem.isAsset()) {
						MetadataTask metadataTask = new MetadataTask(trackInfoListener);
						pendingTask = metadataTask;
						try {
							String file = temptrackInfoItem.getUri();
							String folder = playlist.getFolder();
							// The playlist folder is prefixed to asset paths; for example folder
							// "audio" and URI "ep1.mp3" open "audio/ep1.mp3", and an empty or null
							// folder leaves the URI unchanged.
							if (folder != null && !"".equals(folder)) {
								file = folder + "/" + file;
							}
							AssetFileDescriptor afd = getAssets().openFd(file);
							metadataTask.execute(new AssetFileDescriptor[] {afd});
						} catch (IOException e) {
							e.printStackTrace();
							pendingTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new ResetInfoRunnable(this, temptrackInfoItem));
							}
						}
					} else {
						StreamLoadTask streamLoadTask = new StreamLoadTask(trackInfoListener);
						pendingTask = streamLoadTask;
						streamLoadTask.execute(new String[] {temptrackInfoItem.getUri()});
					}
				}
			} else {
				// With no item to describe, a toast runnable is posted instead of starting a task.
				if (handler != null) {
					handler.post(new ToastRunnable(this));
				}
			}
		}
	}
	
	/**
	 * The go-to-current-track item is visible only when the service holds this playlist and it has
	 * a current index.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = false;
		MenuItem gotoMenuItem = menu.findItem(R.id.goto_current_track);
		if (gotoMenuItem != null) {
			if (playlist != null && audioService != null) {
				boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				if (isSamePlaylist && currentIndex != -1) {
					gotoMenuItem.setVisible(true);
				} else {
					gotoMenuItem.setVisible(false);
				}
			} else {
				gotoMenuItem.setVisible(false);
			}
		}
		result = super.onPrepareOptionsMenu(menu);
		return result;
	}

	/**
	 * For expandable playlists the manager's stored status decides the refresh: EXPANDED expands
	 * again, SAVED reloads from the file with 86400000L as maximum age, and any other status does
	 * nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistIsExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = 
					Podcast4362_PlaylistManager.readStoredStatus(this);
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
		// Kept until onResume, when the list view can take it.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and cleared, so later resumes keep the user's own scrolling.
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
	
	/**
	 * The keys written here must match those onCreate reads. The scroll offset is written only
	 * while the track-info dialog is showing, so otherwise onCreate reads its default of 0.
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
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}
	
	/**
	 * Binds both services and registers the four receivers. Each registration is guarded by its
	 * field being null, and onStop unregisters and nulls them, so a start without an intervening
	 * stop registers nothing twice.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		UiHelper.updateActionBar(getSupportActionBar(), actionBarIconId);
		playMode = PodcastPreferences.getDefaultPlayMode(this);
		bindAudioService();
		if (!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;
			// The cache service is bound with its START action; the binding flag prevents a second
			// request while the first is pending.
			Intent cacheServiceIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(cacheServiceIntent, cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
			// Adds CATEGORY_DEFAULT to the filter, so only broadcasts whose categories are all
			// covered by it match.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new AudioCacheServiceReceiver();
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.Podcast4362.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev236075.app249955.Podcast4362.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev236075.app249955.Podcast4362.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev236075.app249955.Podcast4362.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev236075.app249955.Podcast4362.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
	}
	
	
	/**
	 * Tears down in dependency order: save an expandable playlist unless the manager is busy,
	 * cancel the sync, unbind audio, detach the adapter's cache store, then unbind the cache,
	 * unregister receivers and drop cached views.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Skipped while the manager is saving or expanding, since that work will write the file
		// itself.
		if (playlistIsExpandable && !Podcast4362_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (audioServiceBound) {
			unbindService(audioConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
		}
		PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
		if (playlistAdapter != null) {
			// The cast selects the CacheStore overload; the adapter stops using the cache service
			// before it is unbound.
			playlistAdapter.setCacheStore((CacheStore) null);
		}
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
		}
		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		// Also clears any deferred spinner request, since the menu may be rebuilt before the next
		// expansion.
		hideRefreshProgress();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		if (audioService != null) {
		}
	}
}
