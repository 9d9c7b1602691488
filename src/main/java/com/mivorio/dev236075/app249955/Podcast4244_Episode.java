/*
 * Shows one playlist episode and drives its playback and download. onStart takes the current
 * playlist and shows the track from saved state or the TRACK_INDEX extra. It also binds the audio
 * and cache services and registers three broadcast receivers; onStop saves the cache file, then
 * unbinds and unregisters them. Menu actions call the bound services directly or, while unbound,
 * send explicit intents. The receivers call back into the package-private fields and update
 * methods, which look views up lazily and keep the status text, seek bar and menu items consistent
 * with cache and playback state.
 */
package com.mivorio.dev236075.app249955;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

public class Podcast4244_Episode extends SherlockActivity {
	private static ThemeHelper themeProvider = new ThemeHelper();

    /**
     * Stays -1 until onCreate looks up the activity index; a negative value makes the action bar
     * show the app name.
     */
    int themeId = -1;
    /**
     * Index of the shown item in the playlist, -1 while none is shown; every playlist lookup here
     * uses it.
     */
    int trackIndex = -1;
    /**
     * While false, onCreateOptionsMenu removes the share item instead of building share text.
     */
    private boolean showShare = false;
    Playlist playlist;
    private ImageView frostingView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Package-private so the receivers and runnables can update it; onStop clears it, and
     * getSeekBar or updateSeekBar look it up again.
     */
    SeekBar seekBar;
    private TextView statusText;
    TextView currentTimeText;
    boolean cacheBound;
    private TextView totalTimeText;
    private MenuItem gotoItem;
    private MenuItem downloadItem;
    private MenuItem cancelItem;
    private MenuItem deleteItem;
    /**
     * Shared with both download receivers, which look it up on first use.
     */
    ProgressBar downloadProgress;

    /**
     * Replaced in onStart by the preference default; the play context entry uses it.
     */
    PlayMode playMode = PlayMode.STREAM;

    /**
     * Created together with the activity on the main thread, so runnables posted to it, such as
     * the delayed one from the cache receiver, run on the UI thread.
     */
    final Handler handler = new Handler();
    private View buttonsView;

    /**
     * The buttons area switches between these two listeners in updatePlayPauseButtons.
     */
    private EpisodeActionClickListener playClickListener = new EpisodeActionClickListener(this);
    private EpisodeClickListener pauseClickListener = new EpisodeClickListener(this);
    private ServiceConnection audioServiceConnection = new EpisodeAudioServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new EpisodeCacheServiceConnection(this);
    /**
     * Non-null only while registered: onStart creates and registers each receiver, and onStop
     * unregisters it and sets it back to null, so the null check prevents a second registration.
     */
    private Podcast4244_Episode$AudioServiceReceiver audioReceiver;
    private Podcast4244_Episode$FileDownloaderReceiver downloadReceiver;
    private Podcast4244_Episode$AudioCacheServiceReceiver cacheReceiver;
    
    /**
     * onStart binds only when both serviceBound and serviceBinding are false; serviceBinding is
     * set before bindService, and onStop clears both only if the service is bound.
     */
    boolean serviceBound;
    private boolean serviceBinding;
    AudioService audioService;
    boolean cacheServiceBound;
    private boolean cacheServiceBinding;
    AudioCacheService cacheService;
    boolean seeking;

	/**
	 * Lazy lookup that also fills the seekBar field, so callers use the field directly after a
	 * non-null return.
	 */
	final SeekBar getSeekBar() {
		if(seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	private RepeatingTask ticker = new RepeatingTask(new EpisodeBlinkRunnable(this));
	
    /**
     * updateSeekBar posts this on the seek bar one second ahead while the service is playing.
     */
    Runnable positionUpdater = new EpisodeProgressRunnable(this);
    
    /**
     * Static, so it applies to every instance; while true, download entries are offered in the
     * context and options menus.
     */
    private static boolean enableDownload = true;
    
	@Override
	public void onBackPressed() { 
		// The shared hook runs first, then finish closes the screen without calling super.
		ActivityHooks.onBackPressed(this);

		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.podcast_episode_podcast4244);
		
        TextView statusView = (TextView)findViewById(R.id.status_text);
        if(statusView != null) {
            try {
                // A parse failure leaves the layout's own text colour in place.
                statusView.setTextColor(ColorUtils.parseColor("#bebebe"));
            } catch(IllegalArgumentException e) {
                // keep the default text colour
            }
        }
        
        // Each control is looked up once and registered for a context menu, so a long press on
        // play, pause or the buttons area opens onCreateContextMenu.
        if(playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }
        if(pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if(buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if(buttonsView != null) {
            registerForContextMenu(buttonsView);
        }
        
        if(themeId == -1) {
            // A negative index means no matching entry, and the title below falls back to the app
            // name.
            themeId = UiHelper.getActivityIndex(this, "com.mivorio.dev236075.app249955.Podcast4244");
        }
        
        ActionBar bar = getSupportActionBar();
        if(bar != null) {
        	UiHelper.setupActionBar(bar, true, themeProvider.lookup(this, "gallery"));
			
			if(themeId >= 0) {
                UiHelper.setActionBarTitle(bar, UiHelper.getActivityTitle(this, themeId));
			} else {
                UiHelper.setActionBarTitle(bar, getString(R.string.app_name));
			}
        }
        
        View frostedView = findViewById(R.id.background_frosting);
        if(frostedView != null) {
            // The ARGB value has alpha 0x7f, a half-transparent grey laid over the background.
            frostedView.setBackgroundColor(0x7f333333);
        }

        // After recreation the saved index is restored under the Track key written by
        // onSaveInstanceState; without a playlist yet, onStart shows that track later.
        if(savedInstanceState != null) {
        	trackIndex = savedInstanceState.getInt("Track");
            if(playlist != null && trackIndex != -1) {
            	showTrack(trackIndex);
            }
        }
        if(playlist != null && trackIndex == -1) {
	        final Intent intent = getIntent();
	        if(intent != null) {
	            final int index = intent.getIntExtra("TRACK_INDEX", -1);
	            final Playlist currentPlaylist = Podcast4244_PlaylistManager.getCurrentPlaylist();
	            playlist = currentPlaylist; 
	
	            showTrack(index);
	        }
        }
        ActivityHooks.onCreate(this);

        // Hardware volume keys then change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	private static void addMenuItem(ContextMenu menu, int id, int titleId) {
        // The findItem check keeps the same id from being added twice when the menu is built
        // again.
        if(menu.findItem(id) == null) {
            menu.add(0, id, 0, titleId);
        }
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Entries are built only while the cache service is bound and a playlist exists; ids 11 to
		// 19 are the ones onContextItemSelected dispatches on.
		super.onCreateContextMenu(menu, v, menuInfo);

        if(menu == null) {
            return;
        }

        menu.setHeaderTitle(R.string.audio_context_menu_title);
        if(cacheService != null && playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            // This branch is for downloadable items for which cacheService.isCached is false for
            // the current uri.
            if(item != null && item.isDownloadable() && !cacheService.isCached(getCurrentUri())) {
                if(enableDownload && canDownload(getCurrentUri())) {
                    addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, 12, R.string.audio_context_menu_download);
                }
                if(isPending(getCurrentUri())) {
                    addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                }
                boolean canStream = false;
                if(cacheService != null) {
                    CacheState status = cacheService.getStatus(getCurrentUri());
                    canStream = (status != CacheState.STREAMING && status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED &&
                            status != CacheState.PLAYING && status != CacheState.PAUSED);
                }
                if(canStream) {
                    addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                }
                // isServicePlayingCurrentTrack is checked first, so audioService is non-null
                // whenever isPlaying is reached.
                if(isServicePlayingCurrentTrack() && audioService.isPlaying()) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }
                if(isServicePlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            } else if(audioService != null) {
                if(!isServicePlayingCurrentTrack() || !audioService.isPlaying()) {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
                if(isServicePlayingCurrentTrack() && audioService.isPlaying()) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }
                if(isServicePlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            } else {
                // Here audioService is null, so isServicePlayingCurrentTrack is false and the
                // short-circuit adds play without touching audioService.
                if(!isServicePlayingCurrentTrack() || !audioService.isPlaying()) {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
            }
            // Rewind appears only once the shown position is past 0; this reads the cached field,
            // which is null after onStop.
            if(seekBar != null && seekBar.getProgress() > 0) {
                addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
            }
            // Delete is offered for any cached uri, whichever branch above ran.
            if(cacheService.isCached(getCurrentUri())) {
                addMenuItem(menu, 19, R.string.audio_context_menu_delete);
            }
        }
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
	    switch(item.getItemId()) {
	        case 11: // download and play
	            if(cacheService != null) {
	                // The third argument mirrors the AUTOPLAY extra of the unbound path: true for
	                // download and play, false for plain download. While unbound, the request goes
	                // to the cache service as a started-service intent.
	                cacheService.download(getCurrentUri(), false, true);
	            } else {
	                final Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	                intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
	                intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
	                startService(intent);
	            }
	            break;
	        case 12: // download
	            if(cacheService != null) {
	                cacheService.download(getCurrentUri(), false, false);
	            } else {
	                final Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	                intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
	                intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
	                startService(intent);
	            }
	            break;
	        case 13: // cancel download
	            if(cacheService != null) {
	                // Cancel needs the binding; while the cache service is unbound the entry does
	                // nothing.
	                cacheService.cancelDownload(getCurrentUri());
	            }
	            break;
	        case 15: // play
	            // Play uses the preferred play mode, while stream always forces STREAM.
	            startPlayback(playMode);
	            break;
	        case 14: // stream
	            startPlayback(PlayMode.STREAM);
	            break;
	        case 16: // pause
	            if(isServicePlayingCurrentTrack()) {
	                pausePlayback();
	            }
	            break;
	        case 17: // stop
	            // Stop is sent whenever the service's track index is valid in this playlist, even
	            // if that track is not the one shown.
	            if(isServiceTrackInPlaylist()) {
	                final Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class);
	                startService(intent);
	            }
	            break;
	        case 18: // rewind
	            if(isServiceTrackInPlaylist()) {
	                // Also resets the position stored with setPosition for the playlist's current
	                // item, so a later startPlayback does not resume from the old offset.
	                audioService.seekTo(0);
	                if(cacheService != null && playlist != null) {
	                    final AudioItem currentItem = playlist.getCurrentItem();
	                    if(currentItem != null) {
	                        cacheService.setPosition(currentItem.getUri(), 0);
	                    }
	                }
	                // The shown bar is zeroed only if the service is on the shown track; otherwise
	                // it keeps that track's own saved position.
	                if(getSeekBar() != null && isServicePlayingCurrentTrack()) {
	                    seekBar.setProgress(0);
	                    setCurrentTime("0:00");
	                }
	            }
	            break;
	        case 19: // delete
	            if(cacheService != null) {
	                cacheService.deleteItem(getCurrentUri());
	            } else {
	                final Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	                intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
	                startService(intent);
	            }
	            break;
	        default:
	            return super.onContextItemSelected(item);
	    }
	    return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
            // Id 0 builds the about dialog; other ids go to the superclass.
            case 0: // about dialog
                dialog = AboutDialog.createAboutDialog(this);
                break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		// Keeps the four items whose visibility onPrepareOptionsMenu, updateGotoItem and
		// updateDownloadItems change later.
		this.gotoItem = menu.findItem(R.id.goto_current_track);
		this.downloadItem = menu.findItem(R.id.download);
		this.cancelItem = menu.findItem(R.id.cancel_download);
		this.deleteItem = menu.findItem(R.id.delete);

		if(showShare) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if(shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				if(shareProvider != null) {
					String file = "share_history.xml";
					// The share provider keeps its history under this file name.
					shareProvider.setShareHistoryFileName(file);
					
					String data = "";
					String title = getTitle().toString();
					if(playlist != null) {
						AudioItem playItem = playlist.getItem(trackIndex);
						if(playItem != null) {
							String episodeTitle = playItem.getTitle();
							
							String artist = playItem.getArtist();
							String album = playItem.getAlbum();
							String published = playItem.getDate();
							boolean haveArtist = (artist != null && artist.length() > 0);
							boolean haveAlbum = (album != null && album.length() > 0);
							boolean havePubDate = (published != null && published.length() > 0);
							// Artist, album and date are added in brackets only when at least one
							// is non-empty. For example, an album "Tales" with no artist or date
							// turns "Ep 1" into "Ep 1 (Tales)", and the shared text becomes that,
							// a space and the uri.
							if(haveArtist || haveAlbum || havePubDate) {
								episodeTitle += " (";
								if(haveArtist) {
									episodeTitle += artist;
									if(haveAlbum) {
										episodeTitle += ", " + album;
									}
									if(havePubDate) {
										// A date DateParser cannot parse is left out rather than
										// shown raw.
										Date date = DateParser.parse(published);
										if(date != null) {
											long dateMs = date.getTime();
											String niceDateTime = DateUtils.formatDateTime(this, dateMs, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
											episodeTitle += ", " + niceDateTime;
										}
									}
								} else if(haveAlbum) {
									episodeTitle += album;
									if(havePubDate) {
										Date date = DateParser.parse(published);
										if(date != null) {
											long dateMs = date.getTime();
											String niceDateTime = DateUtils.formatDateTime(this, dateMs, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
											episodeTitle += ", " + niceDateTime;
										}
									}
								}
								if(havePubDate) {
									Date date = DateParser.parse(published);
									if(date != null) {
										long dateMs = date.getTime();
										String niceDateTime = DateUtils.formatDateTime(this, dateMs, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										episodeTitle += niceDateTime;
									}
								}
								episodeTitle += ")";
							}
							data = episodeTitle + " ";
							data += playItem.getUri();
						}
					} else {
						// Without a playlist the activity title is shared instead.
						data = title;
					}
					Intent intent = new Intent(Intent.ACTION_SEND);
			        intent.setType("text/plain");
			        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, data));
			        shareProvider.setShareIntent(intent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// Common menu items are added after the share setup; super decides the return value.
		UiHelper.addCommonMenuItems(inflater, menu, true);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		
		// Drops the frosting drawables so the view no longer holds them once the activity is
		// destroyed.
		if(frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if(intent != null) {
			// The new intent replaces the one getIntent returns, the playlist is refreshed if one
			// is current, and the track switches only when TRACK_INDEX is present.
			setIntent(intent);
			final Playlist currentPlaylist = Podcast4244_PlaylistManager.getCurrentPlaylist();
			if(currentPlaylist != null) {
				playlist = currentPlaylist;
			}
			final int index = intent.getIntExtra("TRACK_INDEX", -1);
			if(index != -1) {
				showTrack(index);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Stop, download, cancel, rewind and delete act like the matching context entries; unknown
        // ids go to the shared handler first, then to super.
        boolean handled = true;
		switch(item.getItemId()) {
            case R.id.preferences:
	            startActivity(new Intent(this, PodcastPreferences.class));
	            break;
	        case R.id.stop:
	            if(isServiceTrackInPlaylist()) {
	                final Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class);
	                startService(intent);
	            }
	            break;
	        case R.id.download:
	            if(cacheService != null) {
	                cacheService.download(getCurrentUri(), false, false);
	            } else {
	                final Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	                intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
	                intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
	                startService(intent);
	            }
	            break;
	        case R.id.cancel_download:
	            if(cacheService != null) {
	                cacheService.cancelDownload(getCurrentUri());
	            }
	            break;
	        case R.id.goto_current_track:
	            if(playlist != null) {
	                final int index = playlist.getCurrentIndex();
	                // goto shows the playlist's current index, or a toast when there is none (-1)
	                // or no playlist at all.
	                if(index != -1) {
	                    showTrack(index);
	                } else {
	                    Toast.makeText(Podcast4244_Episode.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	                }
	            } else {
	                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	            }
	            break;
	        case R.id.rewind:
	            if(isServiceTrackInPlaylist()) {
	                audioService.seekTo(0);
	                if(cacheService != null && playlist != null) {
	                    final AudioItem currentItem = playlist.getCurrentItem();
	                    if(currentItem != null) {
	                        cacheService.setPosition(currentItem.getUri(), 0);
	                    }
	                }
	                if(getSeekBar() != null && isServicePlayingCurrentTrack()) {
	                    seekBar.setProgress(0);
	                    setCurrentTime("0:00");
	                }
	            }
	            break;
	        case R.id.delete:
	            if(cacheService != null) {
	                cacheService.deleteItem(getCurrentUri());
	            } else {
	                final Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	                intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
	                startService(intent);
	            }
	            break;
	        default:
                handled = UiHelper.handleMenuItem(this, item);
                if(!handled) {
                    handled = super.onOptionsItemSelected(item);
                }
		}
		return handled;
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if(this.gotoItem != null) {
			// goto is visible only when the service's track index is valid in the playlist and the
			// playlist's current index exists and differs from the shown track.
			if(playlist != null && audioService != null) {
				boolean validInPlaylist = playlist.isValidIndex(audioService.getTrackIndex());
				int current = playlist.getCurrentIndex();
				this.gotoItem.setVisible(validInPlaylist && current != -1 && current != trackIndex);
			} else {
				this.gotoItem.setVisible(false);
			}
		}
		if(enableDownload && cacheService != null && playlist != null) {
            String uri = getCurrentUri();
            AudioItem item = playlist.getItem(trackIndex);
            // canDl holds for downloadable items not yet cached; download also needs canDownload,
            // cancel needs isPending, and delete needs the item cached.
            boolean canDl = (item != null && item.isDownloadable() && !cacheService.isCached(uri));
            if(this.downloadItem != null) {
                this.downloadItem.setVisible(canDl && canDownload(uri));
            }
            if(this.cancelItem != null) {
                this.cancelItem.setVisible(canDl && isPending(uri));
            }
            if(this.deleteItem != null) {
                this.deleteItem.setVisible(item != null && item.isDownloadable() && cacheService.isCached(uri));
            }
        } else {
            if(this.downloadItem != null) {
                this.downloadItem.setVisible(false);
            }
            if(this.cancelItem != null) {
                this.cancelItem.setVisible(false);
            }
            if(this.deleteItem != null) {
                this.deleteItem.setVisible(false);
            }
        }

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
    	// Only the track index is saved; onCreate reads it back under the same Track key.
    	outState.putInt("Track", trackIndex);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		
		// The playlist comes from the shared manager only when none is set; a later onStart keeps
		// the one already held.
		if(playlist == null) {
			final Playlist currentPlaylist = Podcast4244_PlaylistManager.getCurrentPlaylist();
			playlist = currentPlaylist;
            playlist = Podcast4244_PlaylistManager.getCurrentPlaylist();
		}
		if(playlist != null) {
			// A known trackIndex takes priority over the launching intent's TRACK_INDEX.
			if(trackIndex != -1) {
				showTrack(trackIndex);
			} else {
			    final Intent intent = getIntent();
			    if(intent != null) {
		            final int index = intent.getIntExtra("TRACK_INDEX", -1);
		            if(index != -1) {
		            	showTrack(index);
		            }
			    }
			}
		}
		// Read on every start, so a changed preference applies the next time the screen comes to
		// the front.
		playMode = PodcastPreferences.getDefaultPlayMode(this);

		if(!serviceBound && !serviceBinding) {
			serviceBinding = true;
			// The audio service is bound with a START intent carrying player type 2, the type the
			// audio receiver accepts in state broadcasts.
			final Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
        if(!cacheServiceBound && !cacheServiceBinding) {
            cacheServiceBinding = true;
            final Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            bindService(intent, cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if(audioReceiver == null) {
            // The audio filter lists the five actions the audio receiver has branches for.
            final IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new Podcast4244_Episode$AudioServiceReceiver(this);
            if(audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if(downloadReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            downloadReceiver = new Podcast4244_Episode$FileDownloaderReceiver(this);
            if(downloadReceiver != null) {
                registerReceiver(downloadReceiver, filter);
            }
        }
        if(cacheReceiver == null) {
            // The cache filter carries the actions the cache receiver reacts to when its uri
            // matches the shown item.
            final IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            cacheReceiver = new Podcast4244_Episode$AudioCacheServiceReceiver(this);
            if(cacheReceiver != null) {
                registerReceiver(cacheReceiver, filter);
            }
        }

        // Runs last; updateSeekBar does nothing while audioService is still null.
        updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if(cacheService != null) {
			// The cache is saved under the same file name the cache receiver's LOADED branch
			// matches, directly when bound or through a SAVE_CACHE intent otherwise.
			cacheService.saveCache("Podcast4244_cache.dat");
		} else {
            final Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev236075.app249955.extra.FILENAME", "Podcast4244_cache.dat");
            startService(intent);
		}
		// Unbinding clears the flags and the service reference, so the next onStart binds again
		// and no method reaches a service from before the stop.
		if(serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
            audioService = null;
        }
        if(cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
            cacheService = null;
        }
        if(audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if(downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        if(cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        // Cleared view references make the next lookups go back to findViewById.
        statusText = null;
        seekBar = null;
        ActivityHooks.onStop(this);
	}
	
	final void setStatus(CacheState state) {
	    if(statusText == null) {
	        statusText = (TextView)findViewById(R.id.status_text);
	    }
	    if(statusText != null) {
	        // STOPPED and READY show no text; every other state shows its label. The status view
	        // is looked up lazily and kept until onStop.
	        if(state == CacheState.STOPPED || state == CacheState.READY) {
	            statusText.setText("");
	        } else {
	            statusText.setText(state.getLabel(this));
	        }
	    }
	}

    final String getCurrentUri() {
        // Returns the shown item's uri, or an empty string when no playlist is set.
        return playlist != null ? playlist.getItem(trackIndex).getUri() : "";
    }

    final boolean isCurrentItem(String fileName) {
        // Null and empty names never match.
        return (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentUri()));
    }

    private int getSeekPosition() {
        // Start offset for playback in the seek bar's units, or 0 when the bar is missing.
        return getSeekBar() != null ? seekBar.getProgress() : 0;
    }

    private boolean isServiceTrackInPlaylist() {
        // True when the service's track index is valid in this playlist, whether or not it is the
        // shown track.
        return (audioService != null && playlist != null && playlist.isValidIndex(audioService.getTrackIndex()));
    }

    final CacheState resolveStatus(String uri, CacheState defaultStatus) {
        // The cache status wins unless it is NONE; with no cache service the result is NONE and
        // defaultStatus is returned, so resolveStatus(uri, PLAYING) gives PLAYING whenever the
        // cache reports NONE for uri.
        CacheState result = (cacheService != null) ? cacheService.getStatus(uri) : CacheState.NONE;
        return (result != CacheState.NONE) ? result : defaultStatus;
    }
    
    private boolean isServicePlayingCurrentTrack() {
        // Adds to isServiceTrackInPlaylist the requirement that the service's track is the shown
        // one.
        return (audioService != null && playlist != null && playlist.isValidIndex(audioService.getTrackIndex()) &&
                audioService.getTrackIndex() == trackIndex);
    }

    private boolean canDownload(String uri) {
        boolean result = false;
        if(cacheService != null) {
            CacheState status = cacheService.getStatus(uri);
            // False while unbound; any status other than QUEUED, DOWNLOADING, DOWNLOADED and
            // PLAYING allows a download, so an ERROR or CANCELLED item can be fetched again.
            result = (status != CacheState.QUEUED && status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED &&
                    status != CacheState.PLAYING);
        }
        return result;
    }

    private boolean isPending(String uri) {
        boolean result = false;
        if(cacheService != null) {
            CacheState status = cacheService.getStatus(uri);
            // Only QUEUED or DOWNLOADING counts as pending, and the result is false while unbound.
            result = (status == CacheState.QUEUED || status == CacheState.DOWNLOADING);
        }
        return result;
    }

    final void updateSeekBar() {
        // Always looks the bar up again and overwrites the field, unlike getSeekBar. Nothing
        // happens without the bar or a bound audio service.
        final SeekBar bar = seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(bar != null && audioService != null) {
            final boolean haveItem = playlist != null && playlist.isValidIndex(audioService.getTrackIndex());
            final boolean isRightTrack = haveItem && audioService.getTrackIndex() == trackIndex;

            // A prepared service on the shown track supplies both duration and position; any other
            // case shows the cache's saved position for the shown item, or 0.
            if(audioService.isPrepared() && isRightTrack) {
                seekBar.setMax(audioService.getDuration());

                final int position = audioService.getPosition();
                if(position > 0) {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.formatMillis(position));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                final int duration = audioService.getDuration();
                if(duration > 0) {
                    setTotalTime(TimeFormatter.formatMillis(duration));
                } else {
                    setTotalTime("0:00");
                }
                if(audioService.isPlaying()) {
                    // positionUpdater is posted once here, one second ahead; any further repeats
                    // depend on that runnable.
                    bar.postDelayed(positionUpdater, 1000);
                }
            } else {
                AudioItem item = null;
                if(playlist != null) {
                    item = playlist.getItem(trackIndex);
                }
                if(cacheService != null && item != null) {
                    final int savedPosition = cacheService.getPosition(item.getUri());
                    if(savedPosition > 0) {
                        seekBar.setProgress(savedPosition);
                        setCurrentTime(TimeFormatter.formatMillis(savedPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    seekBar.setProgress(0);
                }
            }
            // A new listener is attached on every call and replaces the previous one.
            seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener(this));

            // Pause is shown only when the service is playing the shown track.
            updatePlayPauseButtons(audioService.isPlaying() && isRightTrack);
        }
    }

    final void updateGotoItem() {
        if(gotoItem != null) {
            boolean visible = gotoItem.isVisible();
            // goto is wanted when the service has a valid track in the playlist and the playlist's
            // current index is not the shown track; the menu is invalidated only when visibility
            // flips.
            boolean exists = (audioService != null && trackIndex != -1 && isServiceTrackInPlaylist() &&
                    !(playlist != null && playlist.getCurrentIndex() == trackIndex));
            if(visible != exists) {
                gotoItem.setVisible(exists);
                invalidateOptionsMenu();
            }
        }
    }

    final void updateDownloadItems() {
        // Applies the options-menu rules, except that cancel shows only for DOWNLOADING, not
        // QUEUED, and enableDownload is not checked. Each item changes only when its visibility
        // differs, and the menu is invalidated once at the end.
        boolean needsInvalidation = false;

        if(cacheService != null && playlist != null) {
            String uri = getCurrentUri();
            AudioItem item = playlist.getItem(trackIndex);
            boolean canDl = (item != null && item.isDownloadable() && !cacheService.isCached(uri));
            if(this.downloadItem != null) {
                boolean visible = this.downloadItem.isVisible();
                boolean enable = canDl && canDownload(uri);
                if(visible != enable) {
                    this.downloadItem.setVisible(enable);
                    needsInvalidation = true;
                }
            }
            if(this.cancelItem != null) {
                boolean visible = this.cancelItem.isVisible();
                boolean enable = canDl && (cacheService != null && cacheService.getStatus(uri) == CacheState.DOWNLOADING);
                if(visible != enable) {
                    this.cancelItem.setVisible(enable);
                    needsInvalidation = true;
                }
            }
            if(this.deleteItem != null) {
                boolean visible = this.deleteItem.isVisible();
                boolean enable = item != null && item.isDownloadable() && cacheService.isCached(uri);
                if(visible != enable) {
                    this.deleteItem.setVisible(enable);
                    needsInvalidation = true;
                }
            }
        } else {
            if(this.downloadItem != null && this.downloadItem.isVisible()) {
                this.downloadItem.setVisible(false);
                needsInvalidation = true;
            }
            if(this.cancelItem != null && this.cancelItem.isVisible()) {
                this.cancelItem.setVisible(false);
                needsInvalidation = true;
            }
            if(this.deleteItem != null && this.deleteItem.isVisible()) {
                this.deleteItem.setVisible(false);
                needsInvalidation = true;
            }
        }
        if(needsInvalidation) {
            invalidateOptionsMenu();
        }
    }

    void updatePlayPauseButtons(boolean isPlaying) {
        if(playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if(buttonsView != null) {
            // A tap on the buttons area does the opposite of the shown state: pause while playing,
            // play otherwise.
            buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        }
        if(playButton != null) {
            // Exactly one of play and pause is visible at a time.
            final int visibility = isPlaying ? View.GONE : View.VISIBLE;
            playButton.setVisibility(visibility);
        }
        if(pauseButton != null) {
            final int visibility = isPlaying ? View.VISIBLE : View.GONE;
            pauseButton.setVisibility(visibility);
        }
    }

    final void resetProgress() {
        // The bar is looked up again if onStop cleared it; the time text is reset even when no bar
        // exists.
        if(this.seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if(this.seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    final void setCurrentTime(String timeString) {
        if(currentTimeText == null) {
            currentTimeText = (TextView)findViewById(R.id.time_current);
        }
        if(currentTimeText != null) {
            currentTimeText.setText(timeString);
        }
    }

    final void stopTimeTicker() {
        if(ticker != null) {
            ticker.start();
        }
    }

    final void startTimeTicker() {
        // Does nothing until setCurrentTime has looked up currentTimeText, since only the field is
        // checked here; when it runs, the current time is made visible.
        if(ticker != null && this.currentTimeText != null) {
            ticker.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }
    
    private void setTotalTime(String timeString) {
        if(this.totalTimeText == null) {
            totalTimeText = (TextView)findViewById(R.id.time_total);
        }
        if(totalTimeText != null) {
            totalTimeText.setText(timeString);
        }
    }

	final void restoreSavedProgress(String fileName) {
	    if(cacheService != null) {
            int savedPosition = cacheService.getPosition(fileName);
            // Only positive saved positions are applied; 0 leaves the bar where it was, unlike
            // updateSeekBar, which resets it.
            if(savedPosition > 0 && getSeekBar() != null) {
                seekBar.setProgress(savedPosition);
                setCurrentTime(TimeFormatter.formatMillis(savedPosition));
            }
	    }
	}

    final void pausePlayback() {
        // Acts only when the service is on the shown track: the uri is marked PAUSED in the cache
        // before PAUSE is sent.
        boolean isServicePlaying = audioService != null && playlist != null && playlist.isValidIndex(audioService.getTrackIndex()) && audioService.getTrackIndex() == trackIndex;
        if(isServicePlaying) {
            if(cacheService != null) {
                cacheService.setStatus(getCurrentUri(), CacheState.PAUSED);
            }
            final Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
            startService(intent);
        } 
    }

    final void showTrack(final int index) {
		if(playlist == null) {
			return;
		}
		
		final AudioItem playlistItem = playlist.getItem(index);
		// An index without an item leaves everything unchanged, including trackIndex.
		if(playlistItem == null) {
			return;
		}

        trackIndex = index;

		String titleString = playlistItem.getTitle();
		String description = playlistItem.getDescription();

        String relativePubDate = "";
        if(playlistItem.getDate() != null && playlistItem.getDate().length() > 0) {
            Date date = DateParser.parse(playlistItem.getDate());
            Date now = new Date();
            if(date != null) {
                // Parsed dates are shown relative to now at minute resolution; an unparseable date
                // string is shown as it is.
                relativePubDate = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            } else {
                relativePubDate = playlistItem.getDate();
            }
        }

		TextView titleText = (TextView)findViewById(R.id.title_text);
		if(titleText != null) {
			titleText.setText(titleString);
		}

        String trackText = "";
        final TextView trackTextView = (TextView)findViewById(R.id.track_text);
        if(trackIndex != -1 && playlist != null) {
            // Shown one-based: index 0 in a 12-item playlist gives the arguments 1 and 12.
            trackText = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
            if(trackTextView != null) {
                trackTextView.setText(trackText);
                trackTextView.setVisibility(View.VISIBLE);
            }
        } else {
            if(trackTextView != null) {
                trackTextView.setVisibility(View.GONE);
            }
        }

        final TextView dateText = (TextView)findViewById(R.id.date_text);
        if(relativePubDate != null && relativePubDate.length() > 0) {
            if(dateText != null) {
                dateText.setText(relativePubDate);
                dateText.setVisibility(View.VISIBLE);
            }
        } else {
            if(dateText != null) {
                dateText.setVisibility(View.GONE);
            }
        }

		TextView descriptionText = (TextView)findViewById(R.id.description_text);
		if(descriptionText != null) {
			if(description != null) {
				descriptionText.setText(description);
			} else {
				// A null description shows the no-description text, while an empty one stays
				// empty.
				descriptionText.setText(getString(R.string.no_description));
			}
		}

        TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistText = (TextView)findViewById(R.id.artist_text);
        String artist = "";
        if(artist.length() > 0) {
            if(artistHeading != null) {
                artistHeading.setVisibility(View.VISIBLE);
            }
            if(artistLine != null) {
                artistLine.setVisibility(View.VISIBLE);
            }
            if(artistText != null) {
                artistText.setText(artist);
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
        // Status and saved position come from the cache before the duration sets the bar's range.
        updateStatusForItem(playlistItem.getUri());
        restoreSavedProgress(playlistItem.getUri());

        int duration = playlistItem.getDuration();
        if(duration > 0) {
            setTotalTime(TimeFormatter.formatSeconds(playlistItem.getDuration()));
            if(getSeekBar() != null) {
				// Item durations are in seconds and the bar works in milliseconds, so a 300 s item
				// gives a max of 300000, on the same scale as the service's millisecond positions.
				seekBar.setMax(playlistItem.getDuration() * 1000);
			}
        }

        updateGotoItem();
        updateDownloadItems();

        // With the audio service bound, status and ticker follow the same per-state rules as the
        // audio receiver's STATE_CHANGED branch.
        if(audioService != null) {
            updatePlayPauseButtons(audioService.isPlaying());
            PlaybackState state = audioService.getPlaybackState();
            if(state == PlaybackState.Playing) {
            	updateSeekBar();
                startTimeTicker();
                setStatus(resolveStatus(getCurrentUri(), CacheState.PLAYING));
            } else if(state == PlaybackState.Paused) {
                stopTimeTicker();
                setStatus(CacheState.PAUSED);
            } else if(state == PlaybackState.Stopped) {
                resetProgress();
                startTimeTicker();
                setStatus(resolveStatus(getCurrentUri(), CacheState.STOPPED));
            } else if(state == PlaybackState.Preparing) {
                startTimeTicker();
                if(playlist != null) {
                    final AudioItem item = playlist.getItem(trackIndex);
                    if(item != null && item.isDownloadable() && (cacheService == null || !cacheService.isCached(item.getUri()))) {
                        showStatusText(getString(R.string.buffering));
                    }
                }
            }
        }

        final String name = "Podcast (" + UiHelper.getActivityTitle(this, themeId) + ")";
    }

    final void showStatusText(String text) {
        if(statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        if(statusText != null) {
            // Writes free text to the same view setStatus uses, so the next setStatus call
            // replaces it.
            statusText.setText(text);
        }
    }
	
    void startAndBindService(Intent intent) {
        // The service is started before binding, so it keeps running after onStop unbinds; when
        // already bound, only the seek bar is refreshed.
        startService(intent);
        if(!serviceBound) {
            serviceBinding = true;
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateSeekBar();
        }
    }

	/**
	 * Live items, stations and local items play directly. Downloadable items play from the cache
	 * when isCached is true, stream in STREAM mode, and otherwise are downloaded with autoplay.
	 * Nothing happens without a playlist or a valid trackIndex.
	 */
	void startPlayback(PlayMode playMode) {
		if(playlist == null || !playlist.isValidIndex(trackIndex)) {
			return;
		}
		if(audioService != null) {
            // The bound service gets this playlist and is refreshed and activated before any PLAY
            // intent with this playlist's trackIndex is sent.
            audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setActive(true);
		}
		AudioItem item = playlist.getItem(trackIndex);
		if(item == null) {
		    return;
		}

		if(!(item.isLiveStream() || item.isLocal())) {
			if(!(item.isLocal())) {
				if(item.isDownloadable()) {
	                if(cacheService != null) {
	                    if(cacheService.isCached(item.getUri())) {
                            final Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);

                            // The seek bar position becomes the start offset and is also stored
                            // with setPosition as the item's resume point.
                            int startPosition = getSeekPosition();
                            intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", startPosition);
                            cacheService.setPosition(item.getUri(), startPosition);

                            boolean isStreaming = (audioService != null && isCurrentItem(audioService.getCurrentItem().getUri()) && audioService.isStreaming());
                            if(isStreaming) {
                                setStatus(CacheState.STREAMING);
                            } else {
                                setStatus(CacheState.PLAYING);
                            }

                            startAndBindService(intent);
	                        
	                    } else if(playMode == PlayMode.STREAM) {
	                        final Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
	                        intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", trackIndex);
	                        intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);

	                        int startPosition = getSeekPosition();
	                        intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", startPosition);
	                        cacheService.setPosition(item.getUri(), startPosition);

	                        boolean isPlayingLocally = (audioService != null && isCurrentItem(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal());
	                        if(isPlayingLocally) {
	                            setStatus(CacheState.PLAYING);
	                        } else {
	                            setStatus(CacheState.STREAMING);
	                        }

	                        startAndBindService(intent);
	                    } else if(canDownload(item.getUri())) {
						    String filePath = item.getUri();
						    if(filePath != null && filePath.length() > 0) {
						        if(StorageUtils.isExternalStorageAvailable()) {
						            cacheService.setPosition(item.getUri(), getSeekPosition());
						            boolean startDownload = cacheService.download(filePath, false, true);
						            // A false result from download shows the unable-to-start
						            // toast.
						            if(!startDownload) {
						                Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
						            }
						        } else {
						            Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
						        }
						    }
						}
	                } else {
                        // Downloadable items need the bound cache service; without it only a toast
                        // is shown.
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
	                }
	            }
			}
		} else {
            // Live and local items play directly from the seek position; that position is stored
            // in the cache only while the cache service is bound.
            final Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", trackIndex);
            intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);

		    int startPosition = getSeekPosition();
		    intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", startPosition);

		    if(cacheService != null) {
		        cacheService.setPosition(item.getUri(), startPosition);
		    }

		    setStatus(CacheState.PLAYING);

		    startAndBindService(intent);
		}
	}

	final void updateStatusForItem(String uri) {
	    // Does nothing while the cache service is unbound, leaving the previous status text.
	    if(cacheService != null) {
	        CacheState state = cacheService.getStatus(uri);
	        setStatus(state);
	    }
	}

}
