/*
 * Tests the background tasks that read a station's status line and a track's tags, and their empty
 * results on failure. Station status comes from a PodcastHost on a free port. Tags come from
 * metadata or exceptions registered on ShadowMediaMetadataRetriever for the exact data source the
 * task sets. Each task hands its result to a callback that stores it in an AtomicReference.
 */
package com.mivorio.dev236075.app249955;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTasksTest {

	/**
	 * get waits up to 20 seconds for the background work and rethrows its failure; idling the main
	 * looper then lets results delivered on the main thread reach the callback before the caller
	 * reads them.
	 */
	private static void finish(AsyncTask<?, ?, ?> task) throws Exception {
		task.get(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static StreamInfo readStatus(String streamUrl) throws Exception {
		final AtomicReference<StreamInfo> result = new AtomicReference<StreamInfo>();
		StreamInfoTask task = new StreamInfoTask(result::set);
		task.execute(streamUrl);
		finish(task);
		return result.get();
	}

	@Test
	public void streamInfoTaskReadsStationStatus() throws Exception {
		PodcastHost host = PodcastHost.start(0);
		try {
			String stream = "http://localhost:" + host.getPort() + "/4244/stream";
			HttpURLConnection listener = (HttpURLConnection) new URL(stream).openConnection();
			InputStream audio = listener.getInputStream();
			// Reading the first tone's 44-byte WAV header proves the listener is counted, since
			// stream() raises the counts before sending any headers.
			audio.read(new byte[44]);

			StreamInfo info = readStatus(stream);
			// One listener gives current, peak and unique counts of 1.
			assertEquals(1, info.getStatus());
			assertEquals(1, info.getCurrentListeners());
			assertEquals(1, info.getPeakListeners());
			assertEquals(PodcastHost.MAX_LISTENERS, info.getMaxListeners());
			assertEquals(1, info.getUniqueListeners());
			assertEquals(PodcastHost.BITRATE, info.getBitrate());
			// The title follows the clock: onAirEpisode cycles through episodes 1 to 3, one a
			// second.
			assertTrue(info.getSongTitle(), info.getSongTitle().matches("Episode [1-3]"));
			// Built but not set up, so its onCreate never runs.
			Podcast4366 screen = Robolectric.buildActivity(Podcast4366.class).get();
			new PodcastStreamInfoCallback(screen, new AudioItemBuilder().build()).onMetadata(info);
			assertTrue(screen.infoStatus, screen.infoStatus.contains("Current listeners: 1 (1 unique)"));
			listener.disconnect();

			// Podcast 4245, off air and never listened to, answers 0,0,0,32,0,0 with an empty
			// title, which the task reads as status 0, no listeners and "".
			host.setOnAir(4245, false);
			StreamInfo offline = readStatus("http://localhost:" + host.getPort() + "/4245/stream");
			assertEquals(0, offline.getStatus());
			assertEquals(0, offline.getCurrentListeners());
			assertEquals("", offline.getSongTitle());
		} finally {
			host.stop();
		}
	}

	@Test
	public void streamLoadTaskReadsRemoteTrackTitle() throws Exception {
		AudioItemBuilder builder = new AudioItemBuilder();
		// The shadow retriever answers from the metadata registered for this exact URI string, so
		// no host is contacted.
		builder.uri = "http://localhost:8080/4244/episode1.mp3";
		AudioItem item = builder.build();
		ShadowMediaMetadataRetriever.addMetadata(item.getUri(), MediaMetadataRetriever.METADATA_KEY_TITLE, "Episode 1");
		ShadowMediaMetadataRetriever.addMetadata(item.getUri(), MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Podcast 4244");
		final AtomicReference<TrackInfo2> result = new AtomicReference<TrackInfo2>();
		StreamLoadTask task = new StreamLoadTask(result::set);
		task.execute(item.getUri());
		finish(task);
		assertEquals("Episode 1", result.get().getTitle());
		assertEquals("Podcast 4244", result.get().getArtist());
		// No album was registered, and the task reports that as "" rather than null.
		assertEquals("", result.get().getAlbum());
	}

	@Test
	public void metadataTaskReadsAssetTitle() throws Exception {
		File file = File.createTempFile("episode1", ".wav");
		file.deleteOnExit();
		Files.write(file.toPath(), PodcastHost.tone(4244, 1));
		AssetFileDescriptor afd = new AssetFileDescriptor(
				ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
		// The key must match the task's setDataSource call: this descriptor, offset 0 and the
		// file's full length.
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(afd.getFileDescriptor(), 0, file.length()),
				MediaMetadataRetriever.METADATA_KEY_TITLE, "Episode 1");
		final AtomicReference<TrackInfo2> result = new AtomicReference<TrackInfo2>();
		MetadataTask task = new MetadataTask(result::set);
		task.execute(afd);
		finish(task);
		assertEquals("Episode 1", result.get().getTitle());
	}

	@Test
	public void failingFetchesReportEmptyResults() throws Exception {
		String url = "http://localhost:8080/4244/missing.mp3";
		// setDataSource for this URL with no headers throws, so the task must fall back to the
		// empty result.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(url, null), new IllegalArgumentException("no such track"));
		final AtomicReference<TrackInfo2> tags = new AtomicReference<TrackInfo2>();
		StreamLoadTask loadTask = new StreamLoadTask(tags::set);
		loadTask.execute(url);
		finish(loadTask);
		assertSame(TrackInfo2.empty(), tags.get());

		int port;
		// Binding and then closing a socket yields a port nothing listens on, so the status fetch
		// is refused; another process could take the port in between.
		ServerSocket closed = new ServerSocket(0);
		port = closed.getLocalPort();
		closed.close();
		assertSame(StreamInfo.empty(), readStatus("http://localhost:" + port + "/;stream.mp3"));
	}
}
