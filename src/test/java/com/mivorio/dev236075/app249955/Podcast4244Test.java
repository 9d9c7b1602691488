package com.mivorio.dev236075.app249955;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class Podcast4244Test {
	private PodcastTestRig rig;

	@Before
	public void setUp() throws IOException {
		rig = new PodcastTestRig(4244);
	}

	@After
	public void tearDown() {
		rig.stop();
	}

	private Podcast4244 openList() {
		return rig.openList(Podcast4244.class, Podcast4244_PlaylistManager.class);
	}

	private Podcast4244_Episode openEpisode(int position) {
		Podcast4244 list = openList();
		return rig.openEpisode(list, list.getListView(), Podcast4244_Episode.class, position);
	}

	@Test
	public void dashboardCellOpensTheList() {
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
			assertEquals("Episode " + (3 - i), title.getText().toString());
			assertEquals(rig.episode(3 - i), ((AudioItem) adapter.getItem(i)).getUri());
		}
	}

	@Test
	public void rowTapOpensThatEpisode() {
		Podcast4244 list = openList();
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
		Podcast4244_Episode screen = openEpisode(2);
		screen.findViewById(R.id.play).performClick();
		rig.assertPlays(rig.episode(1));
	}

	@Test
	public void episodeScreenDownloadsItsEpisode() {
		Podcast4244_Episode screen = openEpisode(0);
		shadowOf(screen).clickMenuItem(R.id.download);
		rig.runDownload();
		assertTrue(new File(rig.cache.getPath(rig.episode(3))).exists());
		assertEquals("Downloaded", ((TextView) screen.findViewById(R.id.status_text)).getText().toString());
	}

	@Test
	public void streamFromTheContextMenuPlays() {
		Podcast4244 list = openList();
		list.onContextItemSelected(new RoboMenu(list).add(14, 1, 0, "Stream"));
		rig.assertPlays(rig.episode(2));
	}

	@Test
	public void downloadFromTheContextMenuLeavesTheFile() {
		Podcast4244 list = openList();
		list.onContextItemSelected(new RoboMenu(list).add(12, 0, 0, "Download"));
		rig.runDownload();
		assertTrue(new File(rig.cache.getPath(rig.episode(3))).exists());
		ListView listView = list.getListView();
		TextView status = (TextView) listView.getAdapter().getView(0, null, listView).findViewById(R.id.status_text);
		assertEquals("Downloaded", status.getText().toString());
	}

	@Test
	public void trackInfoLookupLetsGoOfItsItemAndTask() {
		Podcast4244 list = openList();
		list.onContextItemSelected(new RoboMenu(list).add(6, 0, 0, "Track info"));
		PodcastTestRig.idle();
		assertTrue(list.showingTrackInfo);
		assertEquals("Episode 3", list.trackInfoTitle);
		assertNull(list.trackInfoItem);
		assertNull(list.currentTask);
	}
}
