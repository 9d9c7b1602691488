/*
 * Runs a podcast track list screen: it builds or loads a playlist, shows it in a list with
 * per-track context actions, and forwards playback commands to an audio service and download
 * commands to a cache service. Loading, expanding and saving the playlist go through the playlist
 * manager service, whose results come back through broadcast receivers registered in onStart and
 * unregistered in onStop; those receivers write this activity's package-visible fields directly.
 * The audio and cache service references may be null at any time, so nearly every path checks
 * them. Track info dialogs fetch metadata with background tasks whose state survives rotation
 * through the saved instance bundle.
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

public class Podcast4371 extends SherlockListActivity implements View.OnClickListener 
{
	/**
	 * Restores dialog and status state, then chooses how the playlist arrives: if the manager
	 * service is already loading, its broadcast delivers the list; otherwise an expandable
	 * playlist is loaded from its saved file and a fixed one is built straight from the resource
	 * arrays and bound at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// Look up the theme if we don't have one yet
		if (themeId == -1)
		{
			// -1 marks a theme not yet looked up.
			themeId = UiHelper.getThemeIndex(this);
		}
		
		// Style the action bar background
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			UiHelper.setupActionBar(actionBar, false, galleryHelper.lookup(this, "gallery"));
			UiHelper.applyTheme(this, actionBar, themeId);
		}

		// Long-pressing a track opens its context menu
		ListView listView = getListView();
		registerForContextMenu(listView);

		// Tint the background frosting
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null)
		{
			// ARGB value: alpha 0x7F, close to half opaque, over the dark grey 0x333333.
			frostingView.setBackgroundColor(0x7F333333);
		}

		// Restore any state if we're coming back
		boolean cacheExpired = false;
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// True when a metadata fetch was pending or the info dialog was open; either one makes
			// the playlist load below use a maximum age of zero.
			cacheExpired = (pendingItem != null) || showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				// setTrackTitle also writes statusText back, so the restored text is kept for the
				// next save.
				setTrackTitle(statusText);
			}
			
			// These flags may be overwritten below when no manager load is running.
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Check playlist
		resumePending = false;

		// Only load the playlist here if the playlist manager isn't already loading it
		if (Podcast4371_PlaylistManager.isLoading(this) == false)
		{
			// See if the playlist is expandable
			playlistExpandable = Playlist.isExpandable(this,
				R.array.Podcast4371_track_types,
				R.array.Podcast4371_track_files);

			// If this playlist contains episodes that could be refreshed, show refresh icon
			if (playlistExpandable == true)
			{
				// Tells onCreateOptionsMenu to keep the refresh item.
				needRefreshAction = true;

				// Accept a saved playlist up to a day old unless a track info dialog is being restored
				long maxAge = (false == showingTrackInfo) && (false == cacheExpired) ?
					86400000L : 0L;
				// Only starts the service; the list stays empty until PlaylistManagerReceiver gets
				// PLAYLIST_LOADED, or expands the playlist on PLAYLIST_NOT_LOADED.
				loadPlaylist(maxAge);
			}
			else
			{
				// Build our initial playlist from a static set of resources
				playlist = new PlaylistBuilder(this).setName("Podcast4371/podcast_playlist_249955_236075_4371").setTracks(this,
					R.array.Podcast4371_track_files,
					R.array.Podcast4371_track_titles,
					R.array.Podcast4371_track_descriptions,
					R.array.Podcast4371_track_types).setExpandMode(ExpandMode.MANUAL).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF)
					.setDetailActivity("com.mivorio.dev236075.app249955.Podcast4371_Episode").build();

				// Use the static list when we populate the list view
				updateListAdapter(listView);
			}
		}
		else
		{
			// The manager is already loading, so only the expandable flags are computed, and only
			// on a fresh start, since a restored bundle carries them.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast4371_track_types,
					R.array.Podcast4371_track_files);
				needRefreshAction = playlistExpandable;
			}

			// If playlist is refreshing, indicate this in the action bar
			if (Podcast4371_PlaylistManager.isExpanding(this) == true)
			{
				// The options menu does not exist yet at this point, so this normally just sets
				// progressWhenReady for onCreateOptionsMenu.
				showRefreshProgress();
			}
		}
		
		
		// Make sure the volume controls manage "music" channel
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout layout = (LinearLayout)findViewById(R.id.contentLayout);
		ActivityHooks.setupLayout(this, layout);

		ActivityUtils.init(this);

		// Remember the rotation we're starting with
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (null != display)
		{
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Builds "title (artist, album, date) uri" inside the listening_to string, dropping each empty
	 * part with its comma; with no artist the album leads, and the date is shown with an
	 * abbreviated month. For example title T, no artist, album B and a date gives "T (B, date)
	 * uri". With no title only the URI is used, and with neither the label is empty.
	 */
	private String getTrackLabel(AudioItem item)
	{
		String label = "";
		if (item != null)
		{
			String s1 = item.getTitle();
			if ((s1 != null) && (s1.length() > 0))
			{
				String s2 = item.getArtist();
				String s3 = item.getAlbum();
				String s4 = item.getDate();
				boolean showingA = (s2 != null) && (s2.length() > 0);
				boolean showingB = (s3 != null) && (s3.length() > 0);
				boolean showingY = (s4 != null) && (s4.length() > 0);
				// Brackets appear only when at least one of the three parts is non-empty.
				if (showingA || showingB || showingY)
				{
					s1 += " (";
					if (showingA)
					{
						s1 += s2;
						if (showingB)
						{
							s1 += ", " + s3;
						}
						if (showingY)
						{
							String s = DateUtils.formatDateTime(this,
								DateParser.parse(s4).getTime(),
									DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
							s1 += ", " + s;
						}
					}
					else if (showingB == true)
					{
						s1 += s3;
						if (showingY)
						{
							String s = DateUtils.formatDateTime(this,
								DateParser.parse(s4).getTime(),
									DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
							s1 += ", " + s;
						}
					}
					else if (showingY == true)
					{
						String s = DateUtils.formatDateTime(this,
							DateParser.parse(s4).getTime(),
								DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
						s1 += s;
					}
					s1 += ")";
				}
				// s1 already holds a non-empty title here, so the space is always added before the
				// URI.
				if (s1.length() > 0)
				{
					s1 += " ";
				}
				label = s1 + item.getUri();
			}
			else
			{
				s1 = item.getUri();
				if ((s1 != null) && (s1.length() > 0))
				{
					label = item.getUri();
				}
			}
		}
		// Every return passes through the listening_to format string, even when label is empty.
		return getString(R.string.listening_to, label);
	}
	
	/**
	 * Checks in order that external storage is mounted, a playlist exists, the position holds an
	 * item, the item is not a live stream, and, for the phone ringtone type only, that the device
	 * has a telephony radio. Each failed check shows its own toast; only when all pass is
	 * SetRingtoneService started with the item, the playlist folder and the type.
	 */
	private void setAsRingtone(int position, int ringtoneType)
	{
		boolean hasExternalStorage = Environment.MEDIA_MOUNTED.equals(
			Environment.getExternalStorageState());
		if (hasExternalStorage == true)
		{
			if (playlist != null)
			{
				AudioItem selectedItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (selectedItem != null)
				{
					// Make sure we're not trying to set a streaming
					// source as a ringtone
					if (selectedItem.getType().isLiveStream() == true)
					{
						// getRingtoneTypeName throws for any type other than the three
						// RingtoneManager constants used by the callers.
						String more = getRingtoneTypeName(ringtoneType);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, more), Toast.LENGTH_LONG).show();
					}
					else
					{
						// We're not streaming, so if this is a ringtone
						// we need to make sure this phone can do cellular.
						TelephonyManager telephonyManager = (TelephonyManager)
							getSystemService(Context.TELEPHONY_SERVICE);
						// A missing TelephonyManager counts as having cellular, so only a device
						// reporting PHONE_TYPE_NONE is blocked, and only for TYPE_RINGTONE.
						boolean hasCellular = (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
						if ((hasCellular == false) && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else
						{
							// Start background task to copy the selected audio file
							// to a location that's appropriate for the ringtone type
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_ITEM", selectedItem);
							intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			String more = getRingtoneTypeName(ringtoneType);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, more), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Starts the manager service with the LOAD action, the playlist file name and a maximum age;
	 * onCreate passes a day or zero and onRestart a day. PlaylistManagerReceiver, registered in
	 * onStart, listens for the load results.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		// Use an intent service to read and deserialize the playlist
		Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4371.PlaylistManager.action.LOAD", null,
			this, Podcast4371_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4371_playlist.json");
		intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	/**
	 * Maps a RingtoneManager type to its display name for the toasts; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType)
	{
		String name = "";
		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_ALARM: name = getString(R.string.alarm_sound); break;
			case RingtoneManager.TYPE_NOTIFICATION: name = getString(R.string.notification_sound); break;
			case RingtoneManager.TYPE_RINGTONE: name = getString(R.string.ringtone); break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}
	
	/**
	 * Creates the PlaylistAdapter on the first call and otherwise points the existing one at the
	 * current playlist and, when present, the cache service; a null cacheService leaves the old
	 * store in place. It then restores the scroll position saved by saveListState and, when
	 * resumePending is set, starts track 0 if the service is stopped, or paused on another
	 * playlist. A null listView makes it do nothing.
	 */
	void updateListAdapter(ListView listView)
	{
		if (listView != null)
		{				
			// If adapter already exists, re-initialize it
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, cacheService,
					R.layout.podcast_list_row_podcast4371));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
					if (cacheService != null)
					{
						adapter.setCacheStore(cacheService);
					}
				}
			}

			// Restore the saved scroll position
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				// Uses getListView rather than the argument; listIndex and listTop are both 0 when
				// nothing was saved, which selects the top row.
				getListView().setSelectionFromTop(index, top);
			}

			// Start the first track if playback was waiting on the playlist
			if ((resumePending == true) && (playlist != null) && (audioService != null))
			{
				boolean playingThis = playlist.matches(audioService.getPlaylist());
				if ((audioService.isStopped() == true) ||
					((audioService.isPaused() == true) && (playingThis == false)))
				{
					playTrack(0);
				}
				// Cleared whether or not playback started, so the resume is tried only once.
				resumePending = false;
			}
		}
	}

	/**
	 * Change repeat mode
	 */

	private void setRepeatMode(RepeatMode mode, String toastText)
	{
		// Call AudioService to update the player
		if (audioService != null)
		{
			// The mode goes to the service, the playlist and the shared preferences; the repeat
			// indicator in onClick reads the preference back, so its cycle depends on this save.
			audioService.setRepeatMode(mode);
		}

		// Update the playlist
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}

		// Put this in our preferences so it can be restored automatically
		// next time the user starts this app
	    SharedPreferences prefs = getSharedPreferences(
	    	"com.mivorio.dev236075.app249955.SoundBoardActivity", MODE_PRIVATE);
	    if (prefs != null)
	    {
	    	SharedPreferences.Editor editor = prefs.edit();
	    	if (editor != null)
	    	{
	    		// Stored by enum name; onClick parses it with RepeatMode.valueOf, so renaming a
	    		// constant makes an old saved value throw.
	    		editor.putString("REPEAT_MODE", mode.name());
	    		editor.commit();
	    	}
	    }

		// The menu handlers pass null here, so only the indicator button shows a toast.
		if ((toastText != null) && (toastText.length() > 0))
		{
			// Let the user know what we're doing
			if (toastText != null)
			{
				// One Toast is created lazily and reused, its text replaced on each call.
				if (toast == null)
				{
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null)
				{
					toast.setText(toastText);
					toast.show();
				}
			}
		}
	}

	void setTrackTitle(String trackTitle)
	{
		// statusText is saved in onSaveInstanceState and restored in onCreate.
		statusText = trackTitle;
		if (titleView == null)
		{
			// playTrack clears titleView, so the next call looks the view up again.
			titleView = (TextView)findViewById(R.id.track_title);
		}
		if (titleView != null)
		{
			titleView.setText(trackTitle);
		}
	}

	// Whether the cache service holds a downloaded file for this URI
	boolean isFileCached(String uri)
	{
		// False without a cache service or with an empty URI; otherwise checks that a file exists
		// at the path the cache service gives for the URI.
		return (cacheService != null) && (uri != null) && (uri.length() > 0) &&
			new File(cacheService.getPath(uri)).exists();
	}

	void setCurrentTime(String time)
	{
		// Shares currentTimeView and its lazy lookup with the audio receiver's position handler.
		if (currentTimeView == null)
		{
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null)
		{
			currentTimeView.setText(time);
		}
	}

	void startCacheRefresh()
	{
		// Replaces cacheLoadTask with a new status task; onStop cancels whichever task is stored
		// there.
		cacheLoadTask = new PodcastCacheStatusTask(this);
		cacheLoadTask.execute();
	}

	// Hand a newly loaded playlist to the audio service, keeping the
	// current track selected when the service plays a matching playlist
	void switchServicePlaylist(Playlist newList)
	{
		// Nothing happens without a service or a new list. A service holding no playlist simply
		// receives the new one. If it holds a list matching the activity's playlist, the new list
		// only takes its playback state. If it holds a list matching neither the activity's
		// playlist nor the new list, the method returns without touching the service; otherwise
		// the playing item is found in the new list and made current before the state is copied
		// and the list is set.
		if ((audioService != null) && (newList != null))
		{
			Playlist switchingTo = audioService.getPlaylist();
			if (switchingTo != null)
			{
				Playlist.logState();
				boolean sameList = switchingTo.matches(playlist);
				if (sameList == false)
				{
					// Leave the service alone if it plays another playlist
					if (switchingTo.matches(newList) == false)
					{
						return;
					}

					// Use old and new track details to resolve the position
					// within the newly loaded list of what we're playing
					int newListIndex = switchingTo.getCurrentIndex();
					// The service's own index is used only when it points at the item actually
					// playing.
					if ((newListIndex == -1) ||
						(AudioItem.isSameItem(switchingTo.getItem(newListIndex), audioService.getCurrentItem()) == false))
					{
						AudioItem nowPlaying = audioService.getCurrentItem();
						if (nowPlaying != null)
						{
							// Looks up by item first and then by URI; for example the playing item
							// found at 5 in the new list makes 5 current.
							newListIndex = newList.indexOf(nowPlaying);
							if (newListIndex == -1)
							{
								newListIndex = newList.indexOf(nowPlaying.getUri());
							}
						}
						else
						{
							newListIndex = -1;
						}
					}
					// A failed lookup leaves -1, which fails isValidIndex and keeps the new list's
					// own current index.
					if (newList.isValidIndex(newListIndex) == true)
					{
						newList.setCurrentIndex(newListIndex);
					}
				}
				// Copies the service's playback state, which onCreateContextMenu later reads
				// through playlist.getState.
				newList.setState(audioService.getPlaybackState());
			}
			audioService.setPlaylist(newList);
			audioService.refresh();
		}
	}

	/**
	 * Playback
	 */

	final void playTrack(int index)
	{
		// Make sure we reset playlist before we pass it off
		if (playlist != null)
		{
			// The index is set on the playlist even when no service is present. Playback needs
			// both a non-null adapter item at the index and a service; the play intent carries the
			// index and, when the cache service reports a saved position of 0 or more for the URI,
			// a SEEK_TO offset.
			playlist.setCurrentIndex(index);
		}

		// Only start playing a selected item
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if ((item != null) && (audioService != null))
		{
			audioService.setPlaylist(playlist);

			// Prepare audio service just as we'd do before changing tracks
			audioService.refresh();
			audioService.setActive(true);

			// Start playback
			Intent playIntent = new Intent(audioService.getPlayAction(), null,
				this, audioService.getClass());
			playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", index);

			if (cacheService != null)
			{
				int cachePosition = cacheService.getPosition(item.getUri());
				// A negative position means none was saved; 0 is still sent, which starts from the
				// beginning.
				if (cachePosition >= 0)
				{
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", cachePosition);
				}
			}
			startService(playIntent);

			// Make sure we're connected to audio service to show current status
			titleView = null;
			// Binds with the play intent itself; setting serviceBinding stops bindAudioService
			// from starting a second bind while this one is pending.
			if (serviceConnected == false)
			{
				serviceBinding = true;
				bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Builds an empty playlist shell with this list's name and modes, places it in the manager's
	 * current-playlist slot and asks the manager to expand it from the four resource arrays and
	 * save it to the JSON file afterwards. PlaylistManagerReceiver takes the result on
	 * PLAYLIST_EXPANDED, and it, or an ERROR_EXPANDING status, clears the spinner shown here.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4371.PlaylistManager.action.EXPAND", null,
			getApplicationContext(), Podcast4371_PlaylistManager.class);

		Playlist newPlaylist = new PlaylistBuilder(this).setName("Podcast4371/podcast_playlist_249955_236075_4371").
			setExpandMode(ExpandMode.MANUAL).
			setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).
			setDetailActivity("com.mivorio.dev236075.app249955.Podcast4371_Episode").build();
		// If the builder returns null, the user gets a toast and the existing playlist is bound
		// again.
		if (newPlaylist != null)
		{
			// We expect to get the current playlist back when the
			// Podcast4371_PlaylistManager is complete
			Podcast4371_PlaylistManager.setCurrentPlaylist(newPlaylist);

			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast4371_track_files);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast4371_track_titles);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast4371_track_descriptions);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast4371_track_types);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4371_playlist.json");
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			// Show some progress in the action bar
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist,
				Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
	
	/**
	 * Prefers the playlist's mode, then the service's, and returns SEQUENTIAL when neither exists.
	 */
	final ShuffleMode getShuffleMode()
	{
		ShuffleMode mode = null;
		if (null == mode)
		{
			if (playlist != null)
			{
				mode = playlist.getShuffleMode();
			}
			else if (audioService != null)
			{
				mode = audioService.getShuffleMode();
			}
			else
			{
				mode = ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	/**
	 * Stores the first visible row and its pixel offset from the top, which updateListAdapter
	 * passes to setSelectionFromTop; for example row 7 scrolled 40 px up saves listIndex 7 and
	 * listTop -40. The playlist's state name and current index are saved too.
	 */
	private void saveListState()
	{
		int index = getListView().getFirstVisiblePosition();
		int top = 0;
		View currentView = getListView().getChildAt(0);
		// With no rows laid out the offset stays 0.
		if (currentView != null)
		{
			top = currentView.getTop();
		}
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service exists and its playlist matches this one; the audio receiver and
	 * the prev and next buttons use it to choose between driving the service and moving the local
	 * selection.
	 */
	final boolean isPlayingThisPlaylist()
	{
		return (audioService != null) &&
			(playlist != null) &&
			(playlist.matches(audioService.getPlaylist()) == true);
	}

	/**
	 * With an active service the text is the listening_to line for its now-playing text, skipped
	 * when empty or equal to the no_track string, followed by the current item's URI. Otherwise it
	 * is the label of the playlist's current item, and if the text is still empty the activity
	 * title is used.
	 */
	private Intent buildShareIntent()
	{
		String shareText = "";

		if ((audioService != null) && (audioService.isActive() == true))
		{
			String s1 = audioService.getNowPlayingText();
			if ((s1 != null) && (s1.length() > 0) && (s1.equals(getString(R.string.no_track)) == false))
			{
				shareText = getString(R.string.listening_to, s1);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null)
			{
				if (shareText.length() > 0)
				{
					shareText += " ";
				}
				shareText += item.getUri();
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
		{
			shareText = getTrackLabel(playlist.getCurrentItem());
		}
		if (shareText.length() == 0)
		{
			shareText = getString(R.string.listening_to,
				UiHelper.getActivityTitle(this, themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}

	/**
	 * Swaps the refresh item's icon for the indeterminate progress layout; progressWhenReady is
	 * also saved across rotation so a recreated activity can restore the spinner.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		}
		else
		{
			// Retry once the options menu has been created
			progressWhenReady = true;
		}
	}

	/**
	 * Clears the deferred flag too, so a menu built later shows no spinner for a refresh that has
	 * ended.
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	/**
	 * The playlist reaches the manager through its static current-playlist slot, which is set
	 * before the service starts; only the file name travels in the intent.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4371.PlaylistManager.action.SAVE", null,
			this, Podcast4371_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4371_playlist.json");
		Podcast4371_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Skipped while connected or while a bind is already pending, so onStart and the cache
	 * receiver's autoplay path start at most one bind; onStop clears both flags after unbinding.
	 */
	final void bindAudioService()
	{
		if ((serviceConnected == false) && (serviceBinding == false))
		{
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null,
				this, AudioService.class);
			intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Routes the transport buttons and mode indicators. Play, pause and stop are sent to the
	 * service as service intents, play first pushing the playlist and its current index, or 0
	 * without a playlist. Previous and next drive the service only when it plays this playlist and
	 * otherwise just move the local selection and redraw the list.
	 */
	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int id = view.getId();
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(
						audioService.getPlayAction(), null,
						this, audioService.getClass());
					intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX",
						(playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					startService(intent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(
						audioService.getPauseAction(), null,
						this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(
						audioService.getStopAction(), null,
						this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev)
			{
				if (isPlayingThisPlaylist() == true)
				{
					Intent intent = new Intent(
						audioService.getPreviousAction(), null,
						this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingThisPlaylist() == true)
				{
					Intent intent = new Intent(
						audioService.getSkipAction(), null,
						this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// Toggles between two modes: SEQUENTIAL becomes SHUFFLE, and any other value,
				// including null, becomes SEQUENTIAL.
				ShuffleMode mode = getShuffleMode();
				String toastText;
				if (mode == ShuffleMode.SEQUENTIAL)
				{
					mode = ShuffleMode.SHUFFLE;
					toastText = getString(R.string.audio_shuffle_is_on);
				}
				else
				{
					mode = ShuffleMode.SEQUENTIAL;
					toastText = getString(R.string.audio_shuffle_is_off);
				}
				Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
				if (audioService != null)
				{
					audioService.setShuffleMode(mode);
				}
				if (playlist != null)
				{
					playlist.setShuffleMode(mode);
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// Uses the last saved repeat mode, defaulting to OFF, and cycles OFF to ONE_TRACK
				// to ALL_TRACKS to OFF; setRepeatMode saves the next one. A stored name that is
				// not a RepeatMode constant makes valueOf throw.
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(
					"com.mivorio.dev236075.app249955.SoundBoardActivity", MODE_PRIVATE)
					.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (mode)
				{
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
				}
			}
		}
	}

	/**
	 * The item id is the list position the menu was built for and the group id picks the action.
	 * Each listed group counts as handled even when its checks fail, so only unknown groups reach
	 * the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = false;
		int index = item.getItemId();
		// Positions start at 0, so -1 is skipped.
		if (index != -1)
		{
			// Menu item ids hold the list position
			index += listOffset;
			
			switch (item.getGroupId())
			{
				case CONTEXT_MENU_GROUP_RINGTONE:
					if (ringtoneMenuEnabled == true)
					{
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					handled = true;
					break;
				case CONTEXT_MENU_GROUP_NOTIFICATION:
					if (notificationMenuEnabled == true)
					{
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					handled = true;
					break;
				case CONTEXT_MENU_GROUP_ALARM:
					if (alarmMenuEnabled == true)
					{
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					handled = true;
					break;
				case CONTEXT_MENU_GROUP_SHARE:
					if (shareMenuEnabled == true)
					{
						// Going to let external app decide the share intent
						Intent intent = null;
						if (playlist != null)
						{
							AudioItem selectedItem = playlist.getItem(index);
							if (selectedItem != null)
							{
								String shareText = getTrackLabel(selectedItem);
								if (shareText.length() == 0)
								{
									shareText = getString(R.string.listening_to,
										UiHelper.getActivityTitle(this, themeId));
								}

								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, shareText);
							}
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
						}
						if (intent != null)
						{
							startActivity(intent);
						}
					}
					handled = true;
					break;
				case CONTEXT_MENU_GROUP_INFO:
				{
					if (playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null)
						{
							selectedItem.getType().isLiveStream();
							// Kept so onPrepareDialog can start the metadata task, and saved in
							// onSaveInstanceState so a rotation can resume the fetch.
							pendingItem = selectedItem;
							showDialog(DIALOG_CACHE_LOAD);
						}
					}
					handled = true;
					break;
				}
				case CONTEXT_MENU_GROUP_OPTIONAL_DOWNLOAD:
				{
					// Downloading is only allowed for downloadable items that aren't live streams
					if (playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(index);
						if ((selectedItem != null) && (selectedItem.isDownloadable() == true) && (selectedItem.getType().isLiveStream() == false))
						{
							// The two download groups differ only in the third argument here and
							// in the AUTOPLAY extra below, true for download-and-play;
							// AudioCacheServiceReceiver checks that extra before starting
							// playback.
							if (cacheService != null)
							{
								cacheService.download(selectedItem.getUri(), false, true);
							}
							else
							{
								Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", selectedItem.getUri());
								intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					handled = true;
					break;
				}
				case CONTEXT_MENU_GROUP_DOWNLOAD:
				{
					// Downloading is only allowed for downloadable items that aren't live streams
					if (playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(index);
						if ((selectedItem != null) && (selectedItem.isDownloadable() == true) && (selectedItem.getType().isLiveStream() == false))
						{
							if (cacheService != null)
							{
								cacheService.download(selectedItem.getUri(), false, false);
							}
							else
							{
								Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", selectedItem.getUri());
								intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					handled = true;
					break;
				}
				case CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD:
				{
					if ((playlist != null) && (cacheService != null))
					{
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null)
						{
							cacheService.cancelDownload(selectedItem.getUri());
						}
					}
					handled = true;
					break;
				}
				case CONTEXT_MENU_GROUP_STREAM:
					// Stream and play take the same path through playTrack.
					playTrack(index);
					handled = true;
					break;
				case CONTEXT_MENU_GROUP_PLAY:
					playTrack(index);
					handled = true;
					break;
				case CONTEXT_MENU_GROUP_PAUSE:
					if (audioService != null)
					{
						// Pause acts only when the service plays this playlist and this row is its
						// current track; refresh and setActive run before the intent, as in
						// playTrack.
						boolean playingThis = (playlist != null) &&
							(playlist.matches(audioService.getPlaylist()) == true) &&
							(playlist.isCurrentIndex(index) == true);
						if (playingThis == true)
						{
							audioService.refresh();
							audioService.setActive(true);

							Intent startPause = new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass());
							startService(startPause);
						}
					}
					handled = true;
					break;
				case CONTEXT_MENU_GROUP_STOP:
					if (audioService != null)
					{
						// Stop uses the same current-track test as pause.
						boolean playingThis = (playlist != null) &&
							(playlist.matches(audioService.getPlaylist()) == true) &&
							(playlist.isCurrentIndex(index) == true);
						if (playingThis == true)
						{
							audioService.refresh();
							audioService.setActive(true);

							Intent startStop = new Intent(audioService.getStopAction(), null,
								this, audioService.getClass());
							startService(startStop);
						}
					}
					handled = true;
					break;
				case CONTEXT_MENU_GROUP_REWIND:
					if ((audioService != null) && (playlist != null))
					{
						boolean playingThis = (playlist.matches(audioService.getPlaylist()) == true) &&
							(playlist.isCurrentIndex(index) == true);
						if (playingThis == true)
						{
							audioService.refresh();
							audioService.setActive(true);
							// Rewinding the playing track both seeks the player and resets the
							// saved cache position, since playTrack would otherwise resume from
							// the old SEEK_TO offset.
							audioService.seekTo(0);
							if (cacheService != null)
							{
								cacheService.setPosition(playlist.getUri(index), 0);
							}
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
						else if (cacheService != null)
						{
							cacheService.setPosition(playlist.getUri(index), 0);
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
					handled = true;
					break;
				case CONTEXT_MENU_GROUP_DELETE:
				{
					if (playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null)
						{
							// Deletes directly through the bound cache service or starts it with a
							// DELETE intent; the cache receiver shows a notice when a DELETED
							// broadcast names a URI in this playlist.
							if (cacheService != null)
							{
								cacheService.deleteItem(selectedItem.getUri());
							}
							else
							{
								Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", selectedItem.getUri());
								startService(intent);
							}
						}
					}
					handled = true;
					break;
				}
			}
		}
		if (handled == false)
		{
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Builds the long-press menu for one row. An item that can still be downloaded, meaning
	 * downloadable, not local and not cached, gets download, cancel, stream, pause, stop and
	 * rewind entries chosen by cache state; any other item gets play, pause, stop, rewind and
	 * delete chosen by playback state. Without a cache service only share can appear, and an
	 * invalid index gets no entries at all.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
		ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
	
		// Offer the actions that fit the long-pressed track
		int position = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
		// Menu items store the raw position as their id; onContextItemSelected adds listOffset
		// back.
		int index = listOffset + position;

		if ((playlist != null) && (playlist.isValidIndex(index) == true))
		{
			AudioItem item = playlist.getItem(index);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (cacheService != null)
			{
				// Only show these options if we really have something to show
				boolean allowNewActions = (item != null) && (item.isDownloadable() == true) &&
					(item.isLocalFile() == false) && (cacheService.isCached(item.getUri()) == false);
				if (allowNewActions == true)
				{
					// Some playlists will only stream
					if (showDownloadOptions == true)
					{
						CacheState downloadState = cacheService.getStatus(item.getUri());
						// QUEUED, DOWNLOADING, DOWNLOADED and PLAYING all block a new download;
						// STREAMING still allows a plain download but not download-and-play.
						boolean canMakeNewDownload = (downloadState != CacheState.QUEUED) &&
							(downloadState != CacheState.DOWNLOADING) &&
							(downloadState != CacheState.DOWNLOADED) &&
							(downloadState != CacheState.PLAYING);
						if (canMakeNewDownload == true)
						{
							CacheState state = cacheService.getStatus(item.getUri());
							if (state != CacheState.STREAMING)
							{
								menu.add(CONTEXT_MENU_GROUP_OPTIONAL_DOWNLOAD, position, 0,
									R.string.audio_context_menu_download_and_play);
							}
							menu.add(CONTEXT_MENU_GROUP_DOWNLOAD, position, 0,
								R.string.audio_context_menu_download);
						}
					}

					CacheState status = cacheService.getStatus(item.getUri());
					if (status == CacheState.DOWNLOADING)
					{
						menu.add(CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD, position, 0,
							R.string.audio_context_menu_cancel_download);
					}

					// Offer streaming unless the item is already streaming or cached
					CacheState streamState = cacheService.getStatus(item.getUri());
					// For example an item that is QUEUED still gets Stream, while one that is
					// DOWNLOADING does not.
					boolean allowStream = (streamState != CacheState.STREAMING) &&
						(streamState != CacheState.DOWNLOADING) &&
						(streamState != CacheState.DOWNLOADED) &&
						(streamState != CacheState.PLAYING);
					if (allowStream == true)
					{
						menu.add(CONTEXT_MENU_GROUP_STREAM, position, 0,
							R.string.audio_context_menu_stream);
					}

					boolean playingThis = (audioService != null) &&
						(playlist.matches(audioService.getPlaylist()) == true) &&
						(playlist.isCurrentIndex(index) == true);
					// playingThis is false when audioService is null, so the isPlaying calls
					// behind it are never made on null.
					if ((playingThis == true) && (audioService.isPlaying() == true))
					{
						menu.add(CONTEXT_MENU_GROUP_PAUSE, position, 0, R.string.audio_context_menu_pause);
					}

					if ((playingThis == true) && ((audioService.isPlaying() == true) || (audioService.isPaused() == true)))
					{
						menu.add(CONTEXT_MENU_GROUP_STOP, position, 0, R.string.audio_context_menu_stop);
						// Rewind appears only when there is a position past 0 to return from: the
						// player's for the playing row, the saved cache position otherwise.
						if ((audioService != null) && (audioService.getPosition() > 0))
						{
							menu.add(CONTEXT_MENU_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
						}
					}
					else
					{
						if (cacheService.getPosition(item.getUri()) > 0)
						{
							menu.add(CONTEXT_MENU_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
						}
					}
				}
				else
				{
					// Here the item is cached, local or not downloadable, so the entries follow
					// the playlist's playback state instead of cache state.
					boolean playingThis = (audioService != null) &&
						(playlist.matches(audioService.getPlaylist()) == true) &&
						(playlist.isCurrentIndex(index) == true);
					PlaybackState state = playlist.getState();
					// Play is hidden only for this playlist's current row while it is Playing.
					if ((playingThis == false) || (state != PlaybackState.Playing))
					{
						menu.add(CONTEXT_MENU_GROUP_PLAY, position, 0, R.string.audio_context_menu_play);
					}
					if (playingThis == true)
					{
						if ((state == PlaybackState.Playing)|| (state == PlaybackState.Preparing))
						{
							menu.add(CONTEXT_MENU_GROUP_PAUSE, position, 0, R.string.audio_context_menu_pause);
						}
						// Stop is offered for every state except Stopped.
						if (state != PlaybackState.Stopped)
						{
							menu.add(CONTEXT_MENU_GROUP_STOP, position, 0, R.string.audio_context_menu_stop);
						}
						if ((audioService != null) && (audioService.getPosition() > 0))
						{
							menu.add(CONTEXT_MENU_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
						}
					}
					else
					{
						if (cacheService.getPosition(item.getUri()) > 0)
						{
							menu.add(CONTEXT_MENU_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
						}
					}
					// Delete is offered only for an item the cache service reports as cached.
					if ((item != null) && (cacheService.isCached(item.getUri()) == true))
					{
						menu.add(CONTEXT_MENU_GROUP_DELETE, position, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			if (shareMenuEnabled == true)
			{
				menu.add(CONTEXT_MENU_GROUP_SHARE, position, 0,
					R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Managed dialogs are created once per id and reused, with onPrepareDialog filling them each
	 * time. The loading dialog is a cancellable spinner; the track info dialog inflates its view
	 * and keeps it in trackInfoView for onPrepareDialog and onSaveInstanceState.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog theDialog = null;
		switch (id)
		{
			case DIALOG_HELP:
			{
				theDialog = AboutDialog.createAboutDialog(this);
				break;
			}
			case DIALOG_CACHE_LOAD:
			{
				// Use a progress dialog while metadata
				// is being loaded for the selected item
				ProgressDialog progressDialog = new ProgressDialog(this);
				theDialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskListener(this));
				break;
			}
			case DIALOG_TRACK_INFO:
			{
				// Inflate the track info view
				LayoutInflater factory = LayoutInflater.from(this);
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);

				// Build the track info dialog
				theDialog = new AlertDialog.Builder(this).
					setTitle(R.string.track_info_dialog_title).
					setView(trackInfoView).
					setPositiveButton(android.R.string.ok, new DialogClickListener(this)).
					setOnCancelListener(new DialogCancelListener(this)).
					create();
				break;
			}
			default:
				theDialog = super.onCreateDialog(id);
				break;
		}
		return theDialog;
	}

	/**
	 * The share provider is set up only when shareActionEnabled is true, otherwise the item is
	 * removed; the refresh item is kept only when needRefreshAction is set. refreshMenuItem is
	 * assigned or cleared here, and it is the item showRefreshProgress and hideRefreshProgress act
	 * on.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Build the base activity menu
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		
		// If the share action is enabled, set it up
		if (shareActionEnabled == true)
		{
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null)
			{
				ShareActionProvider provider = (ShareActionProvider)shareMenuItem.getActionProvider();
				if (provider != null)
				{
					provider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = buildShareIntent();
					provider.setShareIntent(shareIntent);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		UiHelper.addCommonMenuItems(inflater, menu, true);

		// Only show the refresh button for an expandable playlist
		if (needRefreshAction == true)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);

			// Show the progress bar if a refresh is still running
			if (progressWhenReady == true)
			{
				// Applies a spinner requested before the menu existed, as from onCreate.
				showRefreshProgress();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running metadata task and drops the references to it, to the pending item and to
	 * the audio service; unbinding itself happens in onStop.
	 */
	@Override
	protected void onDestroy()
	{
		ActivityHooks.onDestroy(this);
		super.onDestroy();

		AudioService closing = audioService;

		// Cancel any running track info task
		if (pendingTask != null)
		{
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
		audioService = null;

		// Clean up stuff that won't be needed in a recreated activity
		if (frostingView != null)
		{
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	/**
	 * A tap opens the episode screen for the row instead of playing it; the playlist travels
	 * through the manager's static slot and only the index goes in the intent. CLEAR_TOP makes an
	 * episode screen already in the task come to the front, closing whatever is above it.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int newIndex = position + listOffset;
		if (newIndex >= 0)
		{
			Intent intent = new Intent(this, Podcast4371_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", newIndex);
			Podcast4371_PlaylistManager.setCurrentPlaylist(playlist);
			ActivityHooks.launch(this, new StartActivityRunnable(this, intent));
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Repeat items count as handled only with a playlist, so without one they fall through to
	 * UiHelper and the superclass. Refresh saves the scroll position first so updateListAdapter
	 * can restore it when the expanded list arrives.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId())
		{
			case R.id.share:
				startActivity(buildShareIntent());
				handled = true;
				break;
			case R.id.stop:
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case R.id.shuffle_mode_off:
			{
				ShuffleMode mode = ShuffleMode.SEQUENTIAL;
				if (audioService != null)
				{
					audioService.setShuffleMode(mode);
				}
				if (playlist != null)
				{
					playlist.setShuffleMode(mode);
				}
				handled = true;
				break;
			}
			case R.id.shuffle_mode_on:
			{
				ShuffleMode mode = ShuffleMode.SHUFFLE;
				if (audioService != null)
				{
					audioService.setShuffleMode(mode);
				}
				if (playlist != null)
				{
					playlist.setShuffleMode(mode);
				}
				handled = true;
				break;
			}
			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track:
				if ((playlist != null) && (audioService != null))
				{
					// The current index is used only when the service plays this same playlist.
					boolean showCurrent = (true == playlist.matches(audioService.getPlaylist()));
					int index = playlist.getCurrentIndex();
					if ((true == showCurrent) && (-1 != index))
					{
						Intent intent = new Intent(this, Podcast4371_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", index);
						Podcast4371_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(intent); 
					}
					else
					{
						Toast.makeText(this, R.string.no_current_track,
							Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this, R.string.no_current_track,
						Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				handled = true;
				break;
			case R.id.refresh:
				// Save the list position before expanding
				saveListState();
				expandPlaylist();
				handled = true;
				break;
		}
		if (false == handled)
		{
			// Unhandled items go to the shared menu helper first, then to the superclass.
			handled = UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onPause()
	{
		ActivityHooks.onPause(this);
		super.onPause();
		// The scroll position is saved on every pause; retainingConfig is cleared here and set
		// again by onRetainNonConfigurationInstance during a configuration change.
		saveListState();
		retainingConfig = false;
	}

	/**
	 * For the info dialog, each of the five optional fields (artist, album, year, shoutcast,
	 * description) shows its heading, divider and text only when its value is non-empty and hides
	 * all three otherwise; the title always shows, with a placeholder when empty. For the loading
	 * dialog, the metadata task for pendingItem is started: a stream info task for live streams,
	 * an asset task for packaged files, a stream load otherwise. Each task is kept in pendingTask
	 * so onDestroy can cancel it.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO)
		{
			if ((showingTrackInfo == true) && (trackInfoView != null))
			{
				TextView tv;
				View hv;
				View lv;

				tv = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (tv != null)
				{
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
					{
						tv.setText(trackInfoTitle);
					}
					else
					{
						tv.setText(getString(R.string.track_has_no_title));
					}
				}
				hv = trackInfoView.findViewById(R.id.artist_heading);
				lv = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
				{
					if (hv != null)
					{
						hv.setVisibility(View.VISIBLE);
					}
					if (lv != null)
					{
						lv.setVisibility(View.VISIBLE);
					}
					if (tv != null)
					{
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (hv != null)
					{
						hv.setVisibility(View.GONE);
					}
					if (lv != null)
					{
						lv.setVisibility(View.GONE);
					}
					if (tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}
				hv = trackInfoView.findViewById(R.id.album_heading);
				lv = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView)trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
				{
					if (hv != null)
					{
						hv.setVisibility(View.VISIBLE);
					}
					if (lv != null)
					{
						lv.setVisibility(View.VISIBLE);
					}
					if (tv != null)
					{
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (hv != null)
					{
						hv.setVisibility(View.GONE);
					}
					if (lv != null)
					{
						lv.setVisibility(View.GONE);
					}
					if (tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}
				hv = trackInfoView.findViewById(R.id.year_heading);
				lv = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView)trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
				{
					if (hv != null)
					{
						hv.setVisibility(View.VISIBLE);
					}
					if (lv != null)
					{
						lv.setVisibility(View.VISIBLE);
					}
					if (tv != null)
					{
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (hv != null)
					{
						hv.setVisibility(View.GONE);
					}
					if (lv != null)
					{
						lv.setVisibility(View.GONE);
					}
					if (tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}
				hv = trackInfoView.findViewById(R.id.shoutcast_heading);
				lv = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
				{
					if (hv != null)
					{
						hv.setVisibility(View.VISIBLE);
					}
					if (lv != null)
					{
						lv.setVisibility(View.VISIBLE);
					}
					if (tv != null)
					{
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (hv != null)
					{
						hv.setVisibility(View.GONE);
					}
					if (lv != null)
					{
						lv.setVisibility(View.GONE);
					}
					if (tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}
				hv = trackInfoView.findViewById(R.id.description_heading);
				lv = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView)trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
				{
					if (hv != null)
					{
						hv.setVisibility(View.VISIBLE);
					}
					if (lv != null)
					{
						lv.setVisibility(View.VISIBLE);
					}
					if (tv != null)
					{
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);

						// Scroll the description to its remembered position
						ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (sv != null)
						{
							// Posted so the scroll runs after the dialog is laid out, when the
							// description has a height to scroll within.
							sv.post(new ScrollRunnable(this, sv));
						}
					}
				}
				else
				{
					if (hv != null)
					{
						hv.setVisibility(View.GONE);
					}
					if (lv != null)
					{
						lv.setVisibility(View.GONE);
					}
					if (tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DIALOG_CACHE_LOAD)
		{
			if (pendingItem != null)
			{
				AudioItem item = pendingItem;
				if (item.getType().isLiveStream() == true)
				{
					pendingItem = item;
					MetadataDialogCallback callback =
						new MetadataDialogCallback(this, item);
					StreamInfoTask task = new StreamInfoTask(callback);
					pendingTask = task;
					task.execute(item.getUri());
				}
				else
				{
					pendingItem = item;
					RemoteMetadataDialogCallback uiCallback = new RemoteMetadataDialogCallback(this, item);
					if (item.isAsset() == true)
					{
						// Asset files are opened relative to the playlist's folder
						MetadataTask task = new MetadataTask(uiCallback);
						pendingTask = task;
						try
						{
							String decoded = item.getUri();
							String dir = playlist.getFolder();
							// A null or empty folder means the URI is already a path from the
							// assets root; for example folder audio and URI ep1.mp3 open
							// audio/ep1.mp3.
							if ((dir != null) && (false == "".equals(dir)))
							{
								decoded = dir + "/" + decoded;
							}
							AssetFileDescriptor fd = getAssets().openFd(decoded);
							task.execute(fd);
						}
						catch (IOException ex)
						{
							ex.printStackTrace();
							// Both pending fields are cleared so a later rotation does not retry
							// the failed open.
							pendingTask = null;
							pendingItem = null;

							// Background task won't run so we have to simulate
							// that the item was parsed and it wasn't found
							if (uiHandler != null)
							{
								uiHandler.post(new ClearMetadataRunnable(this, item));
							}
						}
					}
					else
					{
						StreamLoadTask task = new StreamLoadTask(uiCallback);
						pendingTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else if (uiHandler != null)
			{
				// Without a pending item no task is started and an error toast is posted instead.
				uiHandler.post(new ErrorToastRunnable(this));
			}
		}
	}

	/**
	 * Runs before each menu display, with the same test the goto_current_track handler applies
	 * when the item is picked.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Only show the current track option when this playlist has one playing
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null)
		{
			boolean showCurrent = false;
			if ((playlist != null) && (audioService != null))
			{
				boolean showingThis = playlist.matches(audioService.getPlaylist());
				int index = playlist.getCurrentIndex();
				showCurrent = showingThis && (index != -1);
			}
			item.setVisible(showCurrent);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Only an expandable playlist is checked. The manager's stored status decides: EXPANDED
		// starts a new expansion, SAVED reloads the file if at most a day old, and any other
		// status leaves the list as it is.
		if (playlistExpandable == true)
		{
			ActivityHooks.onRestart();

			// Check requires rebuild
			PlaylistStatus status = Podcast4371_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(86400000L);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);
		// Only kept here; onResume applies it to the list once and then clears it.
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// If restoring state, reset the list view now
		if (listState != null)
		{
			ListView listView = getListView();
			listView.onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Remember that a configuration change is in progress
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves everything onCreate reads back: the pending item, dialog flag and texts, description
	 * scroll offset, refresh flags and status text. The scroll offset is read from the live dialog
	 * only while it is shown; otherwise the key is left out and onCreate gets 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// Also kept in the field for onResume.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
	
		if (pendingItem != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if ((showingTrackInfo == true) && (trackInfoView != null))
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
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
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	/**
	 * Binds the audio service, binds the cache service when neither bound flag is set, and
	 * registers each of the four receivers only if it is not already registered. onStop undoes all
	 * of this, so the receivers run only between onStart and onStop.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityHooks.onStart(this);
		UiHelper.updateActionBar(getSupportActionBar(), themeId);

		// Get the play mode from shared preferences
		playbackMode = PodcastPreferences.getDefaultPlayMode(this);

		bindAudioService();
		if ((audioBound == false) && (cacheBound == false))
		{
			cacheBound = true;
			Intent cacheIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null,
				this, AudioCacheService.class);
			bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE);	
		}

		// If necessary, create and register our broadcast receivers
		if (cacheReceiver == null)
		{
			IntentFilter statusFilter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
			statusFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
			statusFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
			statusFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
			statusFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED");
			statusFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
			statusFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
			// An incoming broadcast matches only if every category it carries is in the filter.
			statusFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast4371$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null)
			{
				registerReceiver(cacheReceiver, statusFilter);
			}
		}
		if (audioReceiver == null)
		{
			IntentFilter statusFilter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
			statusFilter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
			statusFilter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
			statusFilter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
			statusFilter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
			statusFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Podcast4371$AudioServiceReceiver(this);
			if (audioReceiver != null)
			{
				registerReceiver(audioReceiver, statusFilter);
			}
		}
		if (ringtoneReceiver == null)
		{
			IntentFilter statusFilter = new IntentFilter("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET");
			statusFilter.addAction("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR");
			statusFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast4371$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, statusFilter);
			}
		}
		if (playlistReceiver == null)
		{
			IntentFilter statusFilter = new IntentFilter("com.mivorio.dev236075.app249955.Podcast4371.PlaylistManager.broadcast.PLAYLIST_LOADED");
			statusFilter.addAction("com.mivorio.dev236075.app249955.Podcast4371.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			statusFilter.addAction("com.mivorio.dev236075.app249955.Podcast4371.PlaylistManager.broadcast.PLAYLIST_SAVED");
			statusFilter.addAction("com.mivorio.dev236075.app249955.Podcast4371.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			statusFilter.addAction("com.mivorio.dev236075.app249955.Podcast4371.PlaylistManager.broadcast.ERROR");
			statusFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast4371$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
			{
				registerReceiver(playlistReceiver, statusFilter);
			}
		}
	}
	
	@Override
	protected void onStop()
	{
		// Saves an expandable playlist unless the manager is already saving, cancels the cache
		// status task, unbinds both services, detaches the cache store from the adapter and
		// unregisters every receiver, so no broadcast reaches the activity while stopped.
		super.onStop();

		if ((playlistExpandable == true) && (Podcast4371_PlaylistManager.isSaving(this) == false))
		{
			savePlaylist();
		}

		if (cacheLoadTask != null)
		{
			// Cancelled with interrupt; startCacheRefresh or the cache receiver's LOADED branch
			// creates a new one.
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}

		// Unbind from the audio service
		if (serviceConnected == true)
		{
			unbindService(audioConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		if (adapter != null)
		{
			// updateListAdapter gives the adapter the cache service again when it is next called
			// with one.
			adapter.setCacheStore((CacheStore)null);
		}

		// Unbind from the cache service
		if (audioBound == true)
		{
			unbindService(cacheConnection);
			audioBound = false;
			cacheBound = false;
		}
		if (cacheReceiver != null)
		{
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		if (audioReceiver != null)
		{
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Get rid of visual elements that might keep stuff in memory
		titleView = null;
		// The audio receiver's position handler skips updates while the seek bar is null.
		seekBar = null;

		hideRefreshProgress();

		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}

	// Dialogs
	private static final int DIALOG_HELP = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_CACHE_LOAD = 3;

	// Context menu groups
	private static final int CONTEXT_MENU_GROUP_RINGTONE = 1;
	private static final int CONTEXT_MENU_GROUP_NOTIFICATION = 2;
	private static final int CONTEXT_MENU_GROUP_ALARM = 3;
	private static final int CONTEXT_MENU_GROUP_SHARE = 4;
	private static final int CONTEXT_MENU_GROUP_INFO = 6;
	private static final int CONTEXT_MENU_GROUP_OPTIONAL_DOWNLOAD = 11;
	private static final int CONTEXT_MENU_GROUP_DOWNLOAD = 12;
	private static final int CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_GROUP_STREAM = 14;
	private static final int CONTEXT_MENU_GROUP_PLAY = 15;
	private static final int CONTEXT_MENU_GROUP_PAUSE = 16;
	private static final int CONTEXT_MENU_GROUP_STOP = 17;
	private static final int CONTEXT_MENU_GROUP_REWIND = 18;
	private static final int CONTEXT_MENU_GROUP_DELETE = 19;
	
	// Track info and list state
	private boolean retainingConfig;
	private View trackInfoView;
	/**
	 * When true, onPrepareDialog fills the info view and onCreate loads the playlist with a
	 * maximum age of zero.
	 */
	boolean showingTrackInfo;
	/**
	 * Vertical scroll of the description text, saved across rotation and posted back by
	 * ScrollRunnable.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	/**
	 * Deferred-spinner flag set by showRefreshProgress before the menu exists.
	 */
	private boolean progressWhenReady;
	private boolean needRefreshAction;
	/**
	 * When true, updateListAdapter starts track 0 once a playlist is bound; onCreate clears it.
	 */
	boolean resumePending;
	private String statusText;
	private boolean playlistExpandable;
	
	// Theme
	int themeId = -1;
	static private ThemeHelper galleryHelper = new ThemeHelper();
	
	// Audio Service
	private int listOffset;
	private PlayMode playbackMode = PlayMode.STREAM;
	CacheStore listAdapterHelper;
	boolean audioBound;
	private boolean cacheBound;
	private Toast toast = null;
	/**
	 * May be null at any point and is cleared in onDestroy, so every use is checked first.
	 */
	AudioService audioService;
	/**
	 * With serviceBinding, gates bindAudioService; onStop clears both after unbinding.
	 */
	boolean serviceConnected = false;
	private boolean serviceBinding = false;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView titleView;
	private ImageView frostingView;
	/**
	 * Item whose metadata the loading dialog fetches; it survives rotation under the
	 * GettingTrackInfo key.
	 */
	AudioItem pendingItem;
	boolean repeatPending = false;
	/**
	 * Running metadata task, cancelled in onDestroy and cleared when an asset cannot be opened.
	 */
	Cancelable pendingTask;
	private Podcast4371$AudioServiceReceiver audioReceiver;
	private Podcast4371$SetRingtoneReceiver ringtoneReceiver;
	private Podcast4371$PlaylistManagerReceiver playlistReceiver;

	// Audio Cache Service
	PodcastCacheStatusTask cacheLoadTask;
	/**
	 * May be null; the download and delete actions then start AudioCacheService with an intent
	 * instead.
	 */
	AudioCacheService cacheService;
	private Podcast4371$AudioCacheServiceReceiver cacheReceiver;

	// Playlists
	Playlist playlist;

	// Context menu and share options
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	/**
	 * The only context-menu flag that starts true, so Share is added for every valid row.
	 */
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = false;

	private int lastRotation = -1;
		
	private ServiceConnection audioConnection = new PlaylistServiceConnection(this);

	private ServiceConnection cacheConnection = new CacheConnection(this);
	
	/**
	 * When false, onCreateContextMenu leaves out both download entries.
	 */
	private static boolean showDownloadOptions = true;

	private RepeatingTask ioTask = new RepeatingTask(new BlinkRunnableAlt(this));

	/**
	 * Created with the activity on the main thread, so the runnables posted by onPrepareDialog run
	 * there.
	 */
	private final Handler uiHandler = new Handler();
	Runnable refreshRunnable = new ProgressRunnable(this);	
}
