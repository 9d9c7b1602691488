/*
 * Tests the playback service under Robolectric by sending it start intents, then checking its
 * getters and the broadcasts it recorded. setUp gives every track address fake media info, creates
 * the cache service and binds it through the shadow application, then creates the playback
 * service. playlist() installs a three-track list, send() delivers an action, finishTrack()
 * simulates reaching the end of a track, and assertState() reads the latest state broadcast. Media
 * info must be registered before a player prepares. The main looper must be drained after each
 * command so posted callbacks and broadcasts have run before any assertion.
 */
package com.mivorio.dev236075.app249955;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	/**
	 * Every track and every shadow media entry is keyed by these addresses; index i in FILES and
	 * TITLES describes the same track.
	 */
	private static final String[] FILES = {
		"http://localhost/Test/episode1.mp3", "http://localhost/Test/episode2.mp3", "http://localhost/Test/episode3.mp3" };
	private static final String[] TITLES = { "Episode 1", "Episode 2", "Episode 3" };

	private Application app;
	private AudioCacheService cache;
	private AudioService service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		for (String file : FILES) {
			// Each address gets a 60000 ms duration and a preparation delay of 0, so preparing any
			// of the three tracks finds registered media.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		cache = Robolectric.buildService(AudioCacheService.class).create().get();
		// Bind requests for the cache component are answered with this already-created instance,
		// so the playback service uses the same object that tests later configure with setPath and
		// setAvailable.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class), new ServiceBinder(cache));
		service = Robolectric.buildService(AudioService.class).create().get();
		// Runs anything the service posted while it was created before a test begins.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The playlist object handed to the service is the one returned, so a test can check its state
	 * after playback changes, as the first test does with getState().
	 */
	private Playlist playlist(RepeatMode mode) {
		Playlist playlist = new Playlist("Test/playlist", "Test", "", "", "", "", "", ExpandMode.MANUAL,
				PlaylistBuilder.createTracks(FILES, TITLES, null, new String[] { "URI", "URI", "URI" }),
				ShuffleMode.SEQUENTIAL, mode);
		service.setPlaylist(playlist);
		service.refresh();
		return playlist;
	}

	/**
	 * Index -1 sends the bare action, as pause, skip and stop do; a real index also adds player
	 * type 2, which the state broadcast later echoes back.
	 */
	private void send(String action, int index) {
		Intent intent = new Intent(action, null, app, AudioService.class);
		if (index >= 0) {
			intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", index);
			intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
		}
		service.onStartCommand(intent, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Walks the recorded broadcasts from newest to oldest, so a test always sees the latest one
	 * for the action, or null if none was sent.
	 */
	private Intent lastBroadcast(String action) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (action.equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		return null;
	}

	/**
	 * The item address is compared only for index >= 0, because the soundboard test plays a URL
	 * outside any playlist and expects index -1.
	 */
	private void assertState(PlaybackState state, int index) {
		Intent changed = lastBroadcast("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
		assertEquals(state.name(), changed.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE"));
		assertEquals(state, service.getPlaybackState());
		assertEquals(index, service.getTrackIndex());
		if (index >= 0) {
			AudioItem item = changed.getParcelableExtra("com.mivorio.dev236075.app249955.extra.CURRENT_ITEM");
			assertEquals(FILES[index], item.getUri());
		}
	}

	/**
	 * Firing the completion listener makes the service act as if the track ended; idling then lets
	 * it advance according to the repeat mode.
	 */
	private void finishTrack() {
		shadowOf(service.player).invokeCompletionListener();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void playPauseResumeAndStopFollowTheIntents() {
		Playlist playlist = playlist(RepeatMode.OFF);
		send(service.getPlayAction(), 1);
		assertState(PlaybackState.Playing, 1);
		assertEquals(2, lastBroadcast("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED")
				.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0));
		assertEquals(PlaybackState.Playing, playlist.getState());
		assertEquals(1, lastBroadcast("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED")
				.getIntExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", -1));
		// Kept so the resume below can prove it reuses this player instead of creating a new one.
		MediaPlayer player = service.player;

		send(service.getPauseAction(), -1);
		assertState(PlaybackState.Paused, 1);
		send(service.getPlayAction(), 1);
		assertState(PlaybackState.Playing, 1);
		assertSame("a paused track resumes in its player", player, service.player);

		// With repeat OFF, skipping from index 1 moves to 2 and keeps playing.
		send(service.getSkipAction(), -1);
		assertState(PlaybackState.Playing, 2);
		send(service.getStopAction(), -1);
		assertEquals(PlaybackState.Stopped, service.getPlaybackState());
		assertEquals(null, service.player);
	}

	@Test
	public void pausedUrlSoundResumesWhereItStopped() {
		// Swaps the field for a soundboard service so send() and assertState() target it, and
		// idles five seconds of looper time so playback has moved far enough for the position
		// check of at least 5000.
		service = Robolectric.buildService(SoundboardService.class).create().get();
		Intent url = new Intent("com.mivorio.dev236075.app249955.soundboard.action.URL");
		url.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", FILES[1]);
		service.onStartCommand(url, 0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		MediaPlayer player = service.player;
		// Both resume actions are tried on the same player; each round pauses, records the
		// position, resumes, and expects the same player and address and a position that has not
		// gone backward.
		for (String resume : new String[] { "PLAY_IF_PAUSED", "PLAY" }) {
			send("com.mivorio.dev236075.app249955.soundboard.action.PAUSE_IF_PLAYING", -1);
			int position = service.getPosition();
			send("com.mivorio.dev236075.app249955.soundboard.action." + resume, -1);
			assertState(PlaybackState.Playing, -1);
			assertSame(resume, player, service.player);
			assertEquals(FILES[1], service.getPlayingUri());
			assertTrue(resume, position >= 5000 && service.getPosition() >= position);
		}
	}

	@Test
	public void endOfTrackFollowsTheRepeatMode() {
		// OFF advances from 0 to 1 on completion, but completing the last track, index 2, stops
		// playback.
		playlist(RepeatMode.OFF);
		send(service.getPlayAction(), 0);
		finishTrack();
		assertState(PlaybackState.Playing, 1);
		send(service.getPlayAction(), 2);
		finishTrack();
		assertEquals("OFF stops after the last track", PlaybackState.Stopped, service.getPlaybackState());

		playlist(RepeatMode.ONE_TRACK);
		send(service.getPlayAction(), 1);
		// ONE_TRACK replays index 1, but the test expects a new player object for the replay.
		MediaPlayer first = service.player;
		finishTrack();
		assertState(PlaybackState.Playing, 1);
		assertNotSame(first, service.player);

		playlist(RepeatMode.ALL_TRACKS);
		// ALL_TRACKS wraps from the last index, 2, back to 0.
		send(service.getPlayAction(), 2);
		finishTrack();
		assertState(PlaybackState.Playing, 0);
	}

	@Test
	public void downloadedTrackPlaysFromTheCacheFile() {
		// The shadow player needs media info for the cache path too, because the test expects the
		// player's data source to be that local path rather than the remote address.
		String path = new java.io.File(app.getCacheDir(), "episode3.mp3").getPath();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
		cache.setPath(FILES[2], path);
		cache.setAvailable(FILES[2], true);
		playlist(RepeatMode.OFF);
		send(service.getPlayAction(), 2);
		assertState(PlaybackState.Playing, 2);
		assertEquals(DataSource.toDataSource(path), shadowOf(service.player).getDataSource());
		assertEquals(true, service.isPlayingLocal());
	}

	@Test
	public void trackThatFailsToPrepareBroadcastsError() {
		// Re-registering FILES[1] with a preparation delay of -1 leaves the track in Preparing
		// after send() returns, as the next assertion expects, until the test fires the error
		// listener itself.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILES[1]), new ShadowMediaPlayer.MediaInfo(60000, -1));
		playlist(RepeatMode.OFF);
		send(service.getPlayAction(), 1);
		assertEquals(PlaybackState.Preparing, service.getPlaybackState());
		// An error while preparing must produce an error broadcast carrying the localized message
		// and leave the service Stopped.
		shadowOf(service.player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);

		Intent error = lastBroadcast("com.mivorio.dev236075.app249955.broadcast.ERROR");
		assertEquals(app.getString(R.string.error_accessing_audio_file),
				error.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE"));
		assertEquals(PlaybackState.Stopped, service.getPlaybackState());
	}
}
