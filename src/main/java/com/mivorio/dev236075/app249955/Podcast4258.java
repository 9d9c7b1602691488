/*
 * Shows the episodes of one podcast playlist and drives playback, downloads, sharing and
 * track-info lookups for them. The playlist is either built directly from resource arrays or, when
 * expandable, loaded or expanded by Podcast4258_PlaylistManager and handed back through
 * PlaylistManagerReceiver. onStart binds the audio and cache services and registers four receivers
 * that write into this activity's package-private fields; onStop saves, cancels, unbinds and
 * unregisters in turn. Because of that lifecycle, playlist, audioService and audioCacheService may
 * each be null at any call. Commands go to the services either as direct calls or as intents
 * through startService.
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
 * Displays the episodes of a podcast playlist. Pressing an item opens the episode; the context menu
 * offers streaming, downloading, playback control and sharing of the selected episode.
 */
public class Podcast4258 extends SherlockListActivity implements View.OnClickListener, TrackInfoOwner
{
	/**
	 * Gates the download and download-and-play context items; static and set only here.
	 */
	private static boolean downloadMenuEnabled = true;
    
	// Helper used to get drawables for the current theme
	private static ThemeHelper themeHelper = new ThemeHelper();
    
	/**
	 * Dialog ids shared by showDialog, onCreateDialog and onPrepareDialog; preparing the
	 * getting-info dialog starts the metadata fetch for trackInfoItem.
	 */
	public static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * Maximum age passed to loadPlaylist: 86,400,000 ms is 24 hours. onCreate passes 0 instead
	 * when track info is being restored.
	 */
	private final int LOAD_TIME_MILLISECS = 86400000;
    
	// Context menu groups
	private static final int MENU_GROUP_RINGTONE = 1;
	/**
	 * Each context item carries its action as the group id and the list position as the item id.
	 * onContextItemSelected switches on the group and adds headerCount to the item id to get the
	 * playlist index.
	 */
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
    
	// Saved instance state keys
	private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	/**
	 * Holds trackInfoItem as a parcelable; when it comes back non-null, onCreate reloads the
	 * playlist with a max age of 0.
	 */
	private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String KEY_STATUS_TEXT = "StatusText";
	private static final String KEY_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String KEY_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
    
	/**
	 * Latest task from startCacheSync; onStop cancels it and clears the field.
	 */
	CacheSyncTask3 cacheLoadTask;
	/**
	 * Inflated by onCreateDialog for the track-info dialog and read by onPrepareDialog and
	 * onSaveInstanceState to reach its child views.
	 */
	private View trackInfoView;
	int trackInfoScrollY;
	/**
	 * Metadata shown in the track-info dialog, saved and restored with instance state. A null or
	 * empty title shows a placeholder; any other empty field hides its heading, line and text.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose metadata the getting-info dialog fetches. It is set by the track-info context
	 * action or restored from instance state, and cleared in onDestroy and when an asset cannot be
	 * opened.
	 */
	AudioItem trackInfoItem;
	/**
	 * Metadata task behind the "getting track info" dialog. It is cancelled in onDestroy and
	 * cleared when the lookup ends or is cancelled, or an asset cannot be opened.
	 */
	Cancelable pendingTask;
	/**
	 * True when the track resources describe an expandable playlist; decides whether onCreate
	 * loads, onRestart reloads and onStop saves through the manager.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, updateListAdapter may start track 0 and then clears it; onCreate sets it false.
	 */
	boolean needsSelectionRestore;
	private boolean retainingConfig;
	/**
	 * List scroll state saved in onSaveInstanceState, read back in onRestoreInstanceState and
	 * applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * Refresh action found in onCreateOptionsMenu; null when the menu is not built yet or the
	 * refresh action was removed.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * True only while a spinner was requested before the refresh item existed; onCreateOptionsMenu
	 * shows it then, and the flag is saved across recreation.
	 */
	private boolean progressShowing;
	/**
	 * Keeps the refresh item in the options menu; set in onCreate when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	boolean autoRefresh;
	/**
	 * Offset added to list positions to get playlist indices; nothing assigns it, so it stays 0.
	 */
	private int headerCount;
	/**
	 * Current playlist. PlaylistManagerReceiver replaces it on each load or expansion, and it is
	 * null until one arrives or onCreate builds it.
	 */
	Playlist playlist;
	CacheStore adapterListener;
	/**
	 * Updated by the audio receiver's position broadcasts and nulled in onStop, after which those
	 * updates are skipped.
	 */
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageView backgroundView;
	/**
	 * Last status text, kept so onSaveInstanceState can store it and onCreate can put it back.
	 */
	private String statusText;
	AudioService audioService;
	private Podcast4258$AudioServiceReceiver audioReceiver;
	/**
	 * cacheServiceBinding keeps onStart from binding the cache service again while a bind is
	 * outstanding; onStop resets both flags only when the service was bound.
	 */
	boolean cacheServiceBound;
	private boolean cacheServiceBinding;
	AudioCacheService audioCacheService;
	private Podcast4258$AudioCacheServiceReceiver cacheReceiver;
	private Podcast4258$SetRingtoneReceiver ringtoneReceiver;
	private Podcast4258$PlaylistManagerReceiver playlistReceiver;
	/**
	 * -1 until onCreate reads the theme index, so an already set value is kept.
	 */
	int themeId = -1;
	private PlayMode playbackSource = PlayMode.STREAM;
	/**
	 * One toast reused by setRepeatMode, so repeated taps replace its text instead of creating a
	 * toast each time.
	 */
	private Toast toast = null;
	/**
	 * bindRequested blocks a second bindService while one is outstanding; onStop clears both once
	 * the player was bound.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Gate the ringtone, notification and alarm handlers in onContextItemSelected; all start
	 * false, and onCreateContextMenu adds none of those groups.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false; // menu item shares the current track in the player
	boolean downloadEnabled = false;
	/**
	 * Created on the activity's thread, so tasks posted from onPrepareDialog run on the UI thread.
	 */
	private final Handler handler = new Handler();
	private int lastRotation = -1;
	private ServiceConnection playerConnection = new PlaylistServiceConnection3(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection4(this);
	private RepeatingTask playerEventHandler = new RepeatingTask(new PodcastIndicatorBlinkTask(this));
	Runnable updateRunnable = new PodcastProgressUpdater2(this);
    
	/**
	 * Sets the item at index as a ringtone, notification or alarm sound by starting
	 * SetRingtoneService with the item, the playlist folder and the type. It checks in turn that
	 * external storage is mounted, a playlist exists, the index holds an item and the item is not
	 * a live stream, and it shows a toast for the first check that fails. type must be a
	 * RingtoneManager ringtone, notification or alarm value, or getRingtoneTypeName throws.
	 */
	private void setRingtone(int index, int type)
	{
		boolean ok = false;
        
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			ok = true;
		}
        
		if (ok)
		{
			if (playlist != null)
			{
				AudioItem item = null;
				if (playlist.isValidIndex(index))
				{
					item = playlist.getItem(index);
				}
                
				if (item != null)
				{
					// If this item is from a live source we're not going to be able to set it as a
					// ringtone
					if (item.getType().isLiveStream())
					{
						String typeName = getRingtoneTypeName(type);
                        
						Toast.makeText(this,
							getString(R.string.unable_to_set_live_stream, typeName),
							Toast.LENGTH_LONG).show();
					}
					else
					{
						// A device without a phone can't have a ringtone set
						TelephonyManager mgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
						if (mgr != null)
						{
							int phoneType = mgr.getPhoneType();
							if (phoneType == TelephonyManager.PHONE_TYPE_NONE)
							{
								ok = false;
							}
						}
                        
						// ok is still true from the storage check and turns false only on a device
						// whose phone type is NONE, which blocks just TYPE_RINGTONE. For example,
						// TYPE_ALARM on such a device still starts the service. A null
						// TelephonyManager leaves ok true.
						if (ok || (type != RingtoneManager.TYPE_RINGTONE))
						{
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
							intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_TYPE", type);
                            
							startService(intent);
						}
						else
						{
							Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
						}
					}
				}
				else
				{
					Toast.makeText(this,
						R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG)
						.show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			String typeName = getRingtoneTypeName(type);
            
			Toast.makeText(this,
				getString(R.string.unable_to_set_no_external_storage, typeName),
				Toast.LENGTH_LONG).show();
		}
	}
    
	/**
	 * Asks Podcast4258_PlaylistManager to load the saved JSON playlist, with maxAgeMillis as the
	 * allowed age. The PLAYLIST_LOADED and PLAYLIST_NOT_LOADED branches of PlaylistManagerReceiver
	 * handle the outcome, and the latter expands the playlist instead.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		final String FILENAME = "Podcast4258_playlist.json";
        
		Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4258.PlaylistManager.action.LOAD", null,
			this, Podcast4258_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", FILENAME);
		intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
    
	/**
	 * Creates the PlaylistAdapter on the first call; otherwise it swaps the current playlist, and
	 * the cache store when bound, into the existing adapter. It then scrolls to the position saved
	 * by saveListState. Nothing happens when listView is null.
	 */
	void updateListAdapter(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService,
					R.layout.podcast_list_row_podcast4258));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
                    
					// A null cache service leaves the adapter's previous store in place, which
					// after onStop is null.
					if (audioCacheService != null)
					{
						adapter.setCacheStore(audioCacheService);
					}
				}
			}
			// Activity-private preferences written by saveListState; with nothing saved, index 0
			// and offset 0 put the list at its top.
			SharedPreferences preferences = getPreferences(0);
			if (preferences != null)
			{
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
            
			// Starts track 0 when the service is stopped, or paused on a different playlist; the
			// flag is cleared either way, so this runs once per request.
			if (needsSelectionRestore && (playlist != null) && (audioService != null))
			{
				boolean isSource = playlist.isSamePlaylist(audioService.getPlaylist());
				if ((audioService.isStopped())
					|| ((audioService.isPaused()) && (!isSource)))
				{
					playTrack(0);
				}
                
				needsSelectionRestore = false;
			}
		}
	}
    
	/**
	 * Applies mode to the service and playlist and stores its name under REPEAT_MODE, where the
	 * repeat toggle in onClick reads it when no service is bound. It shows text in the shared
	 * toast if it is non-empty; the options menu passes null to skip the toast.
	 */
	private void setRepeatMode(RepeatMode mode, String text)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
        
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}
        
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity", MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
        
		if (text != null)
		{
			if (text.length() > 0)
			{
				if (text != null)
				{
					if (text.length() > 0)
					{
						if (toast == null)
						{
							toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
						}
                        
						if (toast != null)
						{
							toast.setText(text);
							toast.show();
						}
					}
				}
			}
		}
	}
    
	/**
	 * Builds the share text for one item: the title, then artist, album and formatted date in
	 * parentheses joined by ", ", then a space and the URI, all inside R.string.listening_to. For
	 * example, title "Ep 1" with an album "Show" and a date gives "Ep 1 (Show, <date>) <uri>";
	 * with no artist, album or date it is "Ep 1 <uri>". With no title only the URI is used, and a
	 * null item puts the empty string into the template.
	 */
	private String formatTrackLabel(AudioItem item)
	{
		String result = "";
        
		if (item != null)
		{
			String title = item.getTitle();
			if ((title != null) && (title.length() > 0))
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String date = item.getDate();
                
				boolean hasArtist = ((artist != null) && (artist.length() > 0));
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasDate = ((date != null) && (date.length() > 0));
                
				boolean hasMetadata = hasArtist || hasAlbum || hasDate;
                
				result = title;
				if (hasMetadata)
				{
					result += " (";
					if (hasArtist)
					{
						result += artist;
                        
						if (hasAlbum)
						{
							result += ", " + album;
						}
						if (hasDate)
						{
							// DateParser.parse turns the stored date string into a Date, and
							// DateUtils shows it as an abbreviated date without a time.
							Date pubDate = DateParser.parse(date);
							long time = pubDate.getTime();
							String prettyDate = DateUtils
								.formatDateTime(
									this,
									time,
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            
							result += ", " + prettyDate;
						}
					}
					else
					{
						if (hasAlbum)
						{
							result += album;
                            
							if (hasDate)
							{
								Date pubDate = DateParser.parse(date);
								long time = pubDate.getTime();
								String prettyDate = DateUtils
									.formatDateTime(
										this,
										time,
										DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);
                                
								result += ", " + prettyDate;
							}
						}
						else
						{
							if (hasDate)
							{
								Date pubDate = DateParser.parse(date);
								long time = pubDate.getTime();
								String prettyDate = DateUtils
									.formatDateTime(
										this,
										time,
										DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);
                                
								result += prettyDate;
							}
						}
					}
					result += ")";
				}
                
				// The track's URL follows the label
				result = ((result.length() > 0) ? result + " " : result) + item.getUri();
			}
			else
			{
				String uri = item.getUri();
				if ((uri != null) && (uri.length() > 0))
				{
					result = item.getUri();
				}
			}
		}
        
		result = getString(R.string.listening_to, result);
        
		return result;
	}
    
	/**
	 * Shows the spinner on the refresh item if the menu exists, leaving progressShowing false;
	 * otherwise it sets progressShowing so onCreateOptionsMenu shows the spinner once the item is
	 * created.
	 */
	private void showRefreshProgress()
	{
		boolean startProgress = false;
        
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
		else
		{
			startProgress = true;
		}
        
		progressShowing = startProgress;
	}
    
	/**
	 * Restores the refresh item's normal view, when there is one, and drops any pending spinner
	 * request.
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
        
		progressShowing = false;
	}
    
	/**
	 * Stores text for instance state and shows it in the track title view. The view is looked up
	 * lazily because onStop and playTrack clear the cached reference; if the layout has no such
	 * view, the text is only stored.
	 */
	void setStatusText(String text)
	{
		statusText = text;
        
		if (trackTitleView == null)
		{
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
        
		if (trackTitleView != null)
		{
			trackTitleView.setText(text);
		}
	}
    
	/**
	 * Shows text in the current-time view, found lazily and cached; unlike the title view, this
	 * reference is not cleared in onStop.
	 */
	void setTimeText(String text)
	{
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
        
		if (timeCurrentView != null)
		{
			timeCurrentView.setText(text);
		}
	}
    
	/**
	 * True only when the cache service is bound, url is non-empty and a file exists at the path
	 * the cache maps it to.
	 */
	boolean isFileCached(String url)
	{
		return (audioCacheService != null) && (url != null) && (url.length() > 0)
			&& new File(audioCacheService.getPath(url)).exists();
	}
    
	/**
	 * Marks index as current, hands the playlist to the service and starts its play action for
	 * that index, adding SEEK_TO when the cache holds a non-negative position for the item. It
	 * requires a list adapter, since getListAdapter is used without a check. Nothing is sent while
	 * the service is unbound or the adapter returns no item. When the service is not yet bound, it
	 * binds with the same intent.
	 */
	final void playTrack(int index)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(index);
		}
        
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if ((item != null) && (audioService != null))
		{
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setActive(true);
            
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", index);
            
			// Resume from the position remembered by the cache
			if (audioCacheService != null)
			{
				int seekTo = audioCacheService.getPosition(item.getUri());
				// A negative position sends no SEEK_TO, while 0 is passed on as a seek to the
				// start.
				if (seekTo >= 0)
				{
					intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekTo);
				}
			}
			startService(intent);
            
			// Dropped so the next setStatusText looks the title view up again.
			trackTitleView = null;
			if (!serviceBound)
			{
				// Set before binding so bindAudioService will not issue a second bind for the same
				// connection.
				bindRequested = true;
				bindService(intent, playerConnection, BIND_AUTO_CREATE);
			}
		}
	}
    
	/**
	 * Hands the given playlist to the audio service, keeping the service's current track selected
	 * when the playlist has the same content as the one the service is playing.
	 */
	void syncServicePlaylist(Playlist newPlaylist)
	{
		if ((audioService != null) && (newPlaylist != null))
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.logState();
				// Compares with the activity's own playlist field, not newPlaylist. On a match the
				// index lookup is skipped; otherwise, if the service's playlist has different
				// content from newPlaylist, the method returns without handing it over.
				if (!servicePlaylist.matches(playlist))
				{
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
					{
						return;
					}
                    
					// Keeps the service's index when it still points at the service's current
					// item; otherwise it searches newPlaylist by item, then by URI. For example,
					// if the service is at index 3 but the item there is not its current item, a
					// match at index 5 of newPlaylist becomes the current index. No match leaves
					// -1 for the isValidIndex check.
					int index = servicePlaylist.getCurrentIndex();
					if ((index == -1)
						|| !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem current = audioService.getCurrentItem();
						if (current != null)
						{
							index = newPlaylist.indexOf(current);
							if (index == -1)
							{
								index = newPlaylist.indexOf(current.getUri());
							}
						}
						else
						{
							index = -1;
						}
					}
                    
					if (newPlaylist.isValidIndex(index))
					{
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The service reports repeat mode as an int used as an index into
				// RepeatMode.values(), so the two must use the same order.
				newPlaylist.setRepeatMode(RepeatMode.values()[audioService.getRepeatMode()]);
			}
            
			// Also reached when the service has no playlist yet, so the first playlist is handed
			// over without index or repeat changes.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
    
	/**
	 * Returns the label for the three RingtoneManager types setRingtone uses; any other value
	 * throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type)
	{
		String result;
        
		switch (type)
		{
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
	 * Fixed to true; the cache receiver passes it to the service's setActive before autoplay.
	 */
	static boolean useLocalPlayer()
	{
		boolean result = true;
        
		return result;
	}
    
	/**
	 * Registers a fresh empty playlist as the manager's current playlist, with manual expand, the
	 * current shuffle order and repeat OFF. It then sends EXPAND with the resource arrays for
	 * files, titles, descriptions and types, the JSON file name and save-after-expanding, and
	 * shows the refresh spinner. PlaylistManagerReceiver later reads the result back through
	 * getCurrentPlaylist. If the builder returns null, a toast appears and the list is rebuilt
	 * from the existing playlist.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4258.PlaylistManager.action.EXPAND", null,
			getApplicationContext(), Podcast4258_PlaylistManager.class);
        
		Playlist newPlaylist = new PlaylistBuilder(this)
			.setName("Podcast4258/podcast_playlist_249955_236075_4258")
			.setExpandMode(ExpandMode.MANUAL)
			.setShuffleMode(getPlayOrder())
			.setRepeatMode(RepeatMode.OFF)
			.setDetailActivity("com.mivorio.dev236075.app249955.Podcast4258_Episode")
			.build();
        
		if (newPlaylist != null)
		{
			Podcast4258_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILES_RES_ID",
				R.array.Podcast4258_track_files);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Podcast4258_track_titles);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Podcast4258_track_descriptions);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Podcast4258_track_types);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME",
				"Podcast4258_playlist.json");
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
            
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
    
	/**
	 * Returns the shuffle mode of the playlist if there is one, else the service's, else
	 * SEQUENTIAL.
	 */
	final ShuffleMode getPlayOrder()
	{
		ShuffleMode mode = null;
        
		if (mode == null)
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
	 * Saves the first visible position and the pixel top of its view, which updateListAdapter
	 * restores, plus the playlist's state name and current index when there is a playlist. For
	 * example, with item 5 first and scrolled 12 px above the list edge, it stores listIndex 5 and
	 * listTop -12.
	 */
	private void saveListState()
	{
		int listIndex = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int listTop = (firstChild == null) ? 0 : firstChild.getTop();
        
		SharedPreferences preferences = getPreferences(0);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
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
	 * True only when the service is known and plays a playlist with the same content as this one.
	 * The audio receiver and the prev and next buttons use it to decide whether to address the
	 * service.
	 */
	final boolean isPlayingPlaylist()
	{
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}
    
	/**
	 * Builds the plain-text share intent. While the service is active it uses the now-playing text
	 * (unless empty or the no-track string) in the listening-to template, plus the current item's
	 * URI. Otherwise it uses the label of the playlist's current item. If the text is still empty,
	 * it uses the template filled with the activity title.
	 */
	private Intent buildShareIntent()
	{
		String text = "";
        
		if ((audioService != null) && audioService.isActive())
		{
			String nowPlaying = audioService.getNowPlayingText();
			if ((nowPlaying != null) && (nowPlaying.length() > 0)
				&& !nowPlaying.equals(getString(R.string.no_track)))
			{
				text = getString(R.string.listening_to, nowPlaying);
			}
            
			AudioItem item = audioService.getCurrentItem();
			if (item != null)
			{
				if (text.length() > 0)
				{
					text = text + " ";
				}
				text = text + item.getUri();
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
		{
			text = formatTrackLabel(playlist.getCurrentItem());
		}
        
		if (text.length() == 0)
		{
			text = getString(R.string.listening_to, UiHelper.getActivityTitle(this, themeId));
		}
        
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}
    
	/**
	 * Replaces cacheLoadTask with a new CacheSyncTask3 and runs it with no arguments; onStop
	 * cancels whichever task the field holds then.
	 */
	void startCacheSync()
	{
		cacheLoadTask = new CacheSyncTask3(this);
		if (cacheLoadTask != null)
		{
			cacheLoadTask.execute(new Void[0]);
		}
	}
    
	/**
	 * Sets this playlist as the manager's current one before sending SAVE, whose intent carries
	 * only the JSON file name.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4258.PlaylistManager.action.SAVE", null,
			this, Podcast4258_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4258_playlist.json");
		Podcast4258_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
    
	/**
	 * Binds the audio service with a START intent once. Later calls do nothing until onStop, after
	 * unbinding a bound service, clears both flags.
	 */
	final void bindAudioService()
	{
		if (!serviceBound && !bindRequested)
		{
			bindRequested = true;
            
			Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, this,
				AudioService.class);
			intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
			bindService(intent, playerConnection, BIND_AUTO_CREATE);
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
	 * Callback to handle clicks on the UI
	 *
	 * @param view The view that was clicked
	 */
	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int id = view.getId();
			switch (id)
			{
				// Play uses the playlist's current index, or 0 without a playlist, so a track
				// picked with prev or next while another playlist played starts here.
				case R.id.play:
					if (audioService != null)
					{
						audioService.setPlaylist(playlist);
						audioService.refresh();
                        
						Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
						intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", playlist != null
							? playlist.getCurrentIndex() : 0);
						intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
						startService(intent);
					}
					break;
                    
				case R.id.pause:
					if (audioService != null)
					{
						startService(new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass()));
					}
					break;
                    
				case R.id.stop:
					if (audioService != null)
					{
						startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
					}
					break;
                    
				case R.id.prev:
				{
					// When the service plays this playlist it steps back itself; otherwise only
					// the playlist's current index moves and the list is redrawn, with no
					// playback.
					boolean isSource = isPlayingPlaylist();
					if (isSource)
					{
						startService(new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass()));
					}
					else
					{
						if (playlist != null)
						{
							playlist.previous();
							BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
							if (listAdapter != null)
							{
								listAdapter.notifyDataSetChanged();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
						}
					}
				}
				break;
                
				case R.id.next:
				{
					// Same split as prev: the service skips forward, or the playlist advances with
					// reason MANUAL.
					boolean isSource = isPlayingPlaylist();
                    
					if (isSource)
					{
						startService(new Intent(audioService.getSkipAction(), null, this,
							audioService.getClass()));
					}
					else
					{
						if (playlist != null)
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
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
						}
					}
				}
				break;
                
				case R.id.indicator_shuffle_box:
				{
					ShuffleMode mode;
					// Toggles from SEQUENTIAL to SHUFFLE and from any other mode to SEQUENTIAL,
					// applying the result to both service and playlist.
					if (getPlayOrder() == ShuffleMode.SEQUENTIAL)
					{
						mode = ShuffleMode.SHUFFLE;
						Toast.makeText(this, R.string.audio_shuffle_is_on, Toast.LENGTH_SHORT).show();
					}
					else
					{
						mode = ShuffleMode.SEQUENTIAL;
						Toast.makeText(this, R.string.audio_shuffle_is_off, Toast.LENGTH_SHORT).show();
					}
					if (audioService != null)
					{
						audioService.setShuffleMode(mode);
					}
					if (playlist != null)
					{
						playlist.setShuffleMode(mode);
					}
				}
				break;
                
				case R.id.indicator_repeat_box:
				{
					// The current mode comes from the service's int by ordinal, or, without a
					// service, from the stored REPEAT_MODE name, defaulting to OFF.
					RepeatMode mode = (audioService != null)
						? RepeatMode.values()[audioService.getRepeatMode()]
						: RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
					String text = null;
                    
					// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; setRepeatMode then
					// applies, stores and announces the new mode.
					switch (mode)
					{
						case OFF:
						{
							mode = RepeatMode.ONE_TRACK;
							text = getString(R.string.repeating_current_song);
						}
						break;
                        
						case ONE_TRACK:
						{
							mode = RepeatMode.ALL_TRACKS;
							text = getString(R.string.repeating_all_songs);
						}
						break;
                        
						case ALL_TRACKS:
						{
							mode = RepeatMode.OFF;
							text = getString(R.string.repeat_is_off);
						}
						break;
					}
                    
					setRepeatMode(mode, text);
				}
				break;
			}
		}
	}
    
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		int itemId = item.getItemId();
		// Item id -1 goes to the superclass; items built by onCreateContextMenu use the list
		// position as id.
		if (itemId == -1)
		{
			return super.onContextItemSelected(item);
		}
        
		int index = itemId + headerCount;
        
		switch (item.getGroupId())
		{
			// The ringtone, notification and alarm cases do nothing while their flags are false,
			// but still return true.
			case MENU_GROUP_RINGTONE:
				if (ringtoneEnabled)
				{
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
                
			case MENU_GROUP_NOTIFICATION:
				if (notificationEnabled)
				{
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
                
			case MENU_GROUP_ALARM:
				if (alarmEnabled)
				{
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
                
			case MENU_GROUP_SHARE:
				if (shareEnabled)
				{
					Intent intent = null;
					if (playlist != null)
					{
						AudioItem selected = playlist.getItem(index);
						if (selected != null)
						{
							// formatTrackLabel wraps even an empty label in the template, so the
							// fallback to the activity title applies only if the template itself
							// yields empty text.
							String text = formatTrackLabel(selected);
							if (text.length() == 0)
							{
								text = getString(R.string.listening_to, UiHelper.getActivityTitle(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						}
						else
						{
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
								.show();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
                    
					if (intent != null)
					{
						startActivity(intent);
					}
				}
				break;
                
			case MENU_GROUP_TRACK_INFO:
				if (playlist != null)
				{
					AudioItem selected = playlist.getItem(index);
					if (selected != null)
					{
						selected.getType().isLiveStream();
						// Only records the item and shows the progress dialog; onPrepareDialog
						// starts the fetch.
						trackInfoItem = selected;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
                
			case MENU_GROUP_DOWNLOAD_AND_PLAY:
				if (playlist != null)
				{
					AudioItem selected = playlist.getItem(index);
					if ((selected != null) && selected.isDownloadable() && !selected.getType().isLiveStream())
					{
						// With the cache service bound, the download is requested directly.
						// Otherwise the cache service is started with AUTOPLAY true, and the cache
						// receiver plays the track when DOWNLOADED or ALREADY_IN_CACHE arrives
						// with that flag.
						if (audioCacheService != null)
						{
							audioCacheService.download(selected.getUri(), false, true);
						}
						else
						{
							Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", selected.getUri());
							intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
                
			case MENU_GROUP_DOWNLOAD:
				if (playlist != null)
				{
					AudioItem selected = playlist.getItem(index);
					if ((selected != null) && selected.isDownloadable() && !selected.getType().isLiveStream())
					{
						// Same two paths as download-and-play, with false in place of true in the
						// direct call and in the AUTOPLAY extra.
						if (audioCacheService != null)
						{
							audioCacheService.download(selected.getUri(), false, false);
						}
						else
						{
							Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", selected.getUri());
							intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
                
			case MENU_GROUP_CANCEL_DOWNLOAD:
				// Cancelling needs the bound cache service; without it the action does nothing.
				if ((playlist != null) && (audioCacheService != null))
				{
					AudioItem selected = playlist.getItem(index);
					if (selected != null)
					{
						audioCacheService.cancelDownload(selected.getUri());
					}
				}
				break;
                
			case MENU_GROUP_STREAM:
				playTrack(index);
				break;
                
			case MENU_GROUP_PLAY:
				playTrack(index);
				break;
                
			case MENU_GROUP_PAUSE:
				// Pause and stop act on whatever the service is playing, provided it plays this
				// playlist; the chosen row only has to be a valid index.
				if ((audioService != null) && (playlist != null)
					&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isValidIndex(index))
				{
					audioService.refresh();
					audioService.setActive(true);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
                
			case MENU_GROUP_STOP:
				if ((audioService != null) && (playlist != null)
					&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isValidIndex(index))
				{
					audioService.refresh();
					audioService.setActive(true);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
                
			case MENU_GROUP_REWIND:
				if ((audioService != null) && (playlist != null))
				{
					boolean changed;
					// On the service's own playlist the player seeks to 0 and the cached position
					// is reset; otherwise only the cached position is reset. The list is redrawn
					// whenever either happened.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isValidIndex(index))
					{
						audioService.refresh();
						audioService.setActive(true);
						audioService.seekTo(0);
						if (audioCacheService != null)
						{
							audioCacheService.setPosition(playlist.getUri(index), 0);
						}
						changed = true;
					}
					else if (audioCacheService != null)
					{
						audioCacheService.setPosition(playlist.getUri(index), 0);
						changed = true;
					}
					else
					{
						changed = false;
					}
                    
					if (changed)
					{
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
                
			case MENU_GROUP_DELETE:
				if (playlist != null)
				{
					AudioItem selected = playlist.getItem(index);
					if (selected != null)
					{
						if (audioCacheService != null)
						{
							audioCacheService.deleteItem(selected.getUri());
						}
						else
						{
							Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE",
								null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", selected.getUri());
							startService(intent);
						}
					}
				}
				break;
                
			default:
				return super.onContextItemSelected(item);
		}
        
		// Every listed group reports the item as handled, even when its flag or null checks
		// skipped the action.
		return true;
	}
    
	/**
	 * Called when the activity is starting; sets up the UI, the action bar and the playlist.
	 *
	 * @param savedInstanceState Any saved instance state from a previous instance of this activity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        
		setContentView(R.layout.audio_list);
        
		if (themeId == -1)
		{
			themeId = UiHelper.getThemeIndex((Context)this);
		}
        
		final ActionBar actionBar = getSupportActionBar();
        
		if (actionBar != null)
		{
			UiHelper.setupActionBar(actionBar, false,
				themeHelper.lookup(this, "gallery"));
			UiHelper.applyTheme(this, actionBar, themeId);
		}
        
		ListView listView = getListView();
        
		registerForContextMenu(listView);
        
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null)
		{
			frostingView.setBackgroundColor(0x7F333333);
		}
        
		// Restores the track-info fields, the status text and the refresh flags; the item and
		// flags decide below whether the playlist reloads at once.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
			trackInfoItem = savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
			trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
			if (statusText != null)
			{
				setStatusText(statusText);
			}
            
			// A spinner pending at save time is shown again when onCreateOptionsMenu creates the
			// refresh item.
			progressShowing = savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_EXPANDABLE);
		}
        
		needsSelectionRestore = false;
        
		// While the manager is loading or expanding, no new request is sent, and the playlist
		// stays null until PlaylistManagerReceiver supplies it.
		boolean loading = Podcast4258_PlaylistManager.isLoadingOrExpanding(this);
        
		if (!loading)
		{
			// Expandable track resources are loaded through the manager; otherwise the playlist is
			// built here from the resource arrays and shown at once.
			playlistExpandable = Playlist.isExpandable(this,
				R.array.Podcast4258_track_types,
				R.array.Podcast4258_track_files);
			if (playlistExpandable)
			{
				long maxAgeMillis;
                
				needRefreshAction = true;
				// Reload immediately when the track info dialog is being restored
				if (showingTrackInfo || (trackInfoItem != null))
				{
					maxAgeMillis = 0;
				}
				else
				{
					maxAgeMillis = LOAD_TIME_MILLISECS;
				}
				loadPlaylist(maxAgeMillis);
			}
			else
			{
				playlist = new PlaylistBuilder(this)
					.setName("Podcast4258/" + "podcast_playlist_249955_236075_4258")
					.setTracks(this,
						R.array.Podcast4258_track_files,
						R.array.Podcast4258_track_titles,
						R.array.Podcast4258_track_descriptions,
						R.array.Podcast4258_track_types)
					.setExpandMode(ExpandMode.MANUAL)
					.setShuffleMode(getPlayOrder())
					.setRepeatMode(RepeatMode.OFF)
					.setDetailActivity("com.mivorio.dev236075.app249955.Podcast4258_Episode")
					.build();
                
				updateListAdapter(listView);
			}
		}
		else
		{
			// On a fresh start, expandability is worked out so the refresh item appears; after
			// recreation the restored values are kept.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this,
					R.array.Podcast4258_track_types,
					R.array.Podcast4258_track_files);
				needRefreshAction = playlistExpandable;
			}
            
			if (Podcast4258_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}
        
		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
		LinearLayout layout = (LinearLayout)findViewById(R.id.contentLayout);
		ActivityHooks.setupLayout(this, layout);
        
		ActivityUtils.init(this);
        
		WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null)
		{
			lastRotation = display.getRotation();
		}
	}
    
	/**
	 * Called when the context menu for this view is being built.
	 *
	 * @param menu     The context menu that is being built
	 * @param v        The view for which the context menu is being built
	 * @param menuInfo Extra information about the item for which the context menu should be shown.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
        
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Items are added with the raw info.position as id, while position here has headerCount
		// added, matching the index onContextItemSelected computes.
		int position = info.position;
		position += headerCount;
        
		if ((playlist != null) && playlist.isValidIndex(position))
		{
			// Setup the menu header
			AudioItem item = playlist.getItem(position);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
            
			if (audioCacheService != null)
			{
				// The first branch is a downloadable remote item not yet cached. The else branch
				// covers local, non-downloadable or cached items and uses the playlist's playback
				// state instead of cache states. With no cache service, only share is offered.
				if ((item != null) && (item.isDownloadable()) && (!item.isLocal())
					&& (!audioCacheService.isCached(item.getUri())))
				{
					// Check if we should show the 'download' and 'download and play' options
					if (downloadMenuEnabled)
					{
						boolean canDownload = false;
						String uri = item.getUri();
						if (audioCacheService != null)
						{
							CacheState state = audioCacheService.getStatus(uri);
							// Download is offered unless the item is queued, downloading,
							// downloaded or playing; download-and-play is also hidden while
							// streaming.
							if ((state != CacheState.QUEUED) && (state != CacheState.DOWNLOADING)
								&& (state != CacheState.DOWNLOADED) && (state != CacheState.PLAYING))
							{
								canDownload = true;
							}
						}
                        
						if (canDownload)
						{
							if (audioCacheService.getStatus(item.getUri()) != CacheState.STREAMING)
							{
								menu.add(MENU_GROUP_DOWNLOAD_AND_PLAY,
									info.position,
									Menu.NONE,
									R.string.audio_context_menu_download_and_play);
							}
                            
							menu.add(MENU_GROUP_DOWNLOAD,
								info.position,
								Menu.NONE,
								R.string.audio_context_menu_download);
						}
					}
                    
					boolean isDownloading = false;
					String uri = item.getUri();
					if (audioCacheService != null)
					{
						if (audioCacheService.getStatus(uri) == CacheState.DOWNLOADING)
						{
							isDownloading = true;
						}
					}
                    
					if (isDownloading)
					{
						menu.add(MENU_GROUP_CANCEL_DOWNLOAD,
							info.position,
							Menu.NONE,
							R.string.audio_context_menu_cancel_download);
					}
                    
					boolean canStream = false;
					if (audioCacheService != null)
					{
						CacheState state = audioCacheService.getStatus(item.getUri());
                        
						// Stream is offered unless the item is already streaming, downloading,
						// downloaded or playing.
						if ((state != CacheState.STREAMING) && (state != CacheState.DOWNLOADING)
							&& (state != CacheState.DOWNLOADED) && (state != CacheState.PLAYING))
						{
							canStream = true;
						}
					}
					if (canStream)
					{
						menu.add(MENU_GROUP_STREAM,
							info.position,
							Menu.NONE,
							R.string.audio_context_menu_stream);
					}
                    
					// isCurrent means the service plays this playlist; it does not check that this
					// row is the playing track, since position was already validated above.
					boolean isCurrent = (audioService != null)
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isValidIndex(position);
                    
					if (isCurrent && audioService.isPlaying())
					{
						menu.add(MENU_GROUP_PAUSE,
							info.position,
							Menu.NONE,
							R.string.audio_context_menu_pause);
					}
					// Stop is offered while playing or paused, with rewind when the service
					// position is above 0; otherwise rewind depends on a position above 0 stored
					// by the cache.
					if (isCurrent && (audioService.isPlaying() || audioService.isPaused()))
					{
						menu.add(MENU_GROUP_STOP,
							info.position,
							Menu.NONE,
							R.string.audio_context_menu_stop);
						if ((audioService != null) && (audioService.getPosition() > 0))
						{
							menu.add(MENU_GROUP_REWIND,
								info.position,
								Menu.NONE,
								R.string.audio_context_menu_rewind);
						}
					}
					else if (audioCacheService.getPosition(item.getUri()) > 0)
					{
						menu.add(MENU_GROUP_REWIND,
							info.position,
							Menu.NONE,
							R.string.audio_context_menu_rewind);
					}
				}
				else
				{
					boolean isCurrent = (audioService != null)
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isValidIndex(position);
                    
					// Play unless this playlist is playing, pause while playing or preparing, stop
					// unless stopped, rewind as in the branch above, and delete for cached items.
					PlaybackState state = playlist.getState();
                    
					if (!isCurrent || (state != PlaybackState.Playing))
					{
						menu.add(MENU_GROUP_PLAY,
							info.position,
							Menu.NONE,
							R.string.audio_context_menu_play);
					}
                    
					if (isCurrent)
					{
						if ((state == PlaybackState.Playing)
							|| (state == PlaybackState.Preparing))
						{
							menu.add(MENU_GROUP_PAUSE,
								info.position,
								Menu.NONE,
								R.string.audio_context_menu_pause);
						}
						if (state != PlaybackState.Stopped)
						{
							menu.add(MENU_GROUP_STOP,
								info.position,
								Menu.NONE,
								R.string.audio_context_menu_stop);
						}
						if ((audioService != null) && (audioService.getPosition() > 0))
						{
							menu.add(MENU_GROUP_REWIND,
								info.position,
								Menu.NONE,
								R.string.audio_context_menu_rewind);
						}
					}
					else if (audioCacheService.getPosition(item.getUri()) > 0)
					{
						menu.add(MENU_GROUP_REWIND,
							info.position,
							Menu.NONE,
							R.string.audio_context_menu_rewind);
					}
                    
					if ((item != null) && audioCacheService.isCached(item.getUri()))
					{
						menu.add(MENU_GROUP_DELETE,
							info.position,
							Menu.NONE,
							R.string.audio_context_menu_delete);
					}
				}
			}
            
			// Share is added for every valid row, even when the cache service is unbound and no
			// other item is.
			if (shareEnabled)
			{
				menu.add(MENU_GROUP_SHARE, info.position, Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}
    
	/**
	 * Creates a dialog to display to the user, as a result of a call to showDialog(int).
	 *
	 * @param id The identifier of the dialog to create
	 *
	 * @return A new dialog with the given identifier.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog result = null;
        
		switch (id)
		{
			case DIALOG_ABOUT:
				result = AboutDialog.createAboutDialog(this);
				break;
                
			case DIALOG_TRACK_INFO:
				// The view is kept in a field because onPrepareDialog fills it and
				// onSaveInstanceState reads its scroll position.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				result = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogClickListener2(this))
					.setOnCancelListener(new DialogCancelListener3(this))
					.create();
				break;
                
			case DIALOG_GETTING_TRACK_INFO:
				ProgressDialog progress = new ProgressDialog(this);
				result = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new CancelTaskOnCancelListener(this));
				break;
                
			default:
				result = super.onCreateDialog(id);
				break;
		}
        
		return result;
	}
    
	/**
	 * Initializes the contents of the activity's options menu.
	 *
	 * @param menu The options menu in which the items are placed.
	 *
	 * @return You must return true for the menu to be displayed; if you return false it will not be
	 * shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
        
		// shareMenuEnabled is false, so the share action provider is not set up and the share item
		// is removed from this menu.
		if (shareMenuEnabled)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				if (provider != null)
				{
					provider.setShareHistoryFileName("share_history.xml");
					final Intent intent = buildShareIntent();
					provider.setShareIntent(intent);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
        
		UiHelper.addCommonMenuItems(inflater, menu, true);
        
		// The refresh item is kept only when needRefreshAction is set; a spinner requested before
		// the menu existed is shown now.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressShowing)
			{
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
	 * Performs final cleanup before the activity is destroyed.
	 */
	@Override
	protected void onDestroy()
	{
		ActivityHooks.onDestroy(this);
		super.onDestroy();
        
		AudioService service = audioService;
        
		// A running metadata task is cancelled with interruption allowed before the references to
		// the item, service and background view are dropped.
		if (pendingTask != null)
		{
			pendingTask.cancel(true);
			pendingTask = null;
		}
        
		// dialogs
		trackInfoItem = null;
        
		// service
		audioService = null;
        
		// UI
		if (backgroundView != null)
		{
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}
    
	/**
	 * Called when an item in the list is selected; opens the episode.
	 *
	 * @param l        The ListView where the click happened
	 * @param v        The view that was clicked within the ListView
	 * @param position The position of the view in the list
	 * @param id       The row ID of the item that was clicked
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int index = position + headerCount;
		// Opens the episode screen with the playlist index, after setting this playlist as the
		// manager's current one; the launch goes through ActivityHooks.launch.
		if (index >= 0)
		{
			Intent intent = new Intent(this, Podcast4258_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", index);
            
			Podcast4258_PlaylistManager.setCurrentPlaylist(playlist);
            
			ActivityHooks.launch(this, new StartActivityRunnable(this, intent));
		}
        
		super.onListItemClick(l, v, position, id);
	}
    
	/**
	 * Called whenever an item in the options menu is selected.
	 *
	 * @param item The menu item that was selected.
	 *
	 * @return boolean Return false to allow normal menu processing to proceed, true to consume it here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
        
		switch (item.getItemId())
		{
			case R.id.refresh:
				// The scroll position is saved first, since the updateListAdapter call after
				// expansion restores it from those preferences.
				saveListState();
				expandPlaylist();
				handled = true;
				break;
                
			case R.id.share:
				startActivity(buildShareIntent());
				handled = true;
				break;

			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				handled = true;
				break;
            
			case R.id.stop:
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this,
						audioService.getClass()));
				}
				handled = true;
				break;

			case R.id.goto_current_track:
				{
					// Needs the service to play this playlist with a current index other than -1;
					// otherwise a toast says there is no current track.
					boolean valid = (playlist != null) && (audioService != null);
					boolean hasTrack = false;
					int currentTrack = -1;
					if (valid)
					{
						valid = playlist.isSamePlaylist(audioService.getPlaylist());
					}
					if (valid)
					{
						currentTrack = playlist.getCurrentIndex();
						if (currentTrack != -1)
						{
							hasTrack = true;
						}
					}
					if (hasTrack)
					{
						Intent intent = new Intent(this, Podcast4258_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", currentTrack);
						Podcast4258_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(intent);
					}
					else
					{
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				}
				handled = true;
				break;

			case R.id.shuffle_mode_on:
				if (audioService != null)
				{
					audioService.setShuffleMode(ShuffleMode.SHUFFLE);
				}
				if (playlist != null)
				{
					playlist.setShuffleMode(ShuffleMode.SHUFFLE);
				}
				handled = true;
				break;

			case R.id.shuffle_mode_off:
				if (audioService != null)
				{
					audioService.setShuffleMode(ShuffleMode.SEQUENTIAL);
				}
				if (playlist != null)
				{
					playlist.setShuffleMode(ShuffleMode.SEQUENTIAL);
				}
				handled = true;
				break;

			case R.id.repeat_mode_off:
			{
				// Without a playlist, the repeat items stay unhandled and fall through to UiHelper
				// and then the superclass.
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}    
			}
			break;
            
			case R.id.repeat_mode_single:
			{
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}    
			}
			break;

			case R.id.repeat_mode_all:
			{
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}    
			}
			break;
		}
        
		if (!handled)
		{
			// Check to see if one of the theme menu items was selected
			handled = UiHelper.handleMenuItem(this, item);
		}
        
		if (!handled)
		{
			handled = super.onOptionsItemSelected(item);
		}
        
		return handled;
	}
    
	@Override
	protected void onPause()
	{
		ActivityHooks.onPause(this);
		super.onPause();
		// The list position is saved on every pause, so updateListAdapter can restore it later.
		saveListState();
		retainingConfig = false;
	}
    
	/**
	 * Prepares a managed dialog before it is shown.
	 *
	 * @param id     The identifier of the dialog
	 * @param dialog The dialog
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
        
		if (id == DIALOG_TRACK_INFO)
		{
			// Filled only while showingTrackInfo is set. A missing title shows a placeholder, and
			// each other field shows its heading, line and text when non-empty and hides all three
			// otherwise.
			if (showingTrackInfo)
			{
				if (trackInfoView != null)
				{
					TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleText != null)
					{
						if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
						{
							titleText.setText(trackInfoTitle);
						}
						else
						{
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}
                    
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
					{
						if (artistHeading != null)
						{
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null)
						{
							artistLine.setVisibility(View.VISIBLE);
						}
                        
						if (artistText != null)
						{
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (artistHeading != null)
						{
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null)
						{
							artistLine.setVisibility(View.GONE);
						}
						if (artistText != null)
						{
							artistText.setVisibility(View.GONE);
						}
					}
                    
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
					if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
					{
						if (albumHeading != null)
						{
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null)
						{
							albumLine.setVisibility(View.VISIBLE);
						}
                        
						if (albumText != null)
						{
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (albumHeading != null)
						{
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null)
						{
							albumLine.setVisibility(View.GONE);
						}
						if (albumText != null)
						{
							albumText.setVisibility(View.GONE);
						}
					}
                    
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
					if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
					{
						if (yearHeading != null)
						{
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null)
						{
							yearLine.setVisibility(View.VISIBLE);
						}
                        
						if (yearText != null)
						{
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (yearHeading != null)
						{
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null)
						{
							yearLine.setVisibility(View.GONE);
						}
						if (yearText != null)
						{
							yearText.setVisibility(View.GONE);
						}
					}
                    
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
					{
						if (shoutcastHeading != null)
						{
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
                        
						if (shoutcastLine != null)
						{
							shoutcastLine.setVisibility(View.VISIBLE);
						}
                        
						if (shoutcastText != null)
						{
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (shoutcastHeading != null)
						{
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null)
						{
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcastText != null)
						{
							shoutcastText.setVisibility(View.GONE);
						}
					}
                    
					View descHeading = trackInfoView.findViewById(R.id.description_heading);
					View descLine = trackInfoView.findViewById(R.id.description_line);
					TextView descText = (TextView)trackInfoView.findViewById(R.id.description_text);
                    
					if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
					{
						if (descHeading != null)
						{
							descHeading.setVisibility(View.VISIBLE);
						}
                        
						if (descLine != null)
						{
							descLine.setVisibility(View.VISIBLE);
						}
                        
						if (descText != null)
						{
							descText.setText(trackInfoDescription);
							descText.setVisibility(View.VISIBLE);
                            
							final ScrollView scrollView = (ScrollView)trackInfoView
								.findViewById(R.id.scrollview);
							if (scrollView != null)
							{
								// The scroll is posted, so ScrollToTask runs from the view's queue
								// after this prepare step returns.
								scrollView.post(new ScrollToTask(this, scrollView));
							}
						}
					}
					else
					{
						if (descHeading != null)
						{
							descHeading.setVisibility(View.GONE);
						}
                        
						if (descLine != null)
						{
							descLine.setVisibility(View.GONE);
						}
                        
						if (descText != null)
						{
							descText.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO)
		{
			// Chooses the fetch by source. Live items use StreamInfoTask, assets use
			// MetadataTask, and anything else uses StreamLoadTask.
			AudioItem item = trackInfoItem;
			if (item != null)
			{
				if (item.getType().isLiveStream())
				{
					trackInfoItem = item;
					ShoutcastStatusCallback callback = new ShoutcastStatusCallback(this, item);
                    
					StreamInfoTask task = new StreamInfoTask(callback);
					pendingTask = task;
					task.execute(new String[] { item.getUri() });
				}
				else
				{
					trackInfoItem = item;
					MetadataCallback3 callback = new MetadataCallback3(this, item);
                    
					if (item.isAsset())
					{
						MetadataTask task = new MetadataTask(callback);
						pendingTask = task;
                        
						try
						{
							String filename = item.getUri();
							// The asset path is folder + "/" + URI when the playlist folder is
							// non-empty, so folder "tracks" and URI "a.mp3" open "tracks/a.mp3"; a
							// null or empty folder uses the URI alone. This needs a non-null
							// playlist.
							String folder = playlist.getFolder();
							String path = filename;
                            
							if (folder != null)
							{
								if (folder.length() > 0)
								{
									path = folder + "/" + filename;
								}
							}
                            
							AssetFileDescriptor descriptor = getAssets().openFd(path);
							task.execute(new AssetFileDescriptor[] { descriptor });
						}
						catch (IOException ex)
						{
							ex.printStackTrace();
                            
							pendingTask = null;
							trackInfoItem = null;
                            
							if (handler != null)
							{
								// ResetMetadataTask is posted with the item rather than run inside
								// the prepare step.
								handler.post(new ResetMetadataTask(this, item));
							}
						}
					}
					else
					{
						StreamLoadTask task = new StreamLoadTask(callback);
						pendingTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			}
			else
			{
				// Without an item nothing is fetched, and TrackInfoErrorTask is posted to run
				// after this method returns.
				if (handler != null)
				{
					handler.post(new TrackInfoErrorTask(this));
				}
			}
		}
	}
    
	/**
	 * Prepares the options menu each time before it is shown.
	 *
	 * @param menu The options menu as last shown or first initialized by onCreateOptionsMenu().
	 *
	 * @return You must return true for the menu to be displayed; if you return false it will not be
	 * shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		boolean result = false;
        
		// The go-to-current-track item is visible only when the service plays this playlist and it
		// has a current index other than -1; the result follows the superclass.
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null)
		{
			boolean valid = (playlist != null) && (audioService != null);
			boolean hasTrack = false;
			if (valid)
			{
				valid = playlist.isSamePlaylist(audioService.getPlaylist());
			}
			if (valid)
			{
				int currentTrack = playlist.getCurrentIndex();
				if (currentTrack != -1)
				{
					hasTrack = true;
				}
			}
            
			item.setVisible(hasTrack);
		}
        
		if (super.onPrepareOptionsMenu(menu))
		{
			result = true;
		}
        
		return result;
	}
    
	/**
	 * Called after onStop() when the activity is being re-displayed to the user.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
        
		// For expandable playlists the manager's stored status decides: EXPANDED expands again,
		// SAVED reloads with the 24-hour limit, and any other status leaves the playlist as it is.
		if (playlistExpandable)
		{
			ActivityHooks.onRestart();
            
			PlaylistStatus status = Podcast4258_PlaylistManager.readStatus(this);
            
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(LOAD_TIME_MILLISECS);
			}
		}
	}
    
	/**
	 * Called when the activity is recreated from a previously saved state.
	 *
	 * @param savedInstanceState The data most recently supplied in onSaveInstanceState(android.os.Bundle).
	 */
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
        
		// Only stored here; onResume applies it and clears the field.
		listState = savedInstanceState.getParcelable("listState");
	}
    
	/**
	 * Called when the activity will start interacting with the user.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
        
		// Applied once and cleared, so a later resume without new saved state leaves the scroll
		// position alone.
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
        
		ActivityHooks.onResume(this);
	}
    
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks a configuration change in progress; onPause resets the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
    
	/**
	 * Saves per-instance state before the activity may be killed.
	 *
	 * @param outState Bundle in which to place your saved state
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The list state is also kept in the field, which onResume applies if it is still set.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
        
		// The item is saved only when set; onCreate then reads null for the missing key.
		if (trackInfoItem != null)
		{
			outState.putParcelable(KEY_GETTING_TRACK_INFO, trackInfoItem);
		}
		outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is recorded only while the dialog is showing and its scroll view
		// exists; otherwise the key is absent and onCreate falls back to 0.
		if (showingTrackInfo)
		{
			if (trackInfoView != null)
			{
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null)
				{
					int scrollY = scrollView.getScrollY();
					trackInfoScrollY = scrollY;
					outState.putInt(KEY_TRACK_INFO_SCROLL_Y, scrollY);
				}
			}
		}
        
		outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        
		outState.putBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY, progressShowing);
		outState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(KEY_PLAYLIST_EXPANDABLE, playlistExpandable);
        
		outState.putString(KEY_STATUS_TEXT, statusText);
	}
    
	/**
	 * Called when the activity is becoming visible to the user.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
        
		ActivityHooks.onStart(this);
        
		final ActionBar actionBar = getSupportActionBar();
        
		UiHelper.updateActionBar(actionBar, themeId);
        
		playbackSource = PodcastPreferences.getDefaultPlayMode(this);
        
		// Binds the audio service once per start; the flags stop repeated binds while one is
		// outstanding.
		bindAudioService();
        
		if (!cacheServiceBound)
		{
			if (!cacheServiceBinding)
			{
				cacheServiceBinding = true;
                
				Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null, this,
					AudioCacheService.class);
				bindService(intent, cacheConnection, BIND_AUTO_CREATE);
			}
		}
        
		// Each receiver is created and registered only when its field is null; onStop unregisters
		// and nulls all four, so every start registers fresh ones.
		if (cacheReceiver == null)
		{
			String action = "com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED";
			IntentFilter filter = new IntentFilter(action);
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
            
			cacheReceiver = new Podcast4258$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null)
			{
				registerReceiver(cacheReceiver, filter);
			}
		}
        
		if (audioReceiver == null)
		{
			String action = "com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED";
			IntentFilter filter = new IntentFilter(action);
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
            
			audioReceiver = new Podcast4258$AudioServiceReceiver(this);
			if (audioReceiver != null)
			{
				registerReceiver(audioReceiver, filter);
			}
		}
        
		if (ringtoneReceiver == null)
		{
			String action = "com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET";
			IntentFilter filter = new IntentFilter(action);
			filter.addAction("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
            
			ringtoneReceiver = new Podcast4258$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, filter);
			}
		}
        
		if (playlistReceiver == null)
		{
			String action = "com.mivorio.dev236075.app249955.Podcast4258.PlaylistManager.broadcast.PLAYLIST_LOADED";
			IntentFilter filter = new IntentFilter(action);
			filter.addAction("com.mivorio.dev236075.app249955.Podcast4258.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev236075.app249955.Podcast4258.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev236075.app249955.Podcast4258.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev236075.app249955.Podcast4258.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
            
			playlistReceiver = new Podcast4258$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
			{
				registerReceiver(playlistReceiver, filter);
			}
		}
	}
    
	/**
	 * Called when the activity is no longer visible to the user.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
        
		// Expandable playlists are saved unless the manager is already saving or expanding.
		if (playlistExpandable)
		{
			if (!Podcast4258_PlaylistManager.isSavingOrExpanding(this))
			{
				savePlaylist();
			}
		}
        
		if (cacheLoadTask != null)
		{
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
        
		// Unbinding resets both flags, so the next onStart binds again.
		if (serviceBound)
		{
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}
        
		// The adapter is null when no playlist has reached updateListAdapter yet; the check skips
		// detaching then.
		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		if (adapter != null)
		{
			// Detaches the cache store from the adapter while the screen is stopped.
			adapter.setCacheStore((CacheStore)null);
		}
        
		if (cacheServiceBound)
		{
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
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
        
		// Cached views are dropped; with seekBar null, position broadcasts are ignored until it is
		// assigned again.
		trackTitleView = null;
		seekBar = null;
        
		// Also clears progressShowing, so the next onCreateOptionsMenu does not restore a spinner.
		hideRefreshProgress();
        
		ActivityHooks.onStop(this);
	}
    
	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}

	/**
	 * Sets the flag that onPrepareDialog checks before filling the track-info dialog and that is
	 * saved with instance state.
	 */
	public void setShowingTrackInfo(boolean showing) {
		showingTrackInfo = showing;
	}
}
