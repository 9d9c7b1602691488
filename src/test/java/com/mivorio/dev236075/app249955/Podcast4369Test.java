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
public class Podcast4369Test {
	private PodcastTestRig rig;

	@Before
	public void setUp() throws IOException {
		rig = new PodcastTestRig(4369);
	}

	@After
	public void tearDown() {
		rig.stop();
	}

	private Podcast4369 openList() {
		return rig.openList(Podcast4369.class, Podcast4369_PlaylistManager.class);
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
		Podcast4369 list = openList();
		shadowOf(list.getListView()).performItemClick(1);
		PodcastTestRig.idle();
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(Podcast4369_Episode.class.getName(), started.getComponent().getClassName());
		Podcast4369_Episode screen = Robolectric.buildActivity(Podcast4369_Episode.class, started).setup().get();
		assertEquals("Episode 2", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
	}

	@Test
	public void episodeScreenPlaysItsEpisode() {
		Podcast4369 list = openList();
		Podcast4369_Episode screen = rig.openEpisode(list, list.getListView(), Podcast4369_Episode.class, 2);
		screen.findViewById(R.id.play).performClick();
		rig.assertPlays(rig.episode(1));
	}

	@Test
	public void downloadFromTheContextMenuLeavesTheFile() {
		Podcast4369 list = openList();
		list.onContextItemSelected(new RoboMenu(list).add(12, 0, 0, "Download"));
		rig.runDownload();
		assertTrue(new File(rig.cache.getPath(rig.episode(3))).exists());
		ListView listView = list.getListView();
		TextView status = (TextView) listView.getAdapter().getView(0, null, listView).findViewById(R.id.status_text);
		assertEquals("Downloaded", status.getText().toString());
	}
}
