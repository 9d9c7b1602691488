/*
 * Carries out background playlist tasks: LOAD reads a stored playlist from a file and discards it
 * if it exceeds a maximum age, EXPAND derives a larger playlist from string-array resources
 * starting from the current one, and SAVE writes the current playlist out. CANCEL is handled
 * immediately in onStartCommand, while the other actions run one by one in onHandleIntent. Every
 * step stores a PlaylistStatus in a field and in shared preferences, where the static readers let
 * other components poll it. Results are announced by broadcasts. The static currentPlaylist ties
 * the actions together: successful LOAD and EXPAND replace it, and EXPAND and SAVE read it.
 */
package com.mivorio.dev236075.app249955;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast4372_PlaylistManager extends IntentService 
{
	
	/**
	 * setStatus writes and readStatus reads the status under this preference name and key.
	 */
	private final static String PREFS = "com.mivorio.dev236075.app249955.Podcast4372.PlaylistManager";
	private final static String PREFS_STATUS_KEY = "STATUS";
	/**
	 * Every broadcast action is this prefix followed by a suffix such as ERROR or
	 * PLAYLIST_EXPANDED.
	 */
	private final static String BROADCAST_PREFIX = "com.mivorio.dev236075.app249955.Podcast4372.PlaylistManager.broadcast.";

    /**
     * These fields are volatile because the worker thread running onHandleIntent and the main
     * thread running onStartCommand and onDestroy both read and write them.
     */
    private volatile PlaylistFile playlistCache;
    private volatile PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL request and never reset here, so it remains true for the lifetime of
     * this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it survives across service instances and is exposed to callers through
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    
	
	public Podcast4372_PlaylistManager() 
	{		
		super("Podcast4372_PlaylistManager");
	}
	
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	
	/**
	 * Gives UNKNOWN when no status was stored; otherwise valueOf converts the stored name, which
	 * must equal a PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = context.getSharedPreferences(PREFS, MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREFS_STATUS_KEY)) 
		{
			status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	
	/**
	 * EXPANDING is included here and in isSaving, so either check reports an expand in progress.
	 */
	static boolean isLoading(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	
	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
	
	static boolean isSaving(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	
	/**
	 * Uses the status field for the STATUS extra, so callers set the status first. Filename and
	 * playlist id are added only when not null.
	 */
	private void broadcastError( String filename, String playlistId )
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PREFIX + "ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS", status.name());
		if( filename != null ) intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", filename);
		if( playlistId != null ) intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(intent);
	}
	
	
	/**
	 * Gives back the playlist only when the file loads and is young enough; otherwise it gives
	 * null, with status STALE, NOT_FOUND or ERROR_LOADING. A cancelled or failed load returns null
	 * without changing the caller's LOADING status.
	 */
	private Playlist loadPlaylist( String filename, long maxAgeMillis )
	{
		Playlist playlist = null;
		
		// setup playlist store
		playlistCache = new PlaylistFile();

		if( playlistCache != null )
		{
			try
			{
				// The clock is read before loading, so read time is not counted in the age.
				long now = System.currentTimeMillis();
				
				playlistCache.load(Podcast4372_PlaylistManager.this, filename);
				
				if( playlistCache.isCancelled() || playlistCache.isFailed() )
				{
					return playlist;
				}
				
				long age = now -  playlistCache.timestamp;
				
				// A maxAgeMillis of zero or less disables the check. With the default 86400000 ms,
				// a file stamped 30 hours ago has age 108000000, which exceeds the limit, so it is
				// STALE. A future timestamp makes the age negative and is also stale.
				if( maxAgeMillis > 0 && ( age < 0L || age > maxAgeMillis ) )
				{
					setStatus(PlaylistStatus.STALE);
					playlist = null;
				}
				else
				{
					playlist = playlistCache.getPlaylist(Podcast4372_PlaylistManager.this);
					setStatus(PlaylistStatus.FRESH);
				}
			}
			catch( FileNotFoundException e )
			{
				// no file (expected condition)
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch ( IOException e )
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	
	/**
	 * A null playlist or a null or empty filename ends with ERROR_SAVING before anything is
	 * written. Success sets SAVED and broadcasts PLAYLIST_SAVED with the filename.
	 */
	private void savePlaylist( Playlist playlist, String filename )
	{
		if( playlist == null || filename == null || "".equals(filename) )
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);

		// setup playlist store
		playlistCache = new PlaylistFile(playlist);

		if( playlistCache != null )
		{
			try
			{
				// playlistCache now refers to this save, so onDestroy skips it while status is
				// SAVING. A CANCEL request still marks its state CANCELLED.
				playlistCache.save(Podcast4372_PlaylistManager.this, filename);
				setStatus(PlaylistStatus.SAVED);
				
				Intent intent = new Intent();
				intent.setAction(BROADCAST_PREFIX + "PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(intent);
			}
			catch ( IOException e )
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}
	
	
	/**
	 * commit stores the preference before returning, so later readStatus calls see this value.
	 */
	private void setStatus( PlaylistStatus newStatus )
	{
		status = newStatus;
		
		SharedPreferences prefs = getSharedPreferences(PREFS, ContextWrapper.MODE_PRIVATE);
		if (prefs != null) 
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) 
			{
				editor.putString(PREFS_STATUS_KEY, status.name());
				editor.commit();
			}
		}
	}
	
	
    @Override
    public void onCreate() 
    {    	
        super.onCreate();
    }
    
    
    @Override
    public void onDestroy() 
    {
    	// A save in progress survives destruction of the service. A pending or running load is
    	// marked CANCELLED, and a pending or running expand is cancelled.
    	if( status != PlaylistStatus.SAVING && playlistCache != null && ( playlistCache.isRunning() || playlistCache.isPending() ) )
    	{
    		playlistCache.state = TaskState.CANCELLED;
    	}
    	
    	if( expander != null && ( expander.isPending() || expander.isRunning() ) )
    	{
    		expander.cancel();
    	}
        super.onDestroy();
    }


	/**
	 * Executes on the worker thread, one queued intent after another, so LOAD, EXPAND and SAVE do
	 * not overlap here. Actions use this service's prefix, while extra keys use a shared prefix
	 * without it.
	 */
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		if( intent != null )
		{
			String action = intent.getAction();
				
   		 	if( "com.mivorio.dev236075.app249955.Podcast4372.PlaylistManager.action.LOAD".equals(action) ) 
			{
   		 		PlaylistStatus loadStatus = PlaylistStatus.LOADING;
   		 		setStatus(loadStatus);
   		 		
   		 		Playlist playlist = null;
				String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME");
				// One day, 86400000 ms, when the extra is absent.
				long maxAgeMillis = intent.getLongExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				if( filename == null || "".equals(filename) )
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					playlist = loadPlaylist(filename, maxAgeMillis);
					
					// Cancellation is checked before the result, so a CANCEL during loading takes
					// precedence even if a playlist was returned.
					if( cancelled || ( playlistCache != null && playlistCache.isCancelled() ) || ( expander != null && expander.isCancelled() ) )
					{
						// loading was cancelled
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null)
					{
						if( playlist != null )
						{
							Intent playlistLoadedIntent = new Intent();
							playlistLoadedIntent.setAction(BROADCAST_PREFIX + "PLAYLIST_LOADED");
							playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist is stored before broadcasting so receivers calling
							// getCurrentPlaylist get it.
							currentPlaylist = playlist;
							playlistLoadedIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(playlistLoadedIntent);
						}
					}
					else if( playlist == null )
					{
						// loadPlaylist gave null, and the STATUS extra gives the reason: STALE,
						// NOT_FOUND, ERROR_LOADING, or LOADING after a failure that did not throw.
						Intent playlistNotLoadedIntent = new Intent();
						playlistNotLoadedIntent.setAction(BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED");
						playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						playlistNotLoadedIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS", status.name());
						playlistNotLoadedIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(playlistNotLoadedIntent);
					}
				}
			}
			else if( "com.mivorio.dev236075.app249955.Podcast4372.PlaylistManager.action.EXPAND".equals(action) ) 
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist playlist = null;
				boolean savePlaylist = false;
				// Expansion builds on the last stored playlist. If there is none, the request ends
				// with ERROR_EXPANDING and an ERROR broadcast that has no filename or id.
				Playlist compiledTracksPlaylist = currentPlaylist;
				
				if( compiledTracksPlaylist != null )
				{
					String playlistId = compiledTracksPlaylist.getId();
					
					// read extras
					int filesResId = intent.getIntExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILES_RES_ID", 0);
		            // Resource-ID extras that are missing default to 0.
		            int titlesResId = intent.getIntExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TITLES_RES_ID", 0);
		            int descriptionsResId = intent.getIntExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
		            int trackTypesResId = intent.getIntExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
		            String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME");
		            
		            // A null filename also passes this test, and savePlaylist then reports
		            // ERROR_SAVING.
		            if( ! "".equals(filename) )
		            {
		            	boolean shouldSave = intent.getBooleanExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
		            	if( shouldSave ) savePlaylist = true;
		            }
					
					// This detects a CANCEL that came before the expander was created; a cancel
					// during building shows up later through expander.isCancelled.
					if( cancelled )
					{
						// expanding was cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, compiledTracksPlaylist.getId());
					}
					else if( compiledTracksPlaylist != null )
					{
						Resources resources = getResources();
						
						if( resources != null )
						{
							// Kept in the field before building so that CANCEL or onDestroy on the
							// main thread can cancel it while tracks are being added.
							expander = new PlaylistExpander(compiledTracksPlaylist.getId(), compiledTracksPlaylist.getTitle());
							
							if( expander != null )
							{
								// load string arrays from resources
								String[] files = resources.getStringArray(filesResId);
					            String[] titles = resources.getStringArray(titlesResId);
					            String[] descriptions = resources.getStringArray(descriptionsResId);
					            String[] type = resources.getStringArray(trackTypesResId);
					            
					            playlist = expander
								.addTracksFromResources(files, titles, descriptions, type).build();
					            
							}
						}
					}
					
					if( expander != null && expander.isCancelled() )
					{
						// expanding was cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if( playlist != null )
					{
						setStatus(PlaylistStatus.EXPANDED);
						if( playlist != null ) 
						{
							Intent playlistExpandedIntent = new Intent();
							playlistExpandedIntent.setAction(BROADCAST_PREFIX + "PLAYLIST_EXPANDED");
							playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the shared one before its id is
							// broadcast.
							currentPlaylist = playlist;
							playlistExpandedIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(playlistExpandedIntent);
						}
						
						// Saving follows the EXPANDED broadcast and announces its own
						// PLAYLIST_SAVED or ERROR result.
						if( savePlaylist )
						{
							// save playlist and notify
							savePlaylist(playlist, filename);
						}
					}
					else 
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
       		 	}
       		 	else 
       		 	{
       		 		setStatus(PlaylistStatus.ERROR_EXPANDING);
   		 			broadcastError(null, null);
       		 	}
			}
			else if ( "com.mivorio.dev236075.app249955.Podcast4372.PlaylistManager.action.SAVE".equals(action) )
			{
				// Saves the playlist held at this moment; with no playlist or filename,
				// savePlaylist reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME");
				
				savePlaylist(playlist, filename);
			}
			else if ( "com.mivorio.dev236075.app249955.Podcast4372.PlaylistManager.action.CANCEL".equals(action) )
			{
				// no-op
			}
		}
	}
	
	
	/**
	 * Called on the main thread for each incoming intent before it is queued, so CANCEL reaches a
	 * running or waiting job. The worker's cancellation checks see the flag and marks, and the
	 * intent is still handed to super, where onHandleIntent ignores it.
	 */
	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{
		if( intent != null )
		{
			String action = intent.getAction();

			if( "com.mivorio.dev236075.app249955.Podcast4372.PlaylistManager.action.CANCEL".equals(action) )
			{
				cancelled = true;
				
				if( playlistCache != null )
				{
					playlistCache.state = TaskState.CANCELLED;
				}
				
				if( expander != null )
				{
					expander.cancel();
				}
				
				stopSelf();
			}
		}
		
		// Execute super class method
		// (this will call #onHandleIntent, which will perform the actions of this service)
		return super.onStartCommand(intent, flags, startId);
	}

}
