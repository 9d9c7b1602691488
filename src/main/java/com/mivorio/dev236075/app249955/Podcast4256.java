/*
 * Shows a podcast's episodes in a list and lets the user play, stream, download, share or inspect
 * them by sending intents to a bound audio playback service, a bound audio cache service and a
 * playlist manager service. The playlist is either built at once from resource arrays or, when
 * expandable, loaded or expanded by the manager, whose results arrive through
 * PlaylistManagerReceiver. Three further receivers relay playback, cache and ringtone broadcasts,
 * and they read and write the playlist, audioService and audioCacheService fields. onStart binds
 * both services and registers all four receivers; onStop saves the playlist and undoes both, so
 * the next onStart can bind and register again.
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

public class Podcast4256 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Shared by all instances; when false, the download and download-and-play entries are left out
     * of the row context menu.
     */
    private static boolean showDownloadOptions = true;
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Sync task started by AudioCacheServiceReceiver when this podcast's cache file is loaded;
     * onStop cancels it and clears the field.
     */
    PodcastCacheSyncTask cacheLoadTask;
    private View trackInfoView;
    /**
     * Vertical scroll of the track-info dialog's text. It is saved in onSaveInstanceState while
     * that dialog is showing and restored in onCreate.
     */
    int trackInfoScrollY;
    /**
     * Metadata strings shown by dialog 2. They survive recreation through the instance-state
     * bundle and are rendered in onPrepareDialog, which hides each section whose string is null or
     * empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched. Context-menu group 6 sets it, dialog 3 reads it when
     * prepared, and a failed asset open or onDestroy clears it. It is saved as GettingTrackInfo,
     * and a non-null value on restore lowers the playlist load's age limit to 0.
     */
    AudioItem trackInfoItem;
    /**
     * Metadata task started while dialog 3 is prepared; onDestroy cancels it and drops the
     * reference.
     */
    Cancelable pendingTask;
    /**
     * True when the resource arrays describe a playlist the manager must expand. It decides
     * whether onRestart reloads and onStop saves the playlist through the manager, and whether the
     * refresh action is offered.
     */
    private boolean playlistExpandable;
    /**
     * One-shot request for updateList to start track 0; onCreate resets it to false and updateList
     * clears it after use.
     */
    boolean pendingAutoScroll;
    private boolean retainingConfig;
    /**
     * List scroll state captured when instance state is saved or restored, and applied once in
     * onResume.
     */
    private Parcelable listState;
    private MenuItem refreshMenuItem;
    /**
     * Set when showRefreshIndicator runs before the refresh menu item exists, so
     * onCreateOptionsMenu can show the spinner once it finds the item. Saved across recreation as
     * StartProgressWhenActionReady.
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps the refresh item; onCreate ties it to playlistExpandable.
     */
    private boolean needRefreshAction;
    /**
     * True while the track-info dialog is open; gates the dialog fill-in and the saving of its
     * scroll offset.
     */
    boolean showingTrackInfo;
    /**
     * Added to adapter positions to turn them into playlist indices in the click and context-menu
     * handlers. For example, with an offset of 2, list row 0 is playlist item 2.
     */
    private int listOffset;
    /**
     * The playlist this screen shows. PlaylistManagerReceiver replaces it after a load or
     * expansion, and the other receivers compare it with the service's playlist.
     */
    Playlist playlist;
    CacheStore trackListener;
    /**
     * Moved by AudioServiceReceiver on position broadcasts; onStop nulls it, which stops those
     * updates.
     */
    SeekBar progressSeekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView albumArtView;
    /**
     * Last status text, kept so onCreate can show it again after recreation.
     */
    private String statusText;
    /**
     * Bound playback service, null before binding and after onDestroy. Callers test it directly or
     * through isCurrentPlaylistPlaying, which is false while it is null.
     */
    AudioService audioService;
    private Podcast4256$AudioServiceReceiver audioServiceReceiver;
    /**
     * audioCacheBinding keeps onStart from binding the cache twice while a request is open.
     * audioCacheBound tells onStop it must unbind, and onStop clears both flags.
     */
    boolean audioCacheBound;
    private boolean audioCacheBinding;
    /**
     * Bound cache service. When it is null, download and delete requests start the cache service
     * with an intent instead, and the context menu offers only the share entry.
     */
    AudioCacheService audioCacheService;
    private Podcast4256$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast4256$SetRingtoneReceiver ringtoneReceiver;
    private Podcast4256$PlaylistManagerReceiver playlistReceiver;
    /**
     * -1 means the theme index has not been resolved yet; onCreate fills it from UiHelper.
     */
    int themeId = -1;
    /**
     * Reloaded from PodcastPreferences in every onStart.
     */
    private PlayMode playbackSource = PlayMode.STREAM;
    /**
     * One toast reused by setRepeatMode, so repeated mode changes replace its text rather than
     * creating a new toast each time.
     */
    private Toast statusToast = null;
    /**
     * serviceBinding marks a bind request already made, so bindAudioService and playTrack do not
     * bind twice. onStop clears both flags after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Switches for the context-menu actions of groups 1 to 4 and for the action-bar share
     * provider; with these initial values only the row share entry is enabled.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotification = false;
    private boolean canSetAlarm = false;
    private boolean canShare = true;
    private boolean showShareAction = false;
    boolean trackInfoRequested = false;
    /**
     * Handler on the thread that builds the activity, used to post follow-up work from
     * onPrepareDialog.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Display rotation recorded in onCreate; -1 until then.
     */
    private int displayRotation = -1;
    private ServiceConnection serviceConnection = new PodcastAudioServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new PodcastCacheServiceConnection3(this);
    private RepeatingTask mediaController = new RepeatingTask(new PodcastBlinkRunnable2(this));
    Runnable updateRunnable = new PodcastProgressRunnable3(this);

    /**
     * Builds share text for one item: the title, then any present artist, album and date inside
     * parentheses joined by commas, then the URI, all wrapped in the listening_to string. Example:
     * title Ep 1, artist Host, no album, no date and URI ep1.mp3 give Ep 1 (Host) ep1.mp3 before
     * wrapping. Without a title only the URI is used. A null item or an empty URI passes an empty
     * string to the format.
     */
    private String describeTrack(AudioItem audioItem) {
        String out = "";
        if(audioItem != null) {
            String songTitle = audioItem.getTitle();
            if((songTitle != null) && (songTitle.length() > 0)) {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String yearStr = audioItem.getDate();
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasYear = (yearStr != null) && (yearStr.length() > 0);
                if(hasArtist || hasAlbum || hasYear) {
                    out = songTitle + " (";
                    if(hasArtist) {
                        out = out + artist;
                        if(hasAlbum) {
                            out = out + ", " + album;
                        }
                        if(hasYear) {
                            // Dates go through DateParser and are formatted by DateUtils as an
                            // abbreviated date without time, in the device's default locale.
                            out = out + ", " + DateUtils.formatDateTime(this,DateParser.parse(yearStr).getTime(),DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if(hasAlbum) {
                        out = out + album;
                        if(hasYear) {
                            out = out + ", " + DateUtils.formatDateTime(this,DateParser.parse(yearStr).getTime(),DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if(hasYear) {
                        out = out + DateUtils.formatDateTime(this,DateParser.parse(yearStr).getTime(),DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                    }
                    out = out + ")";
                } else {
                    out = songTitle;
                }
                out = out + " " + audioItem.getUri();
            } else {
                String uri = audioItem.getUri();
                if((uri != null) && (uri.length() > 0)) {
                    out = audioItem.getUri();
                } else {
                    out = "";
                }
            }
        }
        out = getString(R.string.listening_to,out);
        return out;
    }

    /**
     * Sets an item as ringtone, notification or alarm sound by starting SetRingtoneService with
     * the item, the playlist folder and the sound type. External storage must be mounted, a
     * playlist must exist and the index must be valid. Live streams are refused, and each refusal
     * is explained in a long toast naming the sound type.
     */
    private void setAsSound(int itemIndex, int soundType) {
        boolean isMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if(isMounted) {
            if(playlist != null) {
                AudioItem audioItem = null;
                if(playlist.isValidIndex(itemIndex)) {
                    audioItem = playlist.getItem(itemIndex);
                }
                if(audioItem != null) {
                    boolean isLiveStream = audioItem.getType().isLiveStream();
                    if(isLiveStream) {
                        String soundTypeStr = getSoundTypeLabel(soundType);
                        String msg = getString(R.string.unable_to_set_live_stream,soundTypeStr);
                        Toast.makeText(this,msg,Toast.LENGTH_LONG).show();
                    } else {
                        boolean canSetSound = true;
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // A device that reports no phone radio cannot get a ringtone but may still
                        // set notification and alarm sounds. A missing TelephonyManager is treated
                        // as able to take a ringtone.
                        if((telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)) {
                            canSetSound = true;
                        } else {
                            canSetSound = false;
                        }
                        if(!canSetSound && (soundType == RingtoneManager.TYPE_RINGTONE)) {
                            Toast.makeText(this,R.string.unable_to_set_ringtone_on_wifi,Toast.LENGTH_LONG).show();
                        } else {
                            Intent setRingtoneIntent = new Intent(this,SetRingtoneService.class);
                            setRingtoneIntent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_ITEM",audioItem);
                            String folder = playlist.getFolder();
                            setRingtoneIntent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_FOLDER",folder);
                            setRingtoneIntent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_TYPE",soundType);
                            startService(setRingtoneIntent);
                        }
                    }
                } else {
                    Toast.makeText(this,R.string.error_could_not_get_selected_item,Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this,R.string.error_no_playlist,Toast.LENGTH_LONG).show();
            }
        } else {
            String soundTypeStr = getSoundTypeLabel(soundType);
            String msg = getString(R.string.unable_to_set_no_external_storage,soundTypeStr);
            Toast.makeText(this,msg,Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load this podcast's saved playlist file, passing maxAge as the
     * allowed age in milliseconds. PlaylistManagerReceiver handles the PLAYLIST_LOADED and
     * PLAYLIST_NOT_LOADED broadcasts; the latter leads to expandPlaylist.
     */
    private void loadPlaylist(long maxAge) {
        Intent mgrIntent = new Intent("com.mivorio.dev236075.app249955.Podcast4256.PlaylistManager.action.LOAD",null,this,Podcast4256_PlaylistManager.class);
        mgrIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4256_playlist.json");
        mgrIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.MAX_AGE_MILLISECS",maxAge);
        startService(mgrIntent);
    }

    /**
     * Installs or refreshes the PlaylistAdapter for the current playlist and cache service, then
     * puts the list back at the position stored by saveListPosition. Nothing happens for a null
     * list view.
     */
    void updateList(ListView listView) {
        if(listView != null) {
            if(getListAdapter() == null) {
                int itemViewId = R.layout.podcast_list_row_podcast4256;
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, audioCacheService,itemViewId);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if(playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                    if(audioCacheService != null) {
                        playlistAdapter.setCacheStore(audioCacheService);
                    }
                }
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if(prefs != null) {
                int listIndex = prefs.getInt("listIndex",0);
                int listTop = prefs.getInt("listTop",0);
                // Restores the first visible row and its pixel offset; with nothing stored, the
                // list starts at row 0 with offset 0.
                getListView().setSelectionFromTop(listIndex,listTop);
            }
            // Once both the playlist and the service exist, a pending request starts track 0 when
            // the service is stopped, or when it is paused on a different playlist. The flag is
            // then cleared, so later refreshes do not restart playback.
            if(pendingAutoScroll && (playlist != null) && (audioService != null)) {
                boolean thisPlaylistActive = playlist.isSamePlaylist(audioService.getPlaylist());
                if(audioService.isStopped() || (audioService.isPaused() && !thisPlaylistActive)) {
                    playTrack(0);
                }
                pendingAutoScroll = false;
            }
        }
    }

    /**
     * Applies a repeat mode to the service and the playlist and stores its name under REPEAT_MODE,
     * which the repeat button reads to choose the next mode. A null or empty toastText skips the
     * toast, so the options-menu repeat items change the mode silently.
     */
    private void setRepeatMode(RepeatMode newMode,String toastText) {
        if(audioService != null) {
            audioService.setRepeatMode(newMode);
        }
        if(playlist != null) {
            playlist.setRepeatMode(newMode);
        }
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity",Context.MODE_PRIVATE);
        if(sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if(editor != null) {
                editor.putString("REPEAT_MODE",newMode.name());
                editor.commit();
            }
        }
        if((toastText != null) && (toastText.length() > 0) && (toastText != null) && (toastText.length() > 0)) {
            if(statusToast == null) {
                statusToast = Toast.makeText(this,"",Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(toastText);
                statusToast.show();
            }
        }
    }

    /**
     * Keeps the text for instance state and shows it in the track title view, looked up on first
     * use. playTrack and onStop drop the cached view so it is looked up again.
     */
    void setStatusText(String text) {
        statusText = text;
        if(trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if(trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Same on-demand lookup as setStatusText, on the currentTimeView field that
     * AudioServiceReceiver also fills.
     */
    void setCurrentTime(String time) {
        if(currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if(currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    // True when a downloaded copy of the given track exists on disk.
    boolean isDownloaded(String uri) {
        // False without a bound cache service or with a null or empty URI; otherwise the cache's
        // path for the URI is checked on disk.
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Starts playing the item at a playlist position. The playlist's cursor moves first, so the
     * service receives a playlist already pointing at that track. The list adapter must be
     * installed, because the item is read from it.
     */
    final void playTrack(int position) {
        if(playlist != null) {
            playlist.setCurrentIndex(position);
        }
        // If the adapter has no item there or the service is not bound yet, this returns without
        // playing, though the cursor move above has already happened.
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
        if((audioItem == null) || (audioService == null)) {
            return;
        }
        audioService.setPlaylist(playlist);
        audioService.refresh();
        audioService.setActive(true);
        Intent i = new Intent(audioService.getPlayAction(),null,this,audioService.getClass());
        i.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX",position);
        if(audioCacheService != null) {
            // Resumes from the position the cache stores for this URI; a negative value adds no
            // SEEK_TO, and playback starts from the service's default.
            int seekPos = audioCacheService.getPosition(audioItem.getUri());
            if(seekPos >= 0) {
                i.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO",seekPos);
            }
        }
        startService(i);
        // Drops the cached title view so setStatusText looks it up again.
        trackTitleView = null;
        // The play intent itself is used for binding, so the bind carries the same action and
        // extras.
        if(!serviceBound) {
            serviceBinding = true;
            bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    // Hands the playlist to the audio service, keeping the service's current track when it plays the same playlist.
    static void syncServicePlaylist(Podcast4256 podcast, Playlist newPlaylist) {
        // A service playlist that neither matches the activity's playlist nor is the same playlist
        // as newPlaylist is kept, and nothing changes. With no service playlist, newPlaylist is
        // simply installed.
        if((podcast.audioService != null) && (newPlaylist != null)) {
            Playlist currentPlaylist = podcast.audioService.getPlaylist();
            if(currentPlaylist != null) {
                Playlist.logState();
                if(!currentPlaylist.matches(podcast.playlist)) {
                    if(!currentPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service playlist's index is trusted only if it points at the item the
                    // service is actually on. Otherwise that item is looked up in newPlaylist,
                    // first as an item and then by URI. Example: index -1 with the service on
                    // ep2.mp3, found at index 4, makes 4 the current index of newPlaylist.
                    int trackIndex = currentPlaylist.getCurrentIndex();
                    if((trackIndex == -1) || !AudioItem.isSameItem(currentPlaylist.getItem(trackIndex),podcast.audioService.getCurrentItem())) {
                        AudioItem audioItem = podcast.audioService.getCurrentItem();
                        if(audioItem != null) {
                            trackIndex = newPlaylist.indexOf(audioItem);
                            if(trackIndex == -1) {
                                trackIndex = newPlaylist.indexOf(audioItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index that could not be found (-1) leaves newPlaylist's own cursor
                    // unchanged.
                    if(newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The new playlist takes over the service's playback state before it replaces the
                // service's playlist.
                newPlaylist.setState(podcast.audioService.getPlaybackState());
            }
            podcast.audioService.setPlaylist(newPlaylist);
            podcast.audioService.refresh();
        }
    }

    /**
     * Maps a RingtoneManager sound type to its display label, and any other type throws.
     * setAsSound receives only the three mapped types from the context menu.
     */
    private String getSoundTypeLabel(int soundType) {
        String soundActionLabel = null;
        switch(soundType) {
            case RingtoneManager.TYPE_NOTIFICATION:
                soundActionLabel = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                soundActionLabel = getString(R.string.ringtone);
                break;
            case  RingtoneManager.TYPE_ALARM:
                soundActionLabel = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return soundActionLabel;
    }

    /**
     * Rebuilds the playlist from the track resource arrays through the playlist manager. An empty
     * named playlist with manual expansion and the current shuffle mode becomes the manager's
     * current playlist. The arrays' resource ids ride on the intent, and the manager is asked to
     * save the result to the playlist file. The refresh spinner runs until PlaylistManagerReceiver
     * sees PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
     */
    final void expandPlaylist() {
        Intent mgrIntent = new Intent("com.mivorio.dev236075.app249955.Podcast4256.PlaylistManager.action.EXPAND",null,getApplicationContext(),Podcast4256_PlaylistManager.class);
        String folderPath = "Podcast4256/podcast_playlist_249955_236075_4256";
        ShuffleMode defaultShuffleMode = getPlayOrder();
        PlaylistBuilder playlistBuilder = new PlaylistBuilder(this);
        Playlist l = playlistBuilder.setName(folderPath).setExpandMode(ExpandMode.MANUAL).setShuffleMode(defaultShuffleMode).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev236075.app249955.Podcast4256_Episode").build();
        if(l != null) {
            // The playlist reaches the manager through its static current slot, not through the
            // intent.
            Podcast4256_PlaylistManager.setCurrentPlaylist(l);
            mgrIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILES_RES_ID",R.array.Podcast4256_track_files);
            mgrIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TITLES_RES_ID",R.array.Podcast4256_track_titles);
            mgrIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.DESCRIPTIONS_RES_ID",R.array.Podcast4256_track_descriptions);
            mgrIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TRACK_TYPES_RES_ID",R.array.Podcast4256_track_types);
            mgrIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME","Podcast4256_playlist.json");
            mgrIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.SAVE_AFTER_EXPANDING",true);
            startService(mgrIntent);
            showRefreshIndicator();
        } else {
            // When the builder yields nothing, a toast tells the user and the list is redrawn with
            // the playlist already held.
            Toast.makeText(this,R.string.unable_to_expand_playlist,Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * Takes the shuffle mode from the playlist if there is one, else from the service, else uses
     * SEQUENTIAL.
     */
    final ShuffleMode getPlayOrder() {
        ShuffleMode playOrder = null;
        if(playOrder == null) {
            if(playlist != null) {
                playOrder = playlist.getShuffleMode();
            } else if(audioService != null) {
                playOrder = audioService.getShuffleMode();
            } else {
                playOrder = ShuffleMode.SEQUENTIAL;
            }
        }
        return playOrder;
    }

    /**
     * Stores the first visible row and the pixel top of its view (0 when no row is laid out), so
     * updateList can put the list back. With a playlist, its playback state name and current index
     * are stored too.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putInt("listIndex",index);
                editor.putInt("listTop",top);
                if(playlist != null) {
                    editor.putString("playerState",playlist.getState().name());
                    editor.putInt("currentTrack",playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True when a bound service holds the same playlist as this screen, whatever the playback
     * state; false while unbound or without a playlist.
     */
    final boolean isCurrentPlaylistPlaying() {
        Playlist currentPlaylist = null;
        boolean currentActive = false;
        if(audioService != null) {
            currentPlaylist = audioService.getPlaylist();
            currentActive = (playlist != null) && (playlist.isSamePlaylist(currentPlaylist));
        }
        return currentActive;
    }

    /**
     * Builds a plain-text send intent describing what is heard. First choice is an active
     * service's now-playing text, unless it is the no-track string, followed by its current item's
     * URI. Next is the playlist's current item through describeTrack. When both give nothing, the
     * activity title goes into the listening_to string.
     */
    private Intent createShareIntent() {
        String trackDescription = "";
        if((audioService != null) && audioService.isActive()) {
            String nowPlaying = audioService.getNowPlayingText();
            if((nowPlaying != null) && (nowPlaying.length() > 0) && !nowPlaying.equals(getString(R.string.no_track))) {
                trackDescription = getString(R.string.listening_to,nowPlaying);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if(audioItem != null) {
                if(trackDescription.length() > 0) {
                    trackDescription = trackDescription + " ";
                }
                trackDescription = trackDescription + audioItem.getUri();
            }
        } else if((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            trackDescription = describeTrack(playlist.getCurrentItem());
        }
        if(trackDescription.length() == 0) {
            String trackName = UiHelper.getActivityTitle(this,themeId);
            trackDescription = getString(R.string.listening_to,trackName);
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT,trackDescription);
        return shareIntent;
    }

    /**
     * Puts an indeterminate progress view in place of the refresh item. Before the options menu
     * exists, the request is only remembered in refreshInProgress, and onCreateOptionsMenu calls
     * back here once it has found the item.
     */
    private void showRefreshIndicator() {
        if(refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Also clears the deferred flag, so a menu created later does not restart the spinner.
     */
    final void hideRefreshIndicator() {
        if(refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Asks the manager to write the playlist to the playlist file; the playlist is handed over
     * through the manager's static slot, set just before the service starts.
     */
    final void savePlaylist() {
        Intent mgrIntent = new Intent("com.mivorio.dev236075.app249955.Podcast4256.PlaylistManager.action.SAVE",null,this,Podcast4256_PlaylistManager.class);
        mgrIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4256_playlist.json");
        Podcast4256_PlaylistManager.setCurrentPlaylist(playlist);
        startService(mgrIntent);
    }

    /**
     * Binds to the audio service with a START intent unless it is already bound or a bind was
     * requested; serviceBinding blocks a second request until onStop clears it.
     */
    final void bindAudioService() {
        if(!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent audioIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, this,AudioService.class);
            audioIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE",2);
            bindService(audioIntent, serviceConnection, Context.BIND_AUTO_CREATE);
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

    /**
     * Handles the transport buttons and the shuffle and repeat indicators, matched by view id.
     */
    @Override
    public void onClick(View v) {
        if(v == null) {
            return;
        }
        int id = v.getId();
        // Play hands the service this playlist and starts at its current index, or at 0 without a
        // playlist; nothing happens while the service is unbound.
        if(id == R.id.play) {
            if(audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                int startTrack = 0;
                if(playlist != null) {
                    startTrack = playlist.getCurrentIndex();
                }
                Intent playIntent = new Intent(audioService.getPlayAction(),null, this,audioService.getClass());
                playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX",startTrack);
                playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE",2);
                startService(playIntent);
            }
        } else if(id == R.id.pause) {
            if(audioService != null) {
                Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,audioService.getClass());
                startService(pauseIntent);
            }
        } else if(id == R.id.stop) {
            if(audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null,this,audioService.getClass());
                startService(stopIntent);
            }
        } else if(id == R.id.prev) {
            // Previous and next go to the service only when it holds this playlist. Otherwise only
            // the playlist's cursor moves and the rows are redrawn, without starting playback.
            if(isCurrentPlaylistPlaying()) {
                Intent prevIntent = new Intent(audioService.getPreviousAction(), null,this,audioService.getClass());
                startService(prevIntent);
            } else if(playlist != null) {
                playlist.previous();
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this,R.string.error_no_playlist,Toast.LENGTH_LONG).show();
            }
        } else if(id == R.id.next) {
            if(isCurrentPlaylistPlaying()) {
                Intent nextIntent = new Intent(audioService.getSkipAction(), null,this,audioService.getClass());
                startService(nextIntent);
            } else if(playlist != null) {
                playlist.next(AdvanceReason.MANUAL);
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this,R.string.error_no_playlist,Toast.LENGTH_LONG).show();
            }
        } else if(id == R.id.indicator_shuffle_box) {
            // Toggles between SEQUENTIAL and SHUFFLE, judged by getPlayOrder, and applies the new
            // mode to both the service and the playlist.
            if(getPlayOrder() == ShuffleMode.SEQUENTIAL) {
                ShuffleMode newShuffleMode = ShuffleMode.SHUFFLE;
                String shuffleModeText = getString(R.string.audio_shuffle_is_on);
                Toast.makeText(this,shuffleModeText,Toast.LENGTH_SHORT).show();
                if(audioService != null) {
                    audioService.setShuffleMode(newShuffleMode);
                }
                if(playlist != null) {
                    playlist.setShuffleMode(newShuffleMode);
                }
            } else {
                ShuffleMode newShuffleMode = ShuffleMode.SEQUENTIAL;
                String shuffleModeText = getString(R.string.audio_shuffle_is_off);
                Toast.makeText(this,shuffleModeText,Toast.LENGTH_SHORT).show();
                if(audioService != null) {
                    audioService.setShuffleMode(newShuffleMode);
                }
                if(playlist != null) {
                    playlist.setShuffleMode(newShuffleMode);
                }
            }
        } else if(id == R.id.indicator_repeat_box) {
            // Cycles by the stored REPEAT_MODE, not the playlist's own mode: OFF goes to
            // ONE_TRACK, then to ALL_TRACKS, then back to OFF. With nothing stored it starts from
            // OFF, so the first press selects ONE_TRACK.
            RepeatMode newRepeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity",Context.MODE_PRIVATE).getString("REPEAT_MODE",RepeatMode.OFF.name()));
            String newRepeatModeText = null;
            switch(newRepeatMode) {
                case OFF:
                    newRepeatMode = RepeatMode.ONE_TRACK;
                    newRepeatModeText = getString(R.string.repeating_current_song);
                    break;
                case ONE_TRACK:
                    newRepeatMode = RepeatMode.ALL_TRACKS;
                    newRepeatModeText = getString(R.string.repeating_all_songs);
                    break;
                case ALL_TRACKS:
                    newRepeatMode = RepeatMode.OFF;
                    newRepeatModeText = getString(R.string.repeat_is_off);
                    break;
            }
            setRepeatMode(newRepeatMode,newRepeatModeText);
        }
    }

    /**
     * Runs the context-menu action chosen for a row. Entries are added with the row position as
     * item id and the action as group id, so the id plus listOffset is the playlist index; row 3
     * with offset 0 is item 3. An id of -1 and unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int selected = item.getItemId();
        if(selected != -1) {
            selected += listOffset;
            switch(item.getGroupId()) {
                case 18:
                    if((audioService != null) && (playlist != null)) {
                        boolean changed;
                        // Group 18 rewinds. For the track the service is on in this playlist, the
                        // service seeks to 0 and the cache position is reset. For any other track
                        // only the cache's stored position is reset. Rows are redrawn when
                        // something changed.
                        if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selected)) {
                            audioService.refresh();
                            audioService.setActive(true);
                            audioService.seekTo(0);
                            if(audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUri(selected),0);
                            }
                            changed = true;
                        } else if(audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(selected),0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if(changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if(adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;
                case 1:
                    // Groups 1 to 3 set the item as ringtone, notification or alarm sound, each
                    // only when its switch is on; the selection counts as handled either way.
                    if (canSetRingtone) {
                        setAsSound(selected, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                case 2:
                    if (canSetNotification) {
                        setAsSound(selected, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                case 3:
                    if (canSetAlarm) {
                        setAsSound(selected, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                case 4:
                    // Group 4 shares the selected row's description, unlike the action-bar share,
                    // which describes what is playing.
                    if (canShare) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(selected);
                            if (audioItem != null) {
                                String trackDescription = describeTrack(audioItem);
                                if (trackDescription.length() == 0) {
                                    String trackName = UiHelper.getActivityTitle(this, themeId);
                                    trackDescription = getString(R.string.listening_to, trackName);
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, trackDescription);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    handled = true;
                    break;
                case 6:
                    // Group 6 only records the item and opens dialog 3; onPrepareDialog starts the
                    // metadata fetch for that item.
                    if(playlist != null) {
                        AudioItem item6 = playlist.getItem(selected);
                        if(item6 != null) {
                            item6.getType().isLiveStream();
                            trackInfoItem = item6;
                            showDialog(3);
                        }
                    }
                    handled = true;
                    break;
                case 11:
                    // Groups 11 and 12 download a downloadable, non-live item, and 11 also asks
                    // for playback afterwards. A bound cache takes a direct call; otherwise a
                    // DOWNLOAD intent carrying AUTOPLAY starts the cache service.
                    if(playlist != null) {
                        AudioItem item11 = playlist.getItem(selected);
                        if((item11 != null) && item11.isDownloadable() && !item11.getType().isLiveStream()) {
                            if(audioCacheService != null) {
                                audioCacheService.download(item11.getUri(), false, true);
                            } else {
                                Intent downloadAndPlayIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(),AudioCacheService.class);
                                downloadAndPlayIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", item11.getUri());
                                downloadAndPlayIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY",true);
                                startService(downloadAndPlayIntent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case 12:
                    if(playlist != null) {
                        AudioItem item12 = playlist.getItem(selected);
                        if((item12 != null) && item12.isDownloadable() && !item12.getType().isLiveStream()) {
                            if(audioCacheService != null) {
                                audioCacheService.download(item12.getUri(), false, false);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(),AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", item12.getUri());
                                downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY",false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case 13:
                    if((playlist != null) && (audioCacheService != null)) {
                        AudioItem item13 = playlist.getItem(selected);
                        if(item13 != null) {
                            audioCacheService.cancelDownload(item13.getUri());
                        }
                    }
                    handled = true;
                    break;
                // Groups 14 (stream) and 15 (play) both go through playTrack with the playlist
                // index.
                case 14:
                    playTrack(selected);
                    handled = true;
                    break;
                case 15:
                    playTrack(selected);
                    handled = true;
                    break;
                case 16:
                    // Pause (16) and stop (17) act only when the selected row is the current track
                    // of this playlist in the service.
                    if((audioService != null) && (playlist != null)) {
                        boolean currentActive = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selected);
                        if(currentActive) {
                            audioService.refresh();
                            audioService.setActive(true);
                            Intent pauseIntent = new Intent(audioService.getPauseAction(), null,this,audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    handled = true;
                    break;
                case 17:
                    if((audioService != null) && (playlist != null)) {
                        boolean currentActive = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selected);
                        if(currentActive) {
                            audioService.refresh();
                            audioService.setActive(true);
                            Intent stopIntent = new Intent(audioService.getStopAction(), null,this,audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    handled = true;
                    break;
                case 19:
                    // Group 19 deletes the cached copy through the bound cache or a DELETE intent.
                    // AudioCacheServiceReceiver shows a toast for the DELETED broadcast when the
                    // URI belongs to this playlist.
                    if(playlist != null) {
                        AudioItem item19 = playlist.getItem(selected);
                        if(item19 != null) {
                            if(audioCacheService != null) {
                                audioCacheService.deleteItem(item19.getUri());
                            } else {
                                Intent deleteIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(),AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", item19.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    handled = true;
                    break;
                default:
                    handled = super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Sets up the screen and obtains a playlist, either by asking the manager or by building it
     * from resources. Saved state is restored before the playlist step because it changes that
     * step's age limit and refresh flags.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // Resolved once per instance; -1 marks it as unset.
        if(themeId == -1) {
            themeId = UiHelper.getThemeIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            int themeIconIndex = themeHelper.lookup(this,"gallery");
            UiHelper.setupActionBar(actionBar,false,themeIconIndex);
            UiHelper.applyTheme(this,actionBar,themeId);
        }

        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        View frostingBg = findViewById(R.id.background_frosting);
        if(frostingBg != null) {
            frostingBg.setBackgroundColor(0x7f333333);
        }

        boolean needLoadDialog = false;
        if(savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            needLoadDialog = (trackInfoItem != null);
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY",0);
            statusText = savedInstanceState.getString("StatusText");
            if(statusText != null) {
                setStatusText(statusText);
            }
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingAutoScroll = false;
        // While the manager is still loading or expanding from an earlier start, no new request is
        // sent.
        boolean savedPlaylist = Podcast4256_PlaylistManager.isLoadingOrExpanding(this);
        if(!savedPlaylist) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast4256_track_types,R.array.Podcast4256_track_files);
            if(playlistExpandable) {
                needRefreshAction = true;
                // The allowed age is 24 × 60 × 60 × 1000 = 86,400,000 ms; it drops to 0 when a
                // track-info dialog was open or its fetch was under way.
                long allowedAge = 24L * 60L * 60L * 1000L;
                if(showingTrackInfo || needLoadDialog) {
                    allowedAge = 0L;
                }
                loadPlaylist(allowedAge);
            } else {
                // Playlists that are not expandable are built straight from the four resource
                // arrays and shown at once.
                String folderPath = "Podcast4256/podcast_playlist_249955_236075_4256";
                PlaylistBuilder mgrBuilder = new PlaylistBuilder(this);
                ShuffleMode defaultShuffleMode = getPlayOrder();
                playlist = mgrBuilder.setName(folderPath).setTracks(this,R.array.Podcast4256_track_files,R.array.Podcast4256_track_titles,R.array.Podcast4256_track_descriptions,
                        R.array.Podcast4256_track_types).setExpandMode(ExpandMode.MANUAL).setShuffleMode(defaultShuffleMode).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev236075.app249955.Podcast4256_Episode").build();
                updateList(listView);
            }
        } else {
            // The expandable flags are computed again only on a fresh start; after recreation they
            // came from the bundle.
            if(savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast4256_track_types,R.array.Podcast4256_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Only an expansion in progress shows the spinner, not a load.
            boolean busy = Podcast4256_PlaylistManager.isExpanding(this);
            if(busy) {
                showRefreshIndicator();
            }
        }
        // Volume keys adjust music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityHooks.setupLayout(this,(LinearLayout) findViewById(R.id.contentLayout));
        ActivityUtils.init(this);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if(display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds a row's context menu from the item's cache and playback state. Every entry uses the
     * row position as item id and an action code as group id, which onContextItemSelected decodes.
     * Without a bound cache service, only the share entry can appear.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int realIndex = info.position + listOffset;
        if((playlist != null) && playlist.isValidIndex(realIndex)) {
            AudioItem audioItem = playlist.getItem(realIndex);
            if(audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if((audioCacheService != null)) {
                // Branch for remote, downloadable items not yet cached: it can offer download,
                // cancel, stream, pause, stop and rewind.
                if((audioItem != null) && audioItem.isDownloadable() && !audioItem.isLocal() && !audioCacheService.isCached(audioItem.getUri())) {
                    if(showDownloadOptions) {
                        boolean canDownload = true;
                        String uri20 = audioItem.getUri();
                        if (audioCacheService != null) {
                            CacheState downloadState = audioCacheService.getStatus(uri20);
                            // Download is offered only when the item is not queued, downloading,
                            // downloaded or playing; download-and-play is also withheld while the
                            // item streams.
                            canDownload = (downloadState != CacheState.QUEUED && downloadState != CacheState.DOWNLOADING && downloadState != CacheState.DOWNLOADED && downloadState != CacheState.PLAYING);
                        }
                        if (canDownload) {
                            if ((audioCacheService == null) || (audioCacheService.getStatus(audioItem.getUri()) != CacheState.STREAMING)) {
                                menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    String uri = audioItem.getUri();
                    boolean canStop = false;
                    if ((audioCacheService != null) && (audioCacheService.getStatus(uri) == CacheState.DOWNLOADING)) {
                        canStop = true;
                    }
                    if(canStop) {
                        menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    String streamUri = audioItem.getUri();
                    boolean canStream = true;
                    if (audioCacheService != null) {
                        CacheState streamState = audioCacheService.getStatus(streamUri);
                        // Stream is offered unless the item is streaming, downloading, downloaded
                        // or playing.
                        canStream = (streamState != CacheState.STREAMING && streamState != CacheState.DOWNLOADING && streamState != CacheState.DOWNLOADED && streamState != CacheState.PLAYING);
                    }
                    if(canStream) {
                        menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
                    }
                    boolean isTrackPlaying = false;
                    if ((audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(realIndex)) {
                        isTrackPlaying = true;
                    }
                    if(isTrackPlaying && audioService.isPlaying()) {
                        menu.add(16,info.position,0,R.string.audio_context_menu_pause);
                    }
                    // Stop appears for the service's current track while it plays or is paused.
                    // Rewind needs a position above 0, taken from the service for the current
                    // track and from the cache's stored position otherwise.
                    if(isTrackPlaying && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        if((audioService != null) && (audioService.getPosition() > 0)) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if(audioCacheService.getPosition(audioItem.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    // Branch for local, cached or non-downloadable items: play, pause, stop,
                    // rewind and delete, judged from the playlist's playback state.
                    boolean isTrackPlaying = false;
                    if ((audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(realIndex)) {
                        isTrackPlaying = true;
                    }
                    PlaybackState playerState = playlist.getState();
                    // Play is hidden only when this very track is already Playing. Pause shows
                    // while Playing or Preparing, and stop while not Stopped.
                    if(!isTrackPlaying || (playerState != PlaybackState.Playing)) {
                        menu.add(15,info.position,0,R.string.audio_context_menu_play);
                    }
                    if(isTrackPlaying) {
                        if((playerState == PlaybackState.Playing) || (playerState == PlaybackState.Preparing)) {
                            menu.add(16,info.position,0,R.string.audio_context_menu_pause);
                        }
                        if(playerState != PlaybackState.Stopped) {
                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        }
                        if((audioService != null) && (audioService.getPosition() > 0)) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if(audioCacheService.getPosition(audioItem.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete is offered only for items the cache holds.
                    if ((audioItem == null) || !audioCacheService.isCached(audioItem.getUri())) {
                    } else {
                        menu.add(19,info.position,0,R.string.audio_context_menu_delete);
                    }
                }
            }
            if(canShare) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates dialogs by id: 0 is the about dialog, 2 the track information, 3 a cancelable
     * progress dialog shown while metadata is fetched. The inflated track-info view is kept in
     * trackInfoView, where onPrepareDialog fills it and onSaveInstanceState reads its scroll.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg = null;
        switch(id) {
            case 0:
                dlg = AboutDialog.createAboutDialog(this);
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dlg = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,new PodcastDismissClickListener(this))
                        .setOnCancelListener(new PodcastDismissCancelListener(this)).create();
                break;
            case 3:
                ProgressDialog pdlg = new ProgressDialog(this);
                pdlg.setMessage(getString(R.string.getting_track_info));
                pdlg.setIndeterminate(true);
                pdlg.setOnCancelListener(new PodcastTaskCancelListener2(this));
                dlg = pdlg;
                break;
            default:
                dlg = super.onCreateDialog(id);
                break;
        }
        return dlg;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        // The share provider gets an intent built now, so its text reflects the track at the time
        // the menu is created.
        if(showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if(shareActionProvider != null) {
                    String shareHistoryFileName = "share_history.xml";
                    shareActionProvider.setShareHistoryFileName(shareHistoryFileName);
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        UiHelper.addCommonMenuItems(inflater,menu,true);
        // The refresh item is kept and remembered only when needed, and a spinner requested
        // earlier is shown now.
        if(needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if(refreshInProgress) {
                showRefreshIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running metadata task, drops the service and item references, and clears the album
     * art's image and background.
     */
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if(pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if(albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * Opens the episode screen for the tapped row's playlist index. The playlist reaches that
     * screen through the manager's static current slot, and CLEAR_TOP closes screens above an
     * existing episode screen.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int songPosition = position + listOffset;
        if(songPosition >= 0) {
            Intent trackIntent = new Intent(this,Podcast4256_Episode.class);
            trackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            trackIntent.putExtra("TRACK_INDEX",songPosition);
            Podcast4256_PlaylistManager.setCurrentPlaylist(playlist);
            ActivityHooks.launch(this,new StartActivityRunnable(this,trackIntent));
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch(item.getItemId()) {
            case R.id.stop:
                if(audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            case R.id.preferences:
                Intent prefsActivity = new Intent(this, PodcastPreferences.class);
                startActivity(prefsActivity);
                handled = true;
                break;
            case R.id.refresh:
                // The list position is saved first so updateList can restore it after the
                // expansion redraws the list.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on: {
                ShuffleMode newShuffleMode = ShuffleMode.SHUFFLE;
                if(audioService != null) {
                    audioService.setShuffleMode(newShuffleMode);
                }
                if(playlist != null) {
                    playlist.setShuffleMode(newShuffleMode);
                }
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                ShuffleMode newShuffleMode = ShuffleMode.SEQUENTIAL;
                if(audioService != null) {
                    audioService.setShuffleMode(newShuffleMode);
                }
                if(playlist != null) {
                    playlist.setShuffleMode(newShuffleMode);
                }
                handled = true;
                break;
            }
            case R.id.repeat_mode_off:
                // Repeat items count as handled only when a playlist exists; without one they fall
                // through to UiHelper and the superclass.
                if(playlist != null) {
                    RepeatMode newRepeatMode = RepeatMode.OFF;
                    String toastText = null;
                    setRepeatMode(newRepeatMode,toastText);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if(playlist != null) {
                    RepeatMode newRepeatMode = RepeatMode.ONE_TRACK;
                    String toastText = null;
                    setRepeatMode(newRepeatMode,toastText);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if(playlist != null) {
                    RepeatMode newRepeatMode = RepeatMode.ALL_TRACKS;
                    String toastText = null;
                    setRepeatMode(newRepeatMode,toastText);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                // Opens the current track's episode screen only when the service holds this
                // playlist with a current index, the same rule onPrepareOptionsMenu uses for the
                // item's visibility.
                if((playlist != null) && (audioService != null)) {
                    boolean thisPlaylistActive = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentTrack = playlist.getCurrentIndex();
                    if(thisPlaylistActive && (currentTrack != -1)) {
                        Intent trackIntent = new Intent(this,Podcast4256_Episode.class);
                        trackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        trackIntent.putExtra("TRACK_INDEX",currentTrack);
                        Podcast4256_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(trackIntent);
                    } else {
                        Toast.makeText(this,R.string.no_current_track,Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this,R.string.no_current_track,Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
        }
        // Unhandled items go to UiHelper's common items first, then to the superclass.
        if(!handled) {
            handled = UiHelper.handleMenuItem(this,item) || super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        // The scroll position is stored on every pause so a later updateList restores it.
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Fills dialog 2 from the trackInfo strings, or starts the metadata fetch for dialog 3.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if(id == 2) {
            // Apart from the title, which falls back to a placeholder, each section is a heading,
            // a divider and a text view. All three are shown when the section's string is
            // non-empty and set to GONE together otherwise, so empty fields take no space.
            if(showingTrackInfo && (trackInfoView != null)) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if(titleText != null) {
                    if((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if(artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if(artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if(artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if(artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if(artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if(albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if(albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if(albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if(albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if(albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if(yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if(yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if(yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if(yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if(yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if(shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if(shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if(shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if(shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if(shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if(descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if(descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if(descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if(scroll != null) {
                            // The saved scroll offset is applied through a runnable posted to the
                            // scroll view, which runs after this method returns and the text is
                            // set.
                            scroll.post(new PodcastScrollRunnable2(this,scroll));
                        }
                    }
                } else {
                    if(descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if(descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if(descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if(id == 3) {
            // The fetcher depends on the source. Live streams use StreamInfoTask on the URI,
            // bundled assets use MetadataTask on an asset descriptor, and other items use
            // StreamLoadTask on the URI. Each is stored in pendingTask so onDestroy can cancel it.
            AudioItem audioItem = trackInfoItem;
            if(audioItem != null) {
                trackInfoItem = audioItem;
                if (audioItem.getType().isLiveStream()) {
                    StreamInfoTask streamInfo = new StreamInfoTask(new PodcastMetadataCallback2(this,audioItem));
                    pendingTask = streamInfo;
                    streamInfo.execute(audioItem.getUri());
                } else {
                    PodcastTrackInfoCallback2 trackInfoCallback = new PodcastTrackInfoCallback2(this,audioItem);
                    if(audioItem.isAsset()) {
                        MetadataTask metadata = new MetadataTask(trackInfoCallback);
                        pendingTask = metadata;
                        try {
                            String filename = audioItem.getUri();
                            String folder = playlist.getFolder();
                            // Assets sit under the playlist folder when one is set; folder pod and
                            // URI ep1.mp3 open pod/ep1.mp3.
                            if((folder != null) && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }
                            AssetFileDescriptor fD = getAssets().openFd(filename);
                            metadata.execute(fD);
                        } catch (IOException e) {
                            e.printStackTrace();
                            pendingTask = null;
                            trackInfoItem = null;
                            Handler messageHandler = uiHandler;
                            if (messageHandler != null) {
                                messageHandler.post(new PodcastShowDialogRunnable(this,audioItem));
                            }
                        }
                    } else {
                        StreamLoadTask streamLoad = new StreamLoadTask(trackInfoCallback);
                        pendingTask = streamLoad;
                        streamLoad.execute(audioItem.getUri());
                    }
                }
            } else {
                // Without an item, the error runnable is posted to the handler in the same way.
                Handler messageHandler = uiHandler;
                if (messageHandler != null) {
                    messageHandler.post(new PodcastTrackInfoErrorRunnable(this));
                }
            }
        }
    }

    /**
     * Shows the go-to-current-track item only when the service holds this playlist with a current
     * index.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem gotoItem = menu.findItem(R.id.goto_current_track);
        boolean trackAvailable = false;
        if(gotoItem != null) {
            if((playlist != null) && (audioService != null)) {
                boolean thisPlaylistActive = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                if(thisPlaylistActive && (currentTrack != -1)) {
                    trackAvailable = true;
                }
                gotoItem.setVisible(trackAvailable);
            } else {
                gotoItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists, picks up from the manager's last status: a playlist last expanded
     * is expanded again, and a saved one is reloaded with the 86,400,000 ms age limit. Any other
     * status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Podcast4256_PlaylistManager.readStatus(this);
            if(status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if(status == PlaylistStatus.SAVED) {
                long allowedAge = 24L * 60L * 60L * 1000L;
                loadPlaylist(allowedAge);
            }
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
        // Applied once and then cleared, so later resumes keep the user's own scrolling.
        if(listState != null) {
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
        // Also kept in the field, where onResume applies it.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if(trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo",trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo",showingTrackInfo);
        // The dialog's scroll offset is read and saved only while the dialog is showing; otherwise
        // no TrackInfoScrollY entry is written.
        if(showingTrackInfo && (trackInfoView != null)) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if(v != null) {
                trackInfoScrollY = v.getScrollY();
                outState.putInt("TrackInfoScrollY",trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle",trackInfoTitle);
        outState.putString("TrackInfoAlbum",trackInfoAlbum);
        outState.putString("TrackInfoArtist",trackInfoArtist);
        outState.putString("TrackInfoYear",trackInfoYear);
        outState.putString("TrackInfoShoutcast",trackInfoShoutcast);
        outState.putString("TrackInfoDescription",trackInfoDescription);
        // Lets a spinner that is waiting for the menu survive recreation.
        outState.putBoolean("StartProgressWhenActionReady",refreshInProgress);
        outState.putBoolean("NeedRefreshAction",needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable",playlistExpandable);
        outState.putString("StatusText",statusText);
    }

    /**
     * Binds both services and registers the four receivers. Each receiver field stays non-null
     * while registered, so a repeated onStart without an onStop does not register twice; onStop
     * nulls the fields so the next start registers new instances.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        ActionBar actionBar = getSupportActionBar();
        UiHelper.updateActionBar(actionBar,themeId);
        // The default play mode is reloaded on every start, so preference changes take effect.
        playbackSource = PodcastPreferences.getDefaultPlayMode(this);
        bindAudioService();
        if(!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;
            final Intent audioIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null, this, AudioCacheService.class);
            bindService(audioIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if(audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast4256$AudioCacheServiceReceiver(this);
            if(audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver,filter);
            }
        }
        if(audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast4256$AudioServiceReceiver(this);
            if(audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver,filter);
            }
        }
        if(ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast4256$SetRingtoneReceiver(this);
            if(ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver,filter);
            }
        }
        if(playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.Podcast4256.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev236075.app249955.Podcast4256.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev236075.app249955.Podcast4256.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev236075.app249955.Podcast4256.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev236075.app249955.Podcast4256.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Podcast4256$PlaylistManagerReceiver(this);
            if(playlistReceiver != null) {
                registerReceiver(playlistReceiver,filter);
            }
        }
    }

    /**
     * Undoes onStart and saves an expandable playlist.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(playlistExpandable) {
            // Skipped while the manager is already saving or expanding.
            if(!Podcast4256_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if(cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }
        if(serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        // The adapter lets go of the cache service before the cache is unbound.
        if((adapter != null)) {
            adapter.setCacheStore((CacheStore)null);
        }
        // Clearing both flags lets the next onStart bind again.
        if(audioCacheBound) {
            unbindService(cacheServiceConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
        }
        if(audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        if(audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if(ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if(playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are dropped; without a seek bar, AudioServiceReceiver stops applying
        // position updates.
        trackTitleView = null;
        progressSeekBar = null;
        hideRefreshIndicator();
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
