package com.mivorio.dev236075.app249955;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class Podcast4247Test {
	private PodcastTestRig rig;

	@Before
	public void setUp() throws IOException {
		rig = new PodcastTestRig(4247);
	}

	@After
	public void tearDown() {
		rig.stop();
	}

	private Podcast4247 openList() {
		return rig.openList(Podcast4247.class, Podcast4247_PlaylistManager.class);
	}

	private static String rowText(ListView listView, int position, int id) {
		return ((TextView) listView.getAdapter().getView(position, null, listView).findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsTheFeedsEpisodes() {
		ListView listView = openList().getListView();
		assertEquals(3, listView.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			assertEquals("Episode " + (3 - i), rowText(listView, i, R.id.title_text));
			assertEquals(rig.episode(3 - i), ((AudioItem) listView.getAdapter().getItem(i)).getUri());
		}
	}

	@Test
	public void rowTapOpensThatEpisodeWhichPlays() {
		Podcast4247 list = openList();
		Podcast4247_Episode screen = rig.openEpisode(list, list.getListView(), Podcast4247_Episode.class, 1);
		assertEquals("Episode 2", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
		screen.findViewById(R.id.play).performClick();
		rig.assertPlays(rig.episode(2));
	}

	@Test
	public void downloadFromTheContextMenuLeavesTheFile() {
		Podcast4247 list = openList();
		list.onContextItemSelected(new RoboMenu(list).add(12, 0, 0, "Download"));
		rig.runDownload();
		assertTrue(new File(rig.cache.getPath(rig.episode(3))).exists());
		assertEquals("Downloaded", rowText(list.getListView(), 0, R.id.status_text));
	}
}
