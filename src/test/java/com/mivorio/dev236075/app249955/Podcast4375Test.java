package com.mivorio.dev236075.app249955;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
public class Podcast4375Test {
	private PodcastTestRig rig;

	@Before
	public void setUp() throws IOException {
		rig = new PodcastTestRig(4375);
	}

	@After
	public void tearDown() {
		rig.stop();
	}

	private Podcast4375 openList() {
		return rig.openList(Podcast4375.class, Podcast4375_PlaylistManager.class);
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
		Podcast4375 list = openList();
		shadowOf(list.getListView()).performItemClick(1);
		PodcastTestRig.idle();
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(Podcast4375_Episode.class.getName(), started.getComponent().getClassName());
		Podcast4375_Episode screen = Robolectric.buildActivity(Podcast4375_Episode.class, started).setup().get();
		assertEquals("Episode 2", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
	}

	@Test
	public void episodeScreenPlaysItsEpisode() {
		Podcast4375 list = openList();
		Podcast4375_Episode screen = rig.openEpisode(list, list.getListView(), Podcast4375_Episode.class, 2);
		screen.findViewById(R.id.play).performClick();
		rig.assertPlays(rig.episode(1));
	}

	@Test
	public void downloadFromTheContextMenuLeavesTheFile() {
		Podcast4375 list = openList();
		list.onContextItemSelected(new RoboMenu(list).add(12, 0, 0, "Download"));
		rig.runDownload();
		assertTrue(new File(rig.cache.getPath(rig.episode(3))).exists());
		ListView listView = list.getListView();
		TextView status = (TextView) listView.getAdapter().getView(0, null, listView).findViewById(R.id.status_text);
		assertEquals("Downloaded", status.getText().toString());
	}
}
