package com.mivorio.dev236075.app249955;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;

import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTasksTest {

	private static void finish(AsyncTask<?, ?, ?> task) throws Exception {
		task.get(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void streamLoadTaskReadsRemoteTrackTitle() throws Exception {
		String url = "http://localhost:8080/4244/episode1.mp3";
		ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_TITLE, "Episode 1");
		ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Podcast 4244");
		final AtomicReference<TrackInfo2> result = new AtomicReference<TrackInfo2>();
		StreamLoadTask task = new StreamLoadTask(result::set);
		task.execute(url);
		finish(task);
		assertEquals("Episode 1", result.get().getTitle());
		assertEquals("Podcast 4244", result.get().getArtist());
		assertEquals("", result.get().getAlbum());
	}

	@Test
	public void failingFetchesReportEmptyResults() throws Exception {
		String url = "http://localhost:8080/4244/missing.mp3";
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(url, null), new IllegalArgumentException("no such track"));
		final AtomicReference<TrackInfo2> tags = new AtomicReference<TrackInfo2>();
		StreamLoadTask loadTask = new StreamLoadTask(tags::set);
		loadTask.execute(url);
		finish(loadTask);
		assertSame(TrackInfo2.empty(), tags.get());

		int port;
		ServerSocket closed = new ServerSocket(0);
		port = closed.getLocalPort();
		closed.close();
		final AtomicReference<StreamInfo> status = new AtomicReference<StreamInfo>();
		StreamInfoTask infoTask = new StreamInfoTask(status::set);
		infoTask.execute("http://localhost:" + port + "/;stream.mp3");
		finish(infoTask);
		assertSame(StreamInfo.empty(), status.get());
	}
}
