package com.mivorio.dev236075.app249955;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class Podcast4244Test {
	private Application app;
	private PodcastHost host;
	private AudioCacheService cache;
	private AudioService audio;

	@Before
	public void setUp() throws IOException {
		app = RuntimeEnvironment.getApplication();
		host = PodcastHost.start(PodcastHost.defaultPort());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (int k = 1; k <= 3; k++)
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(episode(k)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		cache = Robolectric.buildService(AudioCacheService.class).create().get();
		bind(new Intent(AudioCacheService.START_ACTION, null, app, AudioCacheService.class), new ServiceBinder(cache));
		audio = Robolectric.buildService(AudioService.class).create().get();
		bind(new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, app, AudioService.class), new ServiceBinder(audio));
		idle();
	}

	private void bind(Intent intent, ServiceBinder binder) {
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent nextStarted(Class<?> service, String action) {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (service.getName().equals(intent.getComponent().getClassName()) && (action == null || intent.getAction().endsWith(action)))
				return intent;
		}
		fail("not started: " + service.getSimpleName() + " " + action);
		return null;
	}

	/**
	 * Opens the list; the manager finds no saved playlist, so the screen asks it to expand the feed.
	 */
	private Podcast4244 openList() {
		Podcast4244 list = Robolectric.buildActivity(Podcast4244.class).setup().get();
		for (String step : new String[] { "LOAD", "EXPAND" }) {
			Intent intent = nextStarted(Podcast4244_PlaylistManager.class, step);
			Robolectric.buildIntentService(Podcast4244_PlaylistManager.class, intent).create().get().onHandleIntent(intent);
			idle();
		}
		return list;
	}

	private static String episode(int k) {
		return "http://localhost:" + PodcastHost.defaultPort() + "/4244/episode" + k + ".wav";
	}

	/**
	 * Runs the play request the screen sent through the audio service.
	 */
	private void assertPlays(String uri) {
		audio.onStartCommand(nextStarted(AudioService.class, "PLAY"), 0, 1);
		idle();
		assertEquals(PlaybackState.Playing, audio.getPlaybackState());
		assertEquals(uri, audio.getCurrentItem().getUri());
	}

	private Podcast4244_Episode openEpisode(int position) {
		Podcast4244 list = openList();
		shadowOf(list.getListView()).performItemClick(position);
		idle();
		return Robolectric.buildActivity(Podcast4244_Episode.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	private void runDownload() {
		Intent download = nextStarted(FileDownloader.class, null);
		Robolectric.buildService(FileDownloader.class, download).create().get().onHandleIntent(download);
		idle();
	}

	@Test
	public void dashboardCellOpensTheList() {
		Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
		GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
		grid.performItemClick(null, 0, 0);
		idle();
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
			assertEquals(episode(3 - i), ((AudioItem) adapter.getItem(i)).getUri());
		}
	}

	@Test
	public void rowTapOpensThatEpisode() {
		Podcast4244 list = openList();
		shadowOf(list.getListView()).performItemClick(1);
		idle();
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
		assertPlays(episode(1));
	}

	@Test
	public void episodeScreenDownloadsItsEpisode() {
		Podcast4244_Episode screen = openEpisode(0);
		shadowOf(screen).clickMenuItem(R.id.download);
		runDownload();
		assertTrue(new File(cache.getPath(episode(3))).exists());
		assertEquals("Downloaded", ((TextView) screen.findViewById(R.id.status_text)).getText().toString());
	}

	@Test
	public void streamFromTheContextMenuPlays() {
		Podcast4244 list = openList();
		list.onContextItemSelected(new RoboMenu(list).add(14, 1, 0, "Stream"));
		assertPlays(episode(2));
	}

	@Test
	public void downloadFromTheContextMenuLeavesTheFile() {
		Podcast4244 list = openList();
		list.onContextItemSelected(new RoboMenu(list).add(12, 0, 0, "Download"));
		runDownload();
		assertTrue(new File(cache.getPath(episode(3))).exists());
		ListView listView = list.getListView();
		TextView status = (TextView) listView.getAdapter().getView(0, null, listView).findViewById(R.id.status_text);
		assertEquals("Downloaded", status.getText().toString());
	}
}
