/*
 * Drives the episode screen of podcast 4244 through PodcastTestRig, which serves the feed and
 * opens the list and episode activities, and which holds the audio and cache services. The list
 * shows the newest episode first, so list position p is episode 3 - p. Some screen actions only
 * start a service, so the test hands the started intent to rig.audio itself through runAudio.
 * setUp builds a fresh rig for each test, and tearDown stops it.
 */
package com.mivorio.dev236075.app249955;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class Podcast4244EpisodeTest {
	private PodcastTestRig rig;
	private Podcast4244 list;

	@Before
	public void setUp() throws IOException {
		rig = new PodcastTestRig(4244);
		list = rig.openList(Podcast4244.class, Podcast4244_PlaylistManager.class);
	}

	@After
	public void tearDown() {
		rig.stop();
	}

	private Podcast4244_Episode openEpisode(int position) {
		return rig.openEpisode(list, list.getListView(), Podcast4244_Episode.class, position);
	}

	private static String text(Podcast4244_Episode screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Position p plays episode 3 - p; for example, position 0 is Episode 3.
	 */
	private Podcast4244_Episode playing(int position) {
		Podcast4244_Episode screen = openEpisode(position);
		screen.findViewById(R.id.play).performClick();
		rig.assertPlays(rig.episode(3 - position));
		return screen;
	}

	/**
	 * Takes the next AudioService start intent with the given action and delivers it to rig.audio.
	 * Without this, a pause or stop click would leave the audio state unchanged.
	 */
	private void runAudio(String action) {
		rig.audio.onStartCommand(rig.nextStarted(AudioService.class, action), 0, 1);
		PodcastTestRig.idle();
	}

	@Test
	public void showsTheEpisodesDetails() {
		Podcast4244_Episode screen = openEpisode(1);
		assertEquals("Episode 2", text(screen, R.id.title_text));
		assertEquals("Episode 2 of Podcast 4244", text(screen, R.id.description_text));
		// Position 1 is Episode 2, shown as "2 of 3" counting from one.
		assertEquals("2 of 3", text(screen, R.id.track_text));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.date_text).getVisibility());
		assertEquals("May 31, 2024", text(screen, R.id.date_text));
	}

	@Test
	public void pauseThenResume() {
		Podcast4244_Episode screen = playing(0);
		View pause = screen.findViewById(R.id.pause);
		assertEquals(View.VISIBLE, pause.getVisibility());
		pause.performClick();
		runAudio("PAUSE");
		assertEquals(PlaybackState.Paused, rig.audio.getPlaybackState());
		assertEquals("Paused", text(screen, R.id.status_text));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		screen.findViewById(R.id.play).performClick();
		rig.assertPlays(rig.episode(3));
		assertEquals(View.VISIBLE, pause.getVisibility());
	}

	@Test
	public void seekBarSeeksAndRewindGoesBack() {
		Podcast4244_Episode screen = playing(0);
		SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
		assertEquals(1000, bar.getMax());
		screen.findViewById(R.id.pause).performClick();
		runAudio("PAUSE");
		// A D-pad press moves a SeekBar by max/20 by default; with max 1000 that is 50. The test
		// expects both the audio position and the cached position to equal the new progress value.
		int seekTo = bar.getProgress() + 50;
		bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		PodcastTestRig.idle();
		assertEquals(seekTo, rig.audio.getPosition());
		assertEquals(seekTo, rig.cache.getPosition(rig.episode(3)));

		// Rewind must reset the audio position, the bar and the time label to zero together.
		shadowOf(screen).clickMenuItem(R.id.rewind);
		PodcastTestRig.idle();
		assertEquals(0, rig.audio.getPosition());
		assertEquals(0, bar.getProgress());
		assertEquals("0:00", text(screen, R.id.time_current));
	}

	@Test
	public void positionBroadcastMovesTheBarAndTime() {
		Podcast4244_Episode screen = playing(0);
		// A position of 1000 moves the bar to 1000 and shows "0:01", so here one bar unit matches
		// one millisecond of position.
		rig.audio.updateProgress(rig.episode(3), 1000);
		PodcastTestRig.idle();
		assertEquals(1000, ((SeekBar) screen.findViewById(R.id.seekbar)).getProgress());
		assertEquals("0:01", text(screen, R.id.time_current));
	}

	@Test
	public void downloadProgressIsShown() {
		Podcast4244_Episode screen = openEpisode(0);
		// Imitates the downloader's progress broadcast for episode 3. With 2048 of 8192 bytes, the
		// bar must show 2 of 8, which is the byte counts divided by 1024.
		Intent progress = new Intent(FileDownloader.PROGRESS_BROADCAST);
		progress.addCategory(Intent.CATEGORY_DEFAULT);
		progress.putExtra(AudioCacheService.EXTRA_URL, rig.episode(3));
		progress.putExtra(FileDownloader.EXTRA_PROGRESS_BYTES, 2048L);
		progress.putExtra(FileDownloader.EXTRA_TOTAL_BYTES, 8192L);
		rig.app.sendBroadcast(progress);
		PodcastTestRig.idle();
		assertEquals("Downloading " + Formatter.formatFileSize(screen, 2048) + " of " + Formatter.formatFileSize(screen, 8192),
				text(screen, R.id.status_text));
		ProgressBar bar = (ProgressBar) screen.findViewById(R.id.download_progress);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(2, bar.getProgress());
		assertEquals(8, bar.getMax());
	}

	@Test
	public void cancelDownloadStopsTheRunningDownload() {
		Podcast4244_Episode screen = openEpisode(0);
		shadowOf(screen).clickMenuItem(R.id.download);
		// The download menu item starts FileDownloader. Its path extra is copied into the
		// DOWNLOADING broadcast, as the downloader would send it, so the cache marks episode 3 as
		// downloading.
		Intent download = rig.nextStarted(FileDownloader.class, null);
		Intent downloading = new Intent(FileDownloader.DOWNLOADING_BROADCAST);
		downloading.addCategory(Intent.CATEGORY_DEFAULT);
		downloading.putExtra(AudioCacheService.EXTRA_URL, rig.episode(3));
		downloading.putExtra(AudioCacheService.EXTRA_PATH, download.getStringExtra(AudioCacheService.EXTRA_PATH));
		rig.app.sendBroadcast(downloading);
		PodcastTestRig.idle();
		assertEquals(CacheState.DOWNLOADING, rig.cache.getStatus(rig.episode(3)));

		shadowOf(screen).clickMenuItem(R.id.cancel_download);
		// Cancelling must start FileDownloader with the CANCEL action for the same episode
		// address.
		Intent cancel = rig.nextStarted(FileDownloader.class, "CANCEL");
		assertEquals(rig.episode(3), cancel.getStringExtra(AudioCacheService.EXTRA_URL));
	}

	@Test
	public void deleteRemovesTheDownloadedFile() {
		Podcast4244_Episode screen = openEpisode(0);
		shadowOf(screen).clickMenuItem(R.id.download);
		// Completes the started download so the cache holds a real file at its path.
		rig.runDownload();
		File file = new File(rig.cache.getPath(rig.episode(3)));
		assertTrue(file.exists());
		shadowOf(screen).clickMenuItem(R.id.delete);
		PodcastTestRig.idle();
		assertFalse(file.exists());
		assertEquals("Deleted", text(screen, R.id.status_text));
	}

	@Test
	public void optionsMenuOffersDeleteForADownloadedEpisode() {
		Podcast4244_Episode screen = openEpisode(0);
		shadowOf(screen).clickMenuItem(R.id.download);
		rig.runDownload();
		// The menu is built by hand and passed through create and then prepare, as the framework
		// does, so visibility reflects the downloaded state: delete shown, download hidden.
		MenuBuilder menu = new MenuBuilder(screen);
		screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		screen.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		assertTrue(menu.findItem(R.id.delete).isVisible());
		assertFalse(menu.findItem(R.id.download).isVisible());
	}

	@Test
	public void stopStopsThePlayer() {
		Podcast4244_Episode screen = playing(0);
		shadowOf(screen).clickMenuItem(R.id.stop);
		runAudio("STOP");
		assertEquals(PlaybackState.Stopped, rig.audio.getPlaybackState());
		assertEquals("", text(screen, R.id.status_text));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void gotoCurrentTrackShowsThePlayingEpisode() {
		playing(0);
		Podcast4244_Episode other = openEpisode(2);
		assertEquals("Episode 1", text(other, R.id.title_text));
		// Going to the current track switches this screen from Episode 1 to the playing Episode 3.
		shadowOf(other).clickMenuItem(R.id.goto_current_track);
		assertEquals("Episode 3", text(other, R.id.title_text));
	}

	@Test
	public void contextMenuDownloadAndPlayPlaysTheFile() {
		Podcast4244_Episode screen = openEpisode(0);
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		// The numeric ids are the screen's own context item ids. For an episode that is not
		// downloaded, the menu has 14 but not 19, and selecting 11 downloads the episode and then
		// plays it.
		screen.onCreateContextMenu(menu, screen.findViewById(R.id.play), null);
		assertNotNull(menu.findItem(14));
		assertNull(menu.findItem(19));
		screen.onContextItemSelected(menu.findItem(11));
		String path = rig.cache.getPath(rig.episode(3));
		// Media info for the cache path is registered before the download finishes, so the player
		// can prepare the downloaded file when playback starts.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
		rig.runDownload();
		assertTrue(new File(path).exists());
		rig.assertPlays(rig.episode(3));
	}
}
