/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and announces each result with a broadcast. onHandleIntent branches on the action. LOAD reads a
 * file through PlaylistFile and checks its age, EXPAND builds a longer playlist from the static
 * current one plus four string-array resources through PlaylistExpander, and SAVE writes the
 * current playlist through PlaylistFile. Each step stores a PlaylistStatus in the status field and
 * in private SharedPreferences, which the static helpers such as readStatus read. CANCEL is
 * handled in onStartCommand on the main thread, setting flags the worker checks between steps;
 * EXPAND and SAVE need a prior LOAD or setCurrentPlaylist.
 */
package com.mivorio.dev236075.app249955;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Podcast4256_PlaylistManager extends IntentService {
  /**
   * Actions for onHandleIntent; CANCEL takes effect in onStartCommand instead, so it can interrupt
   * an intent that is still running on the worker thread.
   */
  public static final String ACTION_LOAD = "com.mivorio.dev236075.app249955.Podcast4256.PlaylistManager.action.LOAD";
  public static final String ACTION_EXPAND = "com.mivorio.dev236075.app249955.Podcast4256.PlaylistManager.action.EXPAND";
  public static final String ACTION_SAVE = "com.mivorio.dev236075.app249955.Podcast4256.PlaylistManager.action.SAVE";
  public static final String ACTION_CANCEL = "com.mivorio.dev236075.app249955.Podcast4256.PlaylistManager.action.CANCEL";

  /**
   * Broadcast actions for listeners, each sent with CATEGORY_DEFAULT; ERROR and
   * PLAYLIST_NOT_LOADED include the status name in EXTRA_STATUS.
   */
  public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev236075.app249955.Podcast4256.PlaylistManager.broadcast.PLAYLIST_LOADED";
  public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev236075.app249955.Podcast4256.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev236075.app249955.Podcast4256.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev236075.app249955.Podcast4256.PlaylistManager.broadcast.PLAYLIST_SAVED";
  public static final String BROADCAST_ERROR = "com.mivorio.dev236075.app249955.Podcast4256.PlaylistManager.broadcast.ERROR";

  /**
   * Extra keys used in both requests and broadcasts; unlike the action strings they have no
   * Podcast4256 segment.
   */
  public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev236075.app249955.PlaylistManager.extra.PLAYLIST_ID";
  public static final String EXTRA_FILENAME = "com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME";
  public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev236075.app249955.PlaylistManager.extra.FILES_RES_ID";
  public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev236075.app249955.PlaylistManager.extra.TITLES_RES_ID";
  public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev236075.app249955.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev236075.app249955.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  /**
   * Absent means one day; zero or a negative value disables the age check in loadPlaylist.
   */
  public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev236075.app249955.PlaylistManager.extra.MAX_AGE_MILLISECS";
  public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev236075.app249955.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  public static final String EXTRA_STATUS = "com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS";

  /**
   * Preferences file that holds the status under the key "STATUS", written by setStatus and read
   * by readStatus.
   */
  private static final String PREFERENCES_NAME = "com.mivorio.dev236075.app249955.Podcast4256.PlaylistManager";
  
  /**
   * Last status set by this instance; volatile because the worker thread writes it in
   * onHandleIntent while onDestroy reads it on the main thread.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Task for the current load or save, replaced by every loadPlaylist and savePlaylist call; the
   * main thread may mark it CANCELLED on a cancel request or in onDestroy.
   */
  private volatile PlaylistFile storage;
  /**
   * Expander created for each EXPAND request and kept afterwards, so that a cancel request or
   * onDestroy can stop it.
   */
  private volatile PlaylistExpander expander;
  
  /**
   * Set by a CANCEL intent and read by the LOAD and EXPAND branches; this class never sets it back
   * to false.
   */
  private volatile boolean cancelled;

  /**
   * Static so it survives each service instance: LOAD and EXPAND publish results here, and EXPAND
   * and SAVE take their input from it.
   */
  private static Playlist currentPlaylist;

  // deve essere un default constructor
  public Podcast4256_PlaylistManager() {
    // The name passed up labels the worker thread on which onHandleIntent runs.
    super("Podcast4256_PlaylistManager");

  }
  
  /**
   * Restituisce l'oggetto impostato durante l'ultima diffusione del broadcast BROADCAST_PLAYLIST_LOADED
   * o BROADCAST_PLAYLIST_EXPANDED, oppure tramite setCurrentPlaylist.
   */
  static Playlist getCurrentPlaylist() {
    // Null until a LOAD succeeds or setCurrentPlaylist is called.
    return currentPlaylist;    
  }
  
  /**
   * Returns the stored playlist only when the PlaylistFile is neither cancelled nor failed and its
   * data is within the age limit. Otherwise it returns null with STALE, NOT_FOUND or ERROR_LOADING
   * set for the caller to report. A load that ends cancelled or failed without throwing sets no
   * status here, so the status stays LOADING.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    Playlist result = null;
    
    storage = new PlaylistFile();
    if (storage != null) {
      try {
        // Taken before the read so the time spent loading is not counted in the data's age.
        long millisNow = System.currentTimeMillis();
        
        storage.load(this, filename);
        
        if (!(storage.isCancelled() || storage.isFailed())) {
          // Age of the stored data, from the timestamp that the PlaylistFile exposes after load.
          long diff = millisNow - storage.timestamp;
                    
          // Fresh when maxAgeMillis is zero or negative, or when the age falls in [0,
          // maxAgeMillis]; a future timestamp makes diff negative and counts as stale. Example:
          // maxAgeMillis 3600000 with diff 1800000 gives FRESH and returns the playlist.
          if ((maxAgeMillis <= 0L) || !((diff < 0L) || (diff > maxAgeMillis))) {
            result = storage.getPlaylist(this);
            
            setStatus(PlaylistStatus.FRESH);
          } else
            setStatus(PlaylistStatus.STALE);
        }
      } catch (FileNotFoundException e) {
        // FileNotFoundException is caught ahead of its superclass IOException, so a missing file
        // becomes NOT_FOUND rather than ERROR_LOADING.
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return result;
  }
  
  
  /**
   * Legge lo stato salvato nelle SharedPreferences.
   */
  static PlaylistStatus readStatus(ContextWrapper context) {
    // Usable from any component with a context, because the status lives in SharedPreferences and
    // not in the service. Returns UNKNOWN when nothing is stored; valueOf throws
    // IllegalArgumentException for a stored string that is not a PlaylistStatus name.
    PlaylistStatus status = PlaylistStatus.UNKNOWN; 
    SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
    if (preferences != null)
      if (preferences.contains("STATUS"))
        status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return status;
  }

  /**
   * Lets a caller provide the playlist that EXPAND and SAVE will use, without running a LOAD.
   */
  static void setCurrentPlaylist(Playlist currentPlaylist) {
    Podcast4256_PlaylistManager.currentPlaylist = currentPlaylist;
  }
  
  /**
   * Writes playlist to filename through a new PlaylistFile, moving from SAVING to SAVED and
   * broadcasting PLAYLIST_SAVED with the filename. A null playlist, a null or empty filename, or
   * an IOException all reach ERROR_SAVING and an error broadcast that carries the filename.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    Intent intent;
    
    if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
      setStatus(PlaylistStatus.SAVING);
    
      // Assigning storage lets a cancel request reach this save; onDestroy skips it because the
      // status is SAVING.
      storage = new PlaylistFile(playlist);
      if (storage == null)
        return;
      try {
        storage.save(this, filename);
        
        setStatus(PlaylistStatus.SAVED);
        
        intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
        
        // Returning here avoids the error path below, which every other route reaches.
        return;
      } catch (IOException e) {
        e.printStackTrace();          
      }
    }
    
    setStatus(PlaylistStatus.ERROR_SAVING);
    
    broadcastError(filename, null);
  }

  /**
   * Keeps the field and the persisted value in step; commit writes synchronously on the calling
   * thread, so readStatus sees the change once this returns.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    SharedPreferences sp = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
    if (sp != null) {
      SharedPreferences.Editor e = sp.edit();
      if (e != null) {
        e.putString("STATUS",status.name());
        e.commit();
      }
    }
  }
  
  /**
   * Sends the current status field, so callers set the failure status first; a null filename or
   * playlistId is omitted from the intent.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent intent;
    
    intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    
    intent.putExtra(EXTRA_STATUS, status.name());      
    if (filename != null)
      intent.putExtra(EXTRA_FILENAME, filename);
    if (playlistId != null)
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    
    sendBroadcast(intent);                  
  }

  /**
   * These checks use the persisted status, so they reflect the last setStatus call even after the
   * service has stopped.
   */
  static boolean isExpanding(ContextWrapper context) {
    return (readStatus(context) == PlaylistStatus.EXPANDING);
  }

  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus status;
    
    status = readStatus(context);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus status;
    
    status = readStatus(context);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate() {
    super.onCreate();

  }

  @Override
  public void onDestroy() {
    // Cancels an unfinished load task but not while the status is SAVING, so a save in progress
    // completes; a pending or running expansion is cancelled.
    if ((status != PlaylistStatus.SAVING) && (storage != null) && (storage.isPending() || storage.isRunning()))
      storage.state = TaskState.CANCELLED;
    
    if ((expander != null) && (expander.isPending() || expander.isRunning()))
      expander.cancel();
    
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    boolean savePlaylist;
    if (intent != null) {
      final String action = intent.getAction();
            // LOADING is set first so that isLoadingOrExpanding reports true during the read.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day when the request carries no limit.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                
                boolean broadcastNotLoaded;
                
                if ((filename != null) && (!"".equals(filename))) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    
                    broadcastNotLoaded = false;
                    
                    // A cancel that arrived during the read, through the flag or through either
                    // task, overrides a successful load and becomes CANCELLED_LOADING plus an
                    // error broadcast.
                    if (!cancelled && ((storage == null) || !storage.isCancelled()) && ((expander == null) || !expander.isCancelled())) {
                        boolean broadcastLoaded;
                        
                        broadcastLoaded = false;
                        
                        if (playlist != null)
                            broadcastLoaded = true;
                        
                        if (broadcastLoaded) {
                            if (playlist != null) {
                                Intent nofityOnPlaylistLoaded;
                                
                                nofityOnPlaylistLoaded = new Intent();
                                nofityOnPlaylistLoaded.setAction(BROADCAST_PLAYLIST_LOADED);
                                nofityOnPlaylistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before sending, so receivers can read it through
                                // getCurrentPlaylist when the broadcast arrives.
                                currentPlaylist = playlist;
                                nofityOnPlaylistLoaded.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(nofityOnPlaylistLoaded);
                            } 
                        } else {
                            // A null result without a cancel means STALE, NOT_FOUND or
                            // ERROR_LOADING, or still LOADING if the file reported failure without
                            // throwing; EXTRA_STATUS carries that value.
                            broadcastNotLoaded = true;
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        
                        broadcastError(filename, null);                             
                    }
                    
                    if (broadcastNotLoaded) {
                        final Intent notifyOnPlaylistNotLoaded = new Intent();
                        notifyOnPlaylistNotLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notifyOnPlaylistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        notifyOnPlaylistNotLoaded.putExtra(EXTRA_STATUS, status.name());
                        notifyOnPlaylistNotLoaded.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(notifyOnPlaylistNotLoaded);
                    }
                } else {
                    // A null or empty filename is rejected before the file is touched.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    
                    broadcastError(filename, null);
                }      
        } else
        if (ACTION_EXPAND.equals(action)) {
          // EXPANDING is set before the playlist check, so isExpanding reports true immediately.
          setStatus(PlaylistStatus.EXPANDING);
          
          Playlist playlist = currentPlaylist; // questo dovrebbe essere stato creato in ACTION_LOAD ma è perfettibile
          
          if (playlist != null){
            String playlistId = playlist.getId();
            // Ids default to 0 when absent, and getStringArray throws Resources.NotFoundException
            // for an id that does not exist, so callers supply all four.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);      
            // Saving after expansion needs the flag and a non-empty filename; a null filename
            // passes here, and savePlaylist then ends with ERROR_SAVING.
            savePlaylist = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            
            if (cancelled) {
              setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    
              // Clearing the local playlist stops it from being built or published; the checks
              // below then run with it null.
              broadcastError(null, playlist.getId());
              // playlist è a null
              playlist = null;
            } else if (playlist != null) {
              Resources resources;
              
              resources = getResources();
              if (resources != null) {
                // The expander starts from the current playlist's id and title, and build returns
                // the playlist that becomes currentPlaylist on success.
                expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                if (expander != null) {
                  final String[] files = resources.getStringArray(filesResId);
                  final String[] titles = resources.getStringArray(titlesResId);
                  final String[] descriptions = resources.getStringArray(descriptionsResId);
                  final String[] trackTypes = resources.getStringArray(trackTypesResId);
    
                  playlist = expander.addTracksFromResources(files, titles, descriptions, trackTypes).build();
                } else playlist = null;
              } else playlist = null;
            } else playlist = null;
            
            // A cancel during track addition is checked before the result, so a playlist already
            // built is discarded and not published.
            if ((expander != null) && expander.isCancelled()) {
              setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    
              broadcastError(null, playlistId);
            } else if (playlist != null) {
              setStatus(PlaylistStatus.EXPANDED);
              /*questo if è ridondante ma lo faccio lo stesso per coerenza rispetto al blocco uguale in BROADCAST_PLAYLIST_LOADED*/
              if (playlist != null) {
                Intent notifyOnPlaylistExpanded = new Intent();
                notifyOnPlaylistExpanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
                notifyOnPlaylistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                // Replaces the shared playlist with the expanded one before notifying, so later
                // SAVE requests write the expanded version.
                currentPlaylist = playlist;
                notifyOnPlaylistExpanded.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                sendBroadcast(notifyOnPlaylistExpanded);
              }
    
              // Runs on the same worker thread right after the broadcast, so the save ends before
              // the next queued intent starts.
              if (savePlaylist)
                savePlaylist(playlist, filename);
            } else {          
              setStatus(PlaylistStatus.ERROR_EXPANDING);
    
              broadcastError(null, playlistId);
            }        
          } else {
            // Neither a LOAD nor setCurrentPlaylist has supplied a playlist to expand.
            setStatus(PlaylistStatus.ERROR_EXPANDING);
  
            broadcastError(null, null);        
          }
        } else if (ACTION_SAVE.equals(action)) {
          // savePlaylist sets SAVING again and ends with ERROR_SAVING if no playlist is current or
          // the filename is null or empty.
          setStatus(PlaylistStatus.SAVING);
          
          savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
          // la cancellazione è gestita in onStartCommand
        }
      }
  }  
  
  /**
   * Runs on the main thread for every startService call, before the intent is queued for
   * onHandleIntent; this lets a cancel reach a task the worker thread is still running. The cancel
   * intent still goes to super, and onHandleIntent ignores it.
   */
  @Override
  public int onStartCommand (Intent intent, int flags, int startId) {
      
      if (intent != null) {
          final String action = intent.getAction();
          
          if (ACTION_CANCEL.equals(action)) {
            cancelled = true;
            
            // Interrompe il caricamento o il salvataggio in corso
            if (storage != null)
              storage.state = TaskState.CANCELLED;   
            
            // Expand Task set to stop
            if (expander != null)
              expander.cancel();
            
            // Requests that the service stop; onDestroy then runs its own cancellation checks.
            stopSelf();
          }
      }
      
      return super.onStartCommand (intent, flags, startId);
  }
  
}
