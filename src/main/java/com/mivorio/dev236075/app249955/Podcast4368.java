/*
 * A list screen for one podcast playlist that controls playback through a bound AudioService and
 * downloads through a bound AudioCacheService. onCreate either builds the playlist from resource
 * arrays or, for an expandable playlist, asks Podcast4368_PlaylistManager to load it; results come
 * back as broadcasts. onStart binds both services and registers four receivers, and onStop undoes
 * all of this. The receivers read and change shared state here: playlist, audioService,
 * cacheLoadTask, seekBar and timeCurrentView. Long-press menus encode the action in the group id
 * and the list row in the item id; onContextItemSelected decodes them and sends intents through
 * startService.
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

public class Podcast4368 extends SherlockListActivity  implements View.OnClickListener {

	/**
	 * Static, so every instance shares it; onCreateContextMenu offers the Download entries only
	 * while it is true.
	 */
	private static boolean downloadEnabled = true;
	/**
	 * Static helper that onCreate uses to look up the "gallery" resource when it sets up the
	 * action bar.
	 */
	private static ThemeHelper themeManager = new ThemeHelper();
	/**
	 * Set when dialog 2 is created; onPrepareDialog fills it with track details, and
	 * onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;
	boolean extraFlag = false;
	/**
	 * Created with no Looper argument, so it posts to the thread that builds the activity;
	 * onPrepareDialog uses it to report track-info failures after it returns.
	 */
	private final Handler handler = new Handler();
	/**
	 * Stays -1 until onCreate reads the default display's rotation.
	 */
	private int displayRotation = -1;
	/**
	 * Each of the three menu flags gates one group (1, 2, 3) in onContextItemSelected; while a
	 * flag is false, that group does nothing.
	 */
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * While true, the next updateListAdapter call with a playlist and a bound service may start
	 * track 0, then clears it; onCreate resets it to false.
	 */
	boolean pendingPlaybackSync;
	private TextView trackTitleView;
	private boolean showShareAction = false;
	private ImageView frostingView;
	private MenuItem refreshMenuItem;
	/**
	 * Means "show the spinner once the refresh menu item exists". It is saved under
	 * StartProgressWhenActionReady so a pending spinner survives rotation.
	 */
	private boolean refreshInProgress;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; onCreate sets it when the
	 * playlist can be expanded.
	 */
	private boolean needRefreshAction;
	/**
	 * Set when the track resource arrays describe a playlist that the manager must expand. It
	 * decides whether onRestart reloads and whether onStop saves the playlist file.
	 */
	private boolean playlistIsExpandable;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingInstance;
	/**
	 * The ListView scroll state, carried from onRestoreInstanceState to onResume and applied there
	 * once.
	 */
	private Parcelable listState;
	/**
	 * Package-visible so the receivers can reach the bound service; onDestroy sets it to null, and
	 * most paths here test for null before use.
	 */
	AudioService audioService;
	/**
	 * Started by the cache receiver when this list's cache file has loaded, and cancelled and
	 * cleared in onStop.
	 */
	PodcastCacheSyncTask2 cacheLoadTask;
	AudioCacheService audioCacheService;
	/**
	 * This flag and the trackInfo fields below are written to the instance state bundle and
	 * restored in onCreate, so the track info dialog survives rotation.
	 */
	boolean showingTrackInfo;
	AudioItem trackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * The running metadata fetch started in onPrepareDialog for dialog 3; onDestroy cancels it.
	 */
	Cancelable trackInfoTask;
	private Podcast4368$AudioServiceReceiver audioReceiver;
	private Podcast4368$AudioCacheServiceReceiver cacheReceiver;
	private Podcast4368$PlaylistManagerReceiver playlistReceiver;
	private Podcast4368$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * audioBound and audioBindRequested together stop a second bindService call while one is bound
	 * or pending; onStop clears both after unbinding.
	 */
	boolean audioBound = false;
	private boolean audioBindRequested = false;
	/**
	 * The same bound/requested pair for the cache service binding made in onStart.
	 */
	boolean cacheBound;
	private boolean cacheBindRequested;
	/**
	 * Added to list row positions to get playlist indices in the context menu and item click
	 * handlers.
	 */
	private int listOffset;
	/**
	 * Refreshed from PodcastPreferences in each onStart.
	 */
	private PlayMode playbackMode = PlayMode.STREAM;
	SeekBar seekBar;
	TextView timeCurrentView;
	/**
	 * -1 means the theme index has not been read yet; onCreate resolves it through UiHelper.
	 */
	int themeId = -1;
	Playlist playlist;
	CacheStore cacheInfo;

	/**
	 * RepeatingTask built around BlinkRunnable6 with this activity.
	 */
	private RepeatingTask dataLoader = new RepeatingTask(new BlinkRunnable6(this));
	

	Runnable postedRunnable = new PlaybackProgressUpdater(this);
	/**
	 * One Toast is kept and has its text replaced, so quick repeated repeat-mode changes update a
	 * single message instead of queuing several.
	 */
	private Toast toast = null;
	/**
	 * Connection used for every AudioService bind and for the unbind in onStop.
	 */
	private ServiceConnection audioConnection = new PlaylistServiceConnection7(this);
	private ServiceConnection cacheConnection = new PodcastCacheConnection5(this);
	/**
	 * The last status line text, kept so onSaveInstanceState can store it and onCreate can show it
	 * again.
	 */
	private String statusText;

	
	public Podcast4368 () {
	}
	
	/**
	 * Builds the share text for one item: "title (artist, album, date) uri", leaving out whichever
	 * details are empty, and wraps it in the listening_to string. Example: title "Ep 1", artist
	 * "Ann", no album, date "2020-05-01" gives "Ep 1 (Ann, <formatted date>) <uri>". With no title
	 * only the URI is used. A null item puts an empty string into the template.
	 */
	private String describeItem(AudioItem item){
		String result;
		
		// Check for null
		if (item != null){
			String title = item.getTitle();

			// See if there is a title
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getDate();
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;

				// Add other details if they exist
				if (haveArtist || haveAlbum || haveYear) {
					// The parenthesis opens only when at least one of artist, album or date is
					// present, so a bare title gets no empty "()".
					title += " (";

					if (haveArtist) {
						title += artist;

						if (haveAlbum)
							title += ", " + album;

						// The date string goes through DateParser and is then formatted as an
						// abbreviated date for the current locale.
						if (haveYear)
							title += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

					} else if (haveAlbum) {
						title += album;

						if (haveYear)
							title += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						
					} else if (haveYear)
						title += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					
					title += ")";
				}

				// Title is not empty on this path, so a space always separates it from the URI.
				if (title.length() > 0)
					title += " ";

				title += item.getUri();
			} else {
				// Otherwise add the file URI
				String uri = item.getUri();
				// No title: the URI alone becomes the description, or an empty string if there is
				// no URI either.
				if (uri != null && uri.length() > 0)
					title = item.getUri();
				else
					title = "";
			}

			result = title;
		} else
			result = "";
		
		// Every path ends here, so even an empty result comes back wrapped in the listening_to
		// template.
		return getString(R.string.listening_to, result);
	}
	
	/**
	 * Asks SetRingtoneService to set a playlist item as ringtone, notification or alarm sound. It
	 * runs only when external storage is mounted, the playlist exists, the position is valid and
	 * the item is not a live stream; each failed check shows its own toast. The service reports
	 * back through SetRingtoneReceiver broadcasts.
	 */
	private void setSoundAs(int position, int type) {
		// Mounted external storage is checked first, so no other check runs when storage is
		// missing.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				// An out-of-range position becomes null here and hits the "could not get selected
				// item" toast.
				AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
						
					} else {
						// Don't try to set a ringtone on a device with no phone
						TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						// If no TelephonyManager is returned, the device is treated as having a
						// phone, so the request still goes ahead.
						boolean hasPhone = tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
						
						// Notification and alarm sounds are allowed on devices without a phone;
						// only TYPE_RINGTONE is refused there.
						if (hasPhone || type != RingtoneManager.TYPE_RINGTONE) {
							Intent i = new Intent(this, SetRingtoneService.class);

							i.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_ITEM", item);
							// The playlist folder goes with the item, so the service gets the item
							// together with the folder it is listed under.
							i.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							i.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_TYPE", type);

							startService(i);
						} else
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing a maximum age in
	 * milliseconds. PlaylistManagerReceiver handles the result: PLAYLIST_LOADED installs the
	 * playlist, and PLAYLIST_NOT_LOADED falls back to expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent i = new Intent("com.mivorio.dev236075.app249955.Podcast4368.PlaylistManager.action.LOAD", null, this, Podcast4368_PlaylistManager.class);
			
		i.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4368_playlist.json");
		i.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		
		startService(i);
	}

	/**
	 * Installs or refreshes the list adapter for the current playlist, then scrolls to the
	 * position saved by saveListState. Receivers call it after each load or expansion. A null
	 * listView makes it do nothing.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			// Create the list view adapter
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast4368));
			else {
				// Once set, the adapter is always a PlaylistAdapter, so the cast holds; the
				// playlist is swapped in instead of building a new adapter, which keeps the
				// ListView's adapter object.
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
					
					// The cache store is replaced only when the cache service is bound; onStop
					// clears it on the adapter separately.
					if (audioCacheService != null)
						listAdapter.setCacheStore(audioCacheService);
				}
			}
			
			// Scroll to the saved position
			SharedPreferences state = getPreferences(MODE_PRIVATE);
			
			if (state != null) {
				// Get saved position
				int index = state.getInt("listIndex", 0);
				int top = state.getInt("listTop", 0);
				
				// Scroll to position
				getListView().setSelectionFromTop(index, top);
			}

			// Sync selection to the actual player if necessary
			if (pendingPlaybackSync && playlist != null && audioService != null) {
				// Compares this playlist with the service's current playlist to decide whether a
				// paused service belongs to another list.
				boolean playlistMatches = playlist.isSamePlaylist(audioService.getPlaylist());
				
				// A stopped service, or one paused on a different playlist, starts this list at
				// track 0; a service paused on this same playlist is left paused.
				if (audioService.isStopped() || (audioService.isPaused() && !playlistMatches))
					playTrackAt(0);
				
				// Cleared so the automatic start happens at most once per request.
				pendingPlaybackSync = false;
			}
		}
	}

	/**
	 * True only when the cache service is bound and a file exists at the path it maps the URI to;
	 * a null or empty URI gives false without asking the service.
	 */
	final boolean isTrackCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Starts playback of one playlist entry: moves the playlist's current index, gives the
	 * playlist to the service, and sends the service's play action with the track index. The list
	 * adapter must already be set, because the item is read from it.
	 */
	final void playTrackAt(int index) {
		if (playlist != null)
			playlist.setCurrentIndex(index);
		
		// The item comes from the adapter, not the playlist, so the index must be valid for the
		// adapter's data.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		
		if (item != null && audioService != null) {
			// setPlaylist followed by refresh and setActive(true) is the same sequence the cache
			// receiver uses before its autoplay start.
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setActive(true);
			
			Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			
			i.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", index);
			
			if (audioCacheService != null) {
				// A saved resume point from the cache service is sent as SEEK_TO; a negative value
				// means none is stored, so the extra is left out and playback starts from the
				// beginning.
				int cachePosition = audioCacheService.getPosition(item.getUri());
				
				if (cachePosition >= 0)
					i.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", cachePosition);
			}
			
			// The play command is delivered through startService; the same intent is then used for
			// the bind below when the service is not bound yet.
			startService(i);
			
			// Update the current view
			trackTitleView = null;
			
			// Start audio service
			if (!audioBound) {
				// Marking the bind as requested stops startAudioService from binding a second time
				// before the connection callback arrives.
				audioBindRequested = true;
				bindService(i, audioConnection, BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Brings the service in line with a newly loaded or expanded playlist. It does nothing without
	 * a service or a new playlist. If the service holds a different playlist, it returns before
	 * any change. Otherwise it carries the playing position and playback state over to the new
	 * list, then installs it in the service.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			// With no playlist in the service, the index and state carry-over is skipped and the
			// new list is simply installed.
			Playlist oldList = audioService.getPlaylist();

			if (oldList != null) {
				Playlist.logState();

				// The old list is compared with this activity's playlist field, not with the
				// argument; the receivers assign the new list to that field before calling here,
				// so both are the same object on those paths.
				if (!oldList.matches(playlist)) {
					// Leave the service alone if it plays an unrelated playlist
					if (!oldList.isSamePlaylist(newPlaylist))
						return;

					// If the track index has changed, find the playing item in the new playlist
					int trackIndex = oldList.getCurrentIndex();

					// The index is looked up again when the old list has no current index, or when
					// its current item is no longer the service's current item. Example: the old
					// index is -1 and the service plays item X; X found at index 5 of the new list
					// makes 5 the new current index.
					if (trackIndex == -1 || !AudioItem.isSameItem(oldList.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();

						if (current != null) {
							// The item is searched for first as an object and then by its URI,
							// because a reloaded list holds new item objects for the same
							// episodes.
							trackIndex = newPlaylist.indexOf(current);

							// Try to match the URL
							if (trackIndex == -1)
								trackIndex = newPlaylist.indexOf(current.getUri());
						} else
							trackIndex = -1;
					}

					// Sync index in playlist
					if (newPlaylist.isValidIndex(trackIndex))
						newPlaylist.setCurrentIndex(trackIndex);
				}

				// Playback state is copied even when the lists match, so the list rows show what
				// the service is doing.
				newPlaylist.setState(audioService.getPlaybackState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	/**
	 * Maps a RingtoneManager sound type to its display label; setSoundAs and the context menu only
	 * pass the three handled types, and any other value throws IllegalArgumentException.
	 */
	private String getSoundTypeName(int type) {
		String result;
		
	    switch (type) {
	    case RingtoneManager.TYPE_RINGTONE:
	    	result = getString(R.string.ringtone);
	    	break;
	    case RingtoneManager.TYPE_NOTIFICATION:
	    	result = getString(R.string.notification_sound);
	    	break;
	    case RingtoneManager.TYPE_ALARM:
	    	result = getString(R.string.alarm_sound);
	    	break;
	    default:
	    	throw new IllegalArgumentException("Invalid type: " + type);
	    }
		
	    return result;
	}

	/**
	 * Starts a fresh expansion of the playlist from the track resource arrays. It builds an empty
	 * playlist with the fixed name, manual expand mode, the current shuffle order and repeat off.
	 * That playlist is handed to the manager, which expands it, saves it to the JSON file, and
	 * broadcasts PLAYLIST_EXPANDED or ERROR.
	 */
	final void expandPlaylist(){
		// Create playlist intent
		Intent i = new Intent("com.mivorio.dev236075.app249955.Podcast4368.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast4368_PlaylistManager.class);
			
		// Create playlist
		Playlist newPlaylist = new PlaylistBuilder(this).setName("Podcast4368/podcast_playlist_249955_236075_4368").setExpandMode(ExpandMode.MANUAL).setShuffleMode(getPlaybackOrder()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev236075.app249955.Podcast4368_Episode").build();
		
		// If the builder returns null, a toast is shown and the list is redrawn with whatever
		// playlist is already loaded.
		if (newPlaylist != null) {
			// The new list is passed through the manager's static current playlist;
			// PlaylistManagerReceiver reads it back with getCurrentPlaylist once expansion
			// finishes.
			Podcast4368_PlaylistManager.setCurrentPlaylist(newPlaylist);
			
			// Set up intent parameters
			i.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast4368_track_files);
			// Titles, descriptions and track types are passed as resource ids, so the manager
			// reads the arrays itself.
			i.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast4368_track_titles);
			i.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast4368_track_descriptions);
			i.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast4368_track_types);
			i.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4368_playlist.json");
			// Asks the manager to write the expanded list to the same file that loadPlaylist
			// reads.
			i.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			// Start intent
			startService(i);
			
			// Show progress indicator if necessary
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
	
	/**
	 * Returns the shuffle order in this order of preference: the playlist's mode, then the bound
	 * service's mode, then SEQUENTIAL when neither exists.
	 */
	final ShuffleMode getPlaybackOrder(){
		ShuffleMode result = null;

		if (result == null) {
			if (playlist != null)
				result = playlist.getShuffleMode();
			else if (audioService != null)
				result = audioService.getShuffleMode();
			else
				result = ShuffleMode.SEQUENTIAL;
		}
		
		return result;
	}

	/**
	 * Writes the first visible row and its pixel offset to the activity's private preferences,
	 * plus the playlist's playback state and current track. Example: row 7 at the top, scrolled 40
	 * px above the edge, stores listIndex 7 and listTop -40, which updateListAdapter later passes
	 * to setSelectionFromTop.
	 */
	private void saveListState() {
		// Save current position
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		// With no child views (an empty list), the offset is stored as 0.
		int top = view == null ? 0 : view.getTop();
		
		// Save state
		SharedPreferences state = getPreferences(MODE_PRIVATE);
		
		if (state != null) {
			SharedPreferences.Editor ed = state.edit();
			
			if (ed != null) {
				ed.putInt("listIndex", index);
				ed.putInt("listTop", top);
				
				if (playlist != null) {
					// Playback state is stored by its enum name.
					ed.putString("playerState", playlist.getState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				// commit writes synchronously, so the values are on disk before onPause returns.
				ed.commit();
			}
		}
	}

	/**
	 * The shared check used by AudioServiceReceiver and by prev/next: true only when the service
	 * is bound, a playlist is loaded, and the service holds that same playlist.
	 */
	final boolean isCurrentPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Builds an ACTION_SEND text/plain intent describing what is playing. It prefers the service's
	 * now-playing text plus the current item's URI, then the playlist's current item through
	 * describeItem, and finally the activity title.
	 */
	private Intent createShareIntent() {
		// Get the name of the track that is currently playing
		String title = "";
		
		// The service's view of the track takes priority, because it can differ from this screen's
		// playlist.
		if (audioService != null && audioService.hasNowPlaying()) {
			String s = audioService.getNowPlayingText();

			// Add the track name if it exists
			if (s != null && s.length() > 0 && !s.equals(getString(R.string.no_track)))
				title = getString(R.string.listening_to, s);

			// And add the track URI
			AudioItem item = audioService.getCurrentItem();
			
			if (item != null) {
				if (title.length() > 0)
					title += " ";
				
				title += item.getUri();
			}
			
		} else if (playlist != null && playlist.getCurrentIndex() != -1)
			title = describeItem(playlist.getCurrentItem());
		
		// When nothing produced any text, the share text uses the activity title.
		if (title.length() == 0)
			title = getString(R.string.listening_to, UiHelper.getActivityTitle(this, themeId));
		
		// Create a sharing intent
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, title);
		
		return sendIntent;
	}
	
	/**
	 * Shows the indeterminate spinner in place of the refresh item if that item exists. Otherwise
	 * it sets refreshInProgress, and onCreateOptionsMenu calls this method again once the item is
	 * created.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			// The request is met, so the pending flag is cleared.
			refreshInProgress = false;
		} else
			// Setup refresh menu item when onCreateOptionsMenu is called
			refreshInProgress = true;
	}
	
	/**
	 * Removes the spinner and clears any pending request; receivers call it when expansion
	 * finishes or fails with ERROR_EXPANDING.
	 */
	final void hideRefreshProgress(){
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		
		refreshInProgress = false;
	}
	
	/**
	 * Asks the playlist manager to write the current playlist to the JSON file. The playlist is
	 * passed through the manager's static slot before the service starts.
	 */
	final void savePlaylist(){
		Intent i = new Intent("com.mivorio.dev236075.app249955.Podcast4368.PlaylistManager.action.SAVE", null, this, Podcast4368_PlaylistManager.class);
		
		i.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4368_playlist.json");

		Podcast4368_PlaylistManager.setCurrentPlaylist(playlist);
		
		startService(i);
	}

	/**
	 * Binds the audio service with the START action and player type 2. It does nothing while a
	 * binding exists or a bind request is pending, so calls from onStart and from the cache
	 * receiver's autoplay path do not stack up.
	 */
	final void startAudioService() {
		if (!audioBound && !audioBindRequested) {
			audioBindRequested = true;

			Intent i = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, this, AudioService.class);
			
			i.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
			bindService(i, audioConnection, BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The hook runs before the default handling, which finishes the activity.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the player buttons and the shuffle and repeat indicators by id. A null view is
	 * ignored.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			Intent i;
			
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
		
					// Action names come from the bound service, so these intents target whatever
					// AudioService class is bound.
					i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		
					// The track index is the playlist's current index, or 0 when there is no
					// playlist.
					i.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					i.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					startService(i);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
		
					startService(i);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						
					startService(i);
				}
			} else if (id == R.id.prev) {
				// When the service holds this playlist, prev is sent to the service. Otherwise
				// only the playlist's cursor moves and the list is redrawn; nothing starts
				// playing.
				if (isCurrentPlaylistPlaying()){
					i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
						
					startService(i);
				} else {
					if (playlist != null) {
						playlist.previous();
						
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						
						if (listAdapter != null)
							listAdapter.notifyDataSetChanged();
					} else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				// Next behaves like prev: the service advances when it holds this playlist;
				// otherwise the playlist advances locally with AdvanceReason.MANUAL.
				if (isCurrentPlaylistPlaying()) {
				i = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
					
				startService(i);
			} else {
				if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
				
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						
					if (listAdapter != null)
						listAdapter.notifyDataSetChanged();
				} else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// The shuffle toggle has two outcomes: SEQUENTIAL becomes SHUFFLE, and any other
				// order becomes SEQUENTIAL.
				ShuffleMode order = getPlaybackOrder();
				String msg;
				
				if (order == ShuffleMode.SEQUENTIAL) {
					order = ShuffleMode.SHUFFLE;
					msg = getString(R.string.audio_shuffle_is_on);
				} else {
					order = ShuffleMode.SEQUENTIAL;
					msg = getString(R.string.audio_shuffle_is_off);
				}
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				// Service and playlist are both updated, so the next getPlaybackOrder reads the
				// new value from the playlist.
				if (audioService != null)
					audioService.setShuffleMode(order);
				if (playlist != null)
					playlist.setShuffleMode(order);
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat mode is read from the shared preferences file, not from the playlist, and
				// defaults to OFF. Each tap moves OFF → ONE_TRACK → ALL_TRACKS → OFF, and
				// setRepeatMode writes the same key, so the next tap continues the cycle. valueOf
				// throws if the stored name is not a RepeatMode constant.
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
	
				switch (mode) {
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
	 * Decodes a long-press menu choice built in onCreateContextMenu. The group id selects the
	 * action, and the item id is the list row, which becomes a playlist index after adding
	 * listOffset. Example: with offset 0, choosing Download on row 4 arrives as group 12, item 4,
	 * index 4. Unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		Intent i = null;
		int index;
		boolean consumed;
		
		// Check if this is an approved menu option
		if (menuItem.getItemId() == -1)
			consumed = super.onContextItemSelected(menuItem);
		else {
			// Get track index
			index = listOffset + menuItem.getItemId();
			
			// Perform proper action
			consumed = true;
			
			// These group numbers must match the ones onCreateContextMenu passes to menu.add.
			switch (menuItem.getGroupId()) {
			case 1:
				// Groups 1 to 3 act only when the matching menu flag is true; otherwise the choice
				// is consumed with no effect.
				if (ringtoneMenuEnabled) setSoundAs(index, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				if (notificationMenuEnabled) setSoundAs(index, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				if (alarmMenuEnabled) setSoundAs(index, RingtoneManager.TYPE_ALARM);
				break;
			case 4:
				// The share text for the chosen row is built with describeItem, not from the
				// playing track as the options-menu share does.
				if (shareEnabled) {
					// Get selected item and check for null
					AudioItem item;
					
					if (playlist != null) {
						item = playlist.getItem(index);
						
						if (item != null) {
							String title = describeItem(item);
							
							if (title.length() == 0)
								title = getString(R.string.listening_to, UiHelper.getActivityTitle(this, themeId));
							
							i = new Intent(Intent.ACTION_SEND);
							
							i.setType("text/plain");
							i.putExtra(Intent.EXTRA_TEXT, title);
						} else
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					} else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					
					// Send share intent, if possible
					if (i != null)
						startActivity(i);
				}
				
				break;
			// Stores the item and shows progress dialog 3. onPrepareDialog then starts the
			// metadata task for trackInfoItem.
			case 6:
				if (playlist != null) {
					// Get selected item and check for null
					AudioItem item = playlist.getItem(index);
					
					if (item != null) {
						item.getType().isLiveStream();
						trackInfoItem = item;
						showDialog(3);
					}
				}

				break;
			case 11:
				// Download and play
				if (playlist != null) {
					AudioItem aItem = playlist.getItem(index);
					
					// Uses the same getType().isLiveStream() check that blocks live streams in setSoundAs, so
					// those are never downloaded.
					if (aItem != null && aItem.isDownloadable() && !aItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							// With the cache service bound, the download is requested directly;
							// the last argument is true here and false in case 12, in the same way
							// as the AUTOPLAY extra on the unbound path.
							audioCacheService.download(aItem.getUri(), false, true);
						} else {
							// Without a binding, the request goes as a DOWNLOAD intent. The cache
							// receiver starts playback when a DOWNLOADED or ALREADY_IN_CACHE
							// broadcast for a playlist URL has AUTOPLAY set to true.
							i = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							
							i.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", aItem.getUri());
							i.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
							startService(i);
						}
					}
				}

				break;
			case 12:
				// Download
				if (playlist != null) {
					AudioItem aItem = playlist.getItem(index);
					
					if (aItem != null && aItem.isDownloadable() && !aItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(aItem.getUri(), false, false);
						} else {
							i = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							
							i.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", aItem.getUri());
							i.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
							startService(i);
						}
					}
				}

				break;
			// Cancelling needs a bound cache service; without one this choice does nothing.
			case 13:
				// Cancel download
				if (playlist != null && audioCacheService != null) {
					AudioItem item = playlist.getItem(index);
					
					if (item != null)
						audioCacheService.cancelDownload(item.getUri());
				}

				break;
			// Stream and Play both go through playTrackAt.
			case 14:
				// Stream
				playTrackAt(index);
				break;
			case 15:
				// Play the track
				playTrackAt(index);
				break;
			// Pause, stop and rewind act on the service only when the chosen row is the current
			// track of the playlist the service holds; a choice on any other row is ignored.
			case 16:
				// Pause the track
				if (audioService != null && playlist != null) {
					boolean playlistMatches = playlist.isSamePlaylist(audioService.getPlaylist());
					boolean trackMatches = playlistMatches && playlist.isCurrentIndex(index);
					
					if (trackMatches) {
						audioService.refresh();
						audioService.setActive(true);
						
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						
						startService(intent);
					}
				}

				break;
			case 17:
				// Stop the track
				if (audioService != null && playlist != null) {
					boolean playlistMatches = playlist.isSamePlaylist(audioService.getPlaylist());
					boolean trackMatches = playlistMatches && playlist.isCurrentIndex(index);
					
					if (trackMatches) {
						audioService.refresh();
						audioService.setActive(true);
						
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						
						startService(intent);
					}
				}

				break;
			// Rewind: for the playing track, the service seeks to 0 and the saved cache position
			// is reset. For any other track, only the saved cache position is reset to 0, so a
			// later play starts from the beginning.
			case 18:
				// Reset the track to the beginning
				if (audioService != null && playlist != null) {
					boolean changed = false;
					boolean playlistMatches = playlist.isSamePlaylist(audioService.getPlaylist());
					boolean trackMatches = playlistMatches && playlist.isCurrentIndex(index);
					
					if (trackMatches) {
						audioService.refresh();
						audioService.setActive(true);
						audioService.seekTo(0);
						
						if (audioCacheService != null)
							audioCacheService.setPosition(playlist.getUri(index), 0);
						
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setPosition(playlist.getUri(index), 0);
						changed = true;
					}
					
					// Refresh the list if necessary
					if (changed) {
						// The list is redrawn only when a position changed, so row state reflects
						// the reset.
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						
						if (listAdapter != null)
							listAdapter.notifyDataSetChanged();
					}
				}

				break;
			// Deleting goes to the bound service, or else as a DELETE intent. The cache receiver's
			// DELETED handler shows a toast when the URL is in this playlist.
			case 19:
				// Delete download
				if (playlist != null) {
					AudioItem aItem = playlist.getItem(index);
					
					if (aItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(aItem.getUri());
						} else {
							i = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							
							i.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", aItem.getUri());
							startService(i);
						}
					}
				}

				break;
			default:
				consumed = super.onContextItemSelected(menuItem);
				break;
			}
		}
		
		return consumed;
	}

	/**
	 * Sets up the layout, action bar and context menu, restores rotation state, and decides how
	 * the playlist appears. If the manager is already loading, it only restores flags. If the
	 * playlist is expandable, it requests a load. Otherwise it builds the playlist from resource
	 * arrays and installs the adapter at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// Customize the action bar
		if (themeId == -1)
			themeId = UiHelper.getThemeIndex(this);
		
		ActionBar ab = getSupportActionBar();
		
		if (ab != null) {
			// The "gallery" value from ThemeHelper is passed to the action bar setup before the
			// theme is applied.
			UiHelper.setupActionBar(ab, false, themeManager.lookup(this, "gallery"));
			
			// Set the theme
			UiHelper.applyTheme(this, ab, themeId);
		}
		
		ListView lv = getListView();
		
		// Registering the list makes a long press call onCreateContextMenu with
		// AdapterContextMenuInfo for the row.
		registerForContextMenu(lv);
		
		// Tint the background frosting
		View frostingView = findViewById(R.id.background_frosting);
		
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
			
		}
		
		// Restore saved state for device orientation changes
		if (savedInstanceState != null) {
			// Rotation restore: the track info fields let onPrepareDialog refill the dialog
			// without fetching again.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			// Get saved status text
			statusText = savedInstanceState.getString("StatusText");
			
			// Restored status text is shown again at once.
			if (statusText != null)
				setStatusText(statusText);
			
			// Restore refresh state
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		pendingPlaybackSync = false;
		// firstExpand is false while track info was being shown or fetched; in that case
		// loadPlaylist gets a maximum age of 0. On a fresh start it gets 24*60*60*1000 =
		// 86,400,000 ms, one day.
		boolean firstExpand = !showingTrackInfo && trackInfoItem == null;
			
		// Set list adapter on the list view
		if (!Podcast4368_PlaylistManager.isLoading(this)) {
			// Get state of playlist adapter
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast4368_track_types, R.array.Podcast4368_track_files);
			
			// An expandable playlist keeps the refresh action and waits for the manager's
			// broadcast. A fixed playlist is built synchronously, so the adapter can be set right
			// away.
			if (playlistIsExpandable) {
				needRefreshAction = true;
				// Start loading the new adapter
				loadPlaylist(firstExpand ? 24 * 60 * 60 * 1000L : 0);
			} else {
				// Create playlist
				playlist = new PlaylistBuilder(this).setName("Podcast4368/podcast_playlist_249955_236075_4368").setTracks(this, R.array.Podcast4368_track_files, R.array.Podcast4368_track_titles, R.array.Podcast4368_track_descriptions, R.array.Podcast4368_track_types).setExpandMode(ExpandMode.MANUAL).setShuffleMode(getPlaybackOrder()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev236075.app249955.Podcast4368_Episode").build();
				
				// Change the list adapter
				updateListAdapter(lv);
			}
		} else {
			// Get state of playlist adapter
			if (savedInstanceState == null)
				needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast4368_track_types, R.array.Podcast4368_track_files);
			
			// Show refresh progress if the playlist is being expanded
			if (Podcast4368_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}

		// Volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityHooks.setupLayout(this, (LinearLayout) findViewById(R.id.contentLayout));
		ActivityUtils.init(this);
		
		// Get display rotation
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		// getDefaultDisplay may return null, so the rotation stays -1 in that case.
		Display display = wm.getDefaultDisplay();

		if (display != null)
			displayRotation = display.getRotation();
	}

	/**
	 * Builds the long-press menu for one row. Each entry uses the action as its group id and the
	 * row position as its item id, which onContextItemSelected decodes. An invalid index or a
	 * missing playlist leaves the menu empty. Local, non-downloadable or already cached items get
	 * play controls; other items get download and stream options. Play and download entries appear
	 * only while the cache service is bound.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The row position plus listOffset gives the playlist index; the raw row position is what
		// goes into each menu item id.
		int index = listOffset + info.position;
		
		if (playlist != null && playlist.isValidIndex(index)) {
			// Set the menu title
			AudioItem item = playlist.getItem(index);
			
			if (item != null)
				menu.setHeaderTitle(item.getTitle());
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			
			// Add download/stream options if they have not already downloaded
			if (audioCacheService != null) {
				// Null, non-downloadable, local or cached items take this branch with playback
				// controls only.
				if (item == null || !item.isDownloadable() || item.isLocal() || audioCacheService.isCached(item.getUri())) {
					// Check if this track is the one loaded in the player
					boolean supportsStop = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
					boolean isCurrent = supportsStop && playlist.isCurrentIndex(index);
					PlaybackState state = playlist.getState();

					// Play is offered unless this row is the current track and is playing.
					if (!isCurrent || state != PlaybackState.Playing)
						menu.add(15, info.position, 0, R.string.audio_context_menu_play);

					if (isCurrent) {
						// Pause is offered while playing or preparing, and Stop in every state
						// except Stopped.
						if (state == PlaybackState.Playing || state == PlaybackState.Preparing)
							menu.add(16, info.position, 0, R.string.audio_context_menu_pause);

						if (state != PlaybackState.Stopped)
							menu.add(17, info.position, 0, R.string.audio_context_menu_stop);

						// Show rewind menu item when appropriate
						if (audioService != null && audioService.getPosition() > 0)
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					} else if (audioCacheService.getPosition(item.getUri()) > 0)
						// Show rewind menu item when appropriate
						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					
					// Add delete option for cached tracks
					if (item != null && audioCacheService.isCached(item.getUri()))
						menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
					
				} else {
					// A download is offered only when the item is not queued, downloading,
					// downloaded or playing; "Download and play" is also hidden while the item is
					// streaming.
					if (downloadEnabled){
						// Add the items
						String uri = item.getUri();
						CacheState state = audioCacheService != null ? audioCacheService.getStatus(uri) : null;
						boolean addMenu = audioCacheService != null && state != CacheState.QUEUED && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING;
						
						if (addMenu) {
							if (audioCacheService.getStatus(item.getUri()) != CacheState.STREAMING)
								menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
		
							menu.add(12, info.position, 0, R.string.audio_context_menu_download);
						}
					}

					String uri = item.getUri();

					// Add menu item to cancel the download
					if (audioCacheService != null && audioCacheService.getStatus(uri) == CacheState.DOWNLOADING)
						menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);

					String item_uri = item.getUri();
					CacheState state = audioCacheService != null ? audioCacheService.getStatus(item_uri) : null;
					// Stream is hidden while the item is streaming, downloading, downloaded or
					// playing.
					boolean addMenu = audioCacheService != null && state != CacheState.STREAMING && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING;
					
					if (addMenu)
						menu.add(14, info.position, 0, R.string.audio_context_menu_stream);

					// Add options to stop, pause, or rewind the track
					boolean supportsStop = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
					// This branch checks the service's isPlaying and isPaused, while the cached
					// branch checks the playlist's PlaybackState.
					boolean isCurrent = supportsStop && playlist.isCurrentIndex(index);
					
					if (isCurrent && audioService.isPlaying())
						menu.add(16, info.position, 0, R.string.audio_context_menu_pause);

					// Stop appears for a playing or paused current track; otherwise Rewind depends
					// only on a saved cache position greater than 0.
					if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, info.position, 0, R.string.audio_context_menu_stop);

						// Show rewind menu item when appropriate
						if (audioService != null && audioService.getPosition() > 0)
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					} else if (audioCacheService.getPosition(item.getUri()) > 0)
						// Show rewind menu item when appropriate
						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
				}
			}

			// Share is added to every valid row while sharing is enabled, outside the
			// cache-service check.
			if (shareEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Creates the dialogs for showDialog: 0 is the about box, 2 is the track info view, 3 is the
	 * progress dialog shown while info loads. Each dialog is built once and then reused, and
	 * onPrepareDialog refreshes it before each showing.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		
		switch (id) {
		case 0:
			result = AboutDialog.createAboutDialog(this);
			break;
		case 2:
			// The inflated view is kept in trackInfoView, because onPrepareDialog and
			// onSaveInstanceState reach the fields through it.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			result = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogOkListener2(this)).setOnCancelListener(new DialogCancelListener5(this)).create();
			break;
		case 3:
			ProgressDialog dialog = new ProgressDialog(this);
			
			result = dialog;
			
			// Set dialog text
			dialog.setMessage(getString(R.string.getting_track_info));
			dialog.setIndeterminate(true);
			dialog.setOnCancelListener(new LoadCancelListener2(this));
			break;
		default:
			result = super.onCreateDialog(id);
			break;
		}
		
		return result;
	}

	/**
	 * Called to create menu items
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Add items from menu definition
		MenuInflater inflater = getSupportMenuInflater();
		
		// The menu resource supplies the share and refresh items; the code below removes them when
		// not wanted.
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		
		// Configure the share action provider
		if (showShareAction){
			// The share intent is built once, when the menu is created, so it describes the track
			// playing at that moment.
			MenuItem miShare = menu.findItem(R.id.share);
			
			if (miShare != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) miShare.getActionProvider();
				
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					
					// Set up a share intent
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else
			// Remove share menu option
			menu.removeItem(R.id.share);
		
		// Set up overflow menu
		UiHelper.addCommonMenuItems(inflater, menu, true);

		
		// Show refresh progress if necessary
		if (needRefreshAction) {
			// The refresh item is kept so showRefreshProgress can put the spinner on it; a refresh
			// that was pending before the menu existed starts now.
			refreshMenuItem = menu.findItem(R.id.refresh);
		
			if (refreshInProgress)
				showRefreshProgress();
		} else {
			// With the item removed, later show and hide calls only change the pending flag.
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
				
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Hooks run before the superclass teardown.
		ActivityHooks.onDestroy(this);

		super.onDestroy();
		
		// Remove references
		AudioService audioService = this.audioService;
		
		// Cancel tasks
		if (trackInfoTask != null) {
			// cancel(true) allows the running metadata task to be interrupted.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		// Clean up
		trackInfoItem = null;
		
		// Dropping the service reference makes receivers and handlers that run later see null.
		this.audioService = null;
		
		// Remove frost
		if (frostingView != null) {
			// Clearing the drawables releases the images held by the frosting view.
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	/**
	 * Opens the episode screen for the tapped row. The playlist is passed through the manager's
	 * static slot, and FLAG_ACTIVITY_CLEAR_TOP brings back an existing episode activity instead of
	 * stacking another. ActivityHooks.launch performs the start.
	 */
	@Override
	protected void onListItemClick(ListView lv, View v, int position, long id) {
		int index = listOffset + position;
		
		// A negative index is skipped, but the superclass handler is still called.
		if (index >= 0) {
			Intent intent = new Intent (this, Podcast4368_Episode.class);
			
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", index);

			Podcast4368_PlaylistManager.setCurrentPlaylist(playlist);
			ActivityHooks.launch(this, new StartActivityRunnable(this, intent));
		}

		super.onListItemClick(lv, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		
		int id = item.getItemId();
		Intent i;
				
		switch (id) {
		case R.id.stop:
			// Stop service
			if (audioService != null) {
				i = new Intent (audioService.getStopAction(), null, this, audioService.getClass());
					
				startService(i);
			}
			
			consumed = true;
			break;
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			consumed = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first, so updateListAdapter can restore it when the
			// expanded playlist arrives.
			saveListState();
			expandPlaylist();
			consumed = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			consumed = true;
			break;
		case R.id.shuffle_mode_on: {
			ShuffleMode order = ShuffleMode.SHUFFLE;
			if (audioService != null)
				audioService.setShuffleMode(order);
			if (playlist != null)
				playlist.setShuffleMode(order);
			consumed = true;
			break;
		}
		case R.id.shuffle_mode_off: {
			ShuffleMode order = ShuffleMode.SEQUENTIAL;
			if (audioService != null)
				audioService.setShuffleMode(order);
			if (playlist != null)
				playlist.setShuffleMode(order);
			consumed = true;
			break;
		}
		// The repeat choices are consumed only when a playlist exists; passing null as the message
		// means no toast.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				consumed = true;
			}

			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				consumed = true;
			}

			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				consumed = true;
			}

			break;
		// Uses the same visibility test as onPrepareOptionsMenu: the service must hold this
		// playlist and a current index must be set.
		case R.id.goto_current_track:
			// Make sure player is active and playing this list
			if (playlist != null && audioService != null) {
				boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				int trackIndex = playlist.getCurrentIndex();
				
				if (isPlaying && trackIndex != -1) {
					Intent intent = new Intent (this, Podcast4368_Episode.class);
					
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", trackIndex);
		
					Podcast4368_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(intent);
				} else
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			
			consumed = true;
			break;
		}
		
		// Items not handled above go to UiHelper and then to super.
		return consumed || UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Hooks run before super.onPause, and the list position is saved on every pause.
		ActivityHooks.onPause(this);

		super.onPause();
		
		saveListState();
		
		// A configuration change calls onRetainNonConfigurationInstance after onPause, so the flag
		// only stays true across that change.
		retainingInstance = false;
	}

	/**
	 * Dialog 2: fills the track info view from the saved fields. Each empty field hides its
	 * heading, divider line and text, and a missing title shows track_has_no_title. Dialog 3:
	 * starts the right metadata task for trackInfoItem. Live streams use StreamInfoTask, asset
	 * tracks use MetadataTask with a file descriptor, and other tracks use StreamLoadTask with the
	 * URI. Failures are reported through the handler.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Dialog 2 is filled only while showingTrackInfo is set and the view exists.
		if (id == 2) {
			// Add saved info
			if (showingTrackInfo && trackInfoView != null) {
				// Title
				TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
				
				if (tv != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						tv.setText(trackInfoTitle);
					else
						tv.setText(getString(R.string.track_has_no_title));
				}
				
				// Artist
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView text = (TextView) trackInfoView.findViewById(R.id.artist_text);
				
				// Artist, album, year, shoutcast and description follow the same show-or-hide
				// rule.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					
					if (line != null)
						line.setVisibility(View.VISIBLE);
					
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					
					if (line != null)
						line.setVisibility(View.GONE);
					
					if (text != null)
						text.setVisibility(View.GONE);
				}
				
				// Album
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				text = (TextView) trackInfoView.findViewById(R.id.album_text);
				
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					
					if (line != null)
						line.setVisibility(View.VISIBLE);
					
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					
					if (line != null)
						line.setVisibility(View.GONE);
					
					if (text != null)
						text.setVisibility(View.GONE);
				}
				
				// Year
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				text = (TextView) trackInfoView.findViewById(R.id.year_text);
				
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					
					if (line != null)
						line.setVisibility(View.VISIBLE);
					
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					
					if (line != null)
						line.setVisibility(View.GONE);
					
					if (text != null)
						text.setVisibility(View.GONE);
				}
				
				// Shoutcast
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					
					if (line != null)
						line.setVisibility(View.VISIBLE);
					
					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					
					if (line != null)
						line.setVisibility(View.GONE);
					
					if (text != null)
						text.setVisibility(View.GONE);
				}
				
				// Description
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				text = (TextView) trackInfoView.findViewById(R.id.description_text);
				
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					
					if (line != null)
						line.setVisibility(View.VISIBLE);
					
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);
						
						// Scroll to previous position, if necessary
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						
						// Posting defers ScrollRunnable8 until the ScrollView's message queue runs
						// it, after the description text has been set.
						if (scrollView != null)
							scrollView.post(new ScrollRunnable8(this, scrollView));
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					
					if (line != null)
						line.setVisibility(View.GONE);
					
					if (text != null)
						text.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			// Get title from item if possible
			AudioItem item = trackInfoItem;
			
			// With no item, nothing is fetched and the error runnable is posted.
			if (item != null) {
				// If a stream, ask the stream for track info
				if (item.getType().isLiveStream()) {
					trackInfoItem = item;
					// The listener gets the item, so results can be matched to the track that was
					// asked about.
					MetadataLoadListener2 listener = new MetadataLoadListener2(this, item);
					StreamInfoTask task = new StreamInfoTask(listener);
					
					trackInfoTask = task;
					task.execute(item.getUri());
				} else {
					// A track
					trackInfoItem = item;
					TrackInfoListener5 listener = new TrackInfoListener5(this, item);

					// When item.isAsset() holds, the track is read from the APK assets. Otherwise it is
					// fetched by its URI.
					if (item.isAsset()) {
						MetadataTask task = new MetadataTask(listener);
						
						trackInfoTask = task;

						try {
							// Get AssetFileDescriptor for this file
							String filename = item.getUri();
							String folder = playlist.getFolder();
							
							if (folder != null && !"".equals(folder))
								filename = folder + "/" + filename;
							
							// openFd throws IOException when the asset cannot be opened this way,
							// which leads to the catch below.
							AssetFileDescriptor fd = getAssets().openFd(filename);
							
							// Start file load task
							task.execute(fd);
						} catch (IOException e) {
							// On failure the task and item are cleared first, then the failure
							// runnable is posted, so it runs after onPrepareDialog returns.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							
							// Handle the failure through the handler
							if (handler != null)
								handler.post(new TrackInfoRunnable2(this, item));
						}
					} else {
						// Neither a live stream nor an asset: metadata is fetched by URI.
						StreamLoadTask task = new StreamLoadTask(listener);
						
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// Handle the missing item through the handler
				if (handler != null)
					handler.post(new TrackInfoErrorRunnable5(this));
			}
		}
	}

	/**
	 * Runs before each display of the options menu: "go to current track" is shown only when the
	 * service holds this playlist and a current index is set.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Update goto current track item
		MenuItem gotoItem = menu.findItem(R.id.goto_current_track);
		
		if (gotoItem != null) {
			if (playlist != null && audioService != null) {
				boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				int trackIndex = playlist.getCurrentIndex();
				
				gotoItem.setVisible(isPlaying && trackIndex != -1);
			} else
				gotoItem.setVisible(false);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist, checks the manager's stored status. EXPANDED starts a new
	 * expansion. SAVED loads the file with a one-day maximum age (86,400,000 ms). Any other status
	 * does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		// Reload or re-expand the playlist if needed
		if (playlistIsExpandable) {
			ActivityHooks.onRestart();
			
			PlaylistStatus status = Podcast4368_PlaylistManager.readStatus(this);
			
			if (status == PlaylistStatus.EXPANDED)
				// Try to expand the playlist again
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				// Try to load the updated playlist, use saved one if it's new enough
				loadPlaylist(24 * 60 * 60 * 1000L);
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// The list state is held until onResume, after the adapter may have been set again.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Applied once and cleared, so a later resume without a saved state does not jump back.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is going through a configuration change; onPause clears the
		// flag.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list scroll state, the track info fields and scroll offset, the refresh flags and
	 * the status text, so onCreate and onRestoreInstanceState can rebuild the screen after
	 * rotation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// Save state on rotate
		if (trackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The scroll offset is read only while the info dialog is shown; otherwise the last stored
		// trackInfoScrollY is not written.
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
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds both services and registers the four receivers. Each step is guarded by a flag or a
	 * null check, so a repeated onStart does not bind or register twice. onStop undoes each step
	 * and resets the guard.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityHooks.onStart(this);
		
		UiHelper.updateActionBar(getSupportActionBar(), themeId);

		// Read the default play mode
		playbackMode = PodcastPreferences.getDefaultPlayMode(this);
		
		startAudioService();

		// Bind cache service
		if (!cacheBound && !cacheBindRequested) {
			// The cache service binds with BIND_AUTO_CREATE, so binding creates it if it is not
			// running.
			cacheBindRequested = true;
			bindService(new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Register for broadcasts from cache service
		if (cacheReceiver == null) {
			// The cache filter lists every action AudioCacheServiceReceiver checks, CANCELLED
			// included.
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
			
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			cacheReceiver = new Podcast4368$AudioCacheServiceReceiver(this);
			
			if (cacheReceiver != null)
				registerReceiver(cacheReceiver, filter);
		}
		
		// Register for broadcasts from audio service
		if (audioReceiver == null) {
			// The audio filter also includes NOW_PLAYING_TEXT_CHANGED and TRACK_CHANGED, which
			// AudioServiceReceiver does not handle.
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
			
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioReceiver = new Podcast4368$AudioServiceReceiver(this);
			
			if (audioReceiver != null)
				registerReceiver(audioReceiver, filter);
		}
		
		// Register to receive broadcasts from ringtone service
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET");
			
			filter.addAction("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			ringtoneReceiver = new Podcast4368$SetRingtoneReceiver(this);
			
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}
		
		// Register to receive broadcasts from playlist manager
		if (playlistReceiver == null) {
			// These are the playlist manager results that PlaylistManagerReceiver decodes: loaded,
			// not loaded, saved, expanded and error.
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.Podcast4368.PlaylistManager.broadcast.PLAYLIST_LOADED");
			
			filter.addAction("com.mivorio.dev236075.app249955.Podcast4368.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev236075.app249955.Podcast4368.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev236075.app249955.Podcast4368.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev236075.app249955.Podcast4368.PlaylistManager.broadcast.ERROR");
			
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistReceiver = new Podcast4368$PlaylistManagerReceiver(this);
			
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filter);
		}
	}

	/**
	 * Reverses onStart. It saves an expandable playlist unless the manager is already saving,
	 * cancels the cache load task, unbinds both services, unregisters all receivers and drops view
	 * references. Each guard flag is reset so the next onStart redoes its step.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// The save is skipped while the manager is already saving, so two writes of the same file
		// are not started.
		if (playlistIsExpandable) {
			if (!Podcast4368_PlaylistManager.isSaving(this))
				savePlaylist();
		}
		
		// If a load task is running, cancel it
		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}

		// Unbind audio service
		if (audioBound) {
			unbindService(audioConnection);
			audioBound = false;
			audioBindRequested = false;
		}
		
		// Remove cache reference from the adapter
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				
		// The adapter's cache store is cleared before the cache service is unbound, so the adapter
		// no longer holds the service once the binding ends.
		if (adapter != null)
			adapter.setCacheStore((CacheStore) null);

		// Unbind cache service
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindRequested = false;
		}
		
		// Unregister receiver
		if( cacheReceiver != null){
			// Each receiver is set to null after unregistering, because onStart registers a new
			// one only when the field is null.
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		// Unregister receiver
		if( audioReceiver != null){
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		
		// Unregister receiver
		if( ringtoneReceiver != null){
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver= null;
		}
		
		// Unregister receiver
		if( playlistReceiver != null){
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// Remove reference 
		trackTitleView = null;
		// AudioServiceReceiver updates position only while seekBar is non-null, so clearing it
		// turns off seek bar updates until it is set again.
		seekBar = null;
		
		// Clears both the spinner and the pending flag.
		hideRefreshProgress();
		
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	
	}

			

	/**
	 * Applies a repeat mode to the service and playlist and saves it under REPEAT_MODE, the key
	 * the repeat indicator reads to pick the next mode. A toast is shown only for a non-empty
	 * message; the options-menu choices pass null.
	 */
	private void setRepeatMode(RepeatMode mode, String msg) {
		// Update the service
		if (audioService != null)
			audioService.setRepeatMode(mode);
		
		// Update playlist
		if (playlist != null)
			playlist.setRepeatMode(mode);
		
		// Save repeat state
		SharedPreferences sp = getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity", MODE_PRIVATE);
		
		if (sp != null) {
			SharedPreferences.Editor ed = sp.edit();
			
			if (ed != null) {
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}

		// Show a toast if not null or empty
		if (msg != null && msg.length() > 0)
			if (msg != null && msg.length() > 0) {
				// The Toast is created once with empty text and then reused.
				if (toast == null)
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			
				if (toast != null) {
					toast.setText(msg);
					toast.show();
				}
			}
	}

	/**
	 * Looks up the elapsed-time view on first use and caches it in the field that
	 * AudioServiceReceiver also fills.
	 */
	void setCurrentTime(String time) {
		if (timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(R.id.time_current);

		if (timeCurrentView != null)
			timeCurrentView.setText(time);
	}

	/**
	 * Stores the text first, so onSaveInstanceState keeps it even if the view is missing. The
	 * title view is looked up again whenever onStop or playTrackAt has cleared the cached
	 * reference.
	 */
	void setStatusText(String status) {
		statusText = status;
		
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);

		if (trackTitleView != null)
			trackTitleView.setText(status);
	}
}
