/*
 * Runs the podcast list screen: it obtains a playlist, shows it through a PlaylistAdapter, and
 * forwards user commands to AudioService and AudioCacheService. An expandable playlist is loaded
 * or expanded by the Podcast4364_PlaylistManager service and arrives later through
 * PlaylistManagerReceiver; otherwise it is built at once from resource arrays. onStart binds both
 * services and registers the four receivers, and onStop saves, unbinds and unregisters, so service
 * and receiver work is tied to the started state. The receivers and connection objects share the
 * package-private fields, and playback commands go out as start-service intents built from the
 * service's own action strings.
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
 * Implements View.OnClickListener for the transport buttons and the shuffle and repeat indicators
 * handled in onClick.
 */
public class Podcast4364 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * serviceBinding marks a bind in progress and serviceBound a completed one; startAudioService
	 * binds only when both are false, and onStop resets both after unbinding.
	 */
	boolean serviceBound = false, serviceBinding = false;
	/**
	 * The same connection instance is passed to bindService and unbindService, so it must not be
	 * replaced while bound.
	 */
	private ServiceConnection audioServiceConnection = new AltPodcastServiceConnection(this);

	/**
	 * The same pair of guards for the cache service binding done in onStart.
	 */
	boolean audioCacheBound = false, audioCacheBinding = false;
	private ServiceConnection audioCacheConnection = new PodcastCacheConnection3(this);

	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * -1 means not yet resolved; onCreate fills it from UiHelper.getThemeIndex.
	 */
	int themeStyle = -1;

	/**
	 * Whether the options menu keeps the refresh item; it follows the playlist's expandability and
	 * is saved across instance state.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;
	/**
	 * Set when the spinner is requested before the refresh item exists; onCreateOptionsMenu shows
	 * it once the item is found.
	 */
	private boolean startProgressWhenReady;
	private boolean playlistExpandable;
	/**
	 * When set, the next refreshList starts track 0 if the service is stopped or paused on another
	 * playlist, then clears it.
	 */
	boolean scrollToCurrentPending;

	/**
	 * Created on the thread that builds the activity, so posted runnables run on the UI thread.
	 */
	final private Handler handler = new Handler();

	AudioService audioService;
	AudioCacheService audioCacheService;

	/**
	 * Playlist shown by the list; PlaylistManagerReceiver replaces it after a load or expansion,
	 * and it may be null until then.
	 */
	Playlist playlist;

	CacheStore listSource;
	/**
	 * Last started cache refresh task; onStop cancels it and clears the field.
	 */
	CacheRefreshTask3 cacheLoadTask;

	private int displayRotation = -1;
	/**
	 * Added to adapter positions to form playlist indexes in the list and context-menu handlers.
	 */
	private int listOffset;
	/**
	 * ListView state saved in onSaveInstanceState and restored by onRestoreInstanceState; onResume
	 * applies it once and clears it.
	 */
	private Parcelable listState;
	/**
	 * True between onRetainNonConfigurationInstance and the next onPause.
	 */
	private boolean retainingConfig;

	/**
	 * These flags gate the matching context-menu handlers (ringtone, notification and alarm groups
	 * 1 to 3, share group 4) and the share action in the options menu.
	 */
	private boolean alarmEnabled = false;
	private boolean notificationEnabled = false;
	private boolean ringtoneEnabled = false;
	private boolean shareMenuEnabled = false;
	private boolean shareEnabled = true;

	/**
	 * Scroll offset of the track info dialog, saved in onSaveInstanceState while the dialog shows.
	 */
	int trackInfoScrollY;
	boolean dialogVisible = false;

	boolean showingTrackInfo;
	/**
	 * Track info fields shown by dialog 2 in onPrepareDialog and saved and restored with the
	 * instance state.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched; onSaveInstanceState stores it, and a restored value makes
	 * onCreate reload the playlist with max age 0.
	 */
	AudioItem trackInfoItem;
	private View trackInfoView;
	/**
	 * Running metadata task for dialog 3; onDestroy cancels it.
	 */
	Cancelable trackInfoTask;
	/**
	 * Static, so every instance shares it; it gates the download items in the context menu.
	 */
	private static boolean downloadEnabled = true;

	/**
	 * Last status message, saved with the instance state and reapplied in onCreate.
	 */
	private String statusText;

	private RepeatingTask progressUpdater;
	Runnable progressRunnable;
	SeekBar seekBar;
	TextView timeCurrentView;

	private TextView trackTitleView;

	private ImageView backgroundImage;

	private Podcast4364$AudioServiceReceiver audioServiceReceiver;
	private Podcast4364$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast4364$PlaylistManagerReceiver playlistReceiver;
	private Podcast4364$SetRingtoneReceiver ringtoneReceiver;

	private PlayMode preferredSource = PlayMode.STREAM;

	/**
	 * A single toast reused by setRepeatMode, so repeated taps update its text instead of stacking
	 * new toasts.
	 */
	private Toast toast = null;

	/**
	 * Both runnables receive this activity at construction, before onCreate runs.
	 */
	public Podcast4364() {
		super();
		progressUpdater = new RepeatingTask(new PodcastBlinkRunnable3(this));
		progressRunnable = new PodcastProgressRunnable4(this);
	}

	/**
	 * Builds share text: the title, then a parenthesised artist, album and abbreviated date, each
	 * only when present, then the URI, all inside R.string.listening_to. Example: title "Ep 1",
	 * album "Show", no artist or date gives "Ep 1 (Show) <uri>". An item without a title yields
	 * just its URI or an empty string, and a null item yields the format with an empty
	 * description.
	 */
	private String describeItem(AudioItem item) {
		String description = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String pubDate = item.getDate();
				boolean gotArtist = artist != null && artist.length() > 0;
				boolean gotAlbum = album != null && album.length()> 0;
				boolean gotPubDate = pubDate != null && pubDate.length() > 0;
				if (gotArtist || gotAlbum || gotPubDate) {
					title += " (";
					if (gotArtist) {
						title += artist;
						if (gotAlbum)
							title += ", " + album;
						if (gotPubDate)
							title += ", " + DateUtils.formatDateTime(this, DateParser.parse(pubDate).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
					}
					else if (gotAlbum) {
						title += album;
						if (gotPubDate)
							title += ", " + DateUtils.formatDateTime(this, DateParser.parse(pubDate).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
					}
					else {
						if (gotPubDate)
							title += DateUtils.formatDateTime(this, DateParser.parse(pubDate).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
					}
					title += ")";
				}
				if (title.length() > 0)
					title += " ";
				title += item.getUri();
				description = title;
			}
			else {
				description = item.getUri();
				if (description == null || description.length() == 0)
					description = "";
				else
					description = item.getUri();
			}
		}
		return getString(R.string.listening_to, description);
	}

	/**
	 * Validates before delegating: external storage must be mounted, the index valid, the item not
	 * a live stream, and a ringtone needs a phone radio; each failure shows a toast. The work
	 * itself runs in SetRingtoneService, whose result broadcasts go to SetRingtoneReceiver.
	 */
	private void setRingtone(int track, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(track))
					item = playlist.getItem(track);
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else {
						TelephonyManager tMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						// A missing TelephonyManager counts as a phone, so only a device reporting
						// PHONE_TYPE_NONE is refused, and only for ringtones.
						boolean isPhone = tMgr == null || tMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

						if (!isPhone && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else {
							Intent service = new Intent(this, SetRingtoneService.class);
							service.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_ITEM", item);
							service.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							service.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_TYPE", type);
							startService(service);
						}
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names; any other type throws, so callers
	 * must pass one of them, even on the error paths that only build a toast.
	 */
	private String getRingtoneTypeName(int type) {
		String typeName = "";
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
	 * Asks the playlist manager to load the stored JSON playlist with the given maximum age; the
	 * reply arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intentLoad = new Intent("com.mivorio.dev236075.app249955.Podcast4364.PlaylistManager.action.LOAD", null, this, Podcast4364_PlaylistManager.class);
		intentLoad.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4364_playlist.json");
		intentLoad.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intentLoad);
	}

	/**
	 * Creates the adapter on the first call and otherwise swaps the playlist into it, then
	 * restores the scroll position stored by saveListState. The cache store is only swapped when
	 * non-null, so an unbound cache does not clear it here; onStop detaches it instead. The
	 * position is applied to getListView, so the argument only has to be non-null.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				// Create new list
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast4364));
			}
			else {
				// Swap playlist
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (audioCacheService != null)
						adapter.setCacheStore(audioCacheService);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Defaults of 0 put the first row at the top when nothing was saved.
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
		    if (scrollToCurrentPending && playlist != null && audioService != null) {
		    	boolean playlistIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
		    	// Starts the first track when the service is stopped, or paused on a different
		    	// playlist; the flag is cleared either way, so this happens at most once per
		    	// request.
		    	if (audioService.isStopped() || (audioService.isPaused() && !playlistIsCurrent))
		    		playTrack(0);
		    	scrollToCurrentPending = false;
		    }
		}
	}

	/**
	 * Applies the mode to the service and the playlist, each if present, and persists its name
	 * under REPEAT_MODE, where the repeat indicator in onClick reads it back to pick the next
	 * mode. A null or empty message skips the toast, as the options-menu paths do.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null)
        	audioService.setRepeatMode(mode);
        if (playlist != null)
        	playlist.setRepeatMode(mode);
		SharedPreferences sharedPrefs = getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity", MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", mode.name());
				prefsEditor.commit();
			}
		}
        if (message != null && message.length() > 0) {
			if (message != null && message.length() > 0) {
				if (toast == null)
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				if (toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
        }
	}

	/**
	 * Keeps the message for instance-state saving and shows it in the title view, looked up lazily
	 * because onStop and playTrack clear the cached view.
	 */
	void setStatusText(String message) {
		statusText = message;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(message);
	}

	// True if the cache service has a downloaded file for this URI
	boolean isCachedFileAvailable(String uri) {
		// Also false while the cache service is unbound or the URI is empty; the check is a file
		// test on the path the service maps the URI to.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * The same lazy lookup of the time label that AudioServiceReceiver uses.
	 */
	void setCurrentTime(String time) {
		if (timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(time);
	}

	/**
	 * Keeps the new task in cacheLoadTask so onStop can cancel it.
	 */
	void startCacheRefresh() {
		cacheLoadTask = new CacheRefreshTask3(this);
		cacheLoadTask.execute();
	}

	// Hands the given playlist to the audio service, keeping its current track if the lists match
	void applyPlaylistToService(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.logState();
				if (!oldPlaylist.matches(playlist)) {
					if (!oldPlaylist.isSamePlaylist(newPlaylist))
						return;
					int index = oldPlaylist.getCurrentIndex();
					// Find corresponding item in new list and update the current track
					if (index == -1 || !AudioItem.isSameItem(oldPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1)
								index = newPlaylist.indexOf(currentItem.getUri());
						}
						else
							index = -1;
					}
					// An index of -1 or one out of range leaves the new list's current index
					// unchanged.
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// The playback state comes from the service so the new list shows what is actually
				// happening.
				newPlaylist.setState(audioService.getPlaybackState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Hooks run before super, which may finish the activity.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Transport buttons send intents built from the service's own action strings and class.
	 * Previous and next fall back to moving the local selection when the service does not hold
	 * this playlist.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The service gets this playlist first so TRACK_INDEX refers to it; without a
					// playlist, index 0 is sent.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				// Only when the service holds this playlist; otherwise the selection moves locally
				// and the rows are redrawn, with no playback.
				if (isCurrentPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isCurrentPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				String newStatus;
				ShuffleMode newMode;
				// Toggles between SEQUENTIAL and SHUFFLE; unlike repeat, the choice is not
				// persisted.
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
			        newMode = ShuffleMode.SHUFFLE;
			        newStatus = getString(R.string.audio_shuffle_is_on);
				}
				else {
			        newMode = ShuffleMode.SEQUENTIAL;
			        newStatus = getString(R.string.audio_shuffle_is_off);
				}
				Toast.makeText(this, newStatus, Toast.LENGTH_SHORT).show();
				if (audioService != null)
					audioService.setShuffleMode(newMode);
				if (playlist != null)
					playlist.setShuffleMode(newMode);
			}
			else if (id == R.id.indicator_repeat_box) {
		        // Cycles the stored mode OFF, ONE_TRACK, ALL_TRACKS and back to OFF; a missing
		        // preference counts as OFF, while a stored name that is no RepeatMode makes
		        // valueOf throw.
		        RepeatMode repeat = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (repeat) {
				case OFF:
			        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
			        break;
				case ONE_TRACK:
			        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
			        break;
				case ALL_TRACKS:
			        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
			        break;
				}
			}
		}
	}

	/**
	 * The item id carries the row position set in onCreateContextMenu and the group id picks the
	 * action; listOffset is added to turn the position into a playlist index. An id of -1 and
	 * unknown groups fall through to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
	    int position = item.getItemId();
		if (position != -1) {
			position += listOffset;
		    handled = true;
		    switch (item.getGroupId()) {
	        case 1:
	        	// The ringtone, notification and alarm groups act only when their flag is on.
	        	if (ringtoneEnabled)
	        		setRingtone(position, RingtoneManager.TYPE_RINGTONE);
	        	break;
	        case 2:
	        	if (notificationEnabled)
	        		setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
	        	break;
	        case 3:
	        	if (alarmEnabled)
	        		setRingtone(position, RingtoneManager.TYPE_ALARM);
	        	break;
	        case 4:
	        	if (shareEnabled) {
		        	Intent sendIntent = null;
		            if (playlist != null) {
			        	AudioItem audioItem = playlist.getItem(position);
			        	if (audioItem != null) {
			        		String description = describeItem(audioItem);
			        		// The activity title is the fallback text when the item gives none.
			        		if (description == null || description.length() == 0)
			        			description = getString(R.string.listening_to, UiHelper.getActivityTitle(this, themeStyle));

			        		sendIntent = new Intent();
			        		sendIntent.setType("text/plain");

				    		sendIntent.setAction(Intent.ACTION_SEND);
			        		sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, description);
			        	}
			        	else {
			            	Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			        	}
		            }
		            else {
		            	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		            }
		            if (sendIntent != null)
						startActivity(sendIntent);
	        	}
	        	break;
	        case 6:
	        	if (playlist != null) {
		        	AudioItem audioItem = playlist.getItem(position);
		        	if (audioItem != null) {
		        		audioItem.getType().isLiveStream();
        		        // Dialog 3 reads trackInfoItem in onPrepareDialog to start the metadata
        		        // task.
        		        trackInfoItem = audioItem;
        		        showDialog(3);
		        	}
	        	}
	        	break;
	        case 11:
	        	// Download and play
	        	if (playlist != null) {
	        		AudioItem audioItem = playlist.getItem(position);
	        		// Only remote, non-live items are downloaded. With a bound cache the call is
	        		// direct, its last argument matching the AUTOPLAY extra; otherwise a DOWNLOAD
	        		// intent starts the service, and AudioCacheServiceReceiver starts playback
	        		// when the download completes with autoplay.
	        		if (audioItem != null && audioItem.isRemote() && !audioItem.getType().isLiveStream()) {
	        			if (audioCacheService != null)
	        				audioCacheService.download(audioItem.getUri(), false, true);
	        			else {
	        				Intent downloadIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	        				downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", audioItem.getUri());
	        				downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
	        				startService(downloadIntent);
	        			}
	        		}
	        	}
	        	break;
	        case 12:
	        	// Download only
	        	if (playlist != null) {
	        		AudioItem audioItem = playlist.getItem(position);
	        		if (audioItem != null && audioItem.isRemote() && !audioItem.getType().isLiveStream()) {
	        			if (audioCacheService != null)
	        				audioCacheService.download(audioItem.getUri(), false, false);
	        			else {
	        				Intent downloadIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	        				downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", audioItem.getUri());
	        				downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
	        				startService(downloadIntent);
	        			}
	        		}
	        	}
	        	break;
	        case 13:
	        	// Cancelling needs the bound service; there is no intent fallback.
	        	if (playlist != null && audioCacheService != null) {
	        		AudioItem audioItem = playlist.getItem(position);
	        		if (audioItem != null)
	        			audioCacheService.cancelDownload(audioItem.getUri());
	        	}
	        	break;
	        case 14:
	        	// Stream (14) and play (15) both go through playTrack with the same index.
	        	playTrack(position);
	        	break;
	        case 15:
	        	playTrack(position);
	        	break;
	        case 16:
	        	// Pause and stop apply only to the row that is the current track of the playlist
	        	// the service holds; refresh and setActive run before the intent is sent.
	        	if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setActive(true);
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
	        	}
	        	break;
	        case 17:
	        	if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setActive(true);
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
	        	}
	        	break;
	        case 18:
	        	// On the current track, rewind seeks the service to 0. In both branches the cache
	        	// service gets setPosition(uri, 0). Rows are redrawn only if one of these calls was
	        	// made.
	        	if (audioService != null && playlist != null) {
	        		boolean playlistIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
	        		boolean rewound = false;
	        		if (playlistIsCurrent && playlist.isCurrentIndex(position)) {
	        			audioService.refresh();
						audioService.setActive(true);
	        			audioService.seekTo(0);
						if (audioCacheService != null)
							audioCacheService.setPosition(playlist.getUri(position), 0);
						rewound = true;
	        		}
	        		else {
						if (audioCacheService != null) {
							audioCacheService.setPosition(playlist.getUri(position), 0);
							rewound = true;
						}
	        		}
	        		if (rewound) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
	        		}
	        	}
	        	break;
	        case 19:
	        	if (playlist != null) {
	        		AudioItem audioItem = playlist.getItem(position);
	        		if (audioItem != null) {
						// Deletion goes to the bound cache or, failing that, a DELETE intent;
						// AudioCacheServiceReceiver shows a toast on DELETED.
						if (audioCacheService != null)
							audioCacheService.deleteItem(audioItem.getUri());
						else {
							Intent deleteIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", audioItem.getUri());
	        				startService(deleteIntent);
						}
	        		}
	        	}
	        	break;
	        default:
	        	handled = super.onContextItemSelected(item);
		    }
		}
		else
			handled = super.onContextItemSelected(item);

		return handled;
	}

	/**
	 * Sets up layout and theme, restores the dialog and progress state, then obtains the playlist.
	 * When the manager is idle, an expandable playlist is loaded asynchronously and a fixed one is
	 * built from resource arrays and shown at once; when the manager is already busy, its result
	 * broadcast delivers the playlist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		if (themeStyle == -1)
			themeStyle = UiHelper.getThemeIndex(this);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, false, themeHelper.lookup(this, "gallery"));
			UiHelper.applyTheme(this, actionBar, themeStyle);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
		}

		// Set when a track-info item was pending, which, like a showing dialog, forces a load with
		// max age 0.
		boolean savedPlaylist = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null)
				savedPlaylist = true;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setStatusText(statusText);
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");

			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		scrollToCurrentPending = false;

		// When a load or expansion is already running, no second request is sent.
		if (!Podcast4364_PlaylistManager.isLoadingOrExpanding(this)) {
			// Playlist was not preserved; create it now
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast4364_track_types, R.array.Podcast4364_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The max age is 0 while track info is involved, otherwise 86400000 ms (24 hours).
				loadPlaylist(((showingTrackInfo || savedPlaylist) ? 0 : 86400000L));
			}
			else {
				playlist = new PlaylistBuilder(this).setName("Podcast4364/podcast_playlist_249955_236075_4364").setTracks(
						this, R.array.Podcast4364_track_files, R.array.Podcast4364_track_titles,
						R.array.Podcast4364_track_descriptions, R.array.Podcast4364_track_types)
						.setExpandMode(ExpandMode.MANUAL).setShuffleMode(
						getShuffleMode()).setRepeatMode(RepeatMode.OFF)
						.setDetailActivity("com.mivorio.dev236075.app249955.Podcast4364_Episode").build();
				refreshList(listView);
			}
		}
		else {
			// On a fresh start the expandable flags are recomputed; after recreation they come
			// from the bundle.
			if (savedInstanceState == null)
				playlistExpandable = needRefreshAction = Playlist.isExpandable(this, R.array.Podcast4364_track_types, R.array.Podcast4364_track_files);
			// The spinner may be deferred through startProgressWhenReady until the menu exists.
			if (Podcast4364_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}

		// Make sure that with phone volume keys, audio volume is adjusted instead of ring volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityHooks.setupLayout(this, (LinearLayout)findViewById(R.id.contentLayout));
		ActivityUtils.init(this);

		// Remember the display rotation
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position + listOffset;
	    if (playlist != null && playlist.isValidIndex(position)) {
	        AudioItem item = playlist.getItem(position);
	    	if (item != null)
	    		menu.setHeaderTitle(item.getTitle());
	    	else
	    		menu.setHeaderTitle(R.string.audio_context_menu_title);

	    	if (audioCacheService != null) {
            if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.isCached(item.getUri())) {
                if (downloadEnabled) {
					String itemUri = item.getUri();
					CacheState cacheState;
					// Download options appear only when the item is not queued, downloading,
					// downloaded or playing; download-and-play is also withheld while streaming.
					boolean canDownload = audioCacheService != null && (cacheState = audioCacheService.getStatus(itemUri)) != CacheState.QUEUED && cacheState != CacheState.DOWNLOADING && cacheState != CacheState.DOWNLOADED && cacheState != CacheState.PLAYING;
					if (canDownload)
					{
						if (audioCacheService.getStatus(item.getUri()) != CacheState.STREAMING)
							menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
						menu.add(12, info.position, 0, R.string.audio_context_menu_download);
					}
                }
                String itemUri = item.getUri();
            	if (audioCacheService != null && audioCacheService.getStatus(itemUri) == CacheState.DOWNLOADING)
					menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                String streamUri = item.getUri();
                CacheState streamState;
                // Streaming is offered unless the item is already streaming, downloading,
                // downloaded or playing.
                boolean canStream = audioCacheService != null && (streamState = audioCacheService.getStatus(streamUri)) != CacheState.STREAMING && streamState != CacheState.DOWNLOADING && streamState != CacheState.DOWNLOADED && streamState != CacheState.PLAYING;
                if (canStream)
					menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
                boolean playlistIsCurrent = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
                boolean curTrack = playlistIsCurrent && playlist.isCurrentIndex(position);
                if (curTrack && audioService.isPlaying())
					menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                // Rewind uses the service's position for the current track and the cache's stored
                // position for any other row.
                if (curTrack && (audioService.isPlaying() || audioService.isPaused())) {
					menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                    if (audioService != null && audioService.getPosition() > 0)
						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                }
                else if (audioCacheService.getPosition(item.getUri()) > 0)
					menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
            }
            else {
		    		boolean playlistIsCurrent = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
		    		boolean curTrack = playlistIsCurrent && playlist.isCurrentIndex(position);
		    		// This branch uses the playlist's recorded state rather than asking the
		    		// service.
		    		PlaybackState state = playlist.getState();
					// Play is offered on every row except the current one while it plays.
					if (!curTrack || state != PlaybackState.Playing)
	                	menu.add(15, info.position, 0, R.string.audio_context_menu_play);
					if (curTrack) {
						if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
		    					menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
		                    }

		                    if (state != PlaybackState.Stopped) {
		    					menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
		                    }
						if (audioService != null && audioService.getPosition() > 0) {
		    					menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
		                    }
					} else if (audioCacheService.getPosition(item.getUri()) > 0) {
	    					menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
	                }
					if (item != null && audioCacheService.isCached(item.getUri()))
						menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
            }
	    	}

	        if (shareEnabled)
	        	menu.add(4, info.position, 0, R.string.audio_context_menu_share);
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
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new PodcastDismissClickListener2(this)).setOnCancelListener(new PodcastDismissCancelListener2(this)).create();
			break;
		case 3: // getting track info
			dialog = new ProgressDialog(this);
			ProgressDialog progressDialog = (ProgressDialog)dialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new PodcastCancelTaskListener2(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean superResult = false;

		MenuInflater  menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.podcast_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					// Assign share intent here so that the provider can start with the default share intent
					provider.setShareIntent(createShareIntent());
				}
			}
		}
		else
			menu.removeItem(R.id.share);

		UiHelper.addCommonMenuItems(menuInflater, menu, true);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady)
				showRefreshProgress();
		}
		else {
        	refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		superResult = super.onCreateOptionsMenu(menu);

		return superResult;
	}

	@Override
	protected void onDestroy() {

		ActivityHooks.onDestroy(this);
		super.onDestroy();

		AudioService service = audioService;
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

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int trackIndex = position + listOffset;
		// Negative indexes open nothing, but super still runs.
		if (trackIndex >= 0)
		{
			Intent intent = new Intent(this, Podcast4364_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", trackIndex);

			Podcast4364_PlaylistManager.setCurrentPlaylist(playlist);
			ActivityHooks.launch(this, new StartActivityRunnable(this, intent));
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
	    switch (item.getItemId())
	    {
	    case R.id.refresh:
			// The list position is saved first so refreshList can restore it after the expansion
			// arrives.
			saveListState();
			expandPlaylist();
			break;
	    case R.id.preferences:
			// Show the preferences activity
			Intent intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
			break;
	    case R.id.share:
	    	startActivity(createShareIntent());
	    	break;
	    case R.id.shuffle_mode_on:
	        if (audioService != null)
	        	audioService.setShuffleMode(ShuffleMode.SHUFFLE);
	        if (playlist != null)
	        	playlist.setShuffleMode(ShuffleMode.SHUFFLE);
	        break;
	    case R.id.shuffle_mode_off:
	        if (audioService != null)
	        	audioService.setShuffleMode(ShuffleMode.SEQUENTIAL);
	        if (playlist != null)
	        	playlist.setShuffleMode(ShuffleMode.SEQUENTIAL);
	        break;
	    case R.id.repeat_mode_off:
	        // Without a playlist the repeat items are left unhandled and fall through to the other
	        // handlers.
	        if (playlist != null)
	        	setRepeatMode(RepeatMode.OFF, null);
	        else
	        	handled = false;
	        break;
	    case R.id.repeat_mode_single:
	        if (playlist != null)
	        	setRepeatMode(RepeatMode.ONE_TRACK, null);
	        else
	        	handled = false;
	        break;
	    case R.id.repeat_mode_all:
	        if (playlist != null)
	        	setRepeatMode(RepeatMode.ALL_TRACKS, null);
	        else
	        	handled = false;
	        break;
	    case R.id.stop:
		    {
				if (audioService != null) {
					Intent intent_stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent_stop);
				}
            }
            break;
	    case R.id.goto_current_track:
	    	 // Uses the same visibility test as onPrepareOptionsMenu, with a toast when there is
	    	 // no current track.
	    	 if (playlist != null && audioService != null) {
	    		 boolean playlistIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
	    		 int track = playlist.getCurrentIndex();
	    		 if (playlistIsCurrent && track != -1) {
						Intent intent_stop = new Intent(this, Podcast4364_Episode.class);
						intent_stop.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent_stop.putExtra("TRACK_INDEX", track);
						Podcast4364_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(intent_stop);
	    		 }
	    		 else
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	    	 }
	    	 else
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	    	break;
	    default:
	    	handled = false;
	    }

	    return handled || UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();

		// The position is saved on every pause, so refreshList can restore it later.
		saveListState();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2)
		{
			if (showingTrackInfo && trackInfoView != null) {
				TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (title != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						title.setText(trackInfoTitle);
					else
						title.setText(getString(R.string.track_has_no_title));
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artist = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artist != null) {
						artist.setText(trackInfoArtist);
						artist.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artist != null) {
						artist.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView album = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (album != null) {
						album.setText(trackInfoAlbum);
						album.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (album != null) {
						album.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView year = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (year != null) {
						year.setText(trackInfoYear);
						year.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (year != null) {
						year.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcast = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcast != null) {
						shoutcast.setText(trackInfoShoutcast);
						shoutcast.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcast != null) {
						shoutcast.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView description = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (description != null) {
						description.setText(trackInfoDescription);
						description.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						// The scroll runnable is posted so it runs after the dialog is laid out.
						if (scrollView != null)
							scrollView.post(new PodcastScrollRunnable3(this, scrollView));
					}
				}
				else
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (description != null) {
						description.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3)
		{
			AudioItem item = trackInfoItem;
			if (item != null) {
				// Live streams use StreamInfoTask, packaged assets use MetadataTask on an asset
				// file descriptor, and other items use StreamLoadTask on the URI.
				if (item.getType().isLiveStream()) {
					trackInfoItem = item;
					AltStationInfoDialogListener metadataCallback = new AltStationInfoDialogListener(this, item);

					StreamInfoTask streamInfoTask = new StreamInfoTask(metadataCallback);
					trackInfoTask = streamInfoTask;
					streamInfoTask.execute(item.getUri());
				}
				else {
					trackInfoItem = item;
					PodcastMetadataCallback3 metadataCallback = new PodcastMetadataCallback3(this, item);
					if (item.isAsset()) {
						MetadataTask metadataTask = new MetadataTask(metadataCallback);
						trackInfoTask = metadataTask;
						try {
							String uri = item.getUri();
							String baseFolder = playlist.getFolder();
							// Asset paths are joined with the playlist folder; for example folder
							// audio and URI ep1.mp3 give audio/ep1.mp3.
							if (baseFolder != null && !"".equals(baseFolder))
								uri = baseFolder + "/" + uri;
							metadataTask.execute(getAssets().openFd(uri));
						} catch (IOException e) {
							// If the asset cannot be opened, the task state is cleared and
							// PodcastShowInfoRunnable is posted with the item instead.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new PodcastShowInfoRunnable(this, item));
							}
						}
					}
					else {
						StreamLoadTask streamLoadTask = new StreamLoadTask(metadataCallback);
						trackInfoTask = streamLoadTask;
						streamLoadTask.execute(item.getUri());
					}
				}
			}
			else if (handler != null) {
				// With no item to query, an error runnable is posted instead of starting a task.
				handler.post(new PodcastTrackInfoErrorRunnable2(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    MenuItem item = menu.findItem(R.id.goto_current_track);
	    if (item != null) {
	    	 if (playlist != null && audioService != null) {
	    		 boolean playlistIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
	    		 int track = playlist.getCurrentIndex();
	    		 item.setVisible(playlistIsCurrent && track != -1);
	    	 }
	    	 else
	    		 item.setVisible(false);
	    }

	    return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus playlistStatus = Podcast4364_PlaylistManager.readStoredStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (playlistStatus == PlaylistStatus.SAVED)
				loadPlaylist(86400000L);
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
		// Saved list state is applied once and cleared so later resumes don't reapply it.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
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
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityHooks.onStart(this);

		UiHelper.updateActionBar(getSupportActionBar(), themeStyle);

		preferredSource = PodcastPreferences.getDefaultPlayMode(this);

		// ========= Now bind to the AudioService itself, if there is one.==========
		startAudioService();

		// Get the cache service so it can download tracks as needed.
		if (!audioCacheBound && !audioCacheBinding) {
			// Set before bindService so a second onStart before the connection is made does not
			// bind again.
			audioCacheBinding = true;
			Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(intent, audioCacheConnection, BIND_AUTO_CREATE);
		}

		if (audioCacheReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast4364$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null)
				registerReceiver(audioCacheReceiver, filter);
		}
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast4364$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}
		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast4364$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}
		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.Podcast4364.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev236075.app249955.Podcast4364.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev236075.app249955.Podcast4364.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev236075.app249955.Podcast4364.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev236075.app249955.Podcast4364.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast4364$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filter);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Podcast4364_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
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
		// Cleared here because refreshList never resets the cache store to null.
		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		if (adapter != null)
			adapter.setCacheStore((CacheStore)null);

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
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// trackTitleView is looked up again lazily; a null seekBar makes position broadcasts skip
		// the seek bar.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();

		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * Prefers the service's now-playing text, unless it is the no-track placeholder, plus the
	 * current item's URI. With no now-playing info it describes the playlist's current item, and
	 * as a last resort it uses the activity title in the listening-to format.
	 */
	private Intent createShareIntent() {
        String description = "";
        if (audioService != null && audioService.hasNowPlaying()) {
        	String nowPlaying = audioService.getNowPlayingText();
    		if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
    			description = getString(R.string.listening_to, nowPlaying);
    		AudioItem track = audioService.getCurrentItem();
    		if (track != null) {
    			if (description.length() > 0)
    				description += " ";
    			description += track.getUri();
    		}
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
    		description = describeItem(playlist.getCurrentItem());
        }
        if (description == null || description.length() == 0)
        	description = getString(R.string.listening_to, UiHelper.getActivityTitle(this, themeStyle));

		Intent intent = new Intent();
		intent.setType("text/plain");

		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, description);

		return intent;
	}

	private void showRefreshProgress() {
		// If the refresh item doesn't exist yet, the request is remembered and onCreateOptionsMenu
		// starts the spinner later.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else
			startProgressWhenReady = true;
	}

	/**
	 * Also cancels a deferred request, so a spinner created later won't start.
	 */
	void hideRefreshProgress() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		startProgressWhenReady = false;
	}

	/**
	 * Publishes a playlist with name and modes but no tracks through the manager's static slot,
	 * then asks the manager to expand it from the track resource arrays and save it to the JSON
	 * file afterwards. The result returns as PLAYLIST_EXPANDED or ERROR to
	 * PlaylistManagerReceiver, which stops the spinner started here.
	 */
	void expandPlaylist() {
		Intent intentExpand = new Intent("com.mivorio.dev236075.app249955.Podcast4364.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast4364_PlaylistManager.class);
		Playlist currentPlaylist = new PlaylistBuilder(this)
		.setName("Podcast4364/podcast_playlist_249955_236075_4364").setExpandMode(
				ExpandMode.MANUAL).setShuffleMode(
				getShuffleMode())
		.setRepeatMode(RepeatMode.OFF)
		.setDetailActivity("com.mivorio.dev236075.app249955.Podcast4364_Episode").build();
		if (currentPlaylist != null) {
			Podcast4364_PlaylistManager.setCurrentPlaylist(currentPlaylist);
			intentExpand.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast4364_track_files);
			intentExpand.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast4364_track_titles);
			intentExpand.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast4364_track_descriptions);
			intentExpand.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast4364_track_types);
			intentExpand.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4364_playlist.json");
			intentExpand.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intentExpand);
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Takes the playlist's mode, then the service's, and falls back to SEQUENTIAL when neither
	 * exists.
	 */
	ShuffleMode getShuffleMode() {
		ShuffleMode shuffleMode = null;
		if (shuffleMode == null) {
			Playlist pl = playlist;
			if (pl != null)
				shuffleMode = pl.getShuffleMode();
			else if (audioService != null)
				shuffleMode = audioService.getShuffleMode();
			else
				shuffleMode = ShuffleMode.SEQUENTIAL;
		}
		return shuffleMode;
	}

	/**
	 * Stores the first visible row and its top offset in pixels, which is negative when that row
	 * is partly scrolled off; refreshList passes both to setSelectionFromTop.
	 */
	private void saveListState() {
		// Save list position
	    int top = getListView().getFirstVisiblePosition();
	    View v = getListView().getChildAt(0);
	    int y = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", top);
				prefsEditor.putInt("listTop", y);
				if (playlist != null) {
					prefsEditor.putString("playerState", playlist.getState().name());
					prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				prefsEditor.commit();
			}
		}
	}

	/**
	 * Publishes the playlist through the manager's static slot before the SAVE request, since the
	 * request itself carries only the file name.
	 */
	void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4364.PlaylistManager.action.SAVE", null, this, Podcast4364_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4364_playlist.json");
		Podcast4364_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * BIND_AUTO_CREATE creates the service if it isn't running; serviceBinding blocks another bind
	 * until the flags are reset.
	 */
	void startAudioService() {
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
	}

	/**
	 * Makes the track current, hands the playlist to the service and sends a play intent with the
	 * cache's saved position as SEEK_TO when it is 0 or more. It reads the item from the list
	 * adapter, so the adapter must exist and its positions must match playlist indexes. Nothing is
	 * sent without a bound service.
	 */
	void playTrack(int track) {
		if (playlist != null)
			playlist.setCurrentIndex(track);
		AudioItem item = (AudioItem)getListAdapter().getItem(track);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setActive(true);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", track);
			if (audioCacheService != null) {
				int seekTo = audioCacheService.getPosition(item.getUri());
				if (seekTo >= 0)
					intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekTo);
			}
			startService(intent);
			trackTitleView = null;
			// The play intent is reused for binding when not already bound.
			if (!serviceBound) {
				// Bind to the service here, on the assumption that we'll be monitoring it
				serviceBinding = true;
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * True whenever the bound service holds the same playlist, whether it is playing, paused or
	 * stopped.
	 */
	boolean isCurrentPlaylistPlaying() {
		boolean currentPlaylistIsPlaying = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
		return currentPlaylistIsPlaying;
	}
}
