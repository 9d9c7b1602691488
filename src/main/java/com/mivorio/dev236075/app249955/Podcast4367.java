/*
 * Podcast episode list screen that builds or loads a Playlist from array resources and drives
 * playback and downloads through two bound services, AudioService and AudioCacheService. It shows
 * the playlist through a PlaylistAdapter. onStart binds both services and registers four broadcast
 * receivers, which call back into the package-private fields and methods here; onStop saves,
 * cancels the cache sync, unbinds and unregisters. When the track list is expandable, the playlist
 * comes from Podcast4367_PlaylistManager through LOAD and EXPAND intents whose answers arrive in
 * the playlist receiver. Buttons, the options menu and a per-row context menu turn taps into
 * service intents keyed by playlist index.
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

public class Podcast4367 extends SherlockListActivity implements View.OnClickListener, TrackInfoOwner, AudioServiceClient, AudioCacheClient {
    
    private View trackInfoView;

    /**
     * When true, updateListAdapter plays track 0 if the service is stopped, or paused on another
     * playlist, and then clears the flag; onCreate sets it false.
     */
    boolean pendingResumePlayback;
    
    /**
     * List scroll state captured in onSaveInstanceState and read back in onRestoreInstanceState.
     * It is applied once in onResume and then set to null.
     */
    private Parcelable listState;
    
    /**
     * Playlist shown in the list. The receivers and onAudioServiceConnected may replace it, so
     * methods check it for null before use.
     */
    Playlist playlist;
    
    /**
     * Refresh action item. It is null until onCreateOptionsMenu finds it, and null again when
     * refresh is removed; while it is null, showRefreshProgress only records a pending request.
     */
    private MenuItem refreshMenuItem;

    /**
     * Set when the spinner was requested before the menu existed, so onCreateOptionsMenu can show
     * it then. It survives recreation under the key StartProgressWhenActionReady.
     */
    private boolean refreshProgressPending;
    private boolean retainingConfig;

    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Static switch checked by onCreateContextMenu before it offers the download entries.
     */
    private static boolean mDownloadEnabled = true;

    /**
     * The trackInfo strings fill dialog 2 and are saved and restored through the instance-state
     * bundle; a null or empty value hides its row.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info dialog 3 loads. It is saved as GettingTrackInfo, so after recreation
     * onCreate sees it and forces a fresh playlist load.
     */
    AudioItem trackInfoItem;
    /**
     * Running info task; onDestroy cancels it and clears the reference.
     */
    Cancelable trackInfoLoader;
    /**
     * Scroll offset of the info dialog's scroll view, saved in onSaveInstanceState and read back
     * in onCreate.
     */
    int trackInfoScrollY;
    CacheStore mCacheStore;
    
    /**
     * Last status text, kept so onSaveInstanceState can save it and onCreate can show it again.
     */
    private String mStatusText;
    TextView mCurrentTimeView;
    /**
     * Set to null in onStop; the service receiver ignores position broadcasts while this field is
     * null.
     */
    SeekBar mProgressSeekBar;
    /**
     * Cached title view used by setStatusText. playTrack and onStop set it to null, so the next
     * call looks the view up again.
     */
    private TextView mTitleView;
    private ImageView mFrostingImageView;

    /**
     * Replaced in every onStart from PodcastPreferences.getDefaultPlayMode.
     */
    private PlayMode mPlayMode = PlayMode.STREAM;
    
    /**
     * Added to a list position to get a playlist index in onListItemClick and in both context menu
     * methods. At its default of 0, position and index are the same.
     */
    private int mPlaylistOffset;

    /**
     * -1 until onCreate fills it from UiHelper.getThemeIndex; it is then passed to the action bar
     * theme and title helpers.
     */
    int mRingtoneType = -1;

    /**
     * True when the track resources need expansion by the playlist manager. It chooses between
     * loading and building in onCreate, triggers the reload checks in onRestart and the save in
     * onStop.
     */
    private boolean mPlaylistExpandable;
    /**
     * One toast reused by setRepeatMode, so quick repeated taps replace its text instead of
     * queueing new toasts.
     */
    private Toast mToast = null;

    /**
     * Bound audio service. It is null until onAudioServiceConnected runs and is set to null again
     * in onDestroy.
     */
    AudioService mAudioService;
    boolean mAudioServiceBound = false;
	/**
	 * True while a bindService call is pending, so startAudioService and playTrack do not bind
	 * twice; onStop resets it together with mAudioServiceBound.
	 */
	private boolean mAudioServiceBinding = false;

	private Podcast4367$AudioServiceReceiver audioServiceReceiver;
    private Podcast4367$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * The three allowed flags gate context menu groups 1, 2 and 3 in onContextItemSelected, and
     * each starts false.
     */
    private boolean mRingtoneAllowed = false;
    private boolean mNotificationAllowed = false;
    private boolean mAlarmAllowed = false;
    /**
     * Gates the Share entry of the context menu and its handling.
     */
    private boolean mShareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share action item.
     */
    private boolean mShareMenuEnabled = false;

    boolean showingTrackInfo;
    
    /**
     * Whether the options menu keeps its refresh item. It is set when the playlist is expandable
     * and saved as NeedRefreshAction.
     */
    private boolean needRefreshAction;
    
    private Podcast4367$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Posts work to the UI thread so that it runs after dialog preparation returns.
     */
    private final Handler handler = new Handler();

    // -1 = unknown
    private int displayRotation = -1;
    /**
     * The connection objects are kept as fields because unbindService must receive the same object
     * that was passed to bindService.
     */
    private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
    private ServiceConnection audioCacheConnection = new AudioCacheConnection(this);
    private Podcast4367$AudioCacheServiceReceiver audioCacheReceiver;

	/**
	 * Current EpisodeCacheSyncTask. It is cancelled and cleared in onStop and when the cache
	 * service disconnects.
	 */
	EpisodeCacheSyncTask cacheLoadTask;
	private RepeatingTask refreshTimer = new RepeatingTask(new TickerCallback(this));
	boolean audioCacheServiceBound;
	private boolean audioCacheServiceBinding;
	AudioCacheService audioCacheService;
	
	Runnable pendingRunnable = new PositionUpdater(this);
	boolean pendingFlag = false;
	
    /**
     * Builds the share text from the title, then in parentheses whichever of artist, album and
     * formatted date are non-empty, joined by commas, then a space and the URI. With no title only
     * the URI is used; with no item the inner text is empty. Example: title "T", album "A" and a
     * date with no artist give "T (A, <short date>) <uri>". The result is always wrapped in the
     * listening_to string.
     */
    private String getTrackStatusText(AudioItem item) {
        String nowPlayingText = "";
        if (item != null) {
        	String itemTitle = item.getTitle();
        	if (itemTitle != null && itemTitle.length() > 0) {
        		String itemArtist = item.getArtist();
        		String itemAlbum = item.getAlbum();
        		String itemDate = item.getDate();

        		boolean hasArtist = itemArtist != null && itemArtist.length() > 0;
        		boolean hasAlbum = itemAlbum != null && itemAlbum.length() > 0;
        		boolean hasDate = itemDate != null && itemDate.length() > 0;

        		if (hasArtist || hasAlbum || hasDate) {
        			itemTitle += " (";
        			if (hasArtist) {
        				itemTitle += itemArtist;
        				if (hasAlbum) {
        					itemTitle += ", " + itemAlbum;
        				}
        				if (hasDate) {
        					// DateParser.parse gives a Date whose time is formatted as an
        					// abbreviated date only; all three branches use the same format.
        					itemTitle += ", " + DateUtils.formatDateTime(this, DateParser.parse(itemDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        				}
        			} else if (hasAlbum)  {
        				itemTitle += itemAlbum;
        				if (hasDate) {
        					itemTitle += ", " + DateUtils.formatDateTime(this, DateParser.parse(itemDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        				}
        			} else if (hasDate) {
       					itemTitle += DateUtils.formatDateTime(this, DateParser.parse(itemDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        			}
        			itemTitle +=  ")";
        		}
        		nowPlayingText = itemTitle;
        		if (nowPlayingText.length() > 0) {
        			nowPlayingText += " ";
        		}
        		nowPlayingText += item.getUri();
        	} else {
        		String itemUri = item.getUri();
        		if (itemUri != null && itemUri.length() > 0) {
        			nowPlayingText = item.getUri();
        		}
        	}
        }
        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Checks for mounted external storage, a playlist, a valid index and a non-live-stream item,
     * then hands the item, the playlist folder and the ringtone type to SetRingtoneService. Each
     * failed check shows its own toast, and getRingtoneTypeName puts the type's name into the
     * messages.
     */
    private void setAsRingtone(int contextMenuItem, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        	if (playlist != null) {
        		AudioItem audioItem = playlist.isValidIndex(contextMenuItem) ? playlist.getItem(contextMenuItem) : null;
        		if (audioItem != null) {
        			if (audioItem.getType().isLiveStream()) {
        				Toast.makeText(this, 
        						getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), 
        						Toast.LENGTH_LONG).show();
        			} else {
        				// gsmPhone starts true, so a missing TelephonyManager counts as a phone.
        				// Only PHONE_TYPE_NONE blocks ringtones, while notification and alarm
        				// sounds are still allowed.
        				boolean gsmPhone = true;
        				TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        				if ((telephonyManager != null) && (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)) {
        					gsmPhone = false;
        				}
        				if (!gsmPhone && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
        					Toast.makeText(this, 
        							R.string.unable_to_set_ringtone_on_wifi,
        							Toast.LENGTH_LONG).show();
        				} else {
        					// The service's result comes back as the RINGTONE_SET or ERROR
        					// broadcast that SetRingtoneReceiver listens for.
        					final Intent svc = new Intent(this, SetRingtoneService.class);
        					svc.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_ITEM", audioItem);
        					svc.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
        					svc.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        					startService(svc);
        				}
        			}
        		} else {
        			Toast.makeText(this, 
        					R.string.error_could_not_get_selected_item,
        					Toast.LENGTH_LONG).show();
        		}
        	} else {
        		Toast.makeText(this, 
        				R.string.error_no_playlist,
        				Toast.LENGTH_LONG).show();
        	}
        } else {
        	Toast.makeText(this, 
        			getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
        			Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load Podcast4367_playlist.json, passing maxAgeMillis as
     * MAX_AGE_MILLISECS. onCreate passes 0 when track info was showing or loading and one day
     * otherwise; onRestart passes one day. The answer arrives as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED in the playlist receiver.
     */
    private void startPlaylistLoad(long maxAgeMillis) {
        final Intent svc = new Intent("com.mivorio.dev236075.app249955.Podcast4367.PlaylistManager.action.LOAD", null, this, Podcast4367_PlaylistManager.class);
        svc.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4367_playlist.json");
        svc.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(svc);
	}

	/**
	 * Creates the adapter on the first call; later calls point the existing adapter at the current
	 * playlist and cache service. It then restores the saved scroll position and handles a pending
	 * resume. A null list view skips everything.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast4367));

			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
					// A null cache service leaves whatever store the adapter already had.
					if (audioCacheService != null) {
						listAdapter.setCacheStore(audioCacheService);
					}
				}

			}

			// listIndex and listTop are written by savePlaylistState; their defaults of 0 show the
			// top of the list.
			SharedPreferences pref = getPreferences(MODE_PRIVATE);
			if (pref != null) {
	    		int listIndex = pref.getInt("listIndex", 0);
	    		int listTop = pref.getInt("listTop", 0);
	    		getListView().setSelectionFromTop(listIndex, listTop);
			}

			// The pending resume plays track 0 only when the service is stopped, or paused on a
			// different playlist. The flag is cleared whenever this check runs, so the resume
			// happens at most once.
			if (pendingResumePlayback && playlist != null && mAudioService != null) {
				boolean isCurrentAudioItemInPlaylist = playlist.isSamePlaylist(mAudioService.getPlaylist());
				if (mAudioService.isStopped() || (mAudioService.isPaused() && !isCurrentAudioItemInPlaylist)) {
					playTrack(0);
				}
				pendingResumePlayback = false;
			}
    	}
    }

	/**
	 * Applies the mode to the service and the playlist and persists its name as REPEAT_MODE in the
	 * SoundBoardActivity preference file, which the repeat button reads to choose the next mode. A
	 * null or empty message shows no toast; the options menu passes null.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMsg) {
		if (mAudioService != null) {
			mAudioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences p = getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity", MODE_PRIVATE);
		if (p != null) {
			SharedPreferences.Editor ed = p.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", mode.name());
				// commit writes synchronously, so the repeat button's next read sees the new mode.
				ed.commit();					
			}
		}
		if (toastMsg != null && toastMsg.length() > 0) {
			if (toastMsg != null && toastMsg.length() > 0) {
				if (mToast == null) {
					mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (mToast != null) {
					mToast.setText(toastMsg);
					mToast.show();
				}
			}
		}
	}

	/**
	 * Stores the text for instance-state saving and shows it in track_title. The view is looked up
	 * once and cached in mTitleView.
	 */
	void setStatusText(String statusText) {
		mStatusText = statusText;
		if (mTitleView == null) {
			mTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (mTitleView != null) {
			mTitleView.setText(statusText);
		}
	}

    /**
     * Makes trackIndex current in the playlist and gives the playlist to the service, then sends
     * the service's play action with TRACK_INDEX. When the cache service has a stored position of
     * 0 or more for the item, SEEK_TO is added as well. Nothing is sent unless mAudioService is
     * set, and the bind inside runs only when the bound flag is false.
     */
    final void playTrack(int trackIndex) {
        if (playlist != null) {
        	playlist.setCurrentIndex(trackIndex);
        }
        // getListAdapter() is used without a null check, so the adapter must exist before
        // playTrack is called.
        AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
        if (item != null && mAudioService != null) {
	    	mAudioService.setPlaylist(playlist);
	    	mAudioService.refresh();
	    	mAudioService.setActive(true);
	    	final Intent playTrackIntent = new Intent(mAudioService.getPlayAction(), null, this, mAudioService.getClass());
	    	playTrackIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", trackIndex);
	    	if (audioCacheService != null) {
		    	// Resumes from the cache's stored position for this URI; a negative value means
		    	// none and leaves SEEK_TO out.
		    	int seekTo = audioCacheService.getPosition(item.getUri());
		    	if (seekTo >= 0) {
		    		playTrackIntent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekTo);
		    	}
	    	}
	    	startService(playTrackIntent);
	    	// Clears the cached title view so the next setStatusText looks it up again.
	    	mTitleView = null;

	    	if (!mAudioServiceBound) {
	    		mAudioServiceBinding = true;
	    		bindService(playTrackIntent, audioServiceConnection, BIND_AUTO_CREATE);
	    	}
        }
    }
    
    /**
     * Reconciles the service's playlist with curPlaylist before giving curPlaylist to the service.
     * On an exact match nothing is copied. If they are the same playlist in another form, the
     * service's current track is found in curPlaylist and made current. If they differ, the method
     * returns without touching the service. In both kept cases the service's playback state is
     * copied, and then the service receives curPlaylist and a refresh; a service with no playlist
     * simply receives curPlaylist.
     */
    void syncPlaylistWithService(Playlist curPlaylist) {
    	if (mAudioService != null && curPlaylist != null) {
    		Playlist svcPlaylist = mAudioService.getPlaylist();
    		if (svcPlaylist != null) {
    			Playlist.logState();
    			// Compares against the activity field; every caller shown passes that field, so it
    			// is the same object as curPlaylist.
    			if (svcPlaylist.matches(playlist)) {
    				// Same playlist.
    			} else if (svcPlaylist.isSamePlaylist(curPlaylist)) {
    				// sameTrack is true when the service playlist's current entry is the item the
    				// service is actually playing.
    				int currentSvcTrackIndex = svcPlaylist.getCurrentIndex();
    				boolean sameTrack = false;
    				if (currentSvcTrackIndex != -1) {
    					AudioItem svcTrack = svcPlaylist.getItem(currentSvcTrackIndex);
    					sameTrack = AudioItem.isSameItem(svcTrack, mAudioService.getCurrentItem());
    				}
    				int curTrackIndex = -1;
    				if (!sameTrack) {
    					AudioItem svcTrack = mAudioService.getCurrentItem();
    					if (svcTrack != null) {
    						// The item is looked up first and its URI second. A result of -1 fails
    						// isValidIndex below, which leaves the current index unchanged.
    						curTrackIndex = curPlaylist.indexOf(svcTrack);
    						if (curTrackIndex == -1) {
    							curTrackIndex = curPlaylist.indexOf(svcTrack.getUri());
    						}
    					}
    				} else {
    					curTrackIndex = svcPlaylist.getCurrentIndex();
    				}
    				if (curPlaylist.isValidIndex(curTrackIndex)) {
    					curPlaylist.setCurrentIndex(curTrackIndex);
    				}
    			} else {
    				// Not same.
    				return;
    			}
        		// Copies the service's playback state onto curPlaylist, so the list shows the
        		// state of the real player.
        		curPlaylist.setState(mAudioService.getPlaybackState());
    		}
        	mAudioService.setPlaylist(curPlaylist);
    		mAudioService.refresh();
    	}
    }

	/**
	 * Maps one of the three RingtoneManager types to its display name. Any other value throws
	 * IllegalArgumentException, so callers pass only those constants.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		int resId;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE: 
			resId = R.string.ringtone;
			break;
		case RingtoneManager.TYPE_NOTIFICATION: 
			resId = R.string.notification_sound;
			break;
		case RingtoneManager.TYPE_ALARM: 
			resId = R.string.alarm_sound;
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return getString(resId);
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

    /**
     * Handles the player buttons. Play, pause and stop send the matching service action and do
     * nothing while the service is unbound. Prev and next go through the service when it plays
     * this playlist; otherwise they only move the playlist's current index and redraw. The shuffle
     * and repeat boxes cycle their modes.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
            	if (mAudioService != null) {
                	mAudioService.setPlaylist(playlist);
                	mAudioService.refresh();
	            	final Intent playTrackIntent = new Intent(mAudioService.getPlayAction(), null, this, mAudioService.getClass());
	            	// Plays the playlist's current index, or 0 when there is no playlist;
	            	// PLAYER_TYPE 2 matches startAudioService.
	            	playTrackIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
	            	playTrackIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
	    	    	startService(playTrackIntent);
            	}
            } else if (id == R.id.pause) {
    	    	if (mAudioService != null) {
	            	final Intent pauseIntent = new Intent(mAudioService.getPauseAction(), null, this, mAudioService.getClass());
			    	startService(pauseIntent);
    	    	}
            } else if (id == R.id.stop) {
    	    	if (mAudioService != null) {
	            	final Intent stopIntent = new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass());
			    	startService(stopIntent);
    	    	}
            } else if (id == R.id.prev) {
            	// isCurrentPlaylistPlaying being true guarantees that mAudioService is non-null
            	// here.
            	if (isCurrentPlaylistPlaying()) {
                	Intent prevIntent = new Intent(mAudioService.getPreviousAction(), null, this, mAudioService.getClass());
    		    	startService(prevIntent);
            	} else {
            		if (playlist != null) {
                		playlist.previous();
                    	BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                    	if (listAdapter != null) {
                    		listAdapter.notifyDataSetChanged();
                    	}
            		} else {
            			Toast.makeText(this, 
            					R.string.error_no_playlist,
            					Toast.LENGTH_LONG).show();
            		}
            	}
            } else if (id == R.id.next) {
            	if (isCurrentPlaylistPlaying()) {
	            	final Intent nextIntent = new Intent(mAudioService.getSkipAction(), null, this, mAudioService.getClass());
			    	startService(nextIntent);
            	} else {
            		if (playlist != null) {
            			playlist.next(AdvanceReason.MANUAL);
                    	BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                    	if (listAdapter != null) {
                    		listAdapter.notifyDataSetChanged();
                    	}
            		} else {
            			Toast.makeText(this, 
            					R.string.error_no_playlist,
            					Toast.LENGTH_LONG).show();
            		}
            	}
            } else if (id == R.id.indicator_shuffle_box) {
            	final ShuffleMode mode;
            	final String msg;
	            // Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL becomes
	            // SEQUENTIAL. The new mode is not written to preferences.
	            if (getPlaybackOrder() == ShuffleMode.SEQUENTIAL) {
	            	mode = ShuffleMode.SHUFFLE;
					msg = getString(R.string.audio_shuffle_is_on);
	            } else {
	            	mode = ShuffleMode.SEQUENTIAL;
					msg = getString(R.string.audio_shuffle_is_off);
	            }
	            if (mAudioService != null) {
	            	mAudioService.setShuffleMode(mode);
	            }
	            if (playlist != null) {
	            	playlist.setShuffleMode(mode);
	            }
	            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else if (id == R.id.indicator_repeat_box) {
            	// Reads the persisted mode, defaulting to OFF, and cycles OFF to ONE_TRACK to
            	// ALL_TRACKS to OFF. valueOf throws if the stored string is not a RepeatMode name.
            	RepeatMode currentRepeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
            	switch (currentRepeatMode) {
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

    /**
     * True only when the service is bound, a playlist exists and the service holds the same
     * playlist. The receivers and the prev/next buttons use it to tell this playlist's playback
     * apart from another's.
     */
    final boolean isCurrentPlaylistPlaying() {
    	return mAudioService != null && playlist != null && playlist.isSamePlaylist(mAudioService.getPlaylist());
    }
    
    /**
     * Each item id is a list position and each group id selects the action; position plus
     * mPlaylistOffset gives the playlist index. The groups are the ones added in
     * onCreateContextMenu, and groups 1 to 3 are further gated by the allowed flags. Unknown
     * groups and items with id -1 go to the superclass; every handled group returns true.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int menuChoice = item.getItemId();
        if (menuChoice != -1) {
            int trackIndex = menuChoice + mPlaylistOffset;
            switch (item.getGroupId()) {
            // Set audio as ringtone group
            case 1:
            	if (mRingtoneAllowed) {
            		setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
            	}
            	break;
            // Set audio as notification group
            case 2:
            	if (mNotificationAllowed) {
            		setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
            	}
            	break;
            // Set audio as alarm tone group
            case 3:
            	if (mAlarmAllowed) {
            		setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
            	}
            	break;
            // Share group
            case 4:
            	if (mShareEnabled) {
	            	Intent intent = null;
	            	if (playlist != null) {
		            	AudioItem audioItem = playlist.getItem(trackIndex);
		            	if (audioItem != null) {
			                String nowPlayingText = getTrackStatusText(audioItem);
			                if (nowPlayingText.length() == 0) {
			                    nowPlayingText = getString(R.string.listening_to, UiHelper.getActivityTitle(this, mRingtoneType));
			                }
			                intent = new Intent(android.content.Intent.ACTION_SEND);
			                intent.setType("text/plain");
			                intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
		            	} else {
		            		Toast.makeText(this, 
		            				R.string.error_could_not_get_selected_item,
		            				Toast.LENGTH_LONG).show();
		            	}
	            	} else {
	            		Toast.makeText(this, 
	            				R.string.error_no_playlist,
	            				Toast.LENGTH_LONG).show();
	            	}
	                if (intent != null) {
	                	startActivity(intent);
	                }
            	}
            	break;
            // Get Info group
            case 6:
            	if (playlist != null) {
            		AudioItem audioItem = playlist.getItem(trackIndex);
            		if (audioItem != null) {
            			audioItem.getType().isLiveStream();
            			// The chosen item is stored before showDialog(3) because onPrepareDialog
            			// reads trackInfoItem to start the matching info loader.
            			trackInfoItem = audioItem;
            			showDialog(3);
            		}
            	}
            	break;
            // Download and play
            case 11:
            	if (playlist != null) {
            		AudioItem audioItem = playlist.getItem(trackIndex);
            		// Only remote, non-live items can be downloaded.
            		if (audioItem != null && audioItem.isRemote() && !audioItem.getType().isLiveStream()) {
            			// A bound cache service is called directly. Otherwise a DOWNLOAD intent
            			// with AUTOPLAY true starts the service, and a DOWNLOADED or
            			// ALREADY_IN_CACHE broadcast carrying AUTOPLAY true later makes the cache
            			// receiver start the track.
            			if (audioCacheService != null) {
            				audioCacheService.download(audioItem.getUri(), false, true);
            			} else {
		        	    	final Intent svc = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		        	    	svc.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", audioItem.getUri());
		        	    	svc.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
		        	    	startService(svc);
            			}
            		}
            	}
            	break;
            case 12:
            	// Download group
            	if (playlist != null) {
            		AudioItem audioItem = playlist.getItem(trackIndex);
            		if (audioItem != null && audioItem.isRemote() && !audioItem.getType().isLiveStream()) {
            			if (audioCacheService != null) {
            				audioCacheService.download(audioItem.getUri(), false, false);
            			} else {
		        	    	final Intent svc = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		        	    	svc.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", audioItem.getUri());
		        	    	svc.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
		        	    	startService(svc);
            			}
            		}
            	}
            	break;
            case 13:
            	// Cancel download group
            	if (playlist != null && audioCacheService != null) {
            		AudioItem audioItem = playlist.getItem(trackIndex);
            		if (audioItem != null) {
            			audioCacheService.cancelDownload(audioItem.getUri());
            		}
            	}
            	break;
            // Stream
            case 14:
            	// Stream and Play both go through playTrack, which sends the same play action in
            	// either case.
            	playTrack(trackIndex);
            	break;
            // Play
            case 15:
            	playTrack(trackIndex);
            	break;
            // Pause
            case 16:
            	if (mAudioService != null && playlist != null) {
                	// Pause and stop act only on the track the service currently plays from this
                	// playlist; refresh and setActive come before the intent is sent.
                	boolean isCurrentTrack = playlist.isSamePlaylist(mAudioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);
                	if (isCurrentTrack) {
                    	mAudioService.refresh();
                    	mAudioService.setActive(true);
            			final Intent intent = new Intent(mAudioService.getPauseAction(), null, this, mAudioService.getClass());
            			startService(intent);
                	}
            	}
            	break;
            case 17:
            	// Stop
            	if (mAudioService != null && playlist != null) {
                	boolean isCurrentTrack = playlist.isSamePlaylist(mAudioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);
                	if (isCurrentTrack) {
                    	mAudioService.refresh();
                    	mAudioService.setActive(true);
            			final Intent intent = new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass());
            			startService(intent);
                	}
            	}
            	break;
            case 18:
            	// Rewind
            	if (mAudioService != null && playlist != null) {
                	boolean isCurrentTrack = playlist.isSamePlaylist(mAudioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);
                	boolean posChanged = false;
                	// For the current track, rewind seeks the service to 0 and resets the cached
                	// position. For any other track only the cached position is reset, so
                	// playTrack's SEEK_TO starts it from 0 next time. The list is redrawn only
                	// when a position changed.
                	if (isCurrentTrack) {
                    	mAudioService.refresh();
                    	mAudioService.setActive(true);
                    	mAudioService.seekTo(0);
            			if (audioCacheService != null) {
            				audioCacheService.setPosition(playlist.getUri(trackIndex), 0);
            			}
                    	posChanged = true;
                	} else if (audioCacheService != null) {
        				audioCacheService.setPosition(playlist.getUri(trackIndex), 0);
                    	posChanged = true;
        			}
                	if (posChanged) {
                    	BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                    	if (listAdapter != null) {
                    		listAdapter.notifyDataSetChanged();
                    	}
                	}
            	}
            	break;
            case 19:
            	// Delete group
            	if (playlist != null) {
            		AudioItem audioItem = playlist.getItem(trackIndex);
            		if (audioItem != null) {
            			// Delete goes to the bound cache service, or to a DELETE intent when it is
            			// unbound. The resulting DELETED broadcast shows a toast in the cache
            			// receiver if the track is in this playlist.
            			if (audioCacheService != null) {
            				audioCacheService.deleteItem(audioItem.getUri());
            			} else {
        	    	    	final Intent svc = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
        	    	    	svc.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", audioItem.getUri());
        	    	    	startService(svc);
            			}
            		}
            	}
            	break;
            default:
            	return super.onContextItemSelected(item);
            }
        } else {
        	handled = super.onContextItemSelected(item);
        }
        return handled;
    }

	/**
	 * Sets the layout, theme and context menu, restores dialog and flag state from the bundle, and
	 * then obtains the playlist. If the manager is idle and the tracks are expandable, a load is
	 * started. If they are not expandable, the playlist is built directly from array resources and
	 * the adapter is attached. While a manager job is already running, only the expandable flags
	 * are set and the spinner is shown during expansion.
	 */
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.audio_list);
        
        // -1 marks the theme index as unset, so it is read only once.
        if (mRingtoneType == -1) {
			mRingtoneType = UiHelper.getThemeIndex(this);        
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
			UiHelper.setupActionBar(ab, false, themeHelper.lookup(this, "gallery"));
			UiHelper.applyTheme(this, ab, mRingtoneType);
        }

        ListView lv = getListView();
        registerForContextMenu(lv);
        
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }

        boolean refreshList = false;
        if (icicle != null) {
        	showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
        	trackInfoItem = (AudioItem)icicle.getParcelable("GettingTrackInfo");
        	// refreshList requests a load with max age 0 when track info was loading or showing
        	// before recreation.
        	refreshList = trackInfoItem != null || showingTrackInfo;
        	trackInfoTitle = icicle.getString("TrackInfoTitle");
        	trackInfoAlbum = icicle.getString("TrackInfoAlbum");
        	trackInfoArtist = icicle.getString("TrackInfoArtist");
        	trackInfoYear = icicle.getString("TrackInfoYear");
        	trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
        	trackInfoDescription = icicle.getString("TrackInfoDescription");
        	trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
        	mStatusText = icicle.getString("StatusText");
        	if (mStatusText != null) {
        		setStatusText(mStatusText);
        	}
        	refreshProgressPending = icicle.getBoolean("StartProgressWhenActionReady");
        	needRefreshAction = icicle.getBoolean("NeedRefreshAction");
        	mPlaylistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }

        // Cleared on every creation, so recreating the activity never auto-plays.
        pendingResumePlayback = false;
        
        // While the manager is already loading, its broadcast will deliver the playlist, so no
        // second load is started.
        if (!Podcast4367_PlaylistManager.isLoading(this)) {
        	mPlaylistExpandable = Playlist.isExpandable(this, R.array.Podcast4367_track_types, R.array.Podcast4367_track_files);
	        if (mPlaylistExpandable) {
	        	needRefreshAction = true;
	        	startPlaylistLoad(showingTrackInfo || refreshList ? 0 : DateUtils.DAY_IN_MILLIS);
	        } else {
        		playlist = new PlaylistBuilder(this)
	    			.setName("Podcast4367/podcast_playlist_249955_236075_4367")
	    			.setTracks(this, R.array.Podcast4367_track_files, R.array.Podcast4367_track_titles, R.array.Podcast4367_track_descriptions, R.array.Podcast4367_track_types)
	    			.setExpandMode(ExpandMode.MANUAL)
	    			.setShuffleMode(getPlaybackOrder())
	    			.setRepeatMode(RepeatMode.OFF)
	    			.setDetailActivity("com.mivorio.dev236075.app249955.Podcast4367_Episode")
	    			.build();
        		updateListAdapter(lv);
	        }
        } else {
	        // On first creation the flags are computed here; on recreation the values restored
	        // from the bundle are kept.
	        if (icicle == null) {
	        	mPlaylistExpandable = Playlist.isExpandable(this, R.array.Podcast4367_track_types, R.array.Podcast4367_track_files);
	        	needRefreshAction = mPlaylistExpandable;
        	}

	        if (Podcast4367_PlaylistManager.isExpanding(this)) {
	        	showRefreshProgress();
	        }
        }
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adContainer = (LinearLayout)findViewById(R.id.contentLayout);
        ActivityHooks.setupLayout(this, adContainer);
        
        ActivityUtils.init(this);
        
        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();
    	if (display != null) {
    		displayRotation = display.getRotation();
    	}
    }
    
    /**
     * Builds the menu for one track. A remote track that is not cached can offer download,
     * download-and-play, cancel, stream, and pause, stop or rewind, depending on its cache state
     * and on whether the service plays it. A cached or local track offers play, pause, stop,
     * rewind and delete based on the playlist's playback state. Each item id is the list position
     * so onContextItemSelected can add the offset back.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AudioItem item = null;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int trackIndex = mPlaylistOffset + info.position;
        // An invalid index or a null playlist leaves the menu with no entries, not even Share.
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
    		item = playlist.getItem(trackIndex);
    		if (item != null) {
    			menu.setHeaderTitle(item.getTitle());
    		} else {
    			menu.setHeaderTitle(R.string.audio_context_menu_title);
    		}
        	// Without the cache service, only Share is offered.
        	if (audioCacheService != null) {
	            if (item != null && item.isRemote() && !item.isLocal() && !audioCacheService.isCached(item.getUri())) {
			        if (mDownloadEnabled) {
	    				boolean downloadEnabled;
	    				String fromUri = item.getUri();
	    				if (audioCacheService != null) {
	                    	// Download is offered only if the track is not already queued,
	                    	// downloading, downloaded or playing.
	                    	CacheState cacheState = audioCacheService.getStatus(fromUri);
	                    	downloadEnabled = (cacheState != CacheState.QUEUED && cacheState != CacheState.DOWNLOADING && cacheState != CacheState.DOWNLOADED && cacheState != CacheState.PLAYING);
	    				} else {
	    					downloadEnabled = false;
	    				}
	    				if (downloadEnabled) {
	    			        CacheState state = audioCacheService.getStatus(item.getUri());
	    			        // Download-and-play is hidden while the track streams, but plain
	    			        // download stays available.
	    			        if (state != CacheState.STREAMING) {
	    			        	menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
	    			        }
	    		            menu.add(12, info.position, 0, R.string.audio_context_menu_download);
	    				}
			        }
    				boolean cancelEnabled;
    				String fromUri = item.getUri();
    				if (audioCacheService != null) {
                    	CacheState cacheState = audioCacheService.getStatus(fromUri);
                    	// Cancel is offered only during an active download.
                    	cancelEnabled = (cacheState == CacheState.DOWNLOADING);
    				} else {
    					cancelEnabled = false;
    				}
    				if (cancelEnabled) {
    			        menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
    				}
		            boolean streamingEnabled;
		            String fromUri2 = item.getUri();
		            if (audioCacheService != null) {
		                CacheState cacheState = audioCacheService.getStatus(fromUri2);
		                streamingEnabled = (cacheState != CacheState.STREAMING && cacheState != CacheState.DOWNLOADING && cacheState != CacheState.DOWNLOADED && cacheState != CacheState.PLAYING);
		            } else {
		            	streamingEnabled = false;
		            }
			        if (streamingEnabled) {
			        	menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
			        }
			        // playlist is non-null here thanks to the outer check.
			        boolean showPauseAndStop = mAudioService != null && playlist.isSamePlaylist(mAudioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);
			        if (showPauseAndStop && mAudioService.isPlaying()) {
			        	menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
			        }
			        if (showPauseAndStop && (mAudioService.isPlaying() || mAudioService.isPaused())) {
			        	menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
	    			    // Rewind appears when the service's position is above 0 for the current
	    			    // track, or when the cached position is above 0 for any other track.
	    			    if (mAudioService != null && mAudioService.getPosition() > 0) {
	    			        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
	    			    }
			        } else if (audioCacheService.getPosition(item.getUri()) > 0) {
		    		    menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
	    		    }
	            } else {
			        boolean showPlayAndRewind = mAudioService != null && playlist.isSamePlaylist(mAudioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);
			        PlaybackState currentlyPlayingState = playlist.getState();
			        // Play is offered unless this is the service's current track and the playlist
			        // state is Playing.
			        if (!showPlayAndRewind || currentlyPlayingState != PlaybackState.Playing) {
			        	menu.add(15, info.position, 0, R.string.audio_context_menu_play);
			        }
			        if (showPlayAndRewind) {
			        	// Pause is offered for Playing or Preparing, and Stop for every state
			        	// except Stopped.
			        	if (currentlyPlayingState == PlaybackState.Playing || currentlyPlayingState == PlaybackState.Preparing) {
				        	menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
			        	}
			        	if (currentlyPlayingState != PlaybackState.Stopped) {
				        	menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
			        	}
	    			    if (mAudioService != null && mAudioService.getPosition() > 0) {
	    			        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
	    			    }
			        } else if (audioCacheService.getPosition(item.getUri()) > 0) {
		    		    menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
	    		    }
			        // Delete is offered only when the cache holds a copy of the track.
			        if (item != null && audioCacheService.isCached(item.getUri())) {
			        	menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
			        }
	            }
        	}
	        if (mShareEnabled) {
	           menu.add(4, info.position, 0, R.string.audio_context_menu_share);
	        }
        }
    }

	@Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 0 is About. Dialog 2 is the track info view, kept in trackInfoView for
        // onPrepareDialog. Dialog 3 is an indeterminate progress shown while info loads. Other ids
        // go to the superclass.
        Dialog dialog;
        switch (id) {
        case 0:
            dialog = AboutDialog.createAboutDialog(this);
            break;
        case 2:
            LayoutInflater factory = LayoutInflater.from(this);
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
                .setOnCancelListener(new TrackInfoCancelListener(this))
                .create();
            break;
        case 3:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
        	progressDialog.setMessage(getString(R.string.getting_track_info));
        	progressDialog.setIndeterminate(true);
        	progressDialog.setOnCancelListener(new ShareCancelListener2(this));
    		break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        // When the share menu is disabled the share item is removed; otherwise its provider gets
        // the current share intent.
        if (mShareMenuEnabled) {
	        MenuItem shareItem = menu.findItem(R.id.share);
	        if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(buildShareIntent());
				}
	        }
        } else {
        	menu.removeItem(R.id.share);
        }
        UiHelper.addCommonMenuItems(inflater, menu, true);
        // The refresh item stays only if needRefreshAction is set. A spinner requested before the
        // menu existed is shown now.
        if (needRefreshAction) {
	        refreshMenuItem = menu.findItem(R.id.refresh);
	        if (refreshProgressPending) {
	        	showRefreshProgress();
	        }
        } else {
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

	/**
	 * Share text comes from the active service's now-playing text (skipped if it equals no_track)
	 * followed by the current item's URI. Without an active service it comes from the playlist's
	 * current track through getTrackStatusText, and as a last resort from the activity title. The
	 * method always returns a text/plain ACTION_SEND intent.
	 */
	private Intent buildShareIntent() {
		String nowPlayingText = "";
		if (mAudioService != null && mAudioService.isActive()) {
	        String title = mAudioService.getNowPlayingText();
	        if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
	        	nowPlayingText = getString(R.string.listening_to, title);
	        }
	        AudioItem item = mAudioService.getCurrentItem();
	        if (item != null) {
	        	if (nowPlayingText.length() > 0) {
	        		nowPlayingText += " ";
	        	}
	        	nowPlayingText += item.getUri();
	        }
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
            nowPlayingText = getTrackStatusText(playlist.getCurrentItem());
		}
        if (nowPlayingText.length() == 0) {
            nowPlayingText = getString(R.string.listening_to, UiHelper.getActivityTitle(this, mRingtoneType));
        }
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
		return intent;
	}

	/**
	 * Puts a spinner on the refresh item, or records the request in refreshProgressPending until
	 * onCreateOptionsMenu can show it.
	 */
	private void showRefreshProgress() {
    	if (refreshMenuItem != null) {
	    	refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
    	} else {
    		refreshProgressPending = true;
    	}
	}

    /**
     * Removes the spinner and any pending request; calling it again changes nothing.
     */
    final void hideRefreshProgress() {
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(null);
    	}
    	refreshProgressPending = false;
    }

	@Override
    protected void onDestroy() {
    	// Cancels a running info loader and drops the references to the info item, the service and
    	// the frosting image.
    	ActivityHooks.onDestroy(this);
		super.onDestroy();
		AudioService audioService = mAudioService;
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
	    trackInfoItem = null;
		mAudioService = null;
		if (mFrostingImageView != null) {
			mFrostingImageView.setImageDrawable(null);
			mFrostingImageView.setBackgroundDrawable(null);
			mFrostingImageView = null;
		}
	}

    /**
     * Publishes the playlist in the manager's static slot and then asks the manager to save it.
     * The intent carries only the file name, so the slot has to be set before startService.
     */
    final void savePlaylist() {
        final Intent svc = new Intent("com.mivorio.dev236075.app249955.Podcast4367.PlaylistManager.action.SAVE", null, this, Podcast4367_PlaylistManager.class);
        svc.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4367_playlist.json");
        Podcast4367_PlaylistManager.setCurrentPlaylist(playlist);
        startService(svc);
	}

	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Opens Podcast4367_Episode for the tapped index, passing the playlist through the
        // manager's static slot rather than the intent. Launching goes through
        // ActivityHooks.launch; a negative index opens nothing.
        int trackIndex = mPlaylistOffset + position;
        if (trackIndex >= 0) {
    		Intent intent = new Intent(this, Podcast4367_Episode.class);
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		intent.putExtra("TRACK_INDEX", trackIndex);
    		Podcast4367_PlaylistManager.setCurrentPlaylist(playlist);
    		StartActivityRunnable startRun = new StartActivityRunnable(this, intent);
    		ActivityHooks.launch(this, startRun);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true. Unknown items, and repeat items when there is no playlist,
        // fall through to UiHelper.handleMenuItem and then to the superclass.
        boolean result = true;
	    switch(item.getItemId()) {
	    case R.id.stop:
        	if (mAudioService != null) {
            	final Intent stopIntent = new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass());
		    	startService(stopIntent);
        	}
	    	break;
	    case R.id.preferences:
	    	startActivity(new Intent(this, PodcastPreferences.class));
	    	break;
	    case R.id.refresh:
	    	// The scroll position is saved before expanding, so updateListAdapter can restore it
	    	// when the expanded list arrives.
	    	savePlaylistState();
	    	expandPlaylist();
	    	break;
	    case R.id.share:
	    	startActivity(buildShareIntent());
	    	break;
	    case R.id.shuffle_mode_on: {
	    	// The shuffle items set the mode on the service and the playlist but do not persist
	    	// it, unlike the repeat items.
	    	ShuffleMode mode = ShuffleMode.SHUFFLE;
	    	if (mAudioService != null) {
	    		mAudioService.setShuffleMode(mode);
	    	}
	    	if (playlist != null) {
	    		playlist.setShuffleMode(mode);
	    	}
	    	break;
	    }
	    case R.id.shuffle_mode_off: {
	    	ShuffleMode mode = ShuffleMode.SEQUENTIAL;
	    	if (mAudioService != null) {
	    		mAudioService.setShuffleMode(mode);
	    	}
	    	if (playlist != null) {
	    		playlist.setShuffleMode(mode);
	    	}
	    	break;
	    }
	    case R.id.repeat_mode_off:
	    	if (playlist != null) {
	    		setRepeatMode(RepeatMode.OFF, null);
	    	} else {
	    		result = false;
	    	}
	    	break;
	    case R.id.repeat_mode_single:
	    	if (playlist != null) {
	    		setRepeatMode(RepeatMode.ONE_TRACK, null);
	    	} else {
	    		result = false;
	    	}
	    	break;
	    case R.id.repeat_mode_all:
	    	if (playlist != null) {
	    		setRepeatMode(RepeatMode.ALL_TRACKS, null);
	    	} else {
	    		result = false;
	    	}
	    	break;
	    case R.id.goto_current_track:
	    	// Opens the episode screen only when the service holds this playlist and a current
	    	// index is set; otherwise it toasts no_current_track.
	    	if (playlist != null && mAudioService != null) {
                boolean isPlaying = playlist.isSamePlaylist(mAudioService.getPlaylist());
		    	int trackIndex = playlist.getCurrentIndex();
		    	if (isPlaying && trackIndex != -1) {
					Intent intent = new Intent(this, Podcast4367_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", trackIndex);
					Podcast4367_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(intent);
		    	} else {
		    		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
		    	}
	    	} else {
	    		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	    	}
	    	break;
	    default:
	    	result = false;
	    	break;
	    }
        
        if (!result) {
        	if (UiHelper.handleMenuItem(this, item)) {
        		result = true;
        	} else {
        		result = super.onOptionsItemSelected(item); 
        	}
        }
        return result;
	}

    @Override
	protected void onPause() {
    	ActivityHooks.onPause(this);
		super.onPause();
		
		// Saves the scroll position and playback state to preferences on every pause.
		savePlaylistState();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 fills each field from the trackInfo strings and hides the heading, divider and
		// text together when a value is null or empty. Dialog 3 starts the loader that fits the
		// item, and its listener receives the result.
		if (id == 2) {
			// Fields are filled only while showingTrackInfo is set and the dialog view exists.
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

						// The scroll restore is posted so that it runs after layout, once the
						// description text has been measured.
						ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
			    		if (sv != null) {
			    			sv.post(new ScrollRestorer2(this, sv)); 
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
		} else if (id == 3) {
		    AudioItem item = trackInfoItem;
		    if (item != null) {
		    	// Live streams use StreamInfoTask. Assets use MetadataTask on an asset file
		    	// descriptor, and every other item uses StreamLoadTask.
		    	if (item.getType().isLiveStream()) {
		            trackInfoItem = item;
		            StreamInfoListener listener = new StreamInfoListener(this, item);
		            StreamInfoTask task = new StreamInfoTask(listener);
		            trackInfoLoader = task;
		            task.execute(new String[]{item.getUri()});
		    	} else {
		            trackInfoItem = item;
		            TrackInfoListener listener = new TrackInfoListener(this, item);
		    		if (item.isAsset()) {
		                MetadataTask task = new MetadataTask(listener);
		                trackInfoLoader = task;
	        	        try {
	        	            String fileName = item.getUri();
	        	            // The asset name is prefixed with the playlist folder when the folder
	        	            // is non-empty.
	        	            String path = playlist.getFolder();
		    	        	if (path != null && !"".equals(path)) {
		    	        		fileName = path + "/" + fileName;
		    	        	}
		            		// openFd throws IOException when the asset cannot be opened. The catch
		            		// then clears the loader and item and posts TrackInfoRunnable for the
		            		// item.
		            		task.execute(new AssetFileDescriptor[]{getAssets().openFd(fileName)});
	        	        } catch (IOException ioe) {
	                        ioe.printStackTrace();
	                        trackInfoLoader = null;
	                        trackInfoItem = null;
	                        if (handler != null) {
	                        	handler.post(new TrackInfoRunnable(this, item));
	                        }
	        	        }
		    		} else {
		                StreamLoadTask task = new StreamLoadTask(listener);
		                trackInfoLoader = task;
		    			task.execute(new String[]{item.getUri()});
		    		}
		    	}
		    } else {
		    	// With no item to load, the ToastRunnable is posted rather than run inside
		    	// dialog preparation.
		    	if (handler != null) {
		    		handler.post(new ToastRunnable(this));
		    	}
		    }
		}
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item;

        // goto_current_track is visible under the same condition onOptionsItemSelected checks: the
        // service holds this playlist and a current index exists.
        item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            if (playlist != null && mAudioService != null) {
                boolean isPlaying = playlist.isSamePlaylist(mAudioService.getPlaylist());
		    	int trackIndex = playlist.getCurrentIndex();
		    	if (isPlaying && trackIndex != -1) {
		    		item.setVisible(true);
		    	} else {
		    		item.setVisible(false);
		    	}
            } else {
	    		item.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
    	super.onRestart();
        // For expandable playlists, the manager's stored status decides: EXPANDED starts a new
        // expansion, SAVED starts a load with a one-day max age, and any other status does
        // nothing.
        if (mPlaylistExpandable) {
            ActivityHooks.onRestart();
        	PlaylistStatus status = Podcast4367_PlaylistManager.readStatus(this);
        	if (status == PlaylistStatus.EXPANDED) {
        		expandPlaylist();
	    	} else if (status == PlaylistStatus.SAVED) {
	        	startPlaylistLoad(DateUtils.DAY_IN_MILLIS);
	    	}
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
    	super.onRestoreInstanceState(bundle);
    	listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
    	super.onResume();
		// Applied here, once the list exists, and then cleared so later resumes do not jump back.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
    	ActivityHooks.onResume(this);
    }

	/**
	 * Publishes a playlist shell (name, modes and detail activity, but no tracks) in the manager's
	 * slot, then sends EXPAND with the four track array resource ids, the file name and
	 * SAVE_AFTER_EXPANDING. After that it shows the spinner; the result returns as
	 * PLAYLIST_EXPANDED or ERROR.
	 */
	final void expandPlaylist() {
		final Intent svc = new Intent("com.mivorio.dev236075.app249955.Podcast4367.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast4367_PlaylistManager.class);
		Playlist curPlaylist = new PlaylistBuilder(this)
			.setName("Podcast4367/podcast_playlist_249955_236075_4367")
			.setExpandMode(ExpandMode.MANUAL)
			.setShuffleMode(getPlaybackOrder())
			.setRepeatMode(RepeatMode.OFF)
			.setDetailActivity("com.mivorio.dev236075.app249955.Podcast4367_Episode")
			.build();
		if (curPlaylist != null) {
			Podcast4367_PlaylistManager.setCurrentPlaylist(curPlaylist);
			svc.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast4367_track_files);
			svc.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast4367_track_titles);
			svc.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast4367_track_descriptions);
			svc.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast4367_track_types);
	        svc.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4367_playlist.json");
			svc.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(svc);
			showRefreshProgress();
		} else {
        	Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
		}
	}
	
	/**
	 * Returns the playlist's shuffle mode, else the service's, else SEQUENTIAL.
	 */
	final ShuffleMode getPlaybackOrder() {
		ShuffleMode playbackOrder;
		if (playlist != null) {
			playbackOrder = playlist.getShuffleMode();
		} else if (mAudioService != null) {
			playbackOrder = mAudioService.getShuffleMode();
		} else {
			playbackOrder = ShuffleMode.SEQUENTIAL;
		}
		return playbackOrder;
	}

	/**
	 * Stores the first visible position and its top pixel offset, so setSelectionFromTop in
	 * updateListAdapter restores the same position; with no child the offset is 0. The playback
	 * state name and current index are stored only when a playlist exists.
	 */
	private void savePlaylistState() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View topChild = getListView().getChildAt(0);
		int top = topChild == null ? 0 : topChild.getTop();
		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor ed = pref.edit();
			if (ed != null) {
				ed.putInt("listIndex", firstVisiblePosition);
				ed.putInt("listTop", top);
				if (playlist != null) {
					ed.putString("playerState", playlist.getState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}

	// True when the cached copy of the given track exists on disk.
	void setCurrentTimeText(String text) {
		// Finds the time view once and caches it in the field the service receiver also uses.
		if (mCurrentTimeView == null) {
			mCurrentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (mCurrentTimeView != null) {
			mCurrentTimeView.setText(text);
		}
	}

	/**
	 * True only for a non-empty URI whose cache path, taken from the bound cache service, exists
	 * as a file; false while the service is unbound.
	 */
	boolean isTrackCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getPath(uri)).exists();
	}

	@Override
    public Object onRetainNonConfigurationInstance() {
    	// Marks that a configuration change is retaining state; onPause resets the flag.
    	retainingConfig = true;
    	return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	// Saves the list scroll state, the info dialog's item, fields and scroll offset, the
    	// spinner and refresh flags, the expandable flag and the status text. onCreate and
    	// onRestoreInstanceState read back the same keys.
    	super.onSaveInstanceState(outState);

    	listState = getListView().onSaveInstanceState();
    	outState.putParcelable("listState", listState);

    	if (trackInfoItem != null) {
        	outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The offset is written only while the dialog is showing; otherwise the key is absent and
        // onCreate reads 0.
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
        outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", mPlaylistExpandable);
        outState.putString("StatusText", mStatusText);
    }

    @Override
	protected void onStart() {
    	super.onStart();
    	ActivityHooks.onStart(this);

        UiHelper.updateActionBar(getSupportActionBar(), mRingtoneType);
        
        mPlayMode = PodcastPreferences.getDefaultPlayMode(this);
    	
    	// Each bind is guarded by its bound and binding flags, so a second onStart does not bind
    	// twice.
    	startAudioService();
        if (!audioCacheServiceBound && !audioCacheServiceBinding) {
        	audioCacheServiceBinding = true;
        	Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null, this, AudioCacheService.class);
        	bindService(intent, audioCacheConnection, BIND_AUTO_CREATE);
        }
        // Each receiver is registered only when its field is null; onStop unregisters it and sets
        // the field back to null.
        if (audioCacheReceiver == null) {
        	IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
	       	intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
        	intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
        	intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
        	intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED");
        	intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
        	intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
        	// An intent without categories still matches a filter that lists CATEGORY_DEFAULT, so
        	// plain broadcasts reach these receivers.
        	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	audioCacheReceiver = new Podcast4367$AudioCacheServiceReceiver(this);
        	if (audioCacheReceiver != null) {
        		registerReceiver(audioCacheReceiver, intentFilter);
        	}
        }
    	if (audioServiceReceiver == null) {
        	IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
        	intentFilter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	intentFilter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
        	intentFilter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
        	intentFilter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
        	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	audioServiceReceiver = new Podcast4367$AudioServiceReceiver(this);
        	if (audioServiceReceiver != null) {
        		registerReceiver(audioServiceReceiver, intentFilter);
        	}
        }
    	if (setRingtoneReceiver == null) {
        	IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET");
        	intentFilter.addAction("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR");
        	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	setRingtoneReceiver = new Podcast4367$SetRingtoneReceiver(this);
        	if (setRingtoneReceiver != null) {
        		registerReceiver(setRingtoneReceiver, intentFilter);
        	}
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app249955.Podcast4367.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev236075.app249955.Podcast4367.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev236075.app249955.Podcast4367.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev236075.app249955.Podcast4367.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev236075.app249955.Podcast4367.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Podcast4367$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
    }

	@Override
    protected void onStop() {
    	super.onStop();

        // Skips the save while the manager is already saving.
        if (mPlaylistExpandable && !Podcast4367_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        
        if (cacheLoadTask != null) {
        	cacheLoadTask.cancel(true);
        	cacheLoadTask = null;
        }

        if (mAudioServiceBound) {
        	unbindService(audioServiceConnection);
            mAudioServiceBound = false;
            mAudioServiceBinding = false;
        }
        
        // The adapter's cache store is cleared just before the cache service is unbound.
        PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
        if (listAdapter != null) {
        	listAdapter.setCacheStore((CacheStore)null);
        }
        if (audioCacheServiceBound) {
        	unbindService(audioCacheConnection);
            audioCacheServiceBound = false;
            audioCacheServiceBinding = false;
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

        // The cached views are set to null so later lookups happen again after the activity
        // restarts.
        mTitleView = null;
        mProgressSeekBar = null;

        hideRefreshProgress();

        ActivityHooks.onStop(this);
    }

	@Override
    protected void onUserLeaveHint() {
    	AudioService audioService = mAudioService;
    }

    /**
     * Binds with BIND_AUTO_CREATE unless the service is bound or a bind is pending. The cache
     * receiver also calls this after it starts playback.
     */
    final void startAudioService() {
    	if (!mAudioServiceBound && !mAudioServiceBinding) {
    		mAudioServiceBinding = true;
        	final Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, this, AudioService.class);
        	intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
	        bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
    	}
    }

    public void setShowingTrackInfo(boolean showing) {
        showingTrackInfo = showing;
    }

    /**
     * Merges the local playlist with the service's. An absent or empty service playlist is
     * replaced by the local one. A matching service playlist replaces the local one and the
     * adapter, so the list shows the service's state. In any other case both stay as they are. The
     * cache sync then restarts and any pending resume runs, and the options menu is rebuilt even
     * when there is no playlist.
     */
    public void onAudioServiceConnected(AudioService service) {
        mAudioService = service;
        mAudioServiceBound = true;
        if (playlist != null && mAudioService != null) {
            // force merge local playlist with system
            Playlist systemPlaylist = mAudioService.getPlaylist();
            if (systemPlaylist == null || systemPlaylist.size() == 0) {
                // system playlist does not exist, create it by replacing the current one
                mAudioService.setPlaylist(playlist);
                mAudioService.refresh();
                mAudioService.setShuffleMode(getPlaybackOrder());
            } else if (playlist.matches(systemPlaylist)) {
                // system playlist matches so use it; the adapter shows its state
                playlist = systemPlaylist;
                mAudioService.refresh();
                mAudioService.setShuffleMode(getPlaybackOrder());
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(systemPlaylist);
                }
            }
            // startCacheRefresh runs even if the cache service has not connected yet.
            startCacheRefresh();
            if (pendingResumePlayback) {
                updateListAdapter(getListView());
            }
        }
        invalidateOptionsMenu();
    }

    public void onAudioServiceDisconnected() {
        mAudioServiceBound = false;
    }

    /**
     * Switches the cache to Podcast4367_cache.dat, the file name whose LOADED broadcast the cache
     * receiver matches. It then reactivates the service when that service plays this playlist,
     * gives the store to the adapter and starts a sync.
     */
    public void onAudioCacheConnected(AudioCacheService service) {
        audioCacheService = service;
        audioCacheServiceBound = true;
        audioCacheService.switchCache("Podcast4367_cache.dat");
        if (mAudioService != null && playlist != null && playlist.isSamePlaylist(mAudioService.getPlaylist())) {
            mAudioService.setActive(true);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore(audioCacheService);
        }
        startCacheRefresh();
    }

    public void onAudioCacheDisconnected() {
        audioCacheServiceBound = false;
        // The running sync is stopped and the adapter detached, so rows stop reading from the store.
        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore((CacheStore) null);
        }
    }

    /**
     * Starts a new EpisodeCacheSyncTask and keeps it, so that onStop or a cache disconnect can
     * cancel it.
     */
    void startCacheRefresh() {
        cacheLoadTask = new EpisodeCacheSyncTask(this);
        cacheLoadTask.execute();
    }
}
