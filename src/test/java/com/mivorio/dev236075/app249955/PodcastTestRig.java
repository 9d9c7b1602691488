/*
 * Shared fixture for the podcast tests. It starts a local host, registers media info so the shadow
 * player can open each episode URI, runs AsyncTask work inline, and creates and binds
 * AudioCacheService and AudioService. Screens send intents instead of running services, so tests
 * follow each UI action with a run method. That method takes the next matching started intent from
 * the application's queue, handles it, and then drains the main looper. Intents that do not match
 * are dropped as the queue is read, so requests must be run in the order the screens sent them.
 */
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
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * What the podcast group tests share: the podcast host, both services bound, and the steps
 * through one podcast's list, playlist manager and episode screen.
 */
final class PodcastTestRig {
	final Application app;
	/**
	 * Started for each rig and stopped in stop(); episode URIs reach it through defaultPort.
	 */
	final PodcastHost host;
	/**
	 * cache and audio are the real service instances the screens bind to, so assertions read the
	 * same state the screens change.
	 */
	final AudioCacheService cache;
	final AudioService audio;
	private final int podcast;

	PodcastTestRig(int podcast) throws IOException {
		this.podcast = podcast;
		app = RuntimeEnvironment.getApplication();
		host = PodcastHost.start(PodcastHost.defaultPort());
		// External storage reports as mounted, so code that checks the storage state finds it
		// available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Each of the three episode URIs gets a 1000 ms length and no preparation delay, so the
		// shadow player can prepare and play it.
		for (int k = 1; k <= 3; k++)
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(episode(k)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// AsyncTask background work runs inline when the task executes, and idle() then delivers
		// whatever it posted.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The services are created before binding so that a bind returns these same instances.
		cache = Robolectric.buildService(AudioCacheService.class).create().get();
		bind(new Intent(AudioCacheService.START_ACTION, null, app, AudioCacheService.class), new ServiceBinder(cache));
		audio = Robolectric.buildService(AudioService.class).create().get();
		bind(new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, app, AudioService.class), new ServiceBinder(audio));
		// Drains any work that service creation posted.
		idle();
	}

	private void bind(Intent intent, ServiceBinder binder) {
		// Robolectric then answers bindService for this intent with the given binder instead of
		// creating a new service.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
	}

	void stop() {
		host.stop();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads started services until one matches; intents for other services or actions are
	 * discarded, not put back.
	 */
	Intent nextStarted(Class<?> service, String action) {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// A null action matches any action of the service, and actions match by suffix, so
			// "PLAY" also matches an action ending in PLAY.
			if (service.getName().equals(intent.getComponent().getClassName()) && (action == null || intent.getAction().endsWith(action)))
				return intent;
		}
		// Fails once the queue runs dry; the return after it is never reached.
		fail("not started: " + service.getSimpleName() + " " + action);
		return null;
	}

	String episode(int k) {
		// For example, podcast 4244 with k 3 gives the path /4244/episode3.wav on the host's
		// default port.
		return "http://localhost:" + PodcastHost.defaultPort() + "/" + podcast + "/episode" + k + ".wav";
	}

	/**
	 * Opens the list; the manager finds no saved playlist, so the screen asks it to expand the feed.
	 */
	<T extends Activity> T openList(Class<T> screen, Class<? extends IntentService> manager) {
		T list = Robolectric.buildActivity(screen).setup().get();
		for (String step : new String[] { "LOAD", "EXPAND" })
			runManager(manager, step);
		return list;
	}

	/**
	 * Runs the request with this action the screen sent to its playlist manager.
	 */
	void runManager(Class<? extends IntentService> manager, String step) {
		Intent intent = nextStarted(manager, step);
		// The built IntentService does not handle the intent by itself, so onHandleIntent is
		// called here.
		IntentService service = Robolectric.buildIntentService(manager, intent).create().get();
		try {
			// onHandleIntent is protected, hence the reflection; getDeclaredMethod looks only at
			// the manager class itself, so that class must declare the method.
			Method handle = manager.getDeclaredMethod("onHandleIntent", Intent.class);
			handle.setAccessible(true);
			handle.invoke(service, intent);
		} catch (ReflectiveOperationException e) {
			// InvocationTargetException is also a ReflectiveOperationException, so exceptions
			// thrown by the handler surface here as test failures too.
			throw new AssertionError(e);
		}
		// Lets the screen take up whatever the manager sent back.
		idle();
	}

	/**
	 * Taps the list's row and opens the episode screen the tap started.
	 */
	<T extends Activity> T openEpisode(Activity list, ListView listView, Class<T> screen, int position) {
		// Tap, drain, then build the screen from the intent the tap started; this fails if the tap
		// started nothing.
		shadowOf(listView).performItemClick(position);
		idle();
		return Robolectric.buildActivity(screen, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	/**
	 * Runs the play request the screen sent through the audio service.
	 */
	void assertPlays(String uri) {
		// The PLAY intent must already be queued, or runAudio fails.
		runAudio("PLAY");
		assertEquals(PlaybackState.Playing, audio.getPlaybackState());
		assertEquals(uri, audio.getCurrentItem().getUri());
	}

	/**
	 * Runs the request with this action the screen sent to the audio service.
	 */
	void runAudio(String action) {
		// The intent goes straight to onStartCommand with flags 0 and start id 1, rather than
		// being started again.
		audio.onStartCommand(nextStarted(AudioService.class, action), 0, 1);
		idle();
	}

	/**
	 * Builds the row's context menu through the screen and picks the item with this title; fails
	 * when the screen does not offer it.
	 */
	static MenuItem contextItem(Activity screen, ListView listView, int position, int title) {
		// The RoboMenu holds the items, and the proxy below lets the screen fill it as a
		// ContextMenu.
		RoboMenu menu = new RoboMenu(screen);
		// setHeader calls return the proxy and are otherwise ignored; every other call goes to the
		// Menu method with the same name and parameters on the RoboMenu.
		ContextMenu contextMenu = (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(), new Class<?>[] { ContextMenu.class },
				(proxy, method, args) -> method.getName().startsWith("setHeader") ? proxy : Menu.class.getMethod(method.getName(), method.getParameterTypes()).invoke(menu, args));
		View row = listView.getAdapter().getView(position, null, listView);
		// The menu info carries the row view, its position, and the position again as the id.
		screen.onCreateContextMenu(contextMenu, listView, new AdapterView.AdapterContextMenuInfo(row, position, position));
		for (int i = 0; i < menu.size(); i++) {
			// Matching is by visible title, so the item is the one the screen labels with that
			// string resource.
			if (menu.getItem(i).getTitle().toString().equals(screen.getString(title)))
				return menu.getItem(i);
		}
		fail("not offered: " + screen.getString(title));
		return null;
	}

	/**
	 * Sends what the downloader sends as it takes up the request, and leaves the request unrun.
	 */
	Intent startDownload() {
		// Takes the queued download request whatever its action, and returns it still unrun.
		Intent download = nextStarted(FileDownloader.class, null);
		Intent downloading = new Intent(FileDownloader.DOWNLOADING_BROADCAST);
		downloading.addCategory(Intent.CATEGORY_DEFAULT);
		// The notice repeats the request's URL and path.
		downloading.putExtra(AudioCacheService.EXTRA_URL, download.getStringExtra(AudioCacheService.EXTRA_URL));
		downloading.putExtra(AudioCacheService.EXTRA_PATH, download.getStringExtra(AudioCacheService.EXTRA_PATH));
		app.sendBroadcast(downloading);
		idle();
		return download;
	}

	void runDownload() {
		Intent download = nextStarted(FileDownloader.class, null);
		// onHandleIntent is called directly because the built service does not run it.
		Robolectric.buildService(FileDownloader.class, download).create().get().onHandleIntent(download);
		idle();
		// The downloaded file's local path is registered with the shadow player so that a later
		// play of the cached file can prepare.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache.getPath(download.getStringExtra(AudioCacheService.EXTRA_URL))), new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/**
	 * The text of one view in the list's row at the position.
	 */
	static String rowText(ListView listView, int position, int id) {
		// Builds a fresh row view each time, so the text reflects the adapter's current state.
		return ((TextView) listView.getAdapter().getView(position, null, listView).findViewById(id)).getText().toString();
	}
}
