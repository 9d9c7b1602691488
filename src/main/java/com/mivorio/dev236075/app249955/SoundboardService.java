/*
 * Plays sounds through AudioService, taking commands as intents. onStartCommand matches the action
 * against the play, pause, skip, stop and rewind strings and three extra soundboard actions, then
 * calls the base playback method for it. A play request while already playing seeks back to the
 * start before the base play logic runs. Status, progress and playback callbacks do nothing here,
 * and START_NOT_STICKY keeps the system from restarting the service after killing it unless
 * intents are pending.
 */
package com.mivorio.dev236075.app249955;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

// Basic sound board playback service
public class SoundboardService extends AudioService {

	@Override
	final void handlePlay(Intent intent) {
		// Restart from the beginning if already playing
		if (this.playbackState == PlaybackState.Playing && this.player != null && this.player.supports(PlayerFeature.SEEK_TO)) {
			this.player.seekTo(0);
		}
		super.handlePlay(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new ServiceBinder built around this service.
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// Actions not listed here are ignored.
		if (intent != null) {
			final String action = intent.getAction();
			if (getPlayAction().equals(action)) {
				handlePlay(intent);
			}
			else if (getPauseAction().equals(action)) {
				pause(true);
			}
			else if (getSkipAction().equals(action)) {
				skip();
			}
			else if (getStopAction().equals(action)) {
				stopPlayback();
			}
			else if (getRewindAction().equals(action)) {
				rewind();
			}
			else if ("com.mivorio.dev236075.app249955.soundboard.action.URL".equals(action)) {
				playUrl(intent);
			}
			else if ("com.mivorio.dev236075.app249955.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
				pauseIfPlaying();
			}
			else if ("com.mivorio.dev236075.app249955.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
				playIfPaused(intent);
			}
		}

		return START_NOT_STICKY;
	}

	@Override
	final int getNotificationPriority() {
		return 1;
	}

	@Override
	public final String getPlayAction() {
		return "com.mivorio.dev236075.app249955.soundboard.action.PLAY";
	}

	@Override
	public final String getPauseAction() {
		return "com.mivorio.dev236075.app249955.soundboard.action.PAUSE";
	}

	@Override
	public final String getStopAction() {
		return "com.mivorio.dev236075.app249955.soundboard.action.STOP";
	}

	@Override
	public final String getSkipAction() {
		return "com.mivorio.dev236075.app249955.soundboard.action.SKIP";
	}

	@Override
	public final String getRewindAction() {
		return "com.mivorio.dev236075.app249955.soundboard.action.REWIND";
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The state is set to Playing and the notification updated before the player starts, so
		// the notification shows the current title with the playing label.
		setPlaybackState(PlaybackState.Playing);
		String message = getCurrentTitle() + " (" + getString(R.string.audio_notification_playing) + ")";
		updateNotification(message);
		startPlayer();
	}

	@Override
	final int getRepeatMode() {
		return 2;
	}

	@Override
	protected final void updateStatus(String text) {
		// Nothing to do for the soundboard
	}

	@Override
	protected final void updateProgress(String text, long ms) {
		// Nothing to do for the soundboard
	}

	@Override
	protected final void onPlaybackStarted() {
		// Nothing to do for the soundboard
	}

	@Override
	protected final void onPlaybackPaused() {
		// Nothing to do for the soundboard
	}

	@Override
	protected final void onPlaybackStopped() {
		// Nothing to do for the soundboard
	}

	@Override
	protected final void onPlaybackCompleted() {
		// Nothing to do for the soundboard
	}

	@Override
	final void tryToGetAudioFocus() {
		// Request audio focus if not already focused
		if (this.audioFocusState != AudioFocusState.Focused) {
			if (this.audioFocusHelper != null && this.audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
				this.audioFocusState = AudioFocusState.Focused;
			}
		}
	}
}
