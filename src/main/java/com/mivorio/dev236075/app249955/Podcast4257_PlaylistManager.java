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
 * <p>Manages the loading and saving of Playlist files.  Loading and saving 
 * takes place in a worker thread.</p>
 */
public class Podcast4257_PlaylistManager extends IntentService 
{
	
	/**
	 * <p>Action for loading a playlist.  Include a string extra, with the 
	 * key EXTRA_FILENAME, to specify the file to load.</p>
	 */
	public static final String ACTION_LOAD = "com.mivorio.dev236075.app249955.Podcast4257.PlaylistManager.action.LOAD";
	
	/**
	 * <p>Action for expanding a playlist.  This service will expand the values 
	 * in (use) the most recently loaded playlist, using the string array resources 
	 * given by the EXTRA_*_RES_ID extras.</p>
	 */
	public static final String ACTION_EXPAND = "com.mivorio.dev236075.app249955.Podcast4257.PlaylistManager.action.EXPAND";
	
	/**
	 * <p>Action for saving a playlist.  This service will save the most recently 
	 * loaded playlist.  Include a string extra, with the key EXTRA_FILENAME, 
	 * to specify the file for saving (overwriting).</p>
	 */
	public static final String ACTION_SAVE = "com.mivorio.dev236075.app249955.Podcast4257.PlaylistManager.action.SAVE";
	
	/**
	 * <p>Action for cancelling any playlist loading or saving.</p>
	 */
	public static final String ACTION_CANCEL = "com.mivorio.dev236075.app249955.Podcast4257.PlaylistManager.action.CANCEL";
	
	/**
	 * <p>Broadcast action for an error.  To receive this broadcast, create a BroadcastReceiver
	 * with an intent filter like so:<br/>
	 * <i>IntentFilter intentFilter = new IntentFilter(Podcast4257_PlaylistManager.BROADCAST_ERROR);<br/>
	 * intentFilter.addCategory(Intent.CATEGORY_DEFAULT);</i></p>
	 */
	public static final String BROADCAST_ERROR = "com.mivorio.dev236075.app249955.Podcast4257.PlaylistManager.broadcast.ERROR";
	
	/**
	 * <p>Broadcast action for a loaded playlist.  To receive this broadcast, create a BroadcastReceiver
	 * with an intent filter like so:<br/>
	 * <i>IntentFilter intentFilter = new IntentFilter(Podcast4257_PlaylistManager.BROADCAST_PLAYLIST_LOADED);<br/>
	 * intentFilter.addCategory(Intent.CATEGORY_DEFAULT);</i></p>
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev236075.app249955.Podcast4257.PlaylistManager.broadcast.PLAYLIST_LOADED";
	
	/**
	 * <p>Broadcast action if a playlist could not be loaded.  To receive this broadcast, create a BroadcastReceiver
	 * with an intent filter like so:<br/>
	 * <i>IntentFilter intentFilter = new IntentFilter(Podcast4257_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);<br/>
	 * intentFilter.addCategory(Intent.CATEGORY_DEFAULT);</i></p>
	 */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev236075.app249955.Podcast4257.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	
	/**
	 * <p>Broadcast action for a saved playlist.  To receive this broadcast, create a BroadcastReceiver
	 * with an intent filter like so:<br/>
	 * <i>IntentFilter intentFilter = new IntentFilter(Podcast4257_PlaylistManager.BROADCAST_PLAYLIST_SAVED);<br/>
	 * intentFilter.addCategory(Intent.CATEGORY_DEFAULT);</i></p>
	 */
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev236075.app249955.Podcast4257.PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	/**
	 * <p>Broadcast action for an expanded playlist.  To receive this broadcast, create a BroadcastReceiver
	 * with an intent filter like so:<br/>
	 * <i>IntentFilter intentFilter = new IntentFilter(Podcast4257_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);<br/>
	 * intentFilter.addCategory(Intent.CATEGORY_DEFAULT);</i></p>
	 */
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev236075.app249955.Podcast4257.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	
	/**
	 * <p>The extra key for returning the filename specified in the action.</p>
	 */
	public static final String EXTRA_FILENAME = "com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME";
	
	/**
	 * Int extra holding a string-array resource id for the track files.
	 */
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev236075.app249955.PlaylistManager.extra.FILES_RES_ID";
	
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev236075.app249955.PlaylistManager.extra.TITLES_RES_ID";
	
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev236075.app249955.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev236075.app249955.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	/**
	 * Boolean extra. It is ignored when EXTRA_FILENAME is empty.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev236075.app249955.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Long extra giving the maximum file age in millisecs. It defaults to one day, and a value of
	 * 0 or less disables the age check.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev236075.app249955.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	/**
	 * <p>The extra key for returning an error status.</p>
	 */
	public static final String EXTRA_STATUS = "com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS";
	
	/**
	 * <p>The extra key for returning a playlist identifier, of an expanded playlist.</p>
	 */
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev236075.app249955.PlaylistManager.extra.PLAYLIST_ID";
	
	/**
	 * <p>The shared preferences key for the current playlist status.</p>
	 */
	public static final String PREF_KEY_STATUS = "STATUS";
	
	/**
	 * <p>The shared preferences name.</p>
	 */
	public static final String PREF_NAME = "com.mivorio.dev236075.app249955.Podcast4257.PlaylistManager";
	
	/**
	 * <p>The current status of this worker thread.</p>
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * <p>The current playlist.</p>
	 */
	static private Playlist currentPlaylist;
	
	/**
	 * Both fields are volatile because the worker thread assigns them while onStartCommand and
	 * onDestroy read them on the main thread.
	 */
	private volatile PlaylistFile store;
	private volatile PlaylistExpander expander;
	
	/**
	 * <p>Tracks whether or not a cancel action was sent to this worker thread.</p>
	 */
	private volatile boolean cancelled;
	
	/**
	 * <p>Returns the current playlist.</p>
	 * 
	 * @return the current playlist
	 */
	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	
	/**
	 * <p>Default constructor.  Required by framework.</p>
	 */
	public Podcast4257_PlaylistManager() 
	{
		super("Podcast4257_PlaylistManager");
	}
	
	/**
	 * <p>Loads a playlist from internal storage.</p>
	 * 
	 * @param filename	the filename to load
	 * @param maxAgeInMilliSecs the maximum age, in millisecs, that is allowed
	 * @return the playlist or null
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMilliSecs)
	{
		Playlist playlist = null;
		
		// Each load gets a fresh store, so a cancel reaches the task that is currently running.
		this.store = new PlaylistFile();
		
		try 
		{	
			if (this.store != null)
			{
				long start = System.currentTimeMillis();
				
				this.store.load(this, filename);
				
				if (this.store.isCancelled() || this.store.isFailed()) return playlist;
				
				// Age is measured from when the load started back to the stored timestamp. A
				// negative value means the timestamp lies in the future and counts as stale. With
				// the default one day (86,400,000 ms), a file written 25 hours earlier gives about
				// 90,000,000 ms, so it is STALE. A maxAge of 0 or less turns the age check off.
				long lapsed = start - this.store.timestamp;
				
				if (maxAgeInMilliSecs > 0 && (lapsed < 0 || lapsed > maxAgeInMilliSecs))
					this.setStatus(PlaylistStatus.STALE);
				else
				{
					playlist = this.store.getPlaylist(this);
					
					this.setStatus(PlaylistStatus.FRESH);
				}
			}
		} 
		catch (FileNotFoundException e) 
		{
			// This catch must stay before IOException, since FileNotFoundException is a subclass
			// and would otherwise be reported as ERROR_LOADING.
			this.setStatus(PlaylistStatus.NOT_FOUND);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			this.setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return playlist;
	}
	
	/**
	 * <p>Read the current status of the worker thread, synchronously.</p>
	 * 
	 * @param context
	 * @return the current status.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		final SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		
		// A status that was never written reads as UNKNOWN. A stored name that matches no
		// PlaylistStatus constant makes valueOf throw.
		if (prefs != null && 
		    prefs.contains(PREF_KEY_STATUS))
			status = PlaylistStatus.valueOf(prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	/**
	 * <p>Saves a playlist to internal storage.</p>
	 * 
	 * @param playlist	the playlist to save
	 * @param filename	the filename to use
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		// A null playlist, or a null or empty filename, gives ERROR_SAVING and an error broadcast
		// instead of writing.
		if (playlist == null ||
			filename == null || 
			"".equals(filename))
		{
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			
			this.broadcastError(filename, null);
	        
	        return;
		}
		
		this.setStatus(PlaylistStatus.SAVING);
		
		// A fresh store is made for each save. It replaces the field that onStartCommand and
		// onDestroy act on.
		this.store = new PlaylistFile(playlist);
		
		if (this.store == null) return;
		
		try 
		{	
			this.store.save(this, filename);
			
			this.setStatus(PlaylistStatus.SAVED);
			
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_SAVED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_FILENAME, filename);
			this.sendBroadcast(intent);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			
			this.broadcastError(filename, null);
		}
	}
	
	/**
	 * <p>Sets the current status from within the worker thread (asynchronously).</p>
	 * 
	 * @param status
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		
		final SharedPreferences prefs = this.getSharedPreferences(PREF_NAME, 
				MODE_PRIVATE);
		if (prefs != null)
		{
			final SharedPreferences.Editor editor = prefs.edit();
		
			if (editor != null)
			{
				editor.putString(PREF_KEY_STATUS, status.name());
		     
				// commit writes synchronously, so readStatus called from another thread sees the
				// new value once this returns.
				editor.commit();
			}
		}
	}
	
	/**
	 * <p>Broadcasts an error.</p>
	 * 
	 * @param filename	the filename to include in the broadcast
	 * @param playlistId the playlist ID to include in the broadcast
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // This reads the status field at send time, so callers must call setStatus before
        // broadcastError.
        intent.putExtra(EXTRA_STATUS, status.name());
        
        if (filename != null)
        	intent.putExtra(EXTRA_FILENAME, filename);
        
        if (playlistId != null)
        	intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        
        this.sendBroadcast(intent);
	}
	
	/**
	 * <p>Convenience method to read and return whether or not the worker thread is
	 * currently expanding a playlist.</p>
	 * 
	 * @param context
	 * @return true if expanding, otherwise false
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * <p>Convenience method to read and return whether or not the worker thread is
	 * currently loading or expanding a playlist.</p>
	 * 
	 * @param context
	 * @return true if loading or expanding, otherwise false
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		
		return (status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * <p>Convenience method to read and return whether or not the worker thread is
	 * currently saving or expanding a playlist.</p>
	 * 
	 * @param context
	 * @return true if saving or expanding, otherwise false
	 */
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		
		return (status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING);
	}
	
	/**
     * @see android.app.IntentService#onCreate
     */
    @Override
    public void onCreate() 
    {
        super.onCreate();
    }
    
    /**
     * @see android.app.IntentService#onDestroy
     */
    @Override
    public void onDestroy() 
    {
    	// A save in progress is left to finish. Only a pending or running load is marked
    	// cancelled.
    	if (this.status != PlaylistStatus.SAVING &&
    		this.store != null &&
    		(this.store.isPending() || this.store.isRunning()))
    		this.store.state = TaskState.CANCELLED;
    	
    	if (this.expander != null &&
            (this.expander.isPending() || this.expander.isRunning()))
            this.expander.cancel();

    	super.onDestroy();
    }
	
	/**
     * @see android.app.IntentService#onHandleIntent
     */
    @Override
    protected void onHandleIntent(Intent intent) 
    {
        if (intent == null) return;
        
        final String action = intent.getAction();
        
        if (ACTION_LOAD.equals(action))
        {
        	// LOADING is recorded before the filename is checked, so isLoadingOrExpanding is true
        	// from the start of the request.
        	this.setStatus(PlaylistStatus.LOADING);
        	
        	final String filename = intent.getStringExtra(EXTRA_FILENAME);
        	// When the extra is absent, a file older than one day is treated as stale.
        	final long maxAgeMilliSec = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
        			DateUtils.DAY_IN_MILLIS);
        	
    		if (filename == null || 
    		    "".equals(filename))
    		{
    			this.setStatus(PlaylistStatus.ERROR_LOADING);
    			
    			this.broadcastError(filename, null);
    			
    	        return;
    		}
    		
    		final Playlist playlist = this.loadPlaylist(filename, maxAgeMilliSec);
    		
    		// Cancellation is checked only after the load returns. Before that point, a cancelled
    		// store makes loadPlaylist return null without touching the status.
    		if (this.cancelled ||
    			(this.store != null &&
    			 this.store.isCancelled()) || 
			    (this.expander != null &&
			     this.expander.isCancelled())) 
    		{
    			this.setStatus(PlaylistStatus.CANCELLED_LOADING);
    			this.broadcastError(filename, null);
    			
    			return;
    		}
    		
    		if (playlist == null)
    		{
    			Intent intent2 = new Intent();
    			intent2.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
    			intent2.addCategory(Intent.CATEGORY_DEFAULT);
    			// This carries the status left by loadPlaylist: STALE, NOT_FOUND or ERROR_LOADING.
    			// It is still LOADING if the store reported an error without throwing.
    			intent2.putExtra(EXTRA_STATUS, status.name());
    			intent2.putExtra(EXTRA_FILENAME, filename);
    			this.sendBroadcast(intent2);
    		}
    		else if (playlist != null)
    		{
    			Intent intent2 = new Intent();
    			intent2.setAction(BROADCAST_PLAYLIST_LOADED);
    			intent2.addCategory(Intent.CATEGORY_DEFAULT);
    			// The static playlist is set before the broadcast, so receivers that call
    			// getCurrentPlaylist see the new one.
    			setCurrentPlaylist(playlist);
    			intent2.putExtra(EXTRA_FILENAME, filename);
    			this.sendBroadcast(intent2);
    		}
        }
        else if (ACTION_EXPAND.equals(action))
        {
        	this.setStatus(PlaylistStatus.EXPANDING);
        	
        	final Playlist current = getCurrentPlaylist();
        	
        	if (current == null)
        	{
        		this.setStatus(PlaylistStatus.ERROR_EXPANDING);
        		this.broadcastError(null, null);
        		
        		return;
        	}
        	
        	// The id is taken before expanding so error broadcasts can include it even when
        	// expansion fails.
        	final String playlistId = current.getId();
        	
        	// Each id must name a string-array resource. The 0 default is not a valid resource id,
        	// so getStringArray throws Resources.NotFoundException.
        	int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        	int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        	int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        	int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        	String filename = intent.getStringExtra(EXTRA_FILENAME);
        	// Only an empty filename turns saving off. A null filename with the flag set still
        	// reaches savePlaylist, which reports ERROR_SAVING.
        	boolean saveAfterExpanding = "".equals(filename) ?
        								 false :
        								 intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
        		
    		Playlist expanded = null;
    		
    		if (this.cancelled)
    		{
    			// No early return: the result checks below still run and broadcast
    			this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    			this.broadcastError(null, current.getId());
    		}
    		else if (current != null)
    		{
    			Resources res = this.getResources();
    			
    			if (res != null)
    			{
    				this.expander = new PlaylistExpander(current.getId(), current.getTitle());
    				
    				if (this.expander != null)
    				{
    					String[] files = res.getStringArray(filesResId);
    					String[] titles = res.getStringArray(titlesResId);
    					String[] descriptions = res.getStringArray(descriptionsResId);
    					String[] trackTypes = res.getStringArray(trackTypesResId);
    					
    					// The existing tracks, image and description are set before
    					// the resource tracks are added.
    					expanded = this.expander.addTracks(current.getTracks()).
    							setImageUrl(current.getImageUrl()).
    							setDescription(current.getDescription()).
    							addTracksFromResources(files, titles, descriptions, trackTypes).
					            build();
    			    }
    			}
    		}
    		
    		// Cancellation is tested before the null result, so a cancelled expansion reports
    		// CANCELLED_EXPANDING rather than ERROR_EXPANDING.
    		if (this.expander != null &&
    			this.expander.isCancelled())
    		{
    			this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    			this.broadcastError(null, playlistId);
    			
    			return;
    		}
    		else if (expanded == null)
    		{
    			this.setStatus(PlaylistStatus.ERROR_EXPANDING);
    			this.broadcastError(null, playlistId);
    			return;
    		}
    		else
    		{
    			this.setStatus(PlaylistStatus.EXPANDED);
    		
	    		if (expanded != null)
	    		{
	    			Intent intent2 = new Intent();
	    			intent2.setAction(BROADCAST_PLAYLIST_EXPANDED);
	    			intent2.addCategory(Intent.CATEGORY_DEFAULT);
	    			// The expanded playlist replaces the current one before the broadcast goes
	    			// out, so receivers read the expanded version.
	    			setCurrentPlaylist(expanded);
	    			intent2.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
	    			this.sendBroadcast(intent2);
	    		}
	    		
	    		// Saving starts only after EXPANDED has been broadcast. The status then moves on
	    		// to SAVING and ends at SAVED or ERROR_SAVING.
	    		if (saveAfterExpanding)
	    		{
	    			this.savePlaylist(expanded, filename);
	    		}
    		}
        }
        else if (ACTION_SAVE.equals(action))
        {
        	this.setStatus(PlaylistStatus.SAVING);
        	
        	final Playlist current = getCurrentPlaylist();  
        	final String filename = intent.getStringExtra(EXTRA_FILENAME);
        	this.savePlaylist(current, filename);
        }
        else if (ACTION_CANCEL.equals(action))
        {
        	// Cancellation is handled in onStartCommand
        	;
        }
    }
    
    /**
     * @see android.app.Service#onStartCommand
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
    	if (intent != null)
    	{
	    	String action = intent.getAction();
	    	
	    	if (ACTION_CANCEL.equals(action))
	    	{
	    		// This runs on the main thread as soon as CANCEL is started, not after the queued
	    		// intents, so it can interrupt work already running in onHandleIntent. The flag is
	    		// only ever set to true, so later LOAD or EXPAND intents handled by this same
	    		// instance report cancellation.
	    		this.cancelled = true;
	    		
	    		if (this.store != null) this.store.state = TaskState.CANCELLED;
	    		
	    		if (this.expander != null)
	    			this.expander.cancel();
	    		
	    		this.stopSelf();
	    	}
    	}
    	
    	return super.onStartCommand(intent, flags, startId);
    }
}
