/*
 * Android service that owns the in-memory audio cache map and acts as a CacheStore by delegating
 * to that map. Once onDestroy has nulled the map, every CacheStore method returns a fixed default
 * instead. It starts downloads, deletions, and saves or loads of the whole map by sending intents
 * to other services. It learns their outcomes through three receivers registered in onCreate,
 * which share the saving, loading, pendingLoad and loadedFile fields with it. To switch cache
 * files, the current file is saved first and the new one is loaded only after the saver reports
 * back.
 */
package com.mivorio.dev236075.app249955;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore {

	/**
	 * File to load once the running save finishes; "" means none. switchCache sets it, and the
	 * saver receiver or loadCache consumes it.
	 */
	String pendingLoad = "";

	/**
	 * The loader receiver replaces this map wholesale, and onDestroy sets it to null.
	 */
	CacheStore cache = new AudioCacheMap();
	
	boolean saving;
	
	boolean loading;
	
	/**
	 * Name of the save in progress. The saver receiver ignores messages for other names, and
	 * saveCache refuses to start the same name twice. onCreate and onDestroy reset it to "".
	 */
	String savingFile;
	
	/**
	 * Name of the load in progress; it gates the loader receiver and loadCache the same way
	 * savingFile gates saving.
	 */
	String loadingFile;
	
	/**
	 * Last file whose load finished; "" means none yet. switchCache and onDestroy write the map
	 * back to this name.
	 */
	String loadedFile = "";
	
	private final Handler handler = new Handler();
	
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	
	/**
	 * The listener is only stored here; it is not handed on to the underlying map.
	 */
	CacheListener listener;
	
	@Override
	public final CacheItem getItem(String url) {
		// Each getter below falls back to an empty or neutral value (empty item, "", false, -1,
		// NONE) when the map is null after onDestroy.
		return cache != null ? cache.getItem(url) : CacheItem.empty();
	}

	@Override
	public final String getPath() {
		return cache != null ? cache.getPath() : "";
	}

	@Override
	public final void setListener(CacheListener listener) {
		
		this.listener = listener;
		
	}

	@Override
	public final void setPosition(String url, int position) {
		if (cache != null)
			cache.setPosition(url, position);
	}

	@Override
	public final void setPositionAndStatus(String url, int position, CacheState status) {
		if (cache != null)
			cache.setPositionAndStatus(url, position, status);
	}

	@Override
	public final void setStatus(String url, CacheState status) {
		if (cache != null)
			cache.setStatus(url, status);
	}

	@Override
	public final void setPath(String url, String path) {
		if (cache != null)
			cache.setPath(url, path);
	}

	@Override
	public final void setAvailable(String url, boolean available) {
		if (cache != null)
			cache.setAvailable(url, available);
	}

	@Override
	public final boolean isCached(String url) {
		return cache != null ? cache.isCached(url) : false;
	}

	@Override
	public final boolean isReady(String url) {
		return cache != null ? cache.isReady(url) : false;
	}
	
	@Override
	public final int getPosition(String url) {
		// -1 stands for "no position" when there is no map.
		return cache != null ? cache.getPosition(url) : -1;
	}
	
	@Override
	public final CacheState getStatus(String url) {
		return cache != null ? cache.getStatus(url) : CacheState.NONE;
	}
	
	@Override
	public final String getPath(String url) {
		return cache != null ? cache.getPath(url) : "";
	}
	
	@Override
	public final String getDisplayName(String url) {
		return cache != null ? cache.getDisplayName(url) : "";
	}
	
	@Override
	public final String getTempPath(String url) {
		return cache != null ? cache.getTempPath(url) : "";
	}
	
	/**
	 * A CANCEL intent goes to the downloader only while the item is DOWNLOADING. Any other status,
	 * including QUEUED, sends nothing.
	 */
	public final void cancelDownload(String url) {
		if (cache != null && url != null && url.length() > 0 ) {
			CacheState status = cache.getStatus(url);
			if (status != CacheState.QUEUED && status == CacheState.DOWNLOADING) {
				Intent intent = new Intent("com.mivorio.dev236075.app249955.FileDownloader.action.CANCEL",
						null, getApplicationContext(), FileDownloader.class);
				intent.putExtra(AudioCacheService.EXTRA_URL,url);
				startService(intent);	
			}
		}	
	}
	
	/**
	 * Returns true if a download was started or the item was reported as already cached. Returns
	 * false for a null or empty url, a destroyed service, or no external storage.
	 */
	public final boolean download(String url, boolean overwrite, boolean autoplay) {
		if (cache != null && url != null && url.length() > 0) {
			// Report a file that is already cached unless asked to overwrite it
			if (!overwrite && cache.isCached(url)) {
				String existing = cache.getPath(url);
				// An item marked cached whose file is gone from disk is not reported. It falls
				// through and is downloaded again.
				if (new File(existing).exists()) {
					cache.setStatus(url, CacheState.READY);
					Intent intent = new Intent();
					intent.setAction(AudioCacheService.ALREADY_IN_CACHE_BROADCAST);					
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(AudioCacheService.EXTRA_URL, url);
					intent.putExtra(AudioCacheService.EXTRA_PATH, existing);
					intent.putExtra(AudioCacheService.EXTRA_AUTOPLAY, autoplay);
					sendBroadcast(intent);
					return true;					
				}
			}
			// Without external storage nothing is queued and the item's status is left unchanged.
			if (StorageUtils.isExternalStorageAvailable()) {					
				// The item is marked QUEUED and its path is pointed at the temp path before the
				// downloader starts. The cache directory is created first so the downloader has
				// somewhere to write.
				cache.setStatus(url, CacheState.QUEUED);
				String path = cache.getPath();
				new File(path).mkdirs();
				path = cache.getTempPath(url);
				cache.setPath(url, path);
				Intent intent = new Intent(this, FileDownloader.class);
				intent.putExtra(AudioCacheService.EXTRA_URL,
						url);
				intent.putExtra(AudioCacheService.EXTRA_PATH,
						cache.getPath(url));
				intent.putExtra("com.mivorio.dev236075.app249955.extra.ACCEPT_HEADER",
						"audio/*");
				intent.putExtra(AudioCacheService.EXTRA_AUTOPLAY,
						autoplay);
				// The downloader is always told not to overwrite; the overwrite argument only
				// decides whether the cached-file check above is skipped.
				intent.putExtra(AudioCacheService.EXTRA_OVERWRITE,
							false);
				ArrayList<String> list = new ArrayList<String>();
				list.add("text/html");
				intent.putStringArrayListExtra("com.mivorio.dev236075.app249955.extra.UNACCEPTABLE_MIME_TYPES", list);
				startService(intent);
				return true;
			}
		}
		return false;
	}

	/**
	 * Needs external storage and cache.isCached(url). Returns true once those hold, even if the
	 * stored path is empty and nothing is done.
	 */
	public final boolean deleteItem(String url) {
		if (cache != null && url != null && url.length() > 0 && StorageUtils.isExternalStorageAvailable() && cache.isCached(url)) {
			String path = cache.getPath(url);
			if (path != null && path.length() > 0) {
				
				// An existing file is removed off the calling thread by FileDeleteTask, and
				// DeleteCallback receives the url and path afterwards. A path whose file is
				// already missing is simply marked unavailable and READY straight away.
				if (new File(path).exists()) {
			 		FileDeleteTask task = new FileDeleteTask(new DeleteCallback(this, url,
							path));
					String[] params = new String[1];
					params[0] = path;
					task.execute(params);
				}
				else {
					cache.setAvailable(url, false);
					cache.setStatus(url, CacheState.READY);
				}
			}
			return true;
		}
		return false;
	}
	
	// ACTIONS
	
	public static final String START_ACTION = "com.mivorio.dev236075.app249955.AudioCache.action.START";
	
	public static final String SAVE_CACHE_ACTION = "com.mivorio.dev236075.app249955.AudioCache.action.SAVE_CACHE";
	
	public static final String LOAD_CACHE_ACTION = "com.mivorio.dev236075.app249955.AudioCache.action.LOAD_CACHE";
	
	public static final String SET_ITEM_ACTION = "com.mivorio.dev236075.app249955.AudioCache.action.SET_ITEM";
	
	public static final String DOWNLOAD_ACTION = "com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD";
	
	public static final String DELETE_ACTION = "com.mivorio.dev236075.app249955.AudioCache.action.DELETE";
	
	// EXTRAS
	
	public static final String EXTRA_AUDIO_CACHE = "com.mivorio.dev236075.app249955.extra.AUDIO_CACHE";
	
	public static final String EXTRA_FILENAME = "com.mivorio.dev236075.app249955.extra.FILENAME";

	/**
	 * EXTRA_URL and EXTRA_PATH are the keys used both on requests to the file downloader and on
	 * the broadcasts it and this service send.
	 */
	public static final String EXTRA_URL = "com.mivorio.dev236075.app249955.extra.FROM_URI";
	
	public static final String EXTRA_PATH = "com.mivorio.dev236075.app249955.extra.TO_PATH";

	public static final String EXTRA_AUTOPLAY = "com.mivorio.dev236075.app249955.extra.AUTOPLAY";

	public static final String EXTRA_OVERWRITE = "com.mivorio.dev236075.app249955.extra.OVERWRITE";
	
	// BROADCASTS
	
	public static final String SAVED_BROADCAST = "com.mivorio.dev236075.app249955.AudioCache.broadcast.SAVED";
	
	public static final String LOADED_BROADCAST = "com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED";
	
	public static final String CANCELLED_BROADCAST = "com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED";
	
	public static final String ERROR_BROADCAST = "com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR";
	
	public static final String STATUS_CHANGE_BROADCAST = "com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE";
	
	public static final String DELETED_BROADCAST = "com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED";
	
	public static final String DOWNLOADING_BROADCAST = "com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADING";
	
	public static final String DOWNLOADED_BROADCAST = "com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED";
	
	public static final String ALREADY_IN_CACHE_BROADCAST = "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE";

	public static final String EXTRA_FILE = "com.mivorio.dev236075.app249955.extra.FILE";

	public static final String EXTRA_ERROR = "com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE";
	
	public static final String EXTRA_STATUS = "com.mivorio.dev236075.app249955.extra.STATUS";
	
	// BROADCAST MESSAGES

	final void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(AudioCacheService.SAVED_BROADCAST);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
		sendBroadcast(intent);		
	}

	final void broadcastLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(AudioCacheService.LOADED_BROADCAST);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
		sendBroadcast(intent);
		
	}

	final void broadcastCancelled(String filename) {
		Intent intent = new Intent();
		intent.setAction(AudioCacheService.CANCELLED_BROADCAST);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
		sendBroadcast(intent);		
	}

	final void broadcastFileError(String filename) {
		Intent intent = new Intent();
		intent.setAction(AudioCacheService.ERROR_BROADCAST);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_FILE, filename);
		sendBroadcast(intent);		
	}

	/**
	 * The url is put under both EXTRA_URL and EXTRA_FILE, so listeners reading either key get it.
	 */
	final void broadcastErrorMessage(String file, String errorMessage) {
		Intent intent = new Intent();
		intent.setAction(AudioCacheService.ERROR_BROADCAST);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_ERROR, errorMessage);
		intent.putExtra(AudioCacheService.EXTRA_URL, file);
		intent.putExtra(AudioCacheService.EXTRA_FILE, file);
		sendBroadcast(intent);		
	}

	/**
	 * A generic error carries an empty EXTRA_FILE and no message.
	 */
	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction(AudioCacheService.ERROR_BROADCAST);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_FILE, "");
		sendBroadcast(intent);
		
	}

	/**
	 * The status is sent as its enum name, a String, rather than as the enum.
	 */
	final void broadcastStatusChange(String file, CacheState status) {
		Intent intent = new Intent();
		intent.setAction(AudioCacheService.STATUS_CHANGE_BROADCAST);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_STATUS, status.name());
		intent.putExtra(AudioCacheService.EXTRA_FILE, file);
		sendBroadcast(intent);		
	}

	final void broadcastDeleted(String url, String file) {
		Intent intent = new Intent();
		intent.setAction(AudioCacheService.DELETED_BROADCAST);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_URL, url);
		intent.putExtra(AudioCacheService.EXTRA_PATH, file);
		sendBroadcast(intent);			
	}

	final void broadcastDownloaded(String url, String file, boolean autoplay) {
		Intent intent = new Intent();
		intent.setAction(AudioCacheService.DOWNLOADED_BROADCAST);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_URL, url);
		intent.putExtra(AudioCacheService.EXTRA_PATH, file);
		intent.putExtra(AudioCacheService.EXTRA_AUTOPLAY, autoplay);
		sendBroadcast(intent);			
	}

	final void broadcastDownloading(String url, String file) {
		Intent intent = new Intent();
		intent.setAction(AudioCacheService.DOWNLOADING_BROADCAST);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_URL, url);
		intent.putExtra(AudioCacheService.EXTRA_PATH, file);
		sendBroadcast(intent);					
	}

	// SAVE AND LOAD CACHE
	
	final void saveCache(String file) {
		// A save of the file already being saved is not started again. The map is put on the
		// intent as an AudioCacheMap parcelable.
		if (file != null && file.length() > 0 && cache != null
				&& !file.equals(savingFile)) {
			Intent intent = new Intent(this, AudioCacheSaver.class);
			intent.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE, (AudioCacheMap)cache);
			intent.putExtra(AudioCacheService.EXTRA_FILENAME,
					file);
			// The flags are set before startService so the saver receiver can match the broadcast
			// that reports the result.
			saving = true;
			savingFile = file;
			startService(intent);
		}
	}

	/**
	 * If nothing is loaded yet, the file loads directly. If another file is loaded, the request is
	 * queued and the current file is saved first; for example, with "a.dat" loaded,
	 * switchCache("b.dat") saves "a.dat" and the saver receiver then loads "b.dat". Asking for the
	 * file that is already loaded drops any queued request.
	 */
	public final void switchCache(String file) {
		if (file != null && file.length() > 0) {
			if (loadedFile == null || loadedFile.length() == 0)
				loadCache(file);
			else if (!file.equals(loadedFile)) {
				pendingLoad = file;
				saveCache(loadedFile);
			} else
				pendingLoad = "";
		}
	}


	final void loadCache(String file) {
		// A second request for the file already loading is ignored. Loading a different file while
		// one is in progress replaces loadingFile, so the earlier load's result is then ignored by
		// the loader receiver.
		if (file != null && file.length() > 0 && cache != null
				&& !file.equals(loadingFile)) {
			Intent intent = new Intent(this, AudioCacheLoader.class);
			intent.putExtra(AudioCacheService.EXTRA_FILENAME,
					file);
			loading = true;
			loadingFile = file;
			startService(intent);
			// Starting the queued file here clears the queue so it is not loaded twice.
			if (file.equals(pendingLoad))
				pendingLoad = "";
		}
	}
	
	/**
	 * On Android 13 and later the receiver is registered as not exported, so broadcasts from other
	 * apps are not delivered to it; earlier versions take no such flag.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks Android to call onRebind when clients bind again.
		return true;
	}

	@Override
	public void onCreate() {
		
		// A missing map, or the shared EMPTY instance, is replaced with a fresh map before the
		// service's listener is attached.
		if (cache == null || cache == AudioCacheMap.EMPTY)
			cache = new AudioCacheMap();
		cache.setListener(new ServiceCacheListener(this));
		
		// Each receiver is created and registered only once. Registering the saver and loader
		// receivers also resets their idle state.
		if(downloaderReceiver == null) {
			IntentFilter intentFilter=new IntentFilter("com.mivorio.dev236075.app249955.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.DOWNLOADING");
			intentFilter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);	
			downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			if (downloaderReceiver != null)
				registerAppReceiver(downloaderReceiver, intentFilter);
			}
		if(saverReceiver == null) {
			IntentFilter intentFilter=new IntentFilter("com.mivorio.dev236075.app249955.AudioCacheSaver.broadcast.SAVED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCacheSaver.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCacheSaver.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);	
			saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, intentFilter);
				this.saving = false;
				this.savingFile = "";
			}
		}
		if (this.loaderReceiver == null) {
			IntentFilter intentFilter=new IntentFilter("com.mivorio.dev236075.app249955.AudioCacheLoader.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCacheLoader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCacheLoader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);	
			loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, intentFilter);
				loading = false;
				loadingFile = "";
			}
		}
	}
		
	@Override
	public void onDestroy() {
		
		// The receivers are unregistered first. As a result, the save started below sends its
		// outcome broadcast without this service handling it.
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {	
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			this.saving = false;
			this.savingFile = "";

		}
		if (loaderReceiver != null) {	
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}
		
		// This must run before cache is nulled, because saveCache does nothing without a map.
		// savingFile was just reset to "", so its guard does not block this save.
		saveCache(this.loadedFile);
		
		if (cache != null)
			cache.setListener(null);
		
		cache = null;
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// SAVE_CACHE and LOAD_CACHE fall back to a fixed default filename when none is given.
		// START and SET_ITEM take no action here beyond keeping the service started.
		String action = intent.getAction();
		
		if (action.equals(AudioCacheService.START_ACTION)) {
		}
		else if (action.equals(AudioCacheService.SAVE_CACHE_ACTION)) {
			String file = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (file == null || file.length() == 0)
				file = "com.mivorio.dev236075.app249955_cache.dat";
			saveCache(file);
		}
		else if (action.equals(AudioCacheService.LOAD_CACHE_ACTION)) {
			String file = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (file == null || file.length() == 0)
				file = "com.mivorio.dev236075.app249955_cache.dat";
			loadCache(file);
		} else if (action.equals(AudioCacheService.SET_ITEM_ACTION)) {
		} else if (action.equals(AudioCacheService.DOWNLOAD_ACTION)) {
			String url = intent.getStringExtra(AudioCacheService.EXTRA_URL);
			boolean overwrite = intent.getBooleanExtra(AudioCacheService.EXTRA_OVERWRITE,false);
			boolean autoplay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY,false);
			download(url, overwrite, autoplay);
		} else if (action.equals(AudioCacheService.DELETE_ACTION)) {
			String url = intent.getStringExtra(AudioCacheService.EXTRA_URL);
			deleteItem(url);
		}


		// START_NOT_STICKY means that, if the process is killed, Android does not restart the
		// service without a new start request.
		return Service.START_NOT_STICKY;
	}
	

}
