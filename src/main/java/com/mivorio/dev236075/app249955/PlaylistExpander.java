/*
 * Builds a playlist from a podcast's metadata and tracks, which are collected through chained
 * setters. build then walks the tracks once, in order, and replaces each FEED track with the
 * episodes downloaded and parsed from its address; every other track is kept in place.
 * fetchEpisodes opens the HTTP connection and passes the response body to parseFeed, which turns
 * each feed item into an AudioItem through AudioItemBuilder. The volatile state field is the only
 * value shared between threads: cancel may set it at any time, and build reads it at its start,
 * before each track and at its end. The setters and addTracks must finish before build runs,
 * because build iterates the unsynchronized track list without locking.
 */
package com.mivorio.dev236075.app249955;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a podcast's playlist with its feeds expanded: each track of type FEED is replaced by the
 * episodes of the RSS feed at its address (title, enclosure address, description, publication
 * date), the other tracks are kept as they are. It runs on the manager's worker thread; cancel may
 * come from another thread and is seen between feeds.
 */
public final class PlaylistExpander {
	/**
	 * Used as both the connect timeout and the read timeout of each feed request. A stalled server
	 * can therefore hold one feed for about 15 seconds in each phase before an IOException ends
	 * the build.
	 */
	private static final int TIMEOUT_MILLIS = 15000;

	private final String id;
	private final String title;
	/**
	 * The metadata fields default to empty strings and are passed unchanged to the Playlist built
	 * at the end. A setter given null passes that null on.
	 */
	private String description = "";
	private String author = "";
	private String imageUrl = "";
	private String link = "";
	/**
	 * Tracks in the order they were added. build keeps this order and inserts each FEED track's
	 * episodes at that track's place.
	 */
	private final List<AudioItem> tracks = new ArrayList<AudioItem>();
	/**
	 * Starts as PENDING, becomes RUNNING in build, and ends as FINISHED, FAILED or CANCELLED. It
	 * is volatile so that a cancel made on another thread is seen by the loop in build.
	 */
	private volatile TaskState state = TaskState.PENDING;

	public PlaylistExpander(String id, String title) {
		this.id = id;
		this.title = title;
	}

	public PlaylistExpander setDescription(String description) {
		this.description = description;
		return this;
	}

	public PlaylistExpander setAuthor(String author) {
		this.author = author;
		return this;
	}

	public PlaylistExpander setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
		return this;
	}

	public PlaylistExpander setLink(String link) {
		this.link = link;
		return this;
	}

	/**
	 * A null list is ignored. The items themselves are added by reference, not copied.
	 */
	public PlaylistExpander addTracks(List<AudioItem> items) {
		if (items != null) {
			tracks.addAll(items);
		}
		return this;
	}

	/**
	 * Adds one track for each entry of the track arrays.
	 */
	public PlaylistExpander addTracksFromResources(String[] files, String[] titles,
			String[] descriptions, String[] types) {
		tracks.addAll(PlaylistBuilder.createTracks(files, titles, descriptions, types));
		return this;
	}

	/**
	 * Sets CANCELLED without taking the lock, whatever the current state, so a cancel after build
	 * has finished still marks the task cancelled. A feed fetch that is already running is not
	 * interrupted; its result is discarded at the next check.
	 */
	public void cancel() {
		state = TaskState.CANCELLED;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	/**
	 * Fetches the feeds and returns the playlist; null when cancelled or when a feed cannot be
	 * fetched or read.
	 */
	public Playlist build() {
		// A task that was already cancelled returns null here without opening any connection.
		synchronized (this) {
			if (state == TaskState.CANCELLED) {
				return null;
			}
			state = TaskState.RUNNING;
		}
		List<AudioItem> result = new ArrayList<AudioItem>();
		try {
			for (AudioItem track : tracks) {
				// Checked once per track, so a cancel takes effect between feeds and not during a
				// download or parse.
				if (isCancelled()) {
					return null;
				}
				// For example, the tracks [local A, FEED F whose feed has 3 playable items, local
				// B] give a result of A, F's three episodes, then B.
				if (track.getType() == SourceType.FEED) {
					result.addAll(fetchEpisodes(track.getUri()));
				} else {
					result.add(track);
				}
			}
		} catch (IOException e) {
			// Any fetch or parse error fails the whole build, and the episodes already gathered
			// from earlier feeds are dropped.
			state = TaskState.FAILED;
			return null;
		} catch (XmlPullParserException e) {
			state = TaskState.FAILED;
			return null;
		}
		// A cancel that arrived during the last fetch is caught here and the result is discarded.
		// Otherwise the state becomes FINISHED before the playlist is returned.
		synchronized (this) {
			if (state == TaskState.CANCELLED) {
				return null;
			}
			state = TaskState.FINISHED;
		}
		// The built playlist always has MANUAL expansion, sequential order, repeat off and an
		// empty detail activity, whatever the expanded tracks contain.
		return new Playlist(id, title, description, author, link, imageUrl, "", ExpandMode.MANUAL,
				result, ShuffleMode.SEQUENTIAL, RepeatMode.OFF);
	}

	private static List<AudioItem> fetchEpisodes(String address)
			throws IOException, XmlPullParserException {
		// Only an HTTP 200 response is read. Any other status becomes an IOException whose message
		// holds the address and the code.
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(address + ": HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			// The stream is closed before the connection is disconnected, and both steps run even
			// when parseFeed throws.
			try {
				return parseFeed(in);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Reads the items of an RSS 2.0 feed; an item without an enclosure has nothing to play and is
	 * left out.
	 */
	static List<AudioItem> parseFeed(InputStream in) throws IOException, XmlPullParserException {
		// The encoding is passed as null, so the parser works it out from the document itself.
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, null);
		List<AudioItem> episodes = new ArrayList<AudioItem>();
		// item is non-null only between an item's start tag and its end tag. text holds the
		// characters read since the most recent start tag.
		AudioItemBuilder item = null;
		String text = "";
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
				event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				// Reset at every start tag, so at an end tag text holds only what came after the
				// innermost start tag. A field containing child markup keeps just the text after
				// its last child's start tag.
				text = "";
				if ("item".equals(parser.getName())) {
					// Each item gets a fresh builder, and uri is cleared so an item can only get
					// an address from its own enclosure.
					item = new AudioItemBuilder();
					item.uri = null;
				} else if (item != null && "enclosure".equals(parser.getName())) {
					// When an item has several enclosures, the last one wins. An enclosure without
					// a url attribute sets the address to null.
					item.uri = parser.getAttributeValue(null, "url");
				}
			} else if (event == XmlPullParser.TEXT) {
				// Text is appended because the parser may deliver one value in several TEXT
				// events.
				text += parser.getText();
			} else if (event == XmlPullParser.END_TAG && item != null) {
				String name = parser.getName();
				if ("item".equals(name)) {
					// Items whose enclosure address is missing or empty are dropped, so the
					// episode count can be lower than the number of items in the feed.
					if (item.uri != null && item.uri.length() > 0) {
						episodes.add(item.build());
					}
					item = null;
				} else if ("title".equals(name)) {
					item.title = text.trim();
				} else if ("description".equals(name)) {
					item.extra = text.trim();
				} else if ("pubDate".equals(name)) {
					// pubDate is stored unparsed in path, and the item description is stored in
					// extra.
					item.path = text.trim();
				}
			}
		}
		return episodes;
	}
}
