/*
 * Tests how playlists are built, navigated, shuffled, expanded from a feed, and saved and loaded.
 * withArrays fakes resources so the builder reads track arrays under ids 1 to 4. fourTracks() and
 * build() produce a four-track list covering a downloadable remote file, an asset, a live stream
 * and a local file. The navigation tests set the current index and the repeat and shuffle modes
 * directly. The feed tests start a local PodcastHost and stop it in finally.
 */
package com.mivorio.dev236075.app249955;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
	/**
	 * Fake resource ids: id n selects the nth array passed to withArrays, so FILES is the first
	 * array and TYPES the fourth.
	 */
	private static final int FILES = 1, TITLES = 2, DESCRIPTIONS = 3, TYPES = 4;

	/** A context whose track arrays are the ones given, under the ids above. */
	private static Context withArrays(final String[]... arrays) {
		final Context base = RuntimeEnvironment.getApplication();
		// Only getStringArray is overridden; it indexes the varargs with id - 1, so an id outside
		// 1 to the number of arrays throws ArrayIndexOutOfBoundsException.
		final Resources resources = new Resources(base.getAssets(),
				base.getResources().getDisplayMetrics(), base.getResources().getConfiguration()) {
			@Override
			public String[] getStringArray(int id) {
				return arrays[id - 1];
			}
		};
		// The wrapper only replaces getResources; every other call goes to the application
		// context.
		return new ContextWrapper(base) {
			@Override
			public Resources getResources() {
				return resources;
			}
		};
	}

	/**
	 * The name's part before the slash becomes the folder: buildsPlaylistFromTrackArrays expects
	 * "Podcast4244".
	 */
	private static Playlist build(Context context, ShuffleMode shuffle, RepeatMode repeat) {
		return new PlaylistBuilder(context).setName("Podcast4244/podcast_playlist")
				.setTracks(context, FILES, TITLES, DESCRIPTIONS, TYPES)
				.setShuffleMode(shuffle).setRepeatMode(repeat).build();
	}

	private static Context fourTracks() {
		// The type entries mix case ("uri", "ASSET"), and the tests expect each kind to be
		// recognized, so type matching ignores case.
		return withArrays(
				new String[] { "http://localhost:8346/4244/episode1.wav", "4244/intro.mp3",
						"http://localhost:8346/live", "/sdcard/a.mp3" },
				new String[] { "One", "Two", "Three", "Four" },
				new String[] { "First", "Second", "Third", "Fourth" },
				new String[] { "uri", "ASSET", "stream", "file" });
	}

	@Test
	public void buildsPlaylistFromTrackArrays() {
		Playlist playlist = build(fourTracks(), ShuffleMode.SEQUENTIAL, RepeatMode.OFF);
		assertEquals(4, playlist.size());
		assertEquals("Podcast4244", playlist.getFolder());
		AudioItem first = playlist.getItem(0);
		assertEquals("One", first.getTitle());
		assertEquals("First", first.getDescription());
		// The file name is the last segment of the track address.
		assertEquals("episode1.wav", first.getFileName());
		assertTrue(first.isRemote() && first.isDownloadable());
		assertTrue(playlist.getItem(1).isAsset() && playlist.getItem(1).isLocal());
		assertTrue(playlist.getItem(2).isLiveStream() && !playlist.getItem(2).isDownloadable());
		assertTrue(playlist.getItem(3).isLocalFile());
		assertEquals(2, playlist.indexOf("http://localhost:8346/live"));
		assertFalse(playlist.isValidIndex(4));
		// An index past the end still returns an item, one with an empty address, instead of
		// throwing.
		assertEquals("", playlist.getItem(4).getUri());
	}

	@Test
	public void repeatModesDecideWhereNextAndPreviousGo() {
		Playlist playlist = build(fourTracks(), ShuffleMode.SEQUENTIAL, RepeatMode.OFF);
		// A new playlist starts at -1; previous() fails there, and the first next() selects index
		// 0.
		assertEquals("nothing chosen yet", -1, playlist.getCurrentIndex());
		assertFalse(playlist.previous());
		assertTrue(playlist.next(AdvanceReason.MANUAL));
		assertEquals(0, playlist.getCurrentIndex());
		playlist.setCurrentIndex(3);
		// With OFF at the last index, next() returns false and leaves the index at 3.
		assertFalse(playlist.next(AdvanceReason.MANUAL));
		assertEquals(3, playlist.getCurrentIndex());

		playlist.setRepeatMode(RepeatMode.ONE_TRACK);
		// ONE_TRACK repeats only on completion: COMPLETED keeps index 3, while MANUAL still moves
		// from 1 to 2.
		assertTrue(playlist.next(AdvanceReason.COMPLETED));
		assertEquals(3, playlist.getCurrentIndex());
		playlist.setCurrentIndex(1);
		assertTrue(playlist.next(AdvanceReason.MANUAL));
		assertEquals(2, playlist.getCurrentIndex());

		playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
		playlist.setCurrentIndex(3);
		// ALL_TRACKS wraps both ways: next from 3 goes to 0, and previous from 0 goes back to 3.
		assertTrue(playlist.next(AdvanceReason.COMPLETED));
		assertEquals(0, playlist.getCurrentIndex());
		assertTrue(playlist.previous());
		assertEquals(3, playlist.getCurrentIndex());

		playlist.setRepeatMode(RepeatMode.OFF);
		playlist.setCurrentIndex(0);
		assertFalse(playlist.previous());
		assertEquals(0, playlist.getCurrentIndex());
	}

	@Test
	public void shufflePlaysEveryTrackOnceFromTheCurrentOne() {
		Playlist playlist = build(fourTracks(), ShuffleMode.SEQUENTIAL, RepeatMode.OFF);
		// Shuffle is turned on after index 2 is chosen, so the shuffled order starts from 2.
		// Set.add returning false would mean a track repeated; four distinct indexes mean every
		// track played exactly once.
		playlist.setCurrentIndex(2);
		playlist.setShuffleMode(ShuffleMode.SHUFFLE);
		Set<Integer> played = new HashSet<Integer>();
		played.add(playlist.getCurrentIndex());
		while (playlist.next(AdvanceReason.COMPLETED)) {
			assertTrue(played.add(playlist.getCurrentIndex()));
		}
		assertEquals(4, played.size());

		Playlist fresh = build(fourTracks(), ShuffleMode.SHUFFLE, RepeatMode.OFF);
		// A playlist shuffled from the start, with nothing chosen yet, still begins at index 0.
		assertTrue(fresh.next(AdvanceReason.MANUAL));
		assertEquals("with nothing chosen the order starts where play starts", 0, fresh.getCurrentIndex());
	}

	@Test
	public void feedEntryMakesTrackArraysExpandable() {
		Context plain = fourTracks();
		// The four-track arrays have no "feed" type and are not expandable; a single feed entry
		// makes them expandable.
		assertFalse(Playlist.isExpandable(plain, TYPES, FILES));
		Context withFeed = withArrays(new String[] { "http://localhost:8346/4244/feed.xml" },
				new String[] { "Feed" }, new String[] { "" }, new String[] { "feed" });
		assertTrue(Playlist.isExpandable(withFeed, TYPES, FILES));
	}

	@Test
	public void sameItemAndSamePlaylistCompareAddressesAndIds() {
		Playlist playlist = build(fourTracks(), ShuffleMode.SEQUENTIAL, RepeatMode.OFF);
		AudioItemBuilder retitled = new AudioItemBuilder(playlist.getItem(0));
		retitled.title = "Other title";
		// Items match on address and id, and the title is ignored; a null first argument never
		// matches.
		assertTrue(AudioItem.isSameItem(playlist.getItem(0), retitled.build()));
		assertFalse(playlist.getItem(0).isSameItem(playlist.getItem(1)));
		assertFalse(AudioItem.isSameItem(null, playlist.getItem(0)));

		Playlist copy = build(fourTracks(), ShuffleMode.SEQUENTIAL, RepeatMode.OFF);
		assertTrue(playlist.matches(copy));
		// Same name but no tracks: isSamePlaylist still holds, while matches() fails, so matches()
		// also compares the tracks.
		Playlist fewer = new PlaylistBuilder(fourTracks()).setName("Podcast4244/podcast_playlist").build();
		assertTrue(playlist.isSamePlaylist(fewer));
		assertFalse(playlist.matches(fewer));
	}

	@Test
	public void expandsServedFeedAndSavesAndLoadsIt() throws Exception {
		PodcastHost host = PodcastHost.start(0);
		try {
			String feed = "http://localhost:" + host.getPort() + "/4245/feed.xml";
			Playlist expanded = new PlaylistExpander("Podcast4245/podcast_playlist", "Podcast 4245")
					.setDescription("Talk")
					.addTracksFromResources(new String[] { "4245/intro.mp3", feed },
							new String[] { "Intro", "Feed" }, new String[] { "", "" },
							new String[] { "asset", "feed" })
					.build();
			// One asset entry plus EPISODES feed episodes. The asset keeps position 0, and the
			// feed's newest episode follows at position 1.
			assertEquals(1 + PodcastHost.EPISODES, expanded.size());
			assertEquals("4245/intro.mp3", expanded.getUri(0));
			AudioItem newest = expanded.getItem(1);
			assertEquals("Episode 3", newest.getTitle());
			assertEquals("Episode 3 of Podcast 4245", newest.getDescription());
			assertEquals("Sat, 01 Jun 2024 08:00:00 +0000", newest.getDate());
			assertEquals("http://localhost:" + host.getPort() + "/4245/episode3.wav", newest.getUri());
			assertTrue(newest.isDownloadable());

			Context context = RuntimeEnvironment.getApplication();
			// Taken before saving so the loaded timestamp can be bounded between save and load.
			long before = System.currentTimeMillis();
			new PlaylistFile(expanded).save(context, "Podcast4245_playlist.json");
			PlaylistFile file = new PlaylistFile();
			file.load(context, "Podcast4245_playlist.json");
			assertFalse(file.isFailed() || file.isCancelled());
			assertTrue(file.timestamp >= before && file.timestamp <= System.currentTimeMillis());
			Playlist loaded = file.getPlaylist(context);
			assertTrue(loaded.matches(expanded));
			assertEquals("Talk", loaded.getDescription());
			assertEquals(newest.getDate(), loaded.getItem(1).getDate());
			// The first save happens while nothing is chosen, so it loads as -1. After
			// setCurrentIndex(2) and a second save, it loads as 2, which shows the current index
			// is persisted.
			assertEquals(-1, loaded.getCurrentIndex());
			expanded.setCurrentIndex(2);
			new PlaylistFile(expanded).save(context, "Podcast4245_playlist.json");
			file = new PlaylistFile();
			file.load(context, "Podcast4245_playlist.json");
			assertEquals(2, file.getPlaylist(context).getCurrentIndex());
		} finally {
			host.stop();
		}
	}

	@Test
	public void failedOrCancelledJobsGiveNoPlaylist() throws Exception {
		// Nothing listens on port 1, so expansion fails; build() returns null and the job no
		// longer reports running.
		PlaylistExpander missing = new PlaylistExpander("Podcast4245/p", "Podcast 4245")
				.addTracksFromResources(new String[] { "http://localhost:1/4245/feed.xml" },
						new String[] { "Feed" }, new String[] { "" }, new String[] { "feed" });
		assertNull(missing.build());
		assertFalse(missing.isRunning());

		// Cancelling before build() makes build() return null and leaves the expander marked
		// cancelled.
		PlaylistExpander cancelled = new PlaylistExpander("Podcast4245/p", "Podcast 4245");
		cancelled.cancel();
		assertNull(cancelled.build());
		assertTrue(cancelled.isCancelled());

		Context context = RuntimeEnvironment.getApplication();
		// Loading a file that was never saved must throw FileNotFoundException; reaching the next
		// line fails the test.
		try {
			new PlaylistFile().load(context, "Podcast4999_playlist.json");
			throw new AssertionError("loaded a missing file");
		} catch (FileNotFoundException expected) {
		}
	}
}
