/*
 * Shows a podcast playlist as a list screen with playback buttons, context menus and track info
 * dialogs. It coordinates three services: a bound AudioService for playback, a bound
 * AudioCacheService for downloads and saved positions, and the Podcast4245_PlaylistManager service
 * that loads, expands and saves the playlist file. onCreate either builds the list from resource
 * arrays directly or asks the manager for it. Results come back through the four receivers
 * registered in onStart, which update the playlist, service and adapter fields kept here. onStop
 * saves an expandable list, unbinds both services and unregisters every receiver, so onStart must
 * bind and register again. Handlers compare playlist with the service's copy through matches
 * before sending commands.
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
import android.content.res.AssetManager;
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

public class Podcast4245 extends SherlockListActivity implements View.OnClickListener, TrackInfoScreen {
    /**
     * This flag is static, so it is shared by all instances. When it is false, onCreateContextMenu
     * leaves out the download and download-and-play entries.
     */
    private static boolean showDownloadOptions = true;
    
    private static ThemeHelper themeHelper = new ThemeHelper();
    
    private boolean configurationChanging;
    /**
     * updateListAdapter consumes this flag. With a playlist and a bound service it may start track
     * 0, then it clears the flag. onCreate resets the flag to false.
     */
    boolean pendingListRestore;
    /**
     * audioServiceBindRequested blocks a second bindService call while a bind is pending. onStop
     * clears both flags after unbinding, so the next onStart binds again.
     */
    boolean audioServiceBound = false;
    private boolean audioServiceBindRequested = false;
    boolean listLoaded = false;

    /**
     * This flag means a refresh spinner was asked for before the refresh menu item existed.
     * onCreateOptionsMenu starts the spinner once the item is found, and the flag survives
     * recreation through the saved state.
     */
    private boolean refreshInProgress;
    private TextView trackTitleView;
    SeekBar seekBar;
    private View trackInfoView;
    TextView currentTimeView;
    /**
     * These flags gate the ringtone, notification, alarm and share groups in
     * onContextItemSelected. The share flag also controls whether onCreateContextMenu adds the
     * share entry.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    /**
     * When this is false, onCreateOptionsMenu removes the share action instead of wiring a
     * ShareActionProvider to createShareIntent.
     */
    private boolean shareActionEnabled = false;
    /**
     * This offset is added to an adapter position to get a playlist index. It is never assigned in
     * this class, so it stays 0 and positions equal indexes.
     */
    private int listOffset;
    /**
     * The display rotation recorded in onCreate, or -1 before that.
     */
    private int rotation = -1;
    /**
     * True when the resource arrays list tracks that need the manager to expand them. It decides
     * whether the list is built in place or loaded and expanded. It also decides whether onStop
     * saves the list and whether onRestart reloads it.
     */
    private boolean playlistExpandable;
    /**
     * These fields hold the metadata last delivered to showTrackInfo. They are saved and restored
     * across recreation so onPrepareDialog can refill dialog 2 and restore its scroll.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
	String trackInfoShoutcast;
    String trackInfoDescription;
	/**
	 * Whether the options menu keeps its refresh item. It is set for expandable playlists and
	 * restored from saved state.
	 */
	private boolean needRefreshAction;
	/**
	 * Null until onCreateOptionsMenu finds the refresh item, and null whenever that item is
	 * removed. showRefreshProgress and hideRefreshProgress test it first.
	 */
	private MenuItem refreshMenuItem;

    /**
     * Holds the track info loader that onPrepareDialog starts for dialog 3, so cancelTrackInfo and
     * onDestroy can cancel it. showTrackInfo clears it when results arrive.
     */
    Cancelable ringtoneTask;
    AudioItem trackInfoItem; // The item having its metadata loaded
    Playlist playlist;
    AudioService audioService;
    /**
     * The list scroll state carried from onRestoreInstanceState to onResume, where it is applied
     * once and then cleared.
     */
    private Parcelable savedListState;
    /**
     * The theme index. It is -1 until onCreate asks UiHelper for it, and it also picks the
     * activity title used as fallback share text.
     */
    int listSelectedIndex = -1;
    private PlayMode playMode = PlayMode.STREAM;

    /**
     * setRepeatMode creates this toast once and reuses it, so repeated taps replace the visible
     * text instead of queuing new toasts.
     */
    private Toast statusToast = null;
    /**
     * Created with the activity on the main thread. onPrepareDialog posts dialog-closing tasks to
     * it when loading cannot start.
     */
    private final Handler uiHandler  = new Handler();
    private ServiceConnection audioServiceConnection = new PlaybackServiceConnection3(this);
    private ServiceConnection audioCacheConnection = new CacheServiceConnection3(this);
    private boolean audioCacheBindRequested;
    AudioCacheService audioCacheService;
    boolean audioCacheBound;
    private String statusText;
    CacheStore cacheStore;
    /**
     * The latest cache-status task. onStop cancels it and clears the field.
     */
    CacheStatusTask2 cacheLoadTask;
    private ImageView frostingImage;
    private RepeatingTask trackInfoLoader = new RepeatingTask(new IndicatorBlinker(this));

    private Podcast4245$AudioCacheServiceReceiver audioCacheServiceReceiver;
    private Podcast4245$AudioServiceReceiver audioServiceReceiver;
    private Podcast4245$PlaylistManagerReceiver playlistManagerReceiver;
    private Podcast4245$SetRingtoneReceiver setRingtoneReceiver;
    
    Runnable seekRunnable = new ProgressUpdater3(this);
    
    /**
     * Build the "listening to" text for a track, with its metadata and URI.
     * @param item
     * @return
     */
	private String buildTitleText(AudioItem item) 
	{
		// A null item, or one with neither a title nor a URI, yields the listening_to string with
		// an empty argument.
		String titleText = "";
		// A non-empty title gets its metadata and URI appended. Without a title only a non-empty
		// URI is used.
		if ((item != null) && !(item.getTitle() == null) && !(item.getTitle().length() <= 0)) {
		    titleText = item.getTitle();
            String album = item.getAlbum(); // album
            String artist = item.getArtist(); // artist
            String year = item.getDate(); // date
            boolean hasAlbum = ((album != null) && (album.length() > 0));
            boolean hasArtist = ((artist != null) && (artist.length() > 0));
            boolean hasYear = ((year != null) && (year.length() > 0));
            // Parts follow the order album, artist, date, separated by commas. For example, title
            // T with artist A and a date only gives "T (A, <formatted date>)".
            if (hasAlbum || hasArtist || hasYear) {
                // Add the metadata in parentheses after the track title
                titleText += " (";
                if (hasAlbum) {
                    titleText += album;
                    if (hasArtist) {
                        titleText += ", " + artist;
                    }
                    if (hasYear) {
                        // The date string goes through DateParser and is shown as an abbreviated
                        // date in the device's format, not as the raw text.
                        titleText += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                } else if (hasArtist) {
                    titleText += artist;
                    if (hasYear) {
                        titleText += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                } else if (hasYear) {
                    titleText += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                }
                titleText += ")";
            }
            // The title is non-empty in this branch, so a single space always separates it from
            // the URI.
            if (titleText.length() > 0) {
                titleText += " ";
            }
            titleText += item.getUri();
		} else if (item != null) { // Attempt to use URI if no material title provided
	        String uri = item.getUri();
	        if (uri != null && uri.length() > 0) {
                titleText += item.getUri();
            }
		}
		// The assembled text fills the single argument of the listening_to format string.
		return getString(R.string.listening_to, titleText);
	}
	
    /**
     * Create an intent and start the service to set the track as a ringtone,
     * notification, or alarm sound.
     * @param position The playlist item number to set
     * @param type
     */
    private void setAsRingtone(int position, int type) {
        // Setting a sound needs mounted external storage. Otherwise the toast names the sound type
        // through getRingtoneTypeName.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	        if (playlist != null) {
                AudioItem item = null;
	            // An out-of-range position leaves item null and leads to the could-not-get-item
	            // toast.
	            if (playlist.isValidIndex(position)) {
	                item = playlist.getItem(position);
	            }
                if (item != null) {
                    // Live streams have no file to copy, so they are refused for every sound type.
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(Podcast4245.this, getString(
                            R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                    	// Determine if the device can use Wifi without cellular service
                        boolean wifiAvailable = false;
                        // A phone type of NONE is treated as a device without cellular service. On
                        // such devices only the ringtone type is refused, while notification and
                        // alarm sounds are still sent.
                        TelephonyManager telephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    	if (telephonyMgr != null && telephonyMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                    		wifiAvailable = true;
                    	}
                    	
                        if (wifiAvailable && type == RingtoneManager.TYPE_RINGTONE) {
        	                Toast.makeText(Podcast4245.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
        	            } else {
        	                // SetRingtoneService receives the item, the playlist folder and the
        	                // RingtoneManager type. Its result broadcasts go to
        	                // SetRingtoneReceiver.
        	                Intent intent = new Intent(Podcast4245.this, SetRingtoneService.class);
        	                intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_ITEM", item);
        	                intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
        	                intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_TYPE", type);
        	                startService(intent);
        	            }
        			}
                } else {
                    Toast.makeText(Podcast4245.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
	        } else {
	            Toast.makeText(Podcast4245.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        }
        } else {
            Toast.makeText(Podcast4245.this, getString(
                R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Create an intent and start the service that will load the saved
     * playlist and post the result via broadcasts.
     * @param maxAgeMillis
     */
    private void loadPlaylist(long maxAgeMillis) {
        // PlaylistManagerReceiver handles the outcome. A not-loaded result there leads on to
        // expandPlaylist. onCreate passes one day (86400000 ms), or 0 while a track info dialog is
        // being restored.
        Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4245.PlaylistManager.action.LOAD", null, this, Podcast4245_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4245_playlist.json");
        // Support cached copy up to maxAgeMillis old
        intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Create or update the list adapter with the current playlist and cache,
     * and restore the saved scroll position.
     * @param listView
     */
    void updateListAdapter(final ListView listView) {
        // A null list view skips everything, including the scroll restore and any pending
        // playback.
        if (listView != null) {
			// The first call creates the adapter. Later calls swap its playlist and, when the
			// cache service is bound, its cache store, so the adapter here is always a
			// PlaylistAdapter.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast4245));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						adapter.setCacheStore(audioCacheService);
					}
				}
			}
			
	        // Restore the saved scroll position of the list
	        SharedPreferences pref = getPreferences(MODE_PRIVATE);
	        if (pref != null) {
	            // Reads the row and pixel offset that savePlaylistState wrote. With nothing saved,
	            // the list scrolls to the top.
	            int listIndex = pref.getInt("listIndex", 0);
	            int listTopPixel = pref.getInt("listTop", 0);
	            getListView().setSelectionFromTop(listIndex, listTopPixel);
	        }
	        // A pending restore starts track 0 only if the player is stopped, or paused on a
	        // different list. A player paused on this list is left alone.
	        if (pendingListRestore && playlist != null && audioService != null) {
	            Playlist player = audioService.getPlaylist();
	            boolean playerIsPlaylist = playlist.matches(player);
	            if (audioService.isStopped() || (audioService.isPaused() && !playerIsPlaylist)) {
	                playTrack(0);
	            }
	            pendingListRestore = false;
	        }
	    }
    }

    /**
     * Apply the repeat mode to the service and playlist, save it, and show the message.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        // The mode goes to the service, the playlist and the shared preferences file. onClick
        // reads that file when no service is bound.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        
        // Save the repeat mode setting now
        SharedPreferences preferences = 
        	getSharedPreferences(
        		"com.mivorio.dev236075.app249955.SoundBoardActivity", 
        		Context.MODE_PRIVATE);
        if (preferences != null) {
        	SharedPreferences.Editor editor = preferences.edit();
        	if (editor != null) {
    			// The mode is stored by enum name, so onClick can read it back with
    			// RepeatMode.valueOf.
    			editor.putString("REPEAT_MODE", mode.name());
    		    editor.commit();
        	}
        }
        
        String trackText = null;
        // A null or empty message, as the options-menu items pass, changes the mode silently.
        if	 (message != null && message.length() > 0) { 
            trackText = message;
        }
        if (trackText != null && trackText.length() > 0) {
            if (this.statusToast == null) {
                this.statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.statusToast != null) {
                this.statusToast.setText(trackText);
                this.statusToast.show();
            }
        }
    }
    
	/**
	 * The text is kept in statusText so onSaveInstanceState can carry it over. The view is looked
	 * up lazily because onStop and playTrack drop the cached reference.
	 */
	void setTrackTitle(String text) {
		this.statusText = text;
		// Get the track title TextView the first time through
		if (trackTitleView == null) {
		    trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		// Show the text
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Looks up the time view on first use, the same way setTrackTitle does for the title view.
	 */
	void setCurrentTime(String text) {
		if (currentTimeView == null) {
		    currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Check whether the cached copy of the given URI exists on the device.
	 */
	boolean isFileCached(String uri) {
		// True only with a bound cache service, a non-empty URI, and an existing file at the cache
		// path for that URI.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}
    
    final void playTrack(int position) {
        /* Update the current track based on the clicked position in range. */ 
    	if (playlist != null) {
    	    // The chosen index is set on the playlist before the list is handed to the service, so
    	    // the service's current track is the clicked one.
    	    playlist.setCurrentIndex(position); // Set current track
    	}
        // The list adapter must already be set, because it is dereferenced without a check.
        // Nothing is sent when no service is bound.
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null) {
	        if (audioService != null) {
	            // Start the service to set the selected item as current track and play
			    audioService.setPlaylist(playlist);
			    audioService.refresh(); // Update player with playlist settings
	            audioService.setActive(true);
	            Intent intent = new Intent(
				    audioService.getPlayAction(), null, 
				    this, audioService.getClass());
	            intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", position);
	            
	            if (audioCacheService != null) {
	                // Only a non-negative saved position from the cache is passed as SEEK_TO,
	                // letting playback resume where it stopped.
	                int cachedPosition = audioCacheService.getPosition(item.getUri());
	                if (cachedPosition >= 0) {
	                    intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", cachedPosition);
	                }
	            }
	            
	            this.startService(intent);
				
				// Dropping the cached view makes the next setTrackTitle find it again.
				this.trackTitleView = null;
				
			    // Binding with the play intent marks the bind as requested, so startAudioService
			    // does not bind a second time.
			    if (!audioServiceBound) {
	                this.audioServiceBindRequested = true;
	                this.bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
	        }
        }
    }

    /**
     * Call the service to apply the specified playlist. The service will replace
     * its current playlist only if the new one represents the same material.
     */
    void applyPlaylist(Playlist in) {
    	if (audioService != null && in != null) {
            // When the service holds no list, the incoming one is installed unchanged, including
            // its own repeat mode.
            Playlist old = audioService.getPlaylist();
            // If the service's list matches the activity's current one, only the repeat mode is
            // copied. Otherwise it must match the incoming list, or the method returns and the
            // service keeps its own list.
            if (old != null) {
            	Playlist.logState();
                // Disregard the copy of the same playlist, if we used it.
                if (!old.matches(playlist)) {
                    // Verify this is the same playlist that was in the service.
                    if (!old.matches(in)) {
                        // Not the same playlist, so don't assume it's ok to replace it 
                        return;
                    }
                    // Find the track currently playing and set it in the new list.
                    int playlistIndex = old.getCurrentIndex();
                    // The old index is trusted only when its item is the one the service reports
                    // as current. Otherwise the service's current item is searched in the new
                    // list, first by item and then by URI. No current item gives -1.
                    if (playlistIndex == -1 || !AudioItem.isSameItem(old.getItem(playlistIndex), audioService.getCurrentItem())) {
                        // The index isn't reliable. Search by the service's current item.
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            playlistIndex = in.indexOf(item);
                            if (playlistIndex == -1) {
                                // Look by URI only
                                playlistIndex = in.indexOf(item.getUri()); 
                            }
                        } else {
                            playlistIndex = -1;
                        }
                    }
                    // An index that is invalid in the new list leaves that list's current index as
                    // it was.
                    if (in.isValidIndex(playlistIndex)) {
                        // Set the current track index
                        in.setCurrentIndex(playlistIndex);
                    }
                } // else the new playlist is already the same object
                // The new playlist's repeat mode is set from the service.
                in.setRepeatMode(RepeatMode.values()[audioService.getRepeatMode()]);
            }
            
            // Reached when the service had no list or the lists matched. In the matched case the
            // repeat mode was copied from the service, using its int as an index into
            // RepeatMode.values().
            audioService.setPlaylist(in); // Replace existing playlist in service, if any
            audioService.refresh();
        }
    }
    
    /**
     * Get the name of the the sound type for display as part of a UI string.
     * @param type
     * @return The appropriate string from resources.
     */
    private String getRingtoneTypeName(int type) {
        // Any type other than the three RingtoneManager sound constants throws
        // IllegalArgumentException. Callers in this class pass only those three.
        String name = null;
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
     * Create an intent and start the service that will create a full playlist by
     * reading the files listed in a resource array. It will be saved automatically.
     */
    final void expandPlaylist() {
        // The EXPAND intent names the resource arrays, the file to save to, and a
        // save-after-expanding flag of true.
        Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4245.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast4245_PlaylistManager.class);
        // Define a new, empty playlist to receive the expanded list
        PlaylistBuilder builder = new PlaylistBuilder(this);
        // An empty list with the same name and modes as a built-in list is stored as the manager's
        // current playlist before the intent is sent. PlaylistManagerReceiver later reads the
        // manager's current playlist back.
        Playlist list = builder
	 	    .setName("Podcast4245" + "/" + "podcast_playlist_249955_236075_4245")
            .setExpandMode(ExpandMode.MANUAL)
            .setShuffleMode(getShuffleMode())
            .setRepeatMode(RepeatMode.OFF)
            .setDetailActivity("com.mivorio.dev236075.app249955.Podcast4245_Episode")
            .build();
        // The spinner stays up until PlaylistManagerReceiver sees PLAYLIST_EXPANDED or an
        // ERROR_EXPANDING status.
        if (list != null) {
            Podcast4245_PlaylistManager.setCurrentPlaylist(list);
            // Build and start an intent to expand the playlist
            intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast4245_track_files);
            intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast4245_track_titles);
            intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast4245_track_descriptions);
            intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast4245_track_types);
            intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4245_playlist.json");
            intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // If the builder returns null, a toast appears and the list is redrawn with the
            // current playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Get the current shuffle mode for the playlist or service,
     * or the default value if no playlist or service has been created.
     * @return
     */
    final ShuffleMode getShuffleMode() {
		// The mode comes from the activity's playlist first, then from the service, and defaults
		// to SEQUENTIAL when neither exists.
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
     * Save the scroll position of the list and the playlist's player state.
     */
    private void savePlaylistState() {
        // Saves the first visible row and its pixel offset, which updateListAdapter passes to
        // setSelectionFromTop. An empty list stores offset 0.
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int top = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True whenever the service's list matches the activity's, whether or not audio is actually
     * sounding. Receivers and the prev and next buttons use it to decide whether the service or
     * the playlist advances.
     */
    final boolean isPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Build the intent used to share what is being listened to.
     */
    private Intent createShareIntent() {
        String text = "";
        // An active service supplies the now-playing text plus the current item's URI. Otherwise
        // the playlist's current item is described by buildTitleText.
        if (audioService != null && audioService.isActive()) {
            String nowPlaying = audioService.getNowPlayingText();
            // The no_track placeholder is never shared as a title.
            if (nowPlaying != null && nowPlaying.length() > 0
                    && !nowPlaying.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = buildTitleText(playlist.getCurrentItem());
        }
        // Empty text falls back to the activity title for the theme index.
        String shareText = text.length() == 0 ? getString(R.string.listening_to, UiHelper.getActivityTitle(this, listSelectedIndex)) : text;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    private void showRefreshProgress() {
        // With the refresh item present the spinner replaces it immediately. Otherwise
        // refreshInProgress defers the spinner until onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            // Start the progress once the refresh action is available
            refreshInProgress = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }
        
    /**
     * Start the task that loads the cache status.
     */
    void loadCacheStatus() {
        // Each call starts a new task. The field keeps only the latest one, which onStop cancels.
        cacheLoadTask = new CacheStatusTask2(this);
        if (cacheLoadTask != null) {
            cacheLoadTask.execute();
        }
    }
    
    /**
     * Create an intent and start the service that will write the playlist file.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4245.PlaylistManager.action.SAVE", null, this, Podcast4245_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4245_playlist.json");
        // The SAVE intent carries only the file name, so the list travels through the manager's
        // current-playlist slot, set just before startService.
        Podcast4245_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    final void startAudioService() {
        // The requested flag is set before binding, so repeated calls from onStart and the cache
        // receiver produce one bind until onStop clears the flags.
        if (!audioServiceBound && !audioServiceBindRequested) {
            audioServiceBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, this, AudioService.class);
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
            int viewId = v.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    // Play gives the service the activity's list and plays its current index, or 0
                    // when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.refresh(); // Update player with playlist settings
                    Intent intent = new Intent(
                        audioService.getPlayAction(), null, 
                        this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                    startService(intent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(
                        audioService.getPauseAction(), null, 
                        this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(
                        audioService.getStopAction(), null, 
                        this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                // Start the service using the Previous action
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent(
                        audioService.getPreviousAction(), null, 
                        this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    // When the service is not playing this list, only the playlist's current index
                    // moves, and the list redraws to show the change.
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
			        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
            } else if (viewId == R.id.next) {
                // Start the service using the Next action
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent(
                        audioService.getSkipAction(), null, 
                        this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
		            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE, starting from whatever
                // getShuffleMode reports.
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    ShuffleMode mode = ShuffleMode.SHUFFLE;
                    Toast.makeText(this, R.string.audio_shuffle_is_on, Toast.LENGTH_SHORT).show();
                    if (audioService != null) {
                        audioService.setShuffleMode(mode);
                    }
                    if (playlist != null) {
                        playlist.setShuffleMode(mode);
                    }
                } else {
                    ShuffleMode mode = ShuffleMode.SEQUENTIAL;
                    Toast.makeText(this, R.string.audio_shuffle_is_off, Toast.LENGTH_SHORT).show();
                    if (audioService != null) {
                        audioService.setShuffleMode(mode);
                    }
                    if (playlist != null) {
                        playlist.setShuffleMode(mode);
                    }
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF. The
                // starting mode comes from the service, or from the saved preference when no
                // service is bound.
                RepeatMode mode = audioService != null
                    ? RepeatMode.values()[audioService.getRepeatMode()]
                    : RepeatMode.valueOf(getSharedPreferences(
                        "com.mivorio.dev236075.app249955.SoundBoardActivity",
                        Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (mode) {
	            case OFF:
	                setRepeatMode(RepeatMode.ONE_TRACK, 
	                    getString(R.string.repeating_current_song)
	                );
	                break;
	            case ONE_TRACK:
	                setRepeatMode(RepeatMode.ALL_TRACKS, 
	                    getString(R.string.repeating_all_songs)
	                );
	                break;
	            case ALL_TRACKS:
	                setRepeatMode(RepeatMode.OFF, 
	                    getString(R.string.repeat_is_off)
	                );
	                break;
	            default:
	                break;
	            }
            }
        }
    }

    @Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;
        // Item ids carry the adapter position and group ids carry the action, as set in
        // onCreateContextMenu. Adding listOffset turns the position into a playlist index.
        int index = item.getItemId();
        if (index != -1) {
            // The item id holds the list position of the clicked row
			switch (item.getGroupId()) { // Get the group established in menu
            // Ringtone
            case 1:
                // Groups 1 to 3 act only when their menu flag is set, and all of them go through
                // setAsRingtone.
                if (ringtoneMenuEnabled) {
                    setAsRingtone(index + listOffset, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            // Notification sound
            case 2:
                if (notificationMenuEnabled) {
                    setAsRingtone(index + listOffset, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            // Alarm sound
            case 3:
                if (alarmMenuEnabled) {
                    setAsRingtone(index + listOffset, RingtoneManager.TYPE_ALARM);
                }
                break;
            // Share
            case 4:
                // The share text is built from the clicked row, not from the current track. A
                // missing playlist or item shows a toast and starts nothing.
                if (shareMenuEnabled) {
                    // Get the list item that was clicked
                    AudioItem clickedItem = null;
                    Intent shareIntent = null;
                    if (playlist != null) {
	                    clickedItem = playlist.getItem(index + listOffset);
	                    if (clickedItem != null) {
                            // Send the title text for sharing
                            String text = buildTitleText(clickedItem);
                            if (text.length() == 0) {
                            	text = getString(R.string.listening_to, UiHelper.getActivityTitle(this, listSelectedIndex));
                            }
                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
	                    } else {
	                        Toast.makeText(Podcast4245.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	                    }
                    } else {
                        Toast.makeText(Podcast4245.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
		            if (shareIntent != null) {
		                startActivity(shareIntent);
		            }
                }
                break;
            // Dialog 3 is the loading dialog. onPrepareDialog starts the loader for trackInfoItem.
            case 6: // Track info
                if (playlist != null) {
                    AudioItem clickedItem = playlist.getItem(index + listOffset);
                    if (clickedItem != null) {
                        trackInfoItem = clickedItem;
                        showDialog(3); // Show the progress dialog that loads the track info
                    }
                }
                break;
            // With the cache service bound, the download call goes to it directly. Otherwise the
            // service is started with a DOWNLOAD intent carrying the URI and an AUTOPLAY flag of
            // true. Live streams and non-downloadable items are ignored.
            case 11: // Download to cache and play
                if (playlist != null) {    
                    AudioItem clickedItem = playlist.getItem(index + listOffset);
                    if (clickedItem != null && clickedItem.isDownloadable() && !clickedItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(clickedItem.getUri(), false, true);
                        } else {
    		                Intent intent = new Intent(
    				            "com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", 
    				            null, 
    				            getApplicationContext(), 
    				            AudioCacheService.class
    				        );
                            intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", clickedItem.getUri());
                            intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;
            case 12: // Download to cache but don't play
                if (playlist != null) {    
                    AudioItem clickedItem = playlist.getItem(index + listOffset);
                    if (clickedItem != null && clickedItem.isDownloadable() && !clickedItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(clickedItem.getUri(), false, false);
                        } else {
    		                Intent intent = new Intent(
    				            "com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", 
    				            null, 
    				            getApplicationContext(), 
    				            AudioCacheService.class
    				        );
                            intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", clickedItem.getUri());
                            intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case 13: // Cancel download
                if (playlist != null && audioCacheService != null) {
                    AudioItem clickedItem = playlist.getItem(index + listOffset);
                    if (clickedItem != null) {
                        audioCacheService.cancelDownload(clickedItem.getUri());
                    }
                }
                break;
            // Stream and Play share playTrack, which also passes any saved cache position as
            // SEEK_TO.
            case 14: // Stream
                playTrack(index + listOffset);
                break;
            case 15: // Play
                playTrack(index + listOffset);
                break;
            case 16: // Pause
                if (audioService != null && playlist != null) {
                    // Pause and Stop act only when the clicked row is the current track of the
                    // list the service is playing.
                    if ((playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index + listOffset))) {
                        audioService.refresh(); // Update player with playlist settings
                        audioService.setActive(true);
                        Intent intent = new Intent(
                            audioService.getPauseAction(), null, 
                            this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 17: // Stop
                if (audioService != null && playlist != null) {
                    if ((playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index + listOffset))) {
                        audioService.refresh(); // Update player with playlist settings
                        audioService.setActive(true);
                        Intent intent = new Intent(
                            audioService.getStopAction(), null, 
                            this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 18: // Rewind
                if (audioService != null && playlist != null) {
                    // Rewind seeks the service to 0 when the row is current in the service's list.
                    // In either case a bound cache service has the row's saved position reset to
                    // 0, and the list redraws when anything changed.
                    boolean ok = false;
                    if ((playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index + listOffset))) {
                        audioService.refresh(); // Update player with playlist settings
                        audioService.setActive(true);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            // Reset the saved position in the cache
                            audioCacheService.setPosition(playlist.getUri(index + listOffset), 0);
                        }
                        ok = true;
                    } else if (audioCacheService != null) {
                        // Reset the saved position in the cache
                        audioCacheService.setPosition(playlist.getUri(index + listOffset), 0);
                        ok = true;
                    }
                    if (ok) {
		                BaseAdapter adapter = (BaseAdapter) getListAdapter();
		                if (adapter != null) {
		                    adapter.notifyDataSetChanged();
		                }
		            }
                }
                break;
            case 19: // Delete
                if (playlist != null) {
                    AudioItem clickedItem = playlist.getItem(index + listOffset);
                    if (clickedItem != null) {
                        // Deletes through the bound cache service, or starts it with a DELETE
                        // intent. Either way, the cache receiver's DELETED branch shows the toast
                        // for playlist files.
                        if (audioCacheService != null) {
                            // Delete the material
                            audioCacheService.deleteItem(clickedItem.getUri());
                        } else {
                		    Intent intent = new Intent(
			    			    "com.mivorio.dev236075.app249955.AudioCache.action.DELETE", 
			    			    null, 
		                        getApplicationContext(), 
			    			    AudioCacheService.class
			    			);
			    			intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", clickedItem.getUri());
			    			startService(intent);
			    		}
                    }
                }
                break;
            // Unknown groups, and items with id -1, fall through to the superclass.
            default:
                result = super.onContextItemSelected(item);
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // listSelectedIndex is -1 only on a fresh instance, so the theme index is read once.
        if (listSelectedIndex == -1) {
            listSelectedIndex = UiHelper.getThemeIndex(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setupActionBar(actionBar, false, themeHelper.lookup(this, "gallery"));
            UiHelper.applyTheme(this, actionBar, listSelectedIndex);
        }
        ListView listView = this.getListView();
        registerForContextMenu(listView);
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }
        
        boolean showTrackInfo = false;
        // Restore the track info and refresh state
        if (savedInstanceState != null) {
            // A saved trackInfoItem means a load was in progress, so it also counts as showing
            // info. This makes the playlist load below accept only a max age of 0.
            showTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
        	if (trackInfoItem != null) {
        		showTrackInfo = true;
        	}
        	// Restore the track info strings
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
            
            // Restore the refresh progress state and whether the playlist is expandable
            this.refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
       }
        
        // Assume the playlist does not need to be loaded
        pendingListRestore = false;
        
        // When the manager is idle, the list is either built here from resource arrays or
        // requested from the manager. When the manager is busy, its broadcasts will deliver the
        // list, so only flags and the spinner are set.
        if (Podcast4245_PlaylistManager.isLoading(this) == false) {
            // Check whether the playlist can be expanded
            this.playlistExpandable = Playlist.isExpandable(
                this, R.array.Podcast4245_track_types,
                R.array.Podcast4245_track_files);
            // A non-expandable list is built synchronously and shown at once. It is not saved.
            if (this.playlistExpandable == false) {
                // Load the listed files and display in the list. No need to save.
                PlaylistBuilder builder = new PlaylistBuilder(this);
                playlist = builder.setName("Podcast4245" + "/" + "podcast_playlist_249955_236075_4245")
                    .setTracks(
                        this, 
                        R.array.Podcast4245_track_files, 
                        R.array.Podcast4245_track_titles,
                        R.array.Podcast4245_track_descriptions,
                        R.array.Podcast4245_track_types
                    )
                    .setExpandMode(ExpandMode.MANUAL)
                    .setShuffleMode(getShuffleMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setDetailActivity("com.mivorio.dev236075.app249955.Podcast4245_Episode")
                    .build();
                updateListAdapter(listView);
            } else {
                // Expandable lists need the refresh action. A saved file up to one day old is
                // accepted, or max age 0 while a track info dialog is being restored.
                this.needRefreshAction = true;
                // See if there is a saved playlist to load
                loadPlaylist(!showingTrackInfo && !showTrackInfo ? 86400000L : 0L);
            }
        } else { // Manager has a ready or preparing playlist
            // With saved state, the expandable and refresh flags were already restored above.
            // Otherwise they are computed here.
            if (savedInstanceState == null) {
                // No instance state, which means it was just started from home screen or elsewhere
                this.playlistExpandable = Playlist.isExpandable(
                    this, R.array.Podcast4245_track_types,
                    R.array.Podcast4245_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            
            if (Podcast4245_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
       
        // Set hardware volume controls to affect the music play back volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityHooks.setupLayout(this, (LinearLayout) this.findViewById(R.id.contentLayout));
        ActivityUtils.init(this);
		// Remember the current display rotation
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Records the rotation so it can be compared later. The field keeps -1 if no display is
		// returned.
		if (display != null) {
		    this.rotation = display.getRotation(); // Get current orientation
		}
	}
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // A menu is built only for rows with a valid playlist index. Each entry uses group id for
        // the action and item id for the adapter position, which onContextItemSelected decodes.
        int listIndex = info.position + listOffset; 
        if (playlist != null && playlist.isValidIndex(listIndex)) {
            AudioItem item = playlist.getItem(listIndex);
            // Get the list item that was clicked
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Without a bound cache service only the share entry can be added.
            if (audioCacheService != null) {
                // Remote, downloadable, uncached items get download, cancel, stream and playback
                // entries based on their cache state. Local or cached items get play, pause, stop,
                // rewind and delete entries.
                if (item != null && item.isDownloadable() && !item.isLocalFile() && !audioCacheService.isCached(item.getUri())) {
                    // The item can be downloaded or streamed
                    if (showDownloadOptions) {
                        CacheState status = audioCacheService.getStatus(item.getUri());
                        // Download choices are hidden while the item is queued, downloading,
                        // downloaded or playing. Download-and-play is also hidden while it
                        // streams.
                        if (status != CacheState.QUEUED && status != CacheState.DOWNLOADING
                                && status != CacheState.DOWNLOADED && status != CacheState.PLAYING) {
                            if (audioCacheService.getStatus(item.getUri()) != CacheState.STREAMING) {
                                menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    if (audioCacheService.getStatus(item.getUri()) == CacheState.DOWNLOADING) {
                        menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    CacheState streamStatus = audioCacheService.getStatus(item.getUri());
                    if (streamStatus != CacheState.STREAMING && streamStatus != CacheState.DOWNLOADING
                            && streamStatus != CacheState.DOWNLOADED && streamStatus != CacheState.PLAYING) {
                        menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
                    }
                    boolean isPlaylistPlaying = 
                        audioService != null && playlist.matches(audioService.getPlaylist());
                    boolean itemIsPlaylistCurrent = isPlaylistPlaying && playlist.isCurrentIndex(listIndex);
                    // Pause needs the service to be playing this row. Stop also covers the paused
                    // state, and rewind needs a service position above 0.
                    if (itemIsPlaylistCurrent && audioService.isPlaying()) {
                        // The item is playing
                        menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                    }
                    if (itemIsPlaylistCurrent && (audioService.isPlaying() || audioService.isPaused())) {
                        // The item is playing or paused
                        menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.getUri()) > 0) {
                        // Support setting playback position to rewind
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
    		        boolean isPlaylistPlaying = 
    		            (audioService != null && playlist.matches(audioService.getPlaylist()));
                    boolean itemIsPlaylistCurrent = isPlaylistPlaying && playlist.isCurrentIndex(listIndex);
                    PlaybackState fileState = playlist.getState();
                    // For local or cached items, the playlist's own state decides. Play is offered
                    // unless this row is current and Playing.
                    if (!itemIsPlaylistCurrent || fileState != PlaybackState.Playing) {
                        // No track is playing, or this one isn't, so enable Play
                        menu.add(15, info.position, 0, R.string.audio_context_menu_play);
                    }
                    if (itemIsPlaylistCurrent) {
                        if (fileState == PlaybackState.Playing || fileState == PlaybackState.Preparing) {
                            // The current item is active. Enable Pause.
                            menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (fileState != PlaybackState.Stopped) {
                            // The item is playing or paused, but not stopped
                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.getUri()) > 0) {
                        // Support setting playback position to rewind
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete appears only for items whose cache file exists according to the cache
                    // service.
                    if (item != null && audioCacheService.isCached(item.getUri())) { // Is downloaded
                        menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            
            if (shareMenuEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Ids used here are 0 for About, 2 for track info, and 3 for the loading progress.
        // showDialog in this class asks only for 2 and 3.
        switch (id) {
        case 0: // About
            dialog = AboutDialog.createAboutDialog(this);
            break;
        case 2: { // Track info
            LayoutInflater factory = LayoutInflater.from(this);
            // trackInfoView is kept so onPrepareDialog can fill its fields and onSaveInstanceState
            // can read its scroll offset.
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogOkListener(this))
                .setOnCancelListener(new DialogCancelListener2(this))
                .create();
            break;
        } case 3: { // Loading track info
            ProgressDialog loadingDialog = new ProgressDialog(this);
            dialog = loadingDialog;
            loadingDialog.setMessage(getString(R.string.getting_track_info));
            loadingDialog.setIndeterminate(true);
            loadingDialog.setOnCancelListener(new LoadingCancelListener(this));
            break;
		} default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
		// The share intent is built when the menu is created, so it reflects playback at the time
		// of the last creation or invalidateOptionsMenu call.
		if (this.shareActionEnabled) {
	        MenuItem submenuItem = menu.findItem(R.id.share);
	        if (submenuItem != null) {
	            ShareActionProvider provider = (ShareActionProvider) submenuItem.getActionProvider();
	            if (provider != null) {
	                provider.setShareHistoryFileName("share_history.xml");
	                provider.setShareIntent(createShareIntent());
	            }
	        }
		} else {
		    menu.removeItem(R.id.share);
		}
		
	    UiHelper.addCommonMenuItems(inflater, menu, true);
             
        // The refresh item stays only when needed. A spinner request deferred by
        // showRefreshProgress is honoured once the item exists.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
        	if (this.refreshInProgress) {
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
        // Cancels any track info loader still running. Services and receivers were already
        // released in onStop.
        if (ringtoneTask != null) {
            ringtoneTask.cancel(true);
            ringtoneTask = null;
        }
        trackInfoItem = null;
        audioService = null;
    	if (this.frostingImage != null) {
    		this.frostingImage.setImageDrawable(null);
    		this.frostingImage.setBackgroundDrawable(null);
    		this.frostingImage = null;
    	}
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Get the list item that was clicked
        int listIndex = position + listOffset;
        // The index passes in the intent, while the playlist itself goes through the manager's
        // current-playlist slot. CLEAR_TOP clears activities above an existing episode screen.
        if (listIndex >= 0) {
			Intent intent = new Intent(Podcast4245.this, Podcast4245_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", listIndex);
			Podcast4245_PlaylistManager.setCurrentPlaylist(playlist);
			ActivityHooks.launch(this, new StartActivityRunnable(this, intent));
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
        case R.id.preferences:
            Intent prefIntent = new Intent(this, PodcastPreferences.class);
            startActivity(prefIntent);
            consumed = true;
            break;
        case R.id.stop:
            if (audioService != null) {
                // Start the service using the Stop action
                Intent intent = new Intent(
                    audioService.getStopAction(), null, 
                    this, audioService.getClass());
                startService(intent);
            }
            consumed = true;
            break;
        case R.id.goto_current_track:
            // This needs the service to be playing this list with a valid current index.
            // onPrepareOptionsMenu hides the item in the other cases.
            if (playlist != null && audioService != null) {
                Playlist player = audioService.getPlaylist();
                boolean playerIsPlaylist = playlist.matches(player);
                int playlistIndex = playlist.getCurrentIndex();
                // Don't try to show the selected track if it's playlist is not being played
                if (playerIsPlaylist && playlistIndex != -1) { 
                    Intent intent = new Intent(Podcast4245.this, Podcast4245_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", playlistIndex);
                    Podcast4245_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(intent);
                } else {
                    Toast.makeText(Podcast4245.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Podcast4245.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            consumed = true;
            break;
        case R.id.refresh:
            // The scroll position is saved first so updateListAdapter can restore it once the
            // expanded list arrives.
            savePlaylistState();
            expandPlaylist();
            consumed = true; 
            break;
        case R.id.repeat_mode_off:
            // Without a playlist, the repeat items stay unconsumed and fall through to UiHelper
            // and the superclass.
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
        case R.id.shuffle_mode_on:
            if (audioService != null) {
                audioService.setShuffleMode(ShuffleMode.SHUFFLE);
            }
            if (playlist != null) {
                playlist.setShuffleMode(ShuffleMode.SHUFFLE);
            }
            consumed = true;
            break;
        case R.id.shuffle_mode_off:
            if (audioService != null) {
                audioService.setShuffleMode(ShuffleMode.SEQUENTIAL);
            }
            if (playlist != null) {
                playlist.setShuffleMode(ShuffleMode.SEQUENTIAL);
            }
            consumed = true;
            break;
        case R.id.share:
            Intent intent = createShareIntent();
            startActivity(intent);
            consumed = true;
        }
        // Only items not handled above reach UiHelper, and then the superclass if UiHelper
        // declines them.
        if (!consumed) {
	        consumed = (UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item));
        }
        	
        return consumed;
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        // Save the scrolled position of the list.
        savePlaylistState();
        this.configurationChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 shows the stored metadata. Each optional field's heading, divider and text are
        // shown together, or hidden together when the value is null or empty.
        if (id == 2) {
        	if (this.showingTrackInfo && trackInfoView != null) {
        		TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
        		if (titleText != null) {
	                // A missing title shows the no-title string instead of hiding the row.
	                if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
	                	titleText.setText(this.trackInfoTitle);
	                } else {
	                    titleText.setText(getString(R.string.track_has_no_title));
	                }
        		}
        		View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        		View artistLine = trackInfoView.findViewById(R.id.artist_line);
        		TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                	if (artistHeading != null) {
                		artistHeading.setVisibility(View.VISIBLE);
                	}
            		if (artistLine != null) {
            		    artistLine.setVisibility(View.VISIBLE);
            		}
            		if (artistText != null) {
                		artistText.setText(this.trackInfoArtist);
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
        		TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                	if (albumHeading != null) {
                		albumHeading.setVisibility(View.VISIBLE);
                	}
            		if (albumLine != null) {
            		    albumLine.setVisibility(View.VISIBLE);
            		}
            		if (albumText != null) {
                		albumText.setText(this.trackInfoAlbum);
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
        		TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                	if (yearHeading != null) {
                		yearHeading.setVisibility(View.VISIBLE);
                	}
            		if (yearLine != null) {
            		    yearLine.setVisibility(View.VISIBLE);
            		}
            		if (yearText != null) {
            		    yearText.setText(this.trackInfoYear);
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
        		TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                	if (shoutcastHeading != null) {
                		shoutcastHeading.setVisibility(View.VISIBLE);
                	}
            		if (shoutcastLine != null) {
            		    shoutcastLine.setVisibility(View.VISIBLE);
            		}
            		if (shoutcastText != null) {
            		    shoutcastText.setText(this.trackInfoShoutcast);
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
        		TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                	if (descriptionHeading != null) {
                		descriptionHeading.setVisibility(View.VISIBLE);
                	}
            		if (descriptionLine != null) {
            		    descriptionLine.setVisibility(View.VISIBLE);
            		}
            		if (descriptionText != null) {
            		    descriptionText.setText(this.trackInfoDescription);
            		    descriptionText.setVisibility(View.VISIBLE);
            		
            		    ScrollView scoller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            		    if (scoller != null) {
            		        // Posting runs ScrollToPositionTask later on the UI thread, after the
            		        // dialog content has been set.
            		        scoller.post(new ScrollToPositionTask(this, scoller));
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
	        // Dialog 3 starts a loader for trackInfoItem and keeps it in ringtoneTask so it can be
	        // cancelled. Live streams get stream info, bundled assets get metadata read from the
	        // asset file, and other URIs get a stream load.
	        AudioItem item = trackInfoItem;
	        // A null item posts UnableToGetInfoToast to the UI thread instead of starting a
	        // loader.
	        if (item != null) {
	            if (item.getType().isLiveStream()) {
	                trackInfoItem = item;
	                StreamInfoCallback callback = new StreamInfoCallback(this, item);
	                StreamInfoTask streamTask = new StreamInfoTask(callback);
	                ringtoneTask = streamTask;
	                streamTask.execute(item.getUri());
	            } else {
	            	trackInfoItem = item;
	                TrackInfoCallback2 callback = new TrackInfoCallback2(this, item);
	                if (item.isAsset()) {
	            	    // Read the metadata from the bundled asset
	            	    MetadataTask metaTask = new MetadataTask(callback);
	            	    ringtoneTask = metaTask;
	            	    try {
	            	        String filename = item.getUri();
	            	        String folder = playlist.getFolder();
	                        // Assets in a playlist folder are opened by folder and URI joined with
	                        // a slash. For example, folder a and URI b.mp3 open a/b.mp3.
	                        if (folder != null && !"".equals(folder)) {
	                            filename = folder + "/" + filename;
	                        }
	                        AssetManager manager = getAssets();
                            AssetFileDescriptor asset = manager.openFd(filename);
                            metaTask.execute(asset);
						} catch (IOException e) {
							e.printStackTrace();
							// If the asset cannot be opened, the loader and item are cleared and
							// PlaybackResetTask is posted to the UI thread.
							ringtoneTask = null;
							trackInfoItem = null;
							if (uiHandler != null) {
							    // Close the dialog on the UI thread
							    uiHandler.post(new PlaybackResetTask(this, item));
							}
						}
	                } else {
		                StreamLoadTask task = new StreamLoadTask(callback);
		                ringtoneTask = task;
		                task.execute(item.getUri());
		            }
	            }
	        } else if (uiHandler != null) {
	            // Close the dialog on the UI thread
				uiHandler.post(new UnableToGetInfoToast(this));
	        }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
		    // Uses the same test as goto_current_track in onOptionsItemSelected, so the item is
		    // visible only when selecting it can succeed.
		    if (playlist != null && audioService != null) {
			    Playlist player = audioService.getPlaylist();
			    boolean playerIsPlaylist = playlist.matches(player);
			    int playlistIndex = playlist.getCurrentIndex();
			    item.setVisible(playerIsPlaylist && playlistIndex != -1);
			} else {
			    item.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For expandable lists, the manager's saved status decides the next step. EXPANDED runs
        // the expansion again, SAVED reloads the file with a one-day limit, and other statuses do
        // nothing.
        if (this.playlistExpandable) {
            ActivityHooks.onRestart();
    	    PlaylistStatus status = Podcast4245_PlaylistManager.readStatus(this);
    	    if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // The service has saved the playlist, so load it
                loadPlaylist(86400000L);
            }
    	}
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The state is kept until onResume applies it to the list view.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once, then cleared, so a later resume does not jump back to an old position.
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change in progress. onPause clears the flag.
        this.configurationChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list's scroll state is written under listState, and onRestoreInstanceState reads it
        // back.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        
        // A pending track info item is saved so onCreate knows a load was in progress.
        if (trackInfoItem != null) {
        	outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            // The scroll offset is taken from the live dialog only while it is showing. Otherwise
            // the key is not written, and onCreate falls back to 0.
            if (trackInfoView != null) {
	            View scrollView = trackInfoView.findViewById(R.id.scrollview);
	            if (scrollView != null) {
	                trackInfoScrollY = scrollView.getScrollY();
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
        
        // The deferred spinner request and the refresh flags survive recreation, so the rebuilt
        // menu shows the same state.
        outState.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        ActionBar bar = getSupportActionBar();
        UiHelper.updateActionBar(bar, this.listSelectedIndex);
        playMode = PodcastPreferences.getDefaultPlayMode(this);
        // Both services are bound here and unbound in onStop. Their requested flags prevent double
        // binds between those calls.
        startAudioService();
        
        if (!audioCacheBound && !audioCacheBindRequested) {
            audioCacheBindRequested = true;
            Intent intent = new Intent(
                "com.mivorio.dev236075.app249955.AudioCache.action.START", null, 
                this, AudioCacheService.class);
            bindService(intent, audioCacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Set up service receivers
        if (audioCacheServiceReceiver == null) {
            // Each receiver is created and registered only when its field is null. onStop
            // unregisters and nulls all four, so they are live only between onStart and onStop.
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new Podcast4245$AudioCacheServiceReceiver(this);
            if (audioCacheServiceReceiver != null) {
                registerReceiver(audioCacheServiceReceiver, filter);
            }
        }
        if (audioServiceReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast4245$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Podcast4245$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.Podcast4245.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev236075.app249955.Podcast4245.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev236075.app249955.Podcast4245.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev236075.app249955.Podcast4245.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev236075.app249955.Podcast4245.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Podcast4245$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
    }

    @Override
    protected void onStop() {
		super.onStop();
        // Expandable lists are saved on stop unless the manager is already saving.
        if (this.playlistExpandable && !Podcast4245_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }
        if (audioServiceBound) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBindRequested = false;
        }
        // The adapter drops its cache store before the cache service is unbound.
        PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore((CacheStore) null);
        }
        if (audioCacheBound) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBindRequested = false;
        }
        if (audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver  = null;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver  = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver  = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Cached views are dropped here. setTrackTitle finds the title view again on next use.
        trackTitleView = null;
        seekBar = null;
    	hideRefreshProgress();
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    public void showTrackInfo(String title, String artist, String album, String year, String shoutcast, String description) {
        // Called when a load finishes. It closes loading dialog 3, clears the loader and item,
        // stores the metadata with scroll reset to 0, and opens dialog 2 for onPrepareDialog to
        // fill.
        removeDialog(3);
        ringtoneTask = null;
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
        // Cancels the running loader, if any, and removes the loading dialog without showing
        // results.
        if (ringtoneTask != null) {
            ringtoneTask.cancel(true);
            ringtoneTask = null;
        }
        trackInfoItem = null;
        removeDialog(3);
    }

    public int getTrackInfoScrollY() {
        // Returns the offset restored from saved state, or 0 after a fresh showTrackInfo.
        return trackInfoScrollY;
    }
}
