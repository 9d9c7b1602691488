/*
 * Robolectric tests for one podcast feed screen, its episode screen and its playlist manager. Each
 * test gets a fresh PodcastTestRig built with the feed number 4244 and stops it afterwards. Steps
 * that run in the background are carried out explicitly through the rig (manager steps, downloads,
 * audio commands), and assertions read the rig's audio and cache state. The feed holds three
 * episodes listed newest first, so list row i shows "Episode " + (3 - i) and maps to rig.episode(3
 * - i).
 */
package com.mivorio.dev236075.app249955;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Podcast4244Test {
	/**
	 * Rebuilt before every test, so no audio, cache or playlist state carries over between tests.
	 */
	private PodcastTestRig rig;

	@Before
	public void setUp() throws IOException {
		rig = new PodcastTestRig(4244);
	}

	@After
	public void tearDown() {
		// Runs after each test, whether it passes or fails, so the next test's rig does not meet
		// leftover state.
		rig.stop();
	}

	/**
	 * Opens the feed list through the rig, which also receives the manager class that drives this
	 * feed's playlist.
	 */
	private Podcast4244 openList() {
		return rig.openList(Podcast4244.class, Podcast4244_PlaylistManager.class);
	}

	/**
	 * Opens a fresh list, then the episode screen for the given row. Row 2, for example, opens
	 * Episode 1.
	 */
	private Podcast4244_Episode openEpisode(int position) {
		Podcast4244 list = openList();
		return rig.openEpisode(list, list.getListView(), Podcast4244_Episode.class, position);
	}

	@Test
	public void dashboardCellOpensTheList() {
		// The dashboard is built on its own; clicking grid cell 0 should start the feed list
		// activity.
		Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
		GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
		grid.performItemClick(null, 0, 0);
		PodcastTestRig.idle();
		assertEquals(Podcast4244.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void listShowsTheFeedsEpisodes() {
		ListView listView = openList().getListView();
		ListAdapter adapter = listView.getAdapter();
		assertEquals(3, adapter.getCount());
		for (int i = 0; i < 3; i++) {
			TextView title = (TextView) adapter.getView(i, null, listView).findViewById(R.id.title_text);
			// Rows run newest first: row 0 is "Episode 3" and row 2 is "Episode 1". The item's URI
			// must match that episode too.
			assertEquals("Episode " + (3 - i), title.getText().toString());
			assertEquals(rig.episode(3 - i), ((AudioItem) adapter.getItem(i)).getUri());
		}
	}

	@Test
	public void rowTapOpensThatEpisode() {
		Podcast4244 list = openList();
		// Tapping row 1 must start the episode screen with TRACK_INDEX 1. Building that screen
		// from the same intent then shows "Episode 2", so index and title agree.
		shadowOf(list.getListView()).performItemClick(1);
		PodcastTestRig.idle();
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(Podcast4244_Episode.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("TRACK_INDEX", -1));
		Podcast4244_Episode screen = Robolectric.buildActivity(Podcast4244_Episode.class, started).setup().get();
		assertEquals("Episode 2", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
	}

	@Test
	public void episodeScreenPlaysItsEpisode() {
		// Row 2 maps to episode 3 - 2 = 1, so Play on that screen should play rig.episode(1).
		Podcast4244_Episode screen = openEpisode(2);
		screen.findViewById(R.id.play).performClick();
		rig.assertPlays(rig.episode(1));
	}

	@Test
	public void backOnTheListTheServiceKeepsThePlayingEpisode() {
		// The controller is kept here, rather than going through openList, so the list can be
		// paused, stopped and restarted later in the test.
		ActivityController<Podcast4244> controller = Robolectric.buildActivity(Podcast4244.class).setup();
		Podcast4244 list = controller.get();
		// The manager's LOAD then EXPAND steps run in that order before a row can be opened.
		for (String step : new String[] { "LOAD", "EXPAND" })
			rig.runManager(Podcast4244_PlaylistManager.class, step);
		Podcast4244_Episode screen = rig.openEpisode(list, list.getListView(), Podcast4244_Episode.class, 1);
		// While the list is stopped, the manager saves the playlist, and playback starts from the
		// episode screen for row 1, which is episode 2.
		controller.pause().stop();
		rig.runManager(Podcast4244_PlaylistManager.class, "SAVE");
		screen.findViewById(R.id.play).performClick();
		rig.assertPlays(rig.episode(2));
		// After restart, LOAD runs again. The reloaded list must show the go-to-current-track
		// item, and the service must still be on index 1.
		controller.restart().start().resume();
		rig.runManager(Podcast4244_PlaylistManager.class, "LOAD");
		// Both panel callbacks are needed and in this order: create adds the items, and prepare
		// decides their visibility.
		MenuBuilder menu = new MenuBuilder(list);
		list.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		list.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		assertTrue(menu.findItem(R.id.goto_current_track).isVisible());
		assertEquals(1, rig.audio.getPlaylist().getCurrentIndex());
	}

	@Test
	public void episodeScreenDownloadsItsEpisode() {
		// Row 0 is episode 3. The download runs through the rig, and then both the cached file and
		// the screen's status text are checked.
		Podcast4244_Episode screen = openEpisode(0);
		shadowOf(screen).clickMenuItem(R.id.download);
		rig.runDownload();
		assertTrue(new File(rig.cache.getPath(rig.episode(3))).exists());
		assertEquals("Downloaded", ((TextView) screen.findViewById(R.id.status_text)).getText().toString());
	}

	@Test
	public void streamFromTheContextMenuPlays() {
		Podcast4244 list = openList();
		// Choosing Stream on row 1 should play episode 2 without downloading it first.
		list.onContextItemSelected(contextItem(list, 1, R.string.audio_context_menu_stream));
		rig.assertPlays(rig.episode(2));
	}

	@Test
	public void downloadFromTheContextMenuLeavesTheFile() {
		Podcast4244 list = openList();
		list.onContextItemSelected(contextItem(list, 0, R.string.audio_context_menu_download));
		rig.runDownload();
		assertTrue(new File(rig.cache.getPath(rig.episode(3))).exists());
		ListView listView = list.getListView();
		// The row view is rebuilt from the adapter, so its status reflects the cache after the
		// download.
		TextView status = (TextView) listView.getAdapter().getView(0, null, listView).findViewById(R.id.status_text);
		assertEquals("Downloaded", status.getText().toString());
	}

	@Test
	public void trackInfoLookupLetsGoOfItsItemAndTask() {
		Podcast4244 list = openList();
		// The menu item is built directly on a RoboMenu, not through contextItem. After idling,
		// the list must show the info for row 0's episode and must have cleared its item and task
		// references.
		list.onContextItemSelected(new RoboMenu(list).add(6, 0, 0, "Track info"));
		PodcastTestRig.idle();
		assertTrue(list.showingTrackInfo);
		assertEquals("Episode 3", list.trackInfoTitle);
		assertNull(list.trackInfoItem);
		assertNull(list.currentTask);
	}

	/**
	 * Builds a context menu item with the given title for one row of this list's ListView.
	 */
	private android.view.MenuItem contextItem(Podcast4244 list, int position, int title) {
		return PodcastTestRig.contextItem(list, list.getListView(), position, title);
	}

	@Test
	public void aboutFromTheOptionsMenuShowsVersionAndBuild() {
		Podcast4244 list = openList();
		// The about dialog must be the latest shown, and must carry the fixed version and build
		// strings.
		shadowOf(list).clickMenuItem(R.id.about);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Version 1.0", ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());
		assertEquals("Build 4.5.1/329", ((TextView) dialog.findViewById(R.id.build_version)).getText().toString());
	}

	@Test
	public void playModeChosenInPreferencesMakesPlayDownload() {
		Podcast4244 list = openList();
		shadowOf(list).clickMenuItem(R.id.preferences);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(PodcastPreferences.class.getName(), started.getComponent().getClassName());
		PodcastPreferences preferences = Robolectric.buildActivity(PodcastPreferences.class, started).setup().get();
		((ListPreference) preferences.findPreference("DEFAULT_PLAY_MODE")).setValue(PlayMode.DOWNLOAD_AND_PLAY.name());
		// The play mode is changed in preferences before the episode screen opens. Play on row 0
		// then has to go through a download, leaving episode 3's file in the cache.
		Podcast4244_Episode screen = rig.openEpisode(list, list.getListView(), Podcast4244_Episode.class, 0);
		screen.findViewById(R.id.play).performClick();
		rig.runDownload();
		assertTrue(new File(rig.cache.getPath(rig.episode(3))).exists());
	}

	@Test
	public void refreshExpandsTheFeedAgain() {
		Podcast4244 list = openList();
		// Kept so the test can show that refresh swaps in a new playlist object rather than
		// mutating the old one.
		Playlist before = list.playlist;
		shadowOf(list).clickMenuItem(R.id.refresh);
		// EXPAND runs again after refresh. The rebuilt list still has three rows, with the oldest
		// episode last.
		rig.runManager(Podcast4244_PlaylistManager.class, "EXPAND");
		assertNotSame(before, list.playlist);
		assertEquals(3, list.getListView().getAdapter().getCount());
		assertEquals("Episode 1", PodcastTestRig.rowText(list.getListView(), 2, R.id.title_text));
	}

	@Test
	public void optionsMenuRepeatsGoesToAndStopsThePlayingTrack() {
		Podcast4244 list = openList();
		shadowOf(list).clickMenuItem(R.id.goto_current_track);
		// With nothing played yet, go-to-current-track must start no activity.
		assertNull("no current track before one is played", shadowOf(list).getNextStartedActivity());
		list.onContextItemSelected(contextItem(list, 1, R.string.audio_context_menu_stream));
		rig.assertPlays(rig.episode(2));
		// Repeat-all is set on the playlist held by the audio service, not on the list's copy.
		shadowOf(list).clickMenuItem(R.id.repeat_mode_all);
		assertEquals(RepeatMode.ALL_TRACKS, rig.audio.getPlaylist().getRepeatMode());
		// Once episode 2 plays, go-to-current-track opens the episode screen at TRACK_INDEX 1, its
		// list row.
		shadowOf(list).clickMenuItem(R.id.goto_current_track);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(Podcast4244_Episode.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("TRACK_INDEX", -1));
		shadowOf(list).clickMenuItem(R.id.stop);
		// Stop only takes effect once the rig runs the service's STOP command.
		rig.runAudio("STOP");
		assertEquals(PlaybackState.Stopped, rig.audio.getPlaybackState());
	}

	@Test
	public void repeatIndicatorCyclesTheRepeatModes() {
		Podcast4244 list = openList();
		// Each tap on the repeat indicator moves one step, ONE_TRACK then ALL_TRACKS then OFF, so
		// three taps come back to OFF.
		for (RepeatMode mode : new RepeatMode[] { RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF }) {
			list.findViewById(R.id.indicator_repeat_box).performClick();
			assertEquals(mode, rig.audio.getPlaylist().getRepeatMode());
		}
	}

	@Test
	public void shuffleIndicatorAndOptionsMenuSetTheShuffleMode() {
		Podcast4244 list = openList();
		for (ShuffleMode mode : new ShuffleMode[] { ShuffleMode.SHUFFLE, ShuffleMode.SEQUENTIAL }) {
			list.findViewById(R.id.indicator_shuffle_box).performClick();
			assertEquals(mode, rig.audio.getPlaylist().getShuffleMode());
			// Every toggle also shows a toast whose text must match the new shuffle state.
			assertEquals(list.getString(mode == ShuffleMode.SHUFFLE ? R.string.audio_shuffle_is_on : R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
		}
		// Menu clicks must report as handled, and they set the mode directly rather than toggling
		// it.
		assertTrue(shadowOf(list).clickMenuItem(R.id.shuffle_mode_on));
		assertEquals(ShuffleMode.SHUFFLE, rig.audio.getPlaylist().getShuffleMode());
		assertTrue(shadowOf(list).clickMenuItem(R.id.shuffle_mode_off));
		assertEquals(ShuffleMode.SEQUENTIAL, rig.audio.getPlaylist().getShuffleMode());
	}

	@Test
	public void downloadWhileAnotherEpisodePlaysLeavesThePositionAlone() {
		Podcast4244 list = openList();
		list.onContextItemSelected(contextItem(list, 2, R.string.audio_context_menu_stream));
		rig.assertPlays(rig.episode(1));
		// Episode 1 is playing and moved to position 500. The download is then for episode 2, a
		// different episode, so episode 2's cached position must stay 0.
		rig.audio.seekTo(500);
		rig.openEpisode(list, list.getListView(), Podcast4244_Episode.class, 1);
		list.onContextItemSelected(contextItem(list, 1, R.string.audio_context_menu_download));
		rig.runDownload();
		assertEquals(0, rig.cache.getPosition(rig.episode(2)));
	}

	@Test
	public void downloadAndPlayFromTheContextMenuPlaysTheFile() {
		Podcast4244 list = openList();
		// A single download-and-play action, once the download completes, plays the cached episode
		// 3.
		list.onContextItemSelected(contextItem(list, 0, R.string.audio_context_menu_download_and_play));
		rig.runDownload();
		rig.assertPlays(rig.episode(3));
	}

	@Test
	public void contextMenuDrivesTheDownloadedRowThenDeletesIt() {
		Podcast4244 list = openList();
		list.onContextItemSelected(contextItem(list, 0, R.string.audio_context_menu_download));
		rig.runDownload();
		list.onContextItemSelected(contextItem(list, 0, R.string.audio_context_menu_play));
		rig.assertPlays(rig.episode(3));
		// Advancing the main looper 300 ms lets playback move forward, so the position after pause
		// is above 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		list.onContextItemSelected(contextItem(list, 0, R.string.audio_context_menu_pause));
		rig.runAudio("PAUSE");
		assertEquals(PlaybackState.Paused, rig.audio.getPlaybackState());
		assertTrue(rig.audio.getPosition() > 0);
		// Rewind takes effect after idling and resets the position to 0.
		list.onContextItemSelected(contextItem(list, 0, R.string.audio_context_menu_rewind));
		PodcastTestRig.idle();
		assertEquals(0, rig.audio.getPosition());
		list.onContextItemSelected(contextItem(list, 0, R.string.audio_context_menu_stop));
		rig.runAudio("STOP");
		assertEquals(PlaybackState.Stopped, rig.audio.getPlaybackState());

		// The file path is captured before delete, since the cache may no longer map the episode
		// afterwards.
		File file = new File(rig.cache.getPath(rig.episode(3)));
		list.onContextItemSelected(contextItem(list, 0, R.string.audio_context_menu_delete));
		PodcastTestRig.idle();
		assertFalse(file.exists());
		// After delete, the row's status text must no longer read "Downloaded".
		assertNotEquals("Downloaded", PodcastTestRig.rowText(list.getListView(), 0, R.id.status_text));
	}

	@Test
	public void cancelDownloadFromTheContextMenuStopsTheDownload() {
		Podcast4244 list = openList();
		list.onContextItemSelected(contextItem(list, 0, R.string.audio_context_menu_download));
		// The download is started but not finished, so the cache reports DOWNLOADING when cancel
		// is chosen.
		rig.startDownload();
		assertEquals(CacheState.DOWNLOADING, rig.cache.getStatus(rig.episode(3)));
		list.onContextItemSelected(contextItem(list, 0, R.string.audio_context_menu_cancel_download));
		// Cancel reaches the downloader as a CANCEL intent carrying the episode URL.
		Intent cancel = rig.nextStarted(FileDownloader.class, "CANCEL");
		assertEquals(rig.episode(3), cancel.getStringExtra(AudioCacheService.EXTRA_URL));
	}

	@Test
	public void shareFromTheContextMenuSendsTheEpisode() {
		Podcast4244 list = openList();
		list.onContextItemSelected(contextItem(list, 1, R.string.audio_context_menu_share));
		Intent sent = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		String text = sent.getStringExtra(Intent.EXTRA_TEXT);
		// The full share text is used as the failure message. It must name the episode and contain
		// its URL.
		assertTrue(text, text.contains("Episode 2") && text.contains(rig.episode(2)));
	}

	/**
	 * Native graphics and a 320dp-wide screen make the real text layout run, so each transport
	 * button label must fit on one line. Next and previous only move the service once the rig runs
	 * SKIP and PREVIOUS.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w320dp-h1200dp")
	public void audioListButtonsDriveTheService() {
		Podcast4244 list = openList();
		for (int id : new int[] { R.id.play, R.id.pause, R.id.stop })
			assertEquals(1, ((TextView) list.findViewById(id)).getLineCount());
		list.findViewById(R.id.play).performClick();
		rig.assertPlays(rig.episode(3));
		list.findViewById(R.id.next).performClick();
		rig.runAudio("SKIP");
		assertEquals(rig.episode(2), rig.audio.getCurrentItem().getUri());
		list.findViewById(R.id.prev).performClick();
		rig.runAudio("PREVIOUS");
		assertEquals(rig.episode(3), rig.audio.getCurrentItem().getUri());
		list.findViewById(R.id.pause).performClick();
		rig.runAudio("PAUSE");
		assertEquals(PlaybackState.Paused, rig.audio.getPlaybackState());
		list.findViewById(R.id.stop).performClick();
		rig.runAudio("STOP");
		assertEquals(PlaybackState.Stopped, rig.audio.getPlaybackState());
	}
}
