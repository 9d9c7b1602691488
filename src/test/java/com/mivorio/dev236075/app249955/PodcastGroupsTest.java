/*
 * Runs one parameterized Robolectric suite over many podcast groups, each row giving a group's id,
 * its list, episode and playlist-manager classes, whether a row tap passes TRACK_INDEX, and the
 * ways its episode is played. A fresh PodcastTestRig is built for the group before each test and
 * stopped after it, and every test starts by opening the group's list through the rig with the
 * manager class. The feed holds three episodes listed newest first, so list position p shows
 * Episode 3 - p, and the tests pick rows and check played, downloaded or cached episodes by that
 * mapping.
 */
package com.mivorio.dev236075.app249955;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * The podcast groups other than 4244: each group's list, episode screen and playlist manager,
 * one row a group.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PodcastGroupsTest {
	/** How a group's episode is played: the episode screen's play button or its context menu's
	 * Stream (the screen opened on the row at 2), the list's context menu Play or Stream (row at 1). */
	enum Way { PLAY_BUTTON, SCREEN_STREAM, LIST_PLAY, LIST_STREAM }

	/**
	 * The name pattern takes the first array element, the id string, so each run is labeled by its
	 * group.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> groups() {
		// Only 4362, 4367, 4371 and 4372 set trackIndex; rows with two ways run both in
		// episodePlays against the same open list.
		return Arrays.asList(
				row(4245, Podcast4245.class, Podcast4245_Episode.class, Podcast4245_PlaylistManager.class, false, Way.PLAY_BUTTON, Way.LIST_PLAY),
				row(4246, Podcast4246.class, Podcast4246_Episode.class, Podcast4246_PlaylistManager.class, false, Way.PLAY_BUTTON),
				row(4247, Podcast4247.class, Podcast4247_Episode.class, Podcast4247_PlaylistManager.class, false, Way.PLAY_BUTTON),
				row(4248, Podcast4248.class, Podcast4248_Episode.class, Podcast4248_PlaylistManager.class, false, Way.PLAY_BUTTON),
				row(4249, Podcast4249.class, Podcast4249_Episode.class, Podcast4249_PlaylistManager.class, false, Way.PLAY_BUTTON),
				row(4250, Podcast4250.class, Podcast4250_Episode.class, Podcast4250_PlaylistManager.class, false, Way.PLAY_BUTTON),
				row(4253, Podcast4253.class, Podcast4253_Episode.class, Podcast4253_PlaylistManager.class, false, Way.PLAY_BUTTON),
				row(4254, Podcast4254.class, Podcast4254_Episode.class, Podcast4254_PlaylistManager.class, false, Way.PLAY_BUTTON),
				row(4256, Podcast4256.class, Podcast4256_Episode.class, Podcast4256_PlaylistManager.class, false, Way.PLAY_BUTTON),
				row(4257, Podcast4257.class, Podcast4257_Episode.class, Podcast4257_PlaylistManager.class, false, Way.PLAY_BUTTON),
				row(4258, Podcast4258.class, Podcast4258_Episode.class, Podcast4258_PlaylistManager.class, false, Way.PLAY_BUTTON),
				row(4259, Podcast4259.class, Podcast4259_Episode.class, Podcast4259_PlaylistManager.class, false, Way.PLAY_BUTTON),
				row(4360, Podcast4360.class, Podcast4360_Episode.class, Podcast4360_PlaylistManager.class, false, Way.PLAY_BUTTON),
				row(4361, Podcast4361.class, Podcast4361_Episode.class, Podcast4361_PlaylistManager.class, false, Way.PLAY_BUTTON),
				row(4362, Podcast4362.class, Podcast4362_Episode.class, Podcast4362_PlaylistManager.class, true, Way.PLAY_BUTTON),
				row(4363, Podcast4363.class, Podcast4363_Episode.class, Podcast4363_PlaylistManager.class, false, Way.PLAY_BUTTON),
				row(4364, Podcast4364.class, Podcast4364_Episode.class, Podcast4364_PlaylistManager.class, false, Way.PLAY_BUTTON),
				row(4365, Podcast4365.class, Podcast4365_Episode.class, Podcast4365_PlaylistManager.class, false, Way.LIST_STREAM),
				row(4366, Podcast4366.class, Podcast4366_Episode.class, Podcast4366_PlaylistManager.class, false, Way.PLAY_BUTTON),
				row(4367, Podcast4367.class, Podcast4367_Episode.class, Podcast4367_PlaylistManager.class, true, Way.PLAY_BUTTON),
				row(4368, Podcast4368.class, Podcast4368_Episode.class, Podcast4368_PlaylistManager.class, false, Way.PLAY_BUTTON),
				row(4369, Podcast4369.class, Podcast4369_Episode.class, Podcast4369_PlaylistManager.class, false, Way.PLAY_BUTTON),
				row(4370, Podcast4370.class, Podcast4370_Episode.class, Podcast4370_PlaylistManager.class, false, Way.SCREEN_STREAM, Way.LIST_PLAY),
				row(4371, Podcast4371.class, Podcast4371_Episode.class, Podcast4371_PlaylistManager.class, true, Way.PLAY_BUTTON),
				row(4372, Podcast4372.class, Podcast4372_Episode.class, Podcast4372_PlaylistManager.class, true, Way.PLAY_BUTTON),
				row(4373, Podcast4373.class, Podcast4373_Episode.class, Podcast4373_PlaylistManager.class, false, Way.SCREEN_STREAM, Way.LIST_PLAY),
				row(4374, Podcast4374.class, Podcast4374_Episode.class, Podcast4374_PlaylistManager.class, false, Way.SCREEN_STREAM, Way.LIST_PLAY),
				row(4375, Podcast4375.class, Podcast4375_Episode.class, Podcast4375_PlaylistManager.class, false, Way.PLAY_BUTTON));
	}

	private static Object[] row(int podcast, Class<? extends ListActivity> list, Class<? extends Activity> episode,
			Class<? extends IntentService> manager, boolean trackIndex, Way... ways) {
		// The id goes in as a String so the run name shows it, and the constructor parses it back;
		// this array order must match the constructor's parameters.
		return new Object[] { String.valueOf(podcast), list, episode, manager, trackIndex, ways };
	}

	private final int podcast;
	private final Class<? extends ListActivity> listClass;
	private final Class<? extends Activity> episodeClass;
	private final Class<? extends IntentService> managerClass;
	/** The row tap hands the episode screen the row's position as TRACK_INDEX. */
	private final boolean trackIndex;
	/**
	 * The play routes episodePlays walks, in order, for this group.
	 */
	private final Way[] ways;
	/**
	 * Rebuilt in setUp for every test and stopped in tearDown, so no player, cache or download
	 * state crosses tests.
	 */
	private PodcastTestRig rig;

	public PodcastGroupsTest(String podcast, Class<? extends ListActivity> listClass, Class<? extends Activity> episodeClass,
			Class<? extends IntentService> managerClass, boolean trackIndex, Way[] ways) {
		this.podcast = Integer.parseInt(podcast);
		this.listClass = listClass;
		this.episodeClass = episodeClass;
		this.managerClass = managerClass;
		this.trackIndex = trackIndex;
		this.ways = ways;
	}

	@Before
	public void setUp() throws IOException {
		rig = new PodcastTestRig(podcast);
	}

	@After
	public void tearDown() {
		rig.stop();
	}

	@Test
	public void listShowsTheFeedsEpisodes() {
		ListView listView = rig.openList(listClass, managerClass).getListView();
		// Three feed episodes give exactly three rows, newest first.
		assertEquals(3, listView.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			// Row i holds episode 3 - i, e.g. row 0 shows "Episode 3" and its item's URI is
			// rig.episode(3).
			assertEquals("Episode " + (3 - i), PodcastTestRig.rowText(listView, i, R.id.title_text));
			assertEquals(rig.episode(3 - i), ((AudioItem) listView.getAdapter().getItem(i)).getUri());
		}
	}

	@Test
	public void rowTapOpensThatEpisode() {
		ListActivity list = rig.openList(listClass, managerClass);
		// Position 1 is the middle row, Episode 2.
		shadowOf(list.getListView()).performItemClick(1);
		PodcastTestRig.idle();
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(episodeClass.getName(), started.getComponent().getClassName());
		if (trackIndex)
			assertEquals(1, started.getIntExtra("TRACK_INDEX", -1));
		// The screen is built from the very intent the list started, so its title proves the
		// intent carries the tapped row.
		Activity screen = Robolectric.buildActivity(episodeClass, started).setup().get();
		assertEquals("Episode 2", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
	}

	@Test
	public void episodePlays() {
		ListActivity list = rig.openList(listClass, managerClass);
		for (Way way : ways) {
			if (way == Way.LIST_PLAY || way == Way.LIST_STREAM) {
				// In the list menu the group id picks the action (15 Play, 14 Stream) and the item
				// id 1 names the row, so Episode 2 must play.
				list.onContextItemSelected(way == Way.LIST_PLAY ? new RoboMenu(list).add(15, 1, 0, "Play") : new RoboMenu(list).add(14, 1, 0, "Stream"));
				rig.assertPlays(rig.episode(2));
				// The visibility and status checks below apply only to the episode screen, so list
				// routes stop here.
				continue;
			}
			// Row 2 is the oldest entry, Episode 1.
			Activity screen = rig.openEpisode(list, list.getListView(), episodeClass, 2);
			assertEquals("Episode 1", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
			// The screen's Stream item is matched by item id 14 in group 0, the reverse of the
			// list menu, where 14 is the group.
			if (way == Way.PLAY_BUTTON)
				screen.findViewById(R.id.play).performClick();
			else
				screen.onContextItemSelected(new RoboMenu(screen).add(0, 14, 0, "Stream"));
			rig.assertPlays(rig.episode(1));
			// Comparing one list reports all three values together when any differs: pause shown,
			// play hidden, status "Playing".
			assertEquals(Arrays.asList(View.VISIBLE, View.GONE, "Playing"), Arrays.asList(screen.findViewById(R.id.pause).getVisibility(),
					screen.findViewById(R.id.play).getVisibility(), ((TextView) screen.findViewById(R.id.status_text)).getText().toString()));
		}
	}

	@Test
	public void downloadFromTheContextMenuLeavesTheFile() {
		ListActivity list = rig.openList(listClass, managerClass);
		// Group 12 is Download and item id 0 names row 0, Episode 3, which is why the file checked
		// below is episode 3's.
		list.onContextItemSelected(new RoboMenu(list).add(12, 0, 0, "Download"));
		rig.runDownload();
		assertTrue(new File(rig.cache.getPath(rig.episode(3))).exists());
		// The downloaded row's status text changes in place on the already open list.
		assertEquals("Downloaded", PodcastTestRig.rowText(list.getListView(), 0, R.id.status_text));
	}

	@Test
	public void repeatIndicatorCyclesTheRepeatModes() {
		ListActivity list = rig.openList(listClass, managerClass);
		// Each indicator click advances one mode, and the third click lands back on OFF.
		for (RepeatMode mode : new RepeatMode[] { RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF }) {
			list.findViewById(R.id.indicator_repeat_box).performClick();
			assertEquals(mode, rig.audio.getPlaylist().getRepeatMode());
		}
	}

	@Test
	public void shuffleIndicatorAndOptionsMenuSetTheShuffleMode() {
		ListActivity list = rig.openList(listClass, managerClass);
		// Two clicks turn shuffle on then off again, each showing the matching on or off toast.
		for (ShuffleMode mode : new ShuffleMode[] { ShuffleMode.SHUFFLE, ShuffleMode.SEQUENTIAL }) {
			list.findViewById(R.id.indicator_shuffle_box).performClick();
			assertEquals(mode, rig.audio.getPlaylist().getShuffleMode());
			assertEquals(list.getString(mode == ShuffleMode.SHUFFLE ? R.string.audio_shuffle_is_on : R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
		}
		// After the indicator loop the playlist is sequential, so the options item's switch to
		// SHUFFLE is observable, and shuffle_mode_off then returns it.
		assertTrue(shadowOf(list).clickMenuItem(R.id.shuffle_mode_on));
		assertEquals(ShuffleMode.SHUFFLE, rig.audio.getPlaylist().getShuffleMode());
		assertTrue(shadowOf(list).clickMenuItem(R.id.shuffle_mode_off));
		assertEquals(ShuffleMode.SEQUENTIAL, rig.audio.getPlaylist().getShuffleMode());
	}

	@Test
	public void downloadWhileAnotherEpisodePlaysLeavesThePositionAlone() {
		ListActivity list = rig.openList(listClass, managerClass);
		// The service is driven directly with a PLAY command for track index 2, Episode 1 in list
		// order, using flags 0 and start id 1.
		rig.audio.onStartCommand(new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, rig.app, AudioService.class)
				.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", 2), 0, 1);
		PodcastTestRig.idle();
		// A nonzero position for the playing episode, so a wrong save would show as 500 rather
		// than 0.
		rig.audio.seekTo(500);
		// Opening Episode 2's screen (row 1) while Episode 1 plays must not switch what is
		// playing.
		rig.openEpisode(list, list.getListView(), episodeClass, 1);
		// Downloads row 1, Episode 2, the episode that is not playing.
		list.onContextItemSelected(new RoboMenu(list).add(12, 1, 0, "Download"));
		rig.runDownload();
		// Episode 1 remains the current item after the download finishes.
		assertEquals(rig.episode(1), rig.audio.getCurrentItem().getUri());
		// Episode 2's cached position stays 0, so the playing episode's 500 was not written to the
		// downloaded one.
		assertEquals(0, rig.cache.getPosition(rig.episode(2)));
	}

	@Test
	public void episodeScreenOffersDeleteForADownloadedEpisode() {
		ListActivity list = rig.openList(listClass, managerClass);
		list.onContextItemSelected(new RoboMenu(list).add(12, 0, 0, "Download"));
		rig.runDownload();
		// Row 0 is Episode 3, the one just downloaded.
		Activity screen = rig.openEpisode(list, list.getListView(), episodeClass, 0);
		MenuBuilder menu = new MenuBuilder(screen);
		// The menu is created and then prepared as the options panel would be, since an item's
		// visibility can be set in either step.
		screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		screen.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		assertTrue(menu.findItem(R.id.delete).isVisible());
	}
}
