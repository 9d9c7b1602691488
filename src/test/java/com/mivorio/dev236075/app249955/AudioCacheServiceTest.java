/*
 * Robolectric tests for AudioCacheService against a loopback HTTP server. A download goes through
 * the FileDownloader start that download requests, and saving and loading go through
 * AudioCacheSaver and AudioCacheLoader. Each step is checked through cache status, files on disk
 * and the broadcasts sent. AsyncTasks run inline on the calling thread, and the main looper is
 * idled before each check so posted results have arrived.
 */
package com.mivorio.dev236075.app249955;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

	/**
	 * Length of every served body in bytes, sent as two halves of 20000 so slow.mp3 can stop
	 * midway.
	 */
	private static final int SIZE = 40000;

	private HttpServer server;

	private String base;

	/**
	 * Counted down in tearDown, so a slow.mp3 handler still waiting never outlives its test.
	 */
	private final CountDownLatch release = new CountDownLatch(1);

	private Application app;

	private AudioCacheService service;

	@Before
	public void setUp() throws IOException {
		// Port 0 takes a free port on loopback, and backlog 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::serve);
		server.start();
		base = "http://localhost:" + server.getAddress().getPort() + "/4244/";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// AsyncTasks run synchronously on the calling thread, so their work is done when execute
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = RuntimeEnvironment.getApplication();
		// create() runs onCreate, and the test then calls the service's methods directly.
		service = Robolectric.buildService(AudioCacheService.class).create().get();
	}

	@After
	public void tearDown() {
		release.countDown();
		server.stop(0);
	}

	/**
	 * Audio files are SIZE bytes; slow.mp3 holds back its second half until release; page.mp3 is
	 * an html page.
	 */
	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		boolean page = path.endsWith("page.mp3");
		exchange.getResponseHeaders().set("Content-Type", page ? "text/html" : "audio/mpeg");
		// The declared length is always SIZE, even for the html page, so only the Content-Type
		// sets page.mp3 apart.
		exchange.sendResponseHeaders(200, SIZE);
		OutputStream out = exchange.getResponseBody();
		byte[] half = new byte[SIZE / 2];
		out.write(half);
		out.flush();
		if (path.endsWith("slow.mp3")) {
			try {
				// Waits at most 10 seconds, so a test that never releases still finishes.
				release.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		out.write(half);
		out.close();
	}

	/**
	 * download only queues a FileDownloader start. This helper builds that service, runs
	 * onHandleIntent synchronously on the test thread, then idles the main looper so posted status
	 * changes and broadcasts land.
	 */
	private FileDownloader startDownload(String url) {
		assertTrue(service.download(url, false, false));
		Intent request = shadowOf(app).getNextStartedService();
		assertEquals(FileDownloader.class.getName(), request.getComponent().getClassName());
		FileDownloader downloader = Robolectric.buildService(FileDownloader.class, request).create().get();
		downloader.onHandleIntent(request);
		shadowOf(Looper.getMainLooper()).idle();
		return downloader;
	}

	private List<String> cacheBroadcasts() {
		List<String> actions = new ArrayList<String>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			String action = intent.getAction();
			// Keeps only the text after the last dot, so "...broadcast.DOWNLOADED" gives
			// "DOWNLOADED".
			if (action.startsWith("com.mivorio.dev236075.app249955.AudioCache.broadcast."))
				actions.add(action.substring(action.lastIndexOf('.') + 1));
		}
		return actions;
	}

	@Test
	public void downloadLeavesTheFileAndDeleteRemovesIt() throws IOException {
		PodcastHost host = PodcastHost.start(0);
		String url = "http://localhost:" + host.getPort() + "/4244/episode1.wav";
		try {
			startDownload(url);
		} finally {
			// startDownload has finished the download by the time it returns, so the host can stop
			// right after.
			host.stop();
		}

		File file = new File(service.getPath(url));
		assertTrue(file.exists());
		assertEquals(PodcastHost.tone(4244, 1).length, file.length());
		assertEquals(CacheState.DOWNLOADED, service.getStatus(url));
		assertTrue(service.isCached(url));
		// The exact number and order of broadcasts is checked, not just their presence.
		assertEquals(List.of("STATUS_CHANGE", "STATUS_CHANGE", "DOWNLOADING", "STATUS_CHANGE", "DOWNLOADED"),
				cacheBroadcasts());

		assertTrue(service.deleteItem(url));
		// Idling delivers the DELETED broadcast before it is read below.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(file.exists());
		assertFalse(service.isCached(url));
		// A deleted item goes back to READY.
		assertEquals(CacheState.READY, service.getStatus(url));
		// cacheBroadcasts rebuilds the list from every broadcast sent so far, so the last entry is
		// the newest.
		assertEquals("DELETED", cacheBroadcasts().get(cacheBroadcasts().size() - 1));
	}

	@Test
	public void cancelStopsARunningDownload() throws Exception {
		String url = base + "slow.mp3";
		assertTrue(service.download(url, false, false));
		Intent request = shadowOf(app).getNextStartedService();
		FileDownloader downloader = Robolectric.buildService(FileDownloader.class, request).create().get();
		// onHandleIntent runs on its own thread so the test can cancel while the handler is
		// blocked on release.
		Thread worker = new Thread(() -> downloader.onHandleIntent(request));
		worker.start();
		// Until it completes, the download is written to the item path plus ".part".
		File part = new File(service.getPath(url) + ".part");
		long deadline = System.currentTimeMillis() + 10000;
		// Polls every 10 ms until the first half, 20000 bytes, is in the part file, or until 10
		// seconds pass.
		while (part.length() < SIZE / 2 && System.currentTimeMillis() < deadline)
			Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CacheState.DOWNLOADING, service.getStatus(url));

		service.cancelDownload(url);
		Intent cancel = shadowOf(app).getNextStartedService();
		// The cancel request is delivered through onStartCommand with start id 2 while the first
		// intent is still running on the worker.
		downloader.onStartCommand(cancel, 0, 2);
		// The rest of the body is released only after the cancel, so the download cannot finish
		// first.
		release.countDown();
		worker.join(10000);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(CacheState.CANCELLED, service.getStatus(url));
		assertFalse(new File(service.getPath(url)).exists());
		// A cancelled download leaves neither the final file nor the part file behind.
		assertFalse(part.exists());
	}

	@Test
	public void savedCacheLoadsBackEqual() {
		String url = base + "episode2.mp3";
		// Every field of one entry is set so each can be compared after the reload.
		service.setPositionAndStatus(url, 1234, CacheState.DOWNLOADED);
		service.setAvailable(url, true);
		service.setPath(url, service.getTempPath(url));
		// saveCache only queues AudioCacheSaver. Running its onHandleIntent writes the file into
		// the app's files directory.
		service.saveCache("Podcast4244_cache.dat");
		Intent save = shadowOf(app).getNextStartedService();
		Robolectric.buildService(AudioCacheSaver.class, save).create().get().onHandleIntent(save);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.getFileStreamPath("Podcast4244_cache.dat").exists());

		// A fresh service holds none of the first one's entries, so all it knows comes from the
		// file.
		AudioCacheService other = Robolectric.buildService(AudioCacheService.class).create().get();
		other.switchCache("Podcast4244_cache.dat");
		Intent load = shadowOf(app).getNextStartedService();
		Robolectric.buildService(AudioCacheLoader.class, load).create().get().onHandleIntent(load);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Podcast4244_cache.dat", other.loadedFile);
		assertEquals(CacheState.DOWNLOADED, other.getStatus(url));
		assertTrue(other.isCached(url));
		assertEquals(1234, other.getPosition(url));
		// Both the item's path and the cache directory must survive the round trip.
		assertEquals(service.getPath(url), other.getPath(url));
		assertEquals(service.getPath(), other.getPath());
		assertTrue(cacheBroadcasts().containsAll(List.of("SAVED", "LOADED")));
	}

	@Test
	public void downloadsWithoutConnectionOrWithAnHtmlAnswerEndInError() {
		String page = base + "page.mp3";
		// The html Content-Type alone turns a full 40000-byte answer into ERROR, with no file
		// kept.
		startDownload(page);
		assertEquals(CacheState.ERROR, service.getStatus(page));
		assertFalse(new File(service.getPath(page)).exists());

		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the second download fails, and the error carries the no-network
		// string.
		shadowOf(manager).setActiveNetworkInfo(null);
		String url = base + "episode3.mp3";
		startDownload(url);
		assertEquals(CacheState.ERROR, service.getStatus(url));
		assertFalse(new File(service.getPath(url)).exists());
		// The last error broadcast is kept, because the html failure may have sent one earlier.
		Intent error = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if (AudioCacheService.ERROR_BROADCAST.equals(intent.getAction()))
				error = intent;
		assertEquals(url, error.getStringExtra(AudioCacheService.EXTRA_URL));
		assertEquals(app.getString(R.string.error_no_network_connection),
				error.getStringExtra(AudioCacheService.EXTRA_ERROR));
	}
}
