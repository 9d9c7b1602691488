package com.mivorio.dev236075.app249955;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Method;

/**
 * What the podcast group tests share: the podcast host, both services bound, and the steps
 * through one podcast's list, playlist manager and episode screen.
 */
final class PodcastTestRig {
	final Application app;
	final PodcastHost host;
	final AudioCacheService cache;
	final AudioService audio;
	private final int podcast;

	PodcastTestRig(int podcast) throws IOException {
		this.podcast = podcast;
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

	void stop() {
		host.stop();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	Intent nextStarted(Class<?> service, String action) {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (service.getName().equals(intent.getComponent().getClassName()) && (action == null || intent.getAction().endsWith(action)))
				return intent;
		}
		fail("not started: " + service.getSimpleName() + " " + action);
		return null;
	}

	String episode(int k) {
		return "http://localhost:" + PodcastHost.defaultPort() + "/" + podcast + "/episode" + k + ".wav";
	}

	/**
	 * Opens the list; the manager finds no saved playlist, so the screen asks it to expand the feed.
	 */
	<T extends Activity> T openList(Class<T> screen, Class<? extends IntentService> manager) {
		T list = Robolectric.buildActivity(screen).setup().get();
		for (String step : new String[] { "LOAD", "EXPAND" }) {
			Intent intent = nextStarted(manager, step);
			IntentService service = Robolectric.buildIntentService(manager, intent).create().get();
			try {
				Method handle = manager.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(service, intent);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
			idle();
		}
		return list;
	}

	/**
	 * Taps the list's row and opens the episode screen the tap started.
	 */
	<T extends Activity> T openEpisode(Activity list, ListView listView, Class<T> screen, int position) {
		shadowOf(listView).performItemClick(position);
		idle();
		return Robolectric.buildActivity(screen, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	/**
	 * Runs the play request the screen sent through the audio service.
	 */
	void assertPlays(String uri) {
		audio.onStartCommand(nextStarted(AudioService.class, "PLAY"), 0, 1);
		idle();
		assertEquals(PlaybackState.Playing, audio.getPlaybackState());
		assertEquals(uri, audio.getCurrentItem().getUri());
	}

	void runDownload() {
		Intent download = nextStarted(FileDownloader.class, null);
		Robolectric.buildService(FileDownloader.class, download).create().get().onHandleIntent(download);
		idle();
	}

	/**
	 * The text of one view in the list's row at the position.
	 */
	static String rowText(ListView listView, int position, int id) {
		return ((TextView) listView.getAdapter().getView(position, null, listView).findViewById(id)).getText().toString();
	}
}
