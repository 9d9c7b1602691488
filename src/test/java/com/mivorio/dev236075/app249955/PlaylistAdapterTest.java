/*
 * Builds a real playlist by expanding a feed served by a local PodcastHost, then renders rows
 * through PlaylistAdapter to check titles, dates and download status text. Cache states come from
 * a dynamic proxy: every call is answered with the state mapped to its first argument, or NONE
 * when there is no entry. Expansion has finished when build() returns, so the host is stopped in
 * finally before any row is drawn.
 */
package com.mivorio.dev236075.app249955;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistAdapterTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void rowsShowEpisodeTitlesDatesAndCacheStates() throws Exception {
		Playlist playlist;
		// Port 0 lets the host pick a free port; the feed address is built from the port it
		// reports.
		PodcastHost host = PodcastHost.start(0);
		try {
			String feed = "http://localhost:" + host.getPort() + "/4244/feed.xml";
			playlist = new PlaylistExpander("Podcast4244/podcast_playlist", "Podcast 4244")
					.addTracksFromResources(new String[] { feed }, new String[] { "Feed" }, new String[] { "" },
							new String[] { "feed" })
					.build();
		} finally {
			host.stop();
		}

		// Only the first two rows get a state; the third falls back to NONE and must show an empty
		// status.
		final Map<String, CacheState> states = new HashMap<String, CacheState>();
		states.put(playlist.getUri(0), CacheState.DOWNLOADED);
		states.put(playlist.getUri(1), CacheState.DOWNLOADING);
		CacheStore cache = (CacheStore) Proxy.newProxyInstance(CacheStore.class.getClassLoader(),
				new Class<?>[] { CacheStore.class }, (proxy, method, args) -> {
					CacheState state = states.get(args[0]);
					return state != null ? state : CacheState.NONE;
				});

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(activity);
		PlaylistAdapter adapter = new PlaylistAdapter(activity, playlist, null, R.layout.podcast_list_row_podcast4244);
		list.setAdapter(adapter);
		assertEquals(PodcastHost.EPISODES, adapter.getCount());
		// Before a cache store is set, a row shows an empty status.
		assertEquals("", text(adapter.getView(0, null, list), R.id.status_text));

		adapter.setCacheStore(cache);
		View newest = adapter.getView(0, null, list);
		// Row 0 shows Episode 3 and row 2 shows Episode 1, so the adapter lists episodes newest
		// first.
		assertEquals("Episode 3", text(newest, R.id.title_text));
		String date = text(newest, R.id.date_text);
		assertFalse(date.isEmpty());
		// The date is reformatted for display rather than copied from the item's raw date string.
		assertFalse(date.equals(playlist.getItem(0).getDate()));
		assertEquals("Downloaded", text(newest, R.id.status_text));
		// Passing the previous row as convertView checks that a reused view gets its status text
		// updated.
		assertEquals("Downloading", text(adapter.getView(1, newest, list), R.id.status_text));
		View oldest = adapter.getView(2, null, list);
		assertEquals("Episode 1", text(oldest, R.id.title_text));
		assertEquals("", text(oldest, R.id.status_text));

		// Puts free text in the path field of a copy of item 0. The row for the new one-item
		// playlist must show that text verbatim in a visible date view.
		AudioItemBuilder undated = new AudioItemBuilder(playlist.getItem(0));
		undated.path = "sometime last spring";
		adapter.setPlaylist(new Playlist("Podcast4244/podcast_playlist", "", "", "", "", "", "", ExpandMode.MANUAL,
				Collections.singletonList(undated.build()), null, null));
		assertEquals(1, adapter.getCount());
		View row = adapter.getView(0, null, list);
		assertEquals("sometime last spring", text(row, R.id.date_text));
		assertTrue(row.findViewById(R.id.date_text).getVisibility() == View.VISIBLE);
	}
}
