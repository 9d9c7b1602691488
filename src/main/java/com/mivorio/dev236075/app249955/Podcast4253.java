/*
 * List screen for one podcast's episodes. It shows a Playlist through a PlaylistAdapter and lets
 * the user play, download, delete, share or set tracks as ringtones, with per-track info shown in
 * dialogs. In onStart it binds AudioService and AudioCacheService and registers four broadcast
 * receivers; in onStop it releases them all. The receivers call back into its package-private
 * fields and static helpers such as setStatus, syncWithService, refreshListAdapter and
 * startCacheLoad. The playlist is either built at once from resource arrays or, when expandable,
 * loaded, expanded and saved as a JSON file by Podcast4253_PlaylistManager, which answers by
 * broadcast.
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
 * View.OnClickListener is served by onClick for the player buttons, and CachedPlaylistScreen by
 * getPlaylist, getAudioService, getAudioCache and hasCachedFile.
 */
public class Podcast4253 extends SherlockListActivity
        implements View.OnClickListener, CachedPlaylistScreen {

    // dialog showing the info of a track
    private static final int DIALOG_TRACK_INFO = 2;
    // progress dialog shown while the track info is loading
    private static final int DIALOG_LOAD_TRACK_INFO = 3;

    // Constants for the saved instance state
    private static final String SI_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    /**
     * Saves the AudioItem whose info is still being fetched. onCreate reads a missing entry as
     * null and treats a non-null value as a pending track-info request.
     */
    private static final String SI_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String SI_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String SI_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String SI_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String SI_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String SI_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String SI_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    /**
     * Scroll offset of the info dialog's scroll view, written only while that dialog is showing
     * and its scroll view exists.
     */
    private static final String SI_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    /**
     * The stored key text differs from the constant's name. Both onSaveInstanceState and onCreate
     * go through the constant, so only changing its value would break reading older saved state.
     */
    private static final String SI_REFRESH_PROGRESS_ACTIVE = "StartProgressWhenActionReady";
    private static final String SI_NEED_REFRESH_ACTION = "NeedRefreshAction";
    /**
     * Stores playlistExpandable, which decides in onRestart and onStop whether the manager is
     * involved at all.
     */
    private static final String SI_MUST_EXPAND_PLAYLIST = "PlaylistIsExpandable";
    private static final String SI_STATUS_TEXT = "StatusText";


    // receivers for broadcasts from the services
    private Podcast4253$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast4253$AudioServiceReceiver audioServiceReceiver;
    private Podcast4253$SetRingtoneReceiver ringtoneReceiver;
    private Podcast4253$PlaylistManagerReceiver playlistReceiver;
    /**
     * Static, so one helper serves every instance. onCreate passes its lookup result to
     * UiHelper.setupActionBar.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * -1 means not yet resolved. onCreate fills it from UiHelper.getThemeIndex once per instance,
     * and the value is then passed to every UiHelper call that takes a theme index.
     */
    int themeIndex = -1;

    /**
     * Created on first use by setRepeatMode and then reused, so quick repeat-mode changes replace
     * the text of one toast instead of queueing several.
     */
    private Toast statusToast = null;


    /** Audio service. */
    AudioService audioService;
    /** The audio service is bound? */
    boolean serviceBound = false;
    /** The audio service is binding? */
    private boolean serviceBinding = false;

    /** Ringtone menu is enabled? */
    private boolean ringtoneMenuEnabled = false;
    /** Notification menu is enabled? */
    private boolean notificationMenuEnabled = false;
    /** Alarm menu is enabled? */
    private boolean alarmMenuEnabled = false;
    /** Share menu is enabled? */
    private boolean shareMenuEnabled = true;

    /** Share option visible? */
    private boolean shareOptionVisible = false;

    // handler to fire actions on main thread
    private final Handler mainHandler = new Handler();

    // current rotation of display
    private int displayRotation = -1;

    /**
     * Connection to the audio service.
     */
    private ServiceConnection audioServiceConnection =
            new PodcastServiceConnection(Podcast4253.this);


    // current play mode
    private PlayMode streamMode = PlayMode.STREAM;

    // audio item used to retrieve track info
    AudioItem trackInfoItem;

    // view shown in the track info dialog
    private View trackInfoView;

    /**
     * The track-info fields mirror the dialog contents, so onSaveInstanceState can store them and
     * onPrepareDialog can rebuild the dialog after the activity is recreated.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    /**
     * Set when a spinner is requested before the refresh menu item exists. onCreateOptionsMenu
     * then shows the spinner, which clears the flag.
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps its refresh item. It is set when the playlist is expandable
     * and is kept across recreation.
     */
    private boolean needRefreshAction;

    // This string is set, not loaded from resources string, so we can
    // restore last state
    private String statusText;

    // list state to restore after rotation
    private Parcelable listState;

    // indicates whether playlist can be expanded
    private boolean playlistExpandable;
    // start playback once the list has been bound
    boolean needsPlaybackSync;

    CacheStore itemSource;

    // task that loads the cache entries after the cache service has loaded
    CacheLoadTask cacheLoadTask;


    /**
     * Starts loading the saved playlist.
     *
     * @param maxAge maximum age of the saved playlist, in milliseconds
     */
    private void loadPlaylist(long maxAge) {
        // ask the playlist manager to load the saved playlist
        Intent loadIntent =
                new Intent("com.mivorio.dev236075.app249955.Podcast4253.PlaylistManager.action.LOAD",
                    null, this, Podcast4253_PlaylistManager.class);
        // Same file name that savePlaylist and expandPlaylist send, so a load reads what those
        // wrote.
        loadIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME",
                "Podcast4253_playlist.json");
        // maxAge goes to the manager as MAX_AGE_MILLISECS. onCreate passes 0 while track info is
        // restored and 24 hours otherwise, and onRestart passes 86400000 ms.
        loadIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    /**
     * Add a status message on the list of audio files screen.
     *
     * @param message the status message to add
     */
    private void showStatus(String message) {
        // statusText is stored before the view lookup, so the message survives in saved state even
        // when the title view does not exist yet.
        statusText = message;

        // look up the view if needed
        if (trackTitleView == null) {
            // Cached after the first lookup. playTrack and onStop reset it to null so it is looked
            // up again.
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        // If we found the view, set new status
        if (trackTitleView != null) {
            trackTitleView.setText(message);
        }
    }

    /**
     * Shows a status message on the given activity.
     *
     * @param activity activity to show the message on
     * @param message the status message
     */
    static void setStatus(Podcast4253 activity, String message) {
        // Static entry point for the receiver classes, which can't call the private showStatus.
        activity.showStatus(message);
    }

    /** Main playlist view. */
    Playlist playlist;

    /**
     * Connection to the AudioCache service.
     */
    private ServiceConnection audioCacheConnection =
            new PodcastCacheServiceConnection2(Podcast4253.this);

    /** AudioCache service connection structure. */
    AudioCacheService audioCache;
    /** Flag to indicate the cache service is bound. */
    boolean audioCacheBound;
    /** Flag to indicate the cache service is binding. */
    private boolean audioCacheConnecting;

    boolean pendingFlag = false;
    /** Offset added to list positions. */
    private int listOffset;

    Runnable refreshRunnable = new PodcastProgressRunnable2(this);

    /** Current progress slider. */
    SeekBar progressBar;

    /** Current time text. */
    TextView timeCurrentView;

    /** Status text view. */
    private TextView trackTitleView;

    /** Main image. */
    private ImageView coverImage;

    private RepeatingTask seekUpdater =
            new RepeatingTask(new PodcastBlinkRunnable(this));

    /** Current menu item we may need to update. */
    private MenuItem refreshMenuItem;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The list state is held in listState until onResume applies it to the ListView. The key
        // matches the one written in onSaveInstanceState.
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Restores the list state saved in onRestoreInstanceState.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            // Cleared after use, so a later resume without newly saved state doesn't jump back to
            // the old scroll position.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(Podcast4253.this);

    }


    /**
     * Marks that the activity is being recreated for a configuration change.
     *
     * @return the instance to retain
     */
    @Override
    public Object onRetainNonConfigurationInstance() {

        // Marks that the instance is being handed over for a configuration change. onPause sets
        // the flag back to false.
        retainingConfig = true;

        return super.onRetainNonConfigurationInstance();
    }

    /** Retaining config flag. */
    private boolean retainingConfig;

    /**
     * Sets up the list, the action bar and the playlist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // themeIndex starts at -1 in a new instance, so the theme is resolved once per created
        // activity.
        if (themeIndex == -1) {
            themeIndex = UiHelper.getThemeIndex(this);
        }

        final ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, in which case action bar setup and theming are
        // skipped.
        if (actionBar != null) {
            UiHelper.setupActionBar(actionBar, false, themeHelper.lookup(this, "gallery"));
            UiHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView listView = getListView();

        // Long-pressing a row builds its menu in onCreateContextMenu and dispatches the chosen
        // item to onContextItemSelected.
        registerForContextMenu(listView);

        // tint the background frosting
        View frostingView = findViewById(R.id.background_frosting);
        // The tint applies only when the layout contains the frosting view.
        if (frostingView != null) {
            frostingView.setBackgroundColor(2134061875);
        }

        // true if track info is shown or being retrieved
        boolean restoringTrackInfo = false;
        // savedInstanceState is null on a fresh start, leaving every track-info field and flag at
        // its default.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(
                    SI_SHOWING_TRACK_INFO);
            trackInfoItem = savedInstanceState.getParcelable(
                    SI_GETTING_TRACK_INFO);
            // True when the info dialog was showing or its info was still loading. A true value
            // forces a playlist load with a zero maximum age below.
            restoringTrackInfo = (trackInfoItem != null) || showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString(SI_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(SI_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(SI_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(SI_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(SI_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(SI_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(SI_TRACK_INFO_SCROLL_Y, 0);

            statusText = savedInstanceState.getString(SI_STATUS_TEXT);
            // Re-applies the last status message to the title view of the new layout.
            if (statusText != null) {
                showStatus(statusText);
            }

            // if refresh progress was active, set flag to show progress bar
            refreshInProgress = savedInstanceState.getBoolean(SI_REFRESH_PROGRESS_ACTIVE);
            needRefreshAction = savedInstanceState.getBoolean(SI_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(SI_MUST_EXPAND_PLAYLIST);
        }

        // Reset on each creation, so bindListAdapter starts no playback unless the flag is set
        // again after this point.
        needsPlaybackSync = false;

        // While the manager is already loading or expanding, as after a rotation, no new request
        // is made. The playlist then arrives with the broadcast the playlist receiver handles.
        if (!Podcast4253_PlaylistManager.isLoadingOrExpanding(this)) {
            // Check to see if we need to expand the playlist.
            playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast4253_track_types,
                        R.array.Podcast4253_track_files);
            // An expandable playlist is asked from the manager. The adapter is bound later, when
            // PLAYLIST_LOADED or PLAYLIST_EXPANDED arrives, or through expandPlaylist after
            // PLAYLIST_NOT_LOADED.
            if (playlistExpandable) {
                needRefreshAction = true;
                // A maxAge of 0 is used while track info is restored. Otherwise it is
                // 24*60*60*1000 = 86,400,000 ms, one day.
                loadPlaylist((showingTrackInfo || restoringTrackInfo) ?
                        0 : (24 * 60 * 60 * 1000L));
            } else {
                // Just load playlist from resources
                playlist = new PlaylistBuilder(this)
                    .setName("Podcast4253/podcast_playlist_249955_236075_4253")
                    .setTracks(this, R.array.Podcast4253_track_files,
                        R.array.Podcast4253_track_titles,
                        R.array.Podcast4253_track_descriptions,
                        R.array.Podcast4253_track_types)
                    .setExpandMode(ExpandMode.MANUAL)
                    .setShuffleMode(getShuffleMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setDetailActivity("com.mivorio.dev236075.app249955.Podcast4253_Episode")
                    .build();
                // A non-expandable playlist is built at once from the resource arrays, so the
                // adapter can be bound immediately.
                bindListAdapter(listView);
            }
        } else {
            if (savedInstanceState == null) {
                // On a fresh start during a running load or expansion, the flags are recomputed
                // from the resources. After recreation the restored values are kept.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast4253_track_types,
                        R.array.Podcast4253_track_files);
            }
            if (Podcast4253_PlaylistManager.isExpanding(this)) {
                // The menu doesn't exist yet in onCreate, so showRefreshProgress only sets
                // refreshInProgress and onCreateOptionsMenu shows the spinner later.
                showRefreshProgress();
            }
        }

        // The hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.setupLayout(this, (LinearLayout)
                findViewById(R.id.contentLayout));

        ActivityUtils.init(this);

        // get current rotation
        Display display = ((WindowManager)
                getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // Stores the current rotation in displayRotation. If the display is null, the field
            // stays -1.
            displayRotation = display.getRotation();
        }
    }

    /**
     * Binds the playlist to the list adapter and restores the scroll position.
     *
     * @param listView list to bind
     */
    private void bindListAdapter(ListView listView) {
        // A null list does nothing, including the playback sync further down.
        if (listView != null) {
            if (getListAdapter() == null) {
                // The first bind creates the adapter. Later binds only swap its playlist, and
                // replace its cache store only while the cache service is bound, so a null
                // audioCache never clears a store already set.
                setListAdapter(new PlaylistAdapter(this, playlist, audioCache,
                        R.layout.podcast_list_row_podcast4253));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (audioCache != null) {
                        adapter.setCacheStore(audioCache);
                    }
                }
            }

            // restore the scroll position
            SharedPreferences scrollState = getPreferences(MODE_PRIVATE);
            // Restores the position saved by savePlaybackState. Both values default to 0, the top
            // of the list.
            if (scrollState != null) {
                int listIndex = scrollState.getInt("listIndex", 0);
                int listTop = scrollState.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // When a sync is pending, track 0 starts if the service is stopped, or paused on a
            // different playlist. A service that is playing, or paused on this list, is left
            // alone. The flag is cleared only when playlist and service were both present.
            if (needsPlaybackSync && (playlist != null) && (audioService != null)) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
                needsPlaybackSync = false;
            }
        }
    }

    /**
     * Binds the playlist of the given activity to its list.
     *
     * @param activity activity to update
     * @param listView list to bind
     */
    static void refreshListAdapter(Podcast4253 activity, ListView listView) {
        // Static wrapper so the playlist receiver can reach the private bindListAdapter.
        activity.bindListAdapter(listView);
    }

    /**
     * Prepares a dialog immediately before it is displayed.
     *
     * @param id id of dialog as defined in onCreateDialog
     * @param dialog dialog window to prepare
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Each optional section (artist, album, year, shoutcast, description) shows its heading,
        // line and text together when its value is non-empty, and hides all three otherwise, so no
        // empty label remains.
        if (id == DIALOG_TRACK_INFO) {
            // Nothing is filled until showingTrackInfo is set and onCreateDialog has inflated
            // trackInfoView.
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView titleText = (TextView)
                        trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if ((trackInfoTitle != null) &&
                            (trackInfoTitle.length() > 0)) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        // A null or empty title shows the track_has_no_title placeholder instead.
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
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
                if ((trackInfoAlbum != null) &&
                        (trackInfoAlbum.length() > 0)) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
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
                if ((trackInfoYear != null) &&
                        (trackInfoYear.length() > 0)) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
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
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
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
                if ((trackInfoDescription != null) &&
                        (trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView =
                                (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted to the scroll view's queue, so the scroll runs after this
                            // preparation returns rather than in the middle of it.
                            scrollView.post(new ScrollToTopRunnable(this, scrollView));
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
        } else if (id == DIALOG_LOAD_TRACK_INFO) {
            // Preparing the progress dialog starts the loader that fetches the info. The loader's
            // callback or listener receives the result.
            AudioItem localItem = trackInfoItem;
            if (localItem != null) {
                // live streams get their info from the stream
                if (localItem.getType().isLiveStream()) {
                    trackInfoItem = localItem;
                    PodcastTrackInfoMetadataListener metadataListener =
                             new PodcastTrackInfoMetadataListener(this, localItem);
                    StreamInfoTask newTask = new StreamInfoTask(metadataListener);
                    // Kept in loadTask so onDestroy can cancel a lookup that is still running.
                    loadTask = newTask;
                    newTask.execute(localItem.getUri());
                } else {
                    trackInfoItem = localItem;
                    AltPodcastTrackInfoCallback trackInfoCallback =
                            new AltPodcastTrackInfoCallback(this, localItem);
                    // If it's an asset ...
                    if (localItem.isAsset()) {
                        MetadataTask newTask = new MetadataTask(trackInfoCallback);
                        loadTask = newTask;
                        try {
                            String streamUri = localItem.getUri();
                            String folder =
                                    playlist.getFolder();
                            // Asset paths are relative to the playlist folder when one is set. For
                            // example, folder audio and URI ep1.mp3 open audio/ep1.mp3. A null or
                            // empty folder leaves the URI unchanged.
                            if ((folder != null) && !"".equals(folder)) {
                                streamUri = folder + "/" + streamUri;
                            }
                            newTask.execute(getAssets().openFd(streamUri));
                        } catch (IOException e) {
                            // When the asset can't be opened, the task never runs. loadTask and
                            // trackInfoItem are cleared and the failure runnable is posted to the
                            // main thread.
                            e.printStackTrace();
                            loadTask = null;
                            trackInfoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new AltPodcastTrackInfoRunnable(this, localItem));
                            }
                        }
                    } else {
                        StreamLoadTask streamLoader = new StreamLoadTask(trackInfoCallback);
                        loadTask = streamLoader;
                        streamLoader.execute(localItem.getUri());
                    }
                }
            } else {
                // With no item to load, no task starts and a toast runnable is posted instead.
                if (mainHandler != null) {
                    mainHandler.post(new AltPodcastToastRunnable(this));
                }
            }
        }
    }


    /**
     * Saves the state of the current activity in the event that the 
     * orientation changes.
     *
     * @param outState bundle to store the current instance state
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Also kept in listState, which onResume applies and then clears.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Saved only while an info lookup is pending. onCreate reads a missing entry as null.
        if (trackInfoItem != null) {
            outState.putParcelable(SI_GETTING_TRACK_INFO, trackInfoItem);
        }

        outState.putBoolean(SI_SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is read from the live dialog, so a fresh value is saved only while the
        // dialog is showing. Otherwise the stored key is left out.
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(SI_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(SI_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(SI_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(SI_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(SI_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(SI_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(SI_TRACK_INFO_DESCRIPTION, trackInfoDescription);

        // set indicator for progress bar if we're loading existing playlist
        outState.putBoolean(SI_REFRESH_PROGRESS_ACTIVE, refreshInProgress);
        // needRefreshAction and playlistExpandable are saved so onCreate can keep them while the
        // manager is busy.
        outState.putBoolean(SI_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(SI_MUST_EXPAND_PLAYLIST, playlistExpandable);

        outState.putString(SI_STATUS_TEXT, statusText);
    }


    private static final int MENU_CONTEXT_SET_RINGTONE = 1;
    private static final int MENU_CONTEXT_SET_NOTIFICATION = 2;
    private static final int MENU_CONTEXT_SET_ALARM = 3;
    private static final int MENU_CONTEXT_SHARE = 4;
    private static final int MENU_CONTEXT_SHOW_TRACK_INFO = 6;
    private static final int MENU_CONTEXT_PLAY = 15;
    private static final int MENU_CONTEXT_PAUSE = 16;
    private static final int MENU_CONTEXT_STOP = 17;
    private static final int MENU_CONTEXT_REWIND = 18;
    private static final int MENU_CONTEXT_DELETE = 19;
    private static final int MENU_CONTEXT_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_CONTEXT_DOWNLOAD = 12;
    private static final int MENU_CONTEXT_CANCEL_DOWNLOAD = 13;
    private static final int MENU_CONTEXT_STREAM = 14;

    /**
     * Creates a string that represents the specified item.
     *
     * @param item item to describe
     *
     * @return a string that represents the specified
     */
    private String describeItem(AudioItem item) {
        // Create description: "I am listening to" ...
        String nowPlaying = "";
        // A null item, or one with neither title nor URI, leaves nowPlaying empty, and the result
        // is the listening_to string around an empty text.
        if (item != null) {
            String trackTitle = item.getTitle();
            if ((trackTitle != null) && (trackTitle.length() > 0)) {
                String trackArtist = item.getArtist();
                String trackAlbum =
                        item.getAlbum();
                String trackYear =
                        item.getDate();
                boolean hasArtist = (trackArtist != null) &&
                        (trackArtist.length() > 0);
                boolean hasAlbum = (trackAlbum != null) &&
                        (trackAlbum.length() > 0);
                boolean hasYear = (trackYear != null) &&
                        (trackYear.length() > 0);
                // Details are wrapped in parentheses in the order artist, album, date, comma
                // separated, skipping missing parts. Title Ep 1 with artist Ann and no album or
                // date gives Ep 1 (Ann) followed by a space and the URI.
                if (hasArtist || hasAlbum || hasYear) {
                    trackTitle += " (";
                    if (hasArtist) {
                        trackTitle += trackArtist;
                        if (hasAlbum) {
                            trackTitle += ", " + trackAlbum;
                        }
                        if (hasYear) {
                            // The date string is parsed by DateParser and formatted by DateUtils
                            // as an abbreviated date, so the text follows the device locale.
                            trackTitle += ", " + DateUtils.formatDateTime(this,
                                    DateParser.parse(trackYear).getTime(),
                                       DateUtils.FORMAT_ABBREV_ALL
                                            | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (hasAlbum) {
                        trackTitle += trackAlbum;
                        if (hasYear) {
                            trackTitle += ", " + DateUtils.formatDateTime(this,
                                    DateParser.parse(trackYear).getTime(),
                                       DateUtils.FORMAT_ABBREV_ALL
                                            | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (hasYear) {
                        trackTitle += DateUtils.formatDateTime(this,
                                DateParser.parse(trackYear).getTime(),
                                   DateUtils.FORMAT_ABBREV_ALL
                                        | DateUtils.FORMAT_SHOW_DATE);
                    }
                    trackTitle += ")";
                }
                // trackTitle can't be empty here, so a space always separates it from the URI.
                if (trackTitle.length() > 0) {
                    trackTitle += " ";
                }
                trackTitle += item.getUri();
                nowPlaying = trackTitle;
            } else {
                // Without a title, the URI alone is used, if there is one.
                trackTitle = item.getUri();
                if ((trackTitle != null) && (trackTitle.length() > 0)) {
                    nowPlaying = item.getUri();
                }
            }
        }

        // The text is inserted into the listening_to format string.
        return getString(R.string.listening_to, nowPlaying);
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {

        boolean consumed = false;
        Intent intent = null;

        // Items carry the row position as their id and the action as their group id, as set in
        // onCreateContextMenu.
        int trackSelected = item.getItemId();
        // An id of -1 isn't one of this class's items and goes straight to the superclass.
        if (trackSelected != -1) {
            consumed = true;

            // listOffset turns the row position into a playlist index, as onCreateContextMenu
            // does.
            trackSelected += listOffset;

            switch (item.getGroupId()) {
                case MENU_CONTEXT_SET_RINGTONE:
                    // Ringtone, notification and alarm actions run only when their enabled flag is
                    // set, which onCreateContextMenu never adds items for here.
                    if (ringtoneMenuEnabled) {
                        setAsRingtone(trackSelected,
                                RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case MENU_CONTEXT_SET_NOTIFICATION:
                    if (notificationMenuEnabled) {
                        setAsRingtone(trackSelected,
                                RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case MENU_CONTEXT_SET_ALARM:
                    if (alarmMenuEnabled) {
                        setAsRingtone(trackSelected,
                                RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case MENU_CONTEXT_SHARE:
                    if (shareMenuEnabled) {
                        if (playlist != null) {
                            // A null item or a missing playlist shows an error toast, leaving
                            // intent null so nothing is started.
                            AudioItem itemToShare = playlist.getItem(trackSelected);
                            if (itemToShare != null) {
                                // Create description of the item to share
                                String sendMsg = describeItem(itemToShare);

                                // If the text is blank, fill it in from the app's name
                                if (sendMsg.length() == 0) {
                                    sendMsg = getString(R.string.listening_to,
                                            UiHelper.getActivityTitle(this,
                                                    themeIndex));
                                }

                                // Create intent to show chooser
                                intent = new Intent(Intent.ACTION_SEND);
                                // A plain-text ACTION_SEND intent, which startActivity hands to
                                // whatever app accepts it.
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, sendMsg);
                            } else {
                                Toast.makeText(Podcast4253.this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        } else {
                            Toast.makeText(Podcast4253.this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                            intent = null;
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                case MENU_CONTEXT_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem currentItem = playlist.getItem(trackSelected);
                        // Items that aren't downloadable, and live streams, are never downloaded.
                        if ((currentItem != null) && currentItem.isDownloadable()
                                && !currentItem.getType().isLiveStream()) {
                            // With the cache service bound, the download is requested directly.
                            // Otherwise a DOWNLOAD intent starts the service with AUTOPLAY true,
                            // and the cache receiver plays the track once DOWNLOADED or
                            // ALREADY_IN_CACHE arrives.
                            if (audioCache != null) {
                                audioCache.download(currentItem.getUri(),
                                    false, true);
                            } else {
                                Intent cacheIntent = new Intent(
                                        "com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI",
                                        currentItem.getUri());

                                // play the file once it is downloaded
                                cacheIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY",
                                        true);

                                startService(cacheIntent);
                            }
                        }
                    }
                    break;

                case MENU_CONTEXT_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem currentItem = playlist.getItem(trackSelected);
                        if ((currentItem != null) && currentItem.isDownloadable()
                                && !currentItem.getType().isLiveStream()) {
                            // Same two paths as download-and-play, but the intent carries AUTOPLAY
                            // false, so the cache receiver won't start playback.
                            if (audioCache != null) {
                                audioCache.download(currentItem.getUri(),
                                    false, false);
                            } else {
                                Intent cacheIntent =
                                        new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI",
                                        currentItem.getUri());

                                // don't play the file after downloading
                                cacheIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY",
                                        false);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;

                case MENU_CONTEXT_DELETE:
                    if (playlist != null) {
                        AudioItem currentItem = playlist.getItem(trackSelected);
                        if (currentItem != null) {
                            // Deletion goes through the bound service when there is one, or
                            // through a DELETE intent otherwise. The cache receiver toasts when
                            // DELETED arrives for a URI in this playlist.
                            if (audioCache != null) {
                                audioCache.deleteItem(currentItem.getUri());
                            } else {
                                Intent cacheIntent =
                                        new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null,
                                            getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI",
                                        currentItem.getUri());
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;

                case MENU_CONTEXT_CANCEL_DOWNLOAD:
                    // Cancelling needs the bound cache service and has no intent fallback, so
                    // nothing happens while it is unbound.
                    if ((playlist != null) && (audioCache != null)) {
                        AudioItem currentItem = playlist.getItem(trackSelected);
                        if (currentItem != null) {
                            audioCache.cancelDownload(currentItem.getUri());
                        }
                    }
                    break;
                case MENU_CONTEXT_PLAY:
                    // Play and Stream both go through playTrack, which resumes from the cached
                    // position when one is stored.
                    playTrack(trackSelected);
                    break;
                case MENU_CONTEXT_STREAM:
                        playTrack(trackSelected);
                    break;
                case MENU_CONTEXT_PAUSE:
                    if (audioService != null) {
                        // Pause, Stop and Rewind act on the service only when it holds this
                        // playlist and the chosen row is its current track.
                        boolean currentPlaylistPlaying =
                                (playlist != null) &&
                                (playlist.isSamePlaylist(audioService.getPlaylist()))
                                        && playlist.isCurrentIndex(trackSelected);
                        if (currentPlaylistPlaying) {
                            // refresh and setActive run before the PAUSE intent, in the same order
                            // playTrack uses before PLAY.
                            audioService.refresh();
                            audioService.setActive(true);
                            startService(new Intent(audioService.getPauseAction(), null,
                                    this, audioService.getClass()));
                        }
                    }
                    break;
                case MENU_CONTEXT_STOP:
                    if (audioService != null) {
                        boolean currentPlaylistPlaying =
                                (playlist != null) &&
                                (playlist.isSamePlaylist(audioService.getPlaylist()))
                                        && playlist.isCurrentIndex(trackSelected);
                        if (currentPlaylistPlaying) {
                            audioService.refresh();
                            audioService.setActive(true);
                            startService(new Intent(audioService.getStopAction(), null,
                                    this, audioService.getClass()));
                        }
                    }
                    break;
                case MENU_CONTEXT_REWIND:
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean currentPlaylistPlaying =
                                    (playlist != null) &&
                                    (playlist.isSamePlaylist(audioService.getPlaylist()))
                                            && playlist.isCurrentIndex(trackSelected);
                            // indicate something changed if rewind reset cache value
                            boolean somethingChanged = false;
                            if (currentPlaylistPlaying) {
                                audioService.refresh();
                                audioService.setActive(true);
                                // Rewinding the playing track seeks to 0 and clears its saved
                                // resume position. For any other row, only the saved position is
                                // cleared, and only while the cache service is bound.
                                audioService.seekTo(0);
                                // reset the saved position
                                if (audioCache != null) {
                                    audioCache.setPosition(playlist.getUri(trackSelected), 0);
                                }
                                somethingChanged = true;
                            } else if (audioCache != null) {
                                // reset the saved position
                                audioCache.setPosition(playlist.getUri(trackSelected), 0);
                                somethingChanged = true;
                            }
                            // Rows are redrawn only when a position was actually reset, so their
                            // resume state updates.
                            if (somethingChanged) {
                                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;

                case MENU_CONTEXT_SHOW_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem targetItem = playlist.getItem(trackSelected);
                        if (targetItem != null) {
                            targetItem.getType().isLiveStream();
                            // trackInfoItem tells onPrepareDialog which item to load. showDialog
                            // then runs onPrepareDialog, which starts the lookup.
                            trackInfoItem = targetItem;
                            showDialog(DIALOG_LOAD_TRACK_INFO);
                        }
                    }

                    break;

                default:
                    // Unknown group ids are passed to the superclass, whose return value becomes
                    // the result.
                    consumed = super.onContextItemSelected(item);
            }
        } else {
            consumed = super.onContextItemSelected(item);
        }

        return consumed;
    }

    /**
     * Sets the specified item, defined by its ordering in current audio list,
     * as the device ringtone, and notification of the specified type.
     *
     * @param trackSelected position of item to set as ringtone
     * @param ringtoneType ringtone type as defined in RingtoneManager
     */
    private void setAsRingtone(int trackSelected, int ringtoneType) {

        // Check for external storage, abort if none is found
        if (Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState())) {
            // Mounted external storage is required. Without it a toast names the sound type, for
            // example ringtone or alarm sound.
            if (playlist != null) {
                AudioItem itemToSet = null;
                // isValidIndex keeps getItem from being called with a position outside the
                // playlist. An invalid index ends in the could-not-get-item toast.
                if (playlist.isValidIndex(trackSelected)) {
                    itemToSet = playlist.getItem(trackSelected);
                }
                if (itemToSet != null) {
                    // a live stream can't be set as ringtone
                    if (!itemToSet.getType().isLiveStream()) {
                        // Setting a ringtone needs a phone
                        TelephonyManager telPhone =
                                (TelephonyManager) getSystemService(
                                    Context.TELEPHONY_SERVICE);
                        // A null TelephonyManager counts as having a phone. PHONE_TYPE_NONE only
                        // blocks the ringtone type; notification and alarm sounds are still set.
                        boolean phoneAvailable =
                                (telPhone == null) ||
                                (telPhone.getPhoneType() !=
                                TelephonyManager.PHONE_TYPE_NONE);
                        if (!phoneAvailable &&
                                (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                            // Display error and exit method
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // Start service to set ringtone.
                            Intent setRingtoneIntent =
                                    new Intent(Podcast4253.this, SetRingtoneService.class);
                            // The service receives the item, the playlist folder and the type. Its
                            // outcome comes back as RINGTONE_SET or ERROR to the ringtone
                            // receiver.
                            setRingtoneIntent.putExtra(
                                    "com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_ITEM",
                                    itemToSet);
                            setRingtoneIntent.putExtra(
                                    "com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            setRingtoneIntent.putExtra(
                                    "com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_TYPE",
                                    ringtoneType);
                            startService(setRingtoneIntent);
                        }
                    } else {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                    ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                        ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its display name. Any other type throws
     * IllegalArgumentException, so callers pass only the three types handled here.
     */
    private String ringtoneTypeName(int ringtoneType) {
        String result;

        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return result;
    }

    /**
     * Sets the repeat mode and shows the given message.
     *
     * @param repeatMode new repeat mode
     * @param message message to show, or null
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        // The mode is applied to the service and the playlist, then its name is stored under
        // REPEAT_MODE. onClick reads that value back to choose the next mode in the cycle.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        // remember the repeat mode
        SharedPreferences preferences = getSharedPreferences(
                "com.mivorio.dev236075.app249955.SoundBoardActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                // commit writes synchronously, so the new mode is stored before the next tap reads
                // it.
                editor.commit();
            }
        }

        // A null or empty message, as the options-menu repeat items pass, changes the mode without
        // any toast.
        if ((message != null) && (message.length() > 0)) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * Returns true if the file of the given uri is in the cache.
     *
     * @param activity activity with the cache service
     * @param uri uri of the file
     *
     * @return true if the cached file exists
     */
    static boolean isCachedFile(Podcast4253 activity, String uri) {
        // False when the cache service is unbound or the URI is null or empty. Otherwise true only
        // when a file exists at the path the cache reports for that URI.
        return (activity.audioCache != null) && (uri != null) && (uri.length() > 0)
                && new File(activity.audioCache.getPath(uri)).exists();
    }

    /**
     * Hands the given playlist to the audio service, keeping the current
     * track if the service plays the same list.
     *
     * @param activity activity with the audio service
     * @param newPlaylist playlist to hand to the service
     */
    static void syncWithService(Podcast4253 activity, Playlist newPlaylist) {
        // Does nothing without a bound service or a new playlist.
        if ((activity.audioService != null) && (newPlaylist != null)) {
            Playlist audioPlaylist = activity.audioService.getPlaylist();
            // When the service has no playlist yet, the new list is handed over without copying
            // index or state.
            if (audioPlaylist != null) {
                Playlist.logState();
                // If the service's list matches the activity's current list, only the playback
                // state is copied. If it isn't even the same playlist as the new one, the method
                // returns and the service keeps its list.
                if (!audioPlaylist.matches(activity.playlist)) {
                    if (!audioPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int currentTrack = audioPlaylist.getCurrentIndex();

                    // if not pointing at the current track, look it up in the new list
                    if ((currentTrack == -1) ||
                            !AudioItem.isSameItem(audioPlaylist.getItem(currentTrack),
                                activity.audioService.getCurrentItem())) {
                        AudioItem audioNow = activity.audioService.getCurrentItem();
                        if (audioNow != null) {
                            currentTrack = newPlaylist.indexOf(audioNow);
                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOf(audioNow.getUri());
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }

                    // An index of -1 or one out of range leaves the new list's current index as it
                    // was.
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // The service's playback state is copied whenever the service has a playlist,
                // before the list is handed back and refreshed.
                newPlaylist.setState(activity.audioService.getPlaybackState());
            }

            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.refresh();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Get the position of the item in the list (in the #_ format, not id)
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // info.position is the row. Adding listOffset gives the playlist index, while every item
        // stores info.position and onContextItemSelected adds listOffset again.
        int trackSelected = info.position;
        trackSelected += listOffset;

        if ((playlist != null) && playlist.isValidIndex(trackSelected)) {
            // Some devices must have a title or else it will
            // not be displayed
            AudioItem item = playlist.getItem(trackSelected);
            if (item != null) {
                // A title is always set, with a fallback string when the item is null.
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // All per-track actions need the bound cache service. Without it only Share is
            // offered.
            if (audioCache != null) {
                // items that can be downloaded and are not cached yet
                if ((item != null) && item.isDownloadable() &&
                        !item.isLocal() &&
                        !(audioCache.isCached(item.getUri()))) {

                    // Download options show for uncached remote items whose status is none of
                    // QUEUED, DOWNLOADING, DOWNLOADED or PLAYING. Download and play is also hidden
                    // while the item is STREAMING.
                    if (showDownloadOptions) {
                        // Download only if not already downloaded, or about to be downloaded
                        boolean itemNeedsToDownload;

                        if (audioCache != null) {
                            CacheState currentStatus =
                                    audioCache.getStatus(item.getUri());
                            itemNeedsToDownload = (currentStatus != CacheState.QUEUED) &&
                                    (currentStatus != CacheState.DOWNLOADING) &&
                                    (currentStatus != CacheState.DOWNLOADED) &&
                                    (currentStatus != CacheState.PLAYING);
                        } else {
                            itemNeedsToDownload = false;
                        }

                        if (itemNeedsToDownload) {
                            if (audioCache.getStatus(item.getUri()) != CacheState.STREAMING) {
                                menu.add(MENU_CONTEXT_DOWNLOAD_AND_PLAY, info.position, 0,
                                        R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(MENU_CONTEXT_DOWNLOAD, info.position, 0,
                                    R.string.audio_context_menu_download);
                        }
                    }

                    // A running download can be cancelled
                    boolean canCancelDownload;

                    if (audioCache != null) {
                        CacheState currentStatus =
                                audioCache.getStatus(item.getUri());
                        // Cancel is offered only while the status is DOWNLOADING.
                        canCancelDownload = currentStatus == CacheState.DOWNLOADING;
                    } else {
                        canCancelDownload = false;
                    }

                    if (canCancelDownload) {
                        menu.add(MENU_CONTEXT_CANCEL_DOWNLOAD, info.position, 0,
                                R.string.audio_context_menu_cancel_download);
                    }

                    // Offer streaming if not already streaming or downloaded
                    boolean canPlayFromCache;

                    if (audioCache != null) {
                        CacheState currentStatus =
                                audioCache.getStatus(
                                item.getUri());
                        // Stream is offered unless the item is already streaming, downloading,
                        // downloaded or playing.
                        canPlayFromCache =
                                (currentStatus != CacheState.STREAMING) &&
                                (currentStatus != CacheState.DOWNLOADING) &&
                                (currentStatus != CacheState.DOWNLOADED) &&
                                (currentStatus != CacheState.PLAYING);
                    } else {
                        canPlayFromCache = false;
                    }

                    if (canPlayFromCache) {
                        menu.add(MENU_CONTEXT_STREAM, info.position, 0,
                                R.string.audio_context_menu_stream);
                    }

                    // If there is a playback state for this track
                    boolean currentPlaylistPlaying =
                            (audioService != null) &&
                            (playlist.isSamePlaylist(audioService.getPlaylist())) &&
                            playlist.isCurrentIndex(trackSelected);
                    // Pause shows only while the service plays this row. Stop shows while it plays
                    // or is paused, together with Rewind when the service position is above 0.
                    if (currentPlaylistPlaying && audioService.isPlaying()) {
                        menu.add(MENU_CONTEXT_PAUSE, info.position, 0,
                                R.string.audio_context_menu_pause);
                    }

                    if (currentPlaylistPlaying && (audioService.isPlaying() ||
                            audioService.isPaused())) {
                        menu.add(MENU_CONTEXT_STOP, info.position, 0,
                                R.string.audio_context_menu_stop);

                        if ((audioService != null) &&
                                (audioService.getPosition() > 0)) {
                            // Allow user to reset saved position
                            menu.add(MENU_CONTEXT_REWIND, info.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else {
                        // If previous playback position exists, offer to roll it back
                        int previousPosition = audioCache.getPosition(item.getUri());
                        // For rows that aren't current, Rewind depends on the resume position the
                        // cache keeps for the URI. A value of 0 or less offers no Rewind.
                        if (previousPosition > 0) {
                            menu.add(MENU_CONTEXT_REWIND, info.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    }
                } else {
                    // Cached or local items get Play unless this row is playing, Pause while
                    // playing or preparing, Stop unless stopped, and Delete only when cached.
                    boolean currentPlaylistPlaying =
                            (audioService != null) &&
                            (playlist.isSamePlaylist(audioService.getPlaylist())) &&
                            playlist.isCurrentIndex(trackSelected);
                    // The state comes from the activity's playlist, which syncWithService copies
                    // from the service.
                    PlaybackState playState = playlist.getState();

                    // Offer to play the track if it is not already playing
                    // or if the playlist is not playing the selected item.
                    if (!currentPlaylistPlaying || (playState != PlaybackState.Playing)) {
                        menu.add(MENU_CONTEXT_PLAY, info.position, 0,
                                R.string.audio_context_menu_play);
                    }

                    if (currentPlaylistPlaying) {
                        if ((playState == PlaybackState.Playing) ||
                                (playState == PlaybackState.Preparing)) {
                            menu.add(MENU_CONTEXT_PAUSE, info.position, 0,
                                    R.string.audio_context_menu_pause);
                        }
                        if (playState != PlaybackState.Stopped) {
                            menu.add(MENU_CONTEXT_STOP, info.position, 0,
                                    R.string.audio_context_menu_stop);
                        }
                        if ((audioService != null) &&
                            (audioService.getPosition() > 0)) {
                            // Allow user to reset saved position
                            menu.add(MENU_CONTEXT_REWIND, info.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else {
                        // If previous playback position exists, offer to roll it back
                        int previousPosition = audioCache.getPosition(
                                item.getUri());
                        if (previousPosition > 0) {
                            menu.add(MENU_CONTEXT_REWIND, info.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    }

                    // only cached items can be deleted
                    if ((item != null) && audioCache.isCached(
                            item.getUri())) {
                        menu.add(MENU_CONTEXT_DELETE, info.position, 0,
                                R.string.audio_context_menu_delete);
                    }

                }
            }

            // Share is added for every valid row while shareMenuEnabled is set, whether or not the
            // cache service is bound.
            if (shareMenuEnabled) {
                menu.add(MENU_CONTEXT_SHARE, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }

    }

    /**
     * Calls the AudioService to start a track.
     *
     * @param index position of track to start
     */
    final void playTrack(int index) {
        // The current index is set before the service receives the playlist, so it starts from
        // this track.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        // The adapter supplies the item whose URI keys the saved resume position.
        AudioItem item =
                (AudioItem) getListAdapter().getItem(index);

        if ((item != null) && (audioService != null))  {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setActive(true);
            Intent playIntent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", index);

            // resume from the saved position, if any
            if (audioCache != null) {
                int seekPosition = audioCache.getPosition(item.getUri());
                // A saved position of 0 is still sent as SEEK_TO; only negative values leave the
                // extra out, so the service gets no seek hint.
                if (seekPosition >= 0) {
                    playIntent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPosition);
                }
            }
            startService(playIntent);

            // the title view is looked up again when needed
            trackTitleView = null;

            // If the service isn't bound yet, the same play intent is used to bind it.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(playIntent, audioServiceConnection,
                        Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Called to allow items to appear in the options menu.
     *
     * @param menu Menu where items will be added.
     * 
     * @return true after menu is sucessfully created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        // Share stays only while shareOptionVisible is set. Its provider gets a share intent built
        // once, when the menu is created.
        if (shareOptionVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider =
                        (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // add the common action bar items
        UiHelper.addCommonMenuItems(inflater, menu, true);

        // Show the refresh action only if the playlist can be refreshed
        if (needRefreshAction) {
            // refreshMenuItem is kept so showRefreshProgress and hideRefreshProgress can swap its
            // action view. A spinner requested before the menu existed is shown now.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Prepares an options menu for viewing.
     *
     * @param menu the options menu
     *
     * @return true if view has been prepared correctly
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Go to current track is visible only when the service holds this playlist and that
        // playlist has a current index.
        MenuItem gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        if (gotoCurrentItem != null) {
            if ((playlist != null) && (audioService != null)) {
                // Show the item only if this playlist has a current track
                boolean isCurrentPlaylistTrackPlaying =
                        playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrackIndex =
                        playlist.getCurrentIndex();
                if (isCurrentPlaylistTrackPlaying &&
                        (currentTrackIndex != -1)) {
                    gotoCurrentItem.setVisible(true);
                } else {
                    gotoCurrentItem.setVisible(false);
                }
            } else {
                gotoCurrentItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityHooks.onStart(this);

        UiHelper.updateActionBar(getSupportActionBar(), themeIndex);

        // always get reference to newest preferences
        streamMode = PodcastPreferences.getDefaultPlayMode(this);

        // startAudioService skips binding when the service is already bound or binding.
        startAudioService();

        // audioCacheConnecting keeps repeated onStart calls from binding the cache service again
        // until audioCacheBound is set. onStop resets both after unbinding.
        if (!audioCacheBound && !audioCacheConnecting) {
            audioCacheConnecting = true;

            // Start and bind the cache service to check for download status changes
            Intent cacheIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START",
                    null, this, AudioCacheService.class);
            bindService(cacheIntent, audioCacheConnection,
                    Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created only when null. onStop unregisters it and sets it back to null,
        // so each start and stop pair registers it exactly once.
        if (audioCacheReceiver == null) {
            IntentFilter cacheFilter =
                    new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioCacheReceiver = new Podcast4253$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, cacheFilter);
            }
        }

        if (audioServiceReceiver == null) {
            IntentFilter audioFilter =
                    new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Podcast4253$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter =
                    new IntentFilter("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Podcast4253$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter playlistFilter =
                    new IntentFilter("com.mivorio.dev236075.app249955.Podcast4253.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev236075.app249955.Podcast4253.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev236075.app249955.Podcast4253.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev236075.app249955.Podcast4253.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev236075.app249955.Podcast4253.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Podcast4253$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, playlistFilter);
            }
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists react. A manager status of EXPANDED expands again, SAVED
        // reloads the file with the same one-day limit as onCreate, and any other status does
        // nothing.
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Podcast4253_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Saves the list position and playback state.
     */
    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        // Scroll position and playback state are saved on every pause, so bindListAdapter restores
        // a current position.
        savePlaybackState();
        retainingConfig = false;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is saved unless the manager is already saving or expanding it, so no second
        // save starts while one is running.
        if (playlistExpandable && !Podcast4253_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // A running cache load is cancelled and dropped, so it doesn't continue after the screen
        // stops.
        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }

        // serviceBinding is cleared along with serviceBound, so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        // The adapter's cache store is cleared before the cache service is unbound, so rows no
        // longer read from it once unbound.
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore(null);
        }

        if (audioCacheBound) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheConnecting = false;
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

        // Cached views are dropped so the next start looks them up again, and any refresh spinner
        // is cleared.
        trackTitleView = null;
        progressBar = null;
        hideRefreshProgress();
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();

        // A pending track-info lookup is cancelled so it stops with the activity.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        trackInfoItem = null;
        audioService = null;

        // Drawables are detached from the cover image before the view reference is released.
        if (coverImage != null) {
            coverImage.setImageDrawable(null);
            coverImage.setBackgroundDrawable(null);
            coverImage = null;
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Saves the scroll position of the list and the playlist state, so that
     * the list is at the same place when the user returns.
     */
    private void savePlaybackState() {
        // Save the last topIndex
        int topIndex =
                getListView().getFirstVisiblePosition();

        // Retrieve the top view pixel offset
        android.graphics.Point pos = new android.graphics.Point();
        // The first visible row's index and its pixel offset are saved together, so
        // setSelectionFromTop can restore the exact scroll. An empty list saves offset 0.
        View topView = getListView().getChildAt(0);
        if (topView == null) {
            pos.y = 0;
        } else {
            pos.y = topView.getTop();
        }

        // Store these in the app instance storage for the scrolling state
        SharedPreferences scrollState =
                getPreferences(MODE_PRIVATE);
        if (scrollState != null) {
            SharedPreferences.Editor scrollEditor = scrollState.edit();
            if (scrollEditor != null) {
                scrollEditor.putInt("listIndex", topIndex);
                scrollEditor.putInt("listTop", pos.y);

                // The playback state name and current index are stored only when a playlist
                // exists.
                if (playlist != null) {
                    scrollEditor.putString("playerState",
                            playlist.getState().name());
                    scrollEditor.putInt("currentTrack",
                            playlist.getCurrentIndex());
                }

                scrollEditor.commit();
            }
        }

    }

    /**
     * Returns true if the audio service plays the current playlist.
     *
     * @return true if current playlist is playing.
     */
    final boolean isCurrentPlaylistPlaying() {
        boolean result;

        // True when the service holds this playlist, whatever its playback state. False with no
        // service or no playlist.
        if (audioService != null) {
            result = (playlist != null) &&
                    (playlist.isSamePlaylist(audioService.getPlaylist()));
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Binds the audio service if it is not bound or binding yet.
     */
    final void startAudioService() {
        // start and bind the audio service
        if (!serviceBound && !serviceBinding) {
            // serviceBinding is set before bindService, so calls made until the connection is
            // established don't bind again.
            serviceBinding = true;
            Intent audioIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.START",
                    null, this, AudioService.class);
            audioIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
            bindService(audioIntent, audioServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Creates the appropriate intent for sharing music being played, or
     * just the current playlist title.
     *
     * @return intent for the share menu
     */
    private Intent createShareIntent() {
        String nowPlayingText = "";

        // An active service supplies its now-playing text, skipping the no_track placeholder, plus
        // the current item's URI. Otherwise the playlist's current item is described. If the text
        // is still empty, the activity title is used.
        if ((audioService != null) && audioService.isActive()) {
            String trackTitle = audioService.getNowPlayingText();
            if ((trackTitle != null) && (trackTitle.length() > 0) &&
                    !trackTitle.equals(getString(R.string.no_track))) {
                nowPlayingText = getString(R.string.listening_to, trackTitle);
            }
            AudioItem audioItem =
                    audioService.getCurrentItem();
            if (audioItem != null) {
                if (nowPlayingText.length() > 0) {
                    nowPlayingText += " ";
                }
                nowPlayingText += audioItem.getUri();
            }
        } else {
            if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                nowPlayingText = describeItem(playlist.getCurrentItem());
            }
        }

        if (nowPlayingText.length() == 0) {
            nowPlayingText = getString(R.string.listening_to,
                    UiHelper.getActivityTitle(this, themeIndex));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

        return intent;
    }

    /**
     * Shows the refresh/progress icon in the actionbar.
     */
    private void showRefreshProgress() {
        // Without the menu item, only the flag is set. onCreateOptionsMenu calls back here once
        // the item exists, and that call clears the flag.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            // show the progress once the menu is created in onCreateOptionsMenu
            refreshInProgress = true;
        }
    }

    /**
     * Hides the progress bar and restores the refresh button to operation.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // The flag is cleared even without a menu item, so a pending spinner won't appear when the
        // menu is created later.
        refreshInProgress = false;
    }

    /**
     * Starts loading the cache entries for the given activity.
     *
     * @param activity activity to load the cache entries for
     */
    static void startCacheLoad(Podcast4253 activity) {
        // The task is stored on the activity so onStop can cancel it.
        activity.cacheLoadTask = new CacheLoadTask(activity);
        if (activity.cacheLoadTask != null) {
            activity.cacheLoadTask.execute();
        }
    }

    /**
     * Accessors for CachedPlaylistScreen that return the live fields, so callers see null while a
     * service is unbound.
     */
    public Playlist getPlaylist() {
        return playlist;
    }

    public AudioService getAudioService() {
        return audioService;
    }

    public AudioCacheService getAudioCache() {
        return audioCache;
    }

    public boolean hasCachedFile(String uri) {
        return isCachedFile(this, uri);
    }

    /**
     * Looks the view up on every call, unlike the audio receiver, which keeps it in
     * timeCurrentView.
     */
    final void setCurrentTime(String time) {
        TextView currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Calls the playlist manager to save the current playlist
     */
    final void savePlaylist() {
        // ask the playlist manager to save the playlist
        Intent saveIntent =
                new Intent("com.mivorio.dev236075.app249955.Podcast4253.PlaylistManager.action.SAVE",
                    null, this, Podcast4253_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME",
                "Podcast4253_playlist.json");
        // The playlist is handed to the manager through its static setter before the SAVE intent
        // is started, so the manager holds it when the intent is handled.
        Podcast4253_PlaylistManager.setPlaylist(playlist);

        startService(saveIntent);
    }

    /**
     * Starts expanding the playlist. If the playlist can't be created, the
     * list adapter is bound to the current playlist.
     */
    final void expandPlaylist() {
        // The new playlist has the same name, modes and detail activity as the one onCreate
        // builds, but no tracks. The intent carries the resource array ids and file name and asks
        // the manager to save after expanding.
        Intent expandIntent = new Intent("com.mivorio.dev236075.app249955.Podcast4253.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast4253_PlaylistManager.class);

        Playlist expandedList =
                new PlaylistBuilder(this)
                .setName("Podcast4253/podcast_playlist_249955_236075_4253")
                .setExpandMode(ExpandMode.MANUAL)
                .setShuffleMode(getShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev236075.app249955.Podcast4253_Episode")
                .build();

        // If build returns null, the user is told and the adapter is bound to the current playlist
        // instead.
        if (expandedList != null) {
            // Save the new playlist to the manager.
            Podcast4253_PlaylistManager.setPlaylist(expandedList);

            expandIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILES_RES_ID",
                     R.array.Podcast4253_track_files);
            expandIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TITLES_RES_ID",
                     R.array.Podcast4253_track_titles);
            expandIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                     R.array.Podcast4253_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                     R.array.Podcast4253_track_types);
            expandIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME",
                    "Podcast4253_playlist.json");
            expandIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(expandIntent);
            // The spinner stays until PLAYLIST_EXPANDED arrives or an ERROR with status
            // ERROR_EXPANDING.
            showRefreshProgress();
        } else {
            Toast.makeText(Podcast4253.this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }

    /**
     * Returns the shuffle mode to use for the playlist.
     *
     * @return the shuffle mode
     */
    final ShuffleMode getShuffleMode() {
        // Uses the playlist's mode first, then the service's, and SEQUENTIAL when neither exists.
        ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getShuffleMode();
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Offer the download options in the context menu.
     */
    private static boolean showDownloadOptions = true;

    /** This task gets the info of a track. */
    Cancelable loadTask;

    /**
     * Called when user clicks one of the view buttons like Play.
     *
     * @param view view that has been clicked
     */
    @Override
    public void onClick(View view) {

        if (view != null) {
            int buttonId = view.getId();

            // Play starts at the playlist's current index, or at 0 with no playlist.
            if (buttonId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent playIntent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                    startService(playIntent);
                }
            } else if (buttonId == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (buttonId == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (buttonId == R.id.prev) {

                // If this playlist is currently playing a song, send a notification
                // to the service.
                if (isCurrentPlaylistPlaying()) {
                    // Prev and next go to the service when it holds this playlist. Otherwise only
                    // the playlist's current index moves and the rows are redrawn.
                    Intent prevIntent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(prevIntent);
                } else {
                    // Otherwise, just go to the previous track.
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (buttonId == R.id.next) {

                // If this playlist is currently playing a song, send a notification
                // to the service.
                if (isCurrentPlaylistPlaying()) {
                    Intent nextIntent = new Intent(audioService.getSkipAction(),
                            null, this, audioService.getClass());
                    startService(nextIntent);
                } else {
                    // Otherwise, just go to the next song.
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (buttonId == R.id.indicator_shuffle_box) {
                // Switches from SEQUENTIAL to SHUFFLE. Any other current mode goes to SEQUENTIAL.
                ShuffleMode nextMode =
                        (getShuffleMode() == ShuffleMode.SEQUENTIAL) ?
                            ShuffleMode.SHUFFLE :
                            ShuffleMode.SEQUENTIAL;
                String message = (nextMode == ShuffleMode.SHUFFLE) ?
                    getString(R.string.audio_shuffle_is_on) :
                    getString(R.string.audio_shuffle_is_off);
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                if (audioService != null) {
                    audioService.setShuffleMode(nextMode);
                }
                if (playlist != null) {
                    playlist.setShuffleMode(nextMode);
                }
            } else if (buttonId == R.id.indicator_repeat_box) {

                // increment current repeat mode
                SharedPreferences repeatPreferences = getSharedPreferences(
                        "com.mivorio.dev236075.app249955.SoundBoardActivity", MODE_PRIVATE);
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back, starting from the value
                // setRepeatMode stored. With nothing stored it starts from OFF, so the first tap
                // picks ONE_TRACK. valueOf throws if the stored name isn't a RepeatMode.
                RepeatMode repeatMode = RepeatMode.valueOf(repeatPreferences.getString(
                        "REPEAT_MODE", RepeatMode.OFF.name()));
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

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int trackIndex = listOffset + position;
        // A row click opens the episode screen at playlist index listOffset plus position.
        if (trackIndex >= 0) {
            // open the episode screen for the selected track
            Intent intent = new Intent(this, Podcast4253_Episode.class);
            // CLEAR_TOP reuses an episode screen already on the back stack instead of stacking
            // another one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", trackIndex);
            // The playlist is handed to the manager before launch, so it is available together
            // with the TRACK_INDEX extra.
            Podcast4253_PlaylistManager.setPlaylist(playlist);
            ActivityHooks.launch(this, new StartActivityRunnable(this, intent));
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Each case here sets handled. Anything not handled goes on to UiHelper and then to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expansion replaces the playlist, so the list
                // can return to it.
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on: {
                ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                if (audioService != null) {
                    audioService.setShuffleMode(shuffleMode);
                }
                if (playlist != null) {
                    playlist.setShuffleMode(shuffleMode);
                }
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
                if (audioService != null) {
                    audioService.setShuffleMode(shuffleMode);
                }
                if (playlist != null) {
                    playlist.setShuffleMode(shuffleMode);
                }
                handled = true;
                break;
            }
            case R.id.repeat_mode_off:
                // Repeat items count as handled only when there is a playlist. Without one they
                // fall through to UiHelper and the superclass.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.goto_current_track:
                if ((playlist != null) && (audioService != null)) {
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentTrack = playlist.getCurrentIndex();
                    // Opens the episode screen at the playing track only when the service holds
                    // this playlist and it has a current index. Otherwise a toast says there is
                    // none.
                    if (samePlaylist && (currentTrack != -1)) {
                        Intent intent = new Intent(this, Podcast4253_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentTrack);
                        Podcast4253_PlaylistManager.setPlaylist(playlist);
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled || UiHelper.handleMenuItem(this, item)
                || super.onOptionsItemSelected(item);
    }


    private static final int DIALOG_ABOUT = 0;

    /**
     * Creates the dialog with the given id.
     *
     * @param id one of the dialog IDs of this class
     *
     * @return dialog window to display to the user
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result;

        // Managed dialogs are created once per id and reused. onPrepareDialog refreshes them each
        // time they are shown.
        switch (id) {
            
            case DIALOG_ABOUT:
                result = AboutDialog.createAboutDialog(this);
                break;
                

            // Track info
            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                // trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
                // child views.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder trackInfoBuilder =
                        new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                            new AltPodcastDialogClickListener(this))
                       .setOnCancelListener(
                            new AltPodcastCancelListener(this));
                result = trackInfoBuilder.create();
                break;

            // Loading track info
            case DIALOG_LOAD_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(
                        getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);

                // Cancelling the progress dialog is passed to a listener that receives this
                // activity.
                progressDialog.setOnCancelListener(
                        new AltPodcastTaskCancelListener(this));

                result = progressDialog;
                break;

            default:
                result = super.onCreateDialog(id);
                break;
        }

        return result;
    }

    /**
     * Handles a back press.
     */
    @Override
    public void onBackPressed() {

        // The hook runs before the superclass finishes the activity.
        ActivityHooks.onBackPressed(this);

        super.onBackPressed();
    }

}
