/*
 * Runs a JDK HttpServer on loopback whose single handler splits the path into podcast id and file
 * name. Only ids in PODCASTS with feed.xml, 7.html, stream or episode1 to episode3.wav get an
 * answer; anything else gets a 404. Every tone() is a complete WAV of 8000 samples, 44 + 16000 =
 * 16044 bytes, and the stream writes one whole file, header included, each second. Stations are
 * created on first use under the stations lock. stream() answers 503 when off air or at 32
 * listeners, counts a listener before sending headers and uncounts it in finally, while the
 * unique-address set only grows. HEAD requests get headers only.
 */
package com.mivorio.dev236075.app249955;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the podcasts' outside feed and audio hosts: a small HTTP server on 127.0.0.1 that
 * serves, for each podcast NNNN, its RSS 2.0 feed at /NNNN/feed.xml and its episodes' audio at
 * /NNNN/episodeK.wav (a one-second tone computed here). Each podcast is also a live station: its
 * episodes' tones in turn, one a second, at /NNNN/stream while on air, and a Shoutcast-style status
 * line at /NNNN/7.html counted from the stream's listeners. The track arrays' addresses point at
 * it, on the port set by the podcast.host.port property (8346 by default).
 */
public final class PodcastHost {
	static final int[] PODCASTS = { 4244, 4245, 4246, 4247, 4248, 4249, 4250, 4253, 4254, 4256,
			4257, 4258, 4259, 4360, 4361, 4362, 4363, 4364, 4365, 4366, 4367, 4368, 4369, 4370,
			4371, 4372, 4373, 4374, 4375 };
	static final int EPISODES = 3;
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
	/** 1 June 2024, 08:00 UTC: the newest episode's date; each older one is a day before. */
	private static final long NEWEST_EPISODE_MILLIS = 1717228800000L;
	private static final int SAMPLE_RATE = 8000;
	static final int MAX_LISTENERS = 32;
	/** kbit/s of the tones: 16-bit mono samples. */
	static final int BITRATE = SAMPLE_RATE * 16 / 1000;

	private final HttpServer server;
	private final ExecutorService workers;
	private final Map<Integer, Station> stations = new HashMap<Integer, Station>();

	/** One podcast's station: whether a source is on air, and its listeners. */
	private static final class Station {
		boolean onAir = true;
		int current;
		int peak;
		final Set<String> listeners = new HashSet<String>();
	}

	private PodcastHost(HttpServer server, ExecutorService workers) {
		this.server = server;
		this.workers = workers;
	}

	/**
	 * The port the track arrays name: the podcast.host.port property, else 8346.
	 */
	public static int defaultPort() {
		return Integer.getInteger("podcast.host.port", 8346);
	}

	/**
	 * Starts serving on the port given, or on any free port for 0.
	 */
	public static PodcastHost start(int port) throws IOException {
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		// Listeners hold their connection, so each exchange gets a thread of its own.
		ExecutorService workers = Executors.newCachedThreadPool();
		PodcastHost host = new PodcastHost(server, workers);
		server.createContext("/", host::handle);
		server.setExecutor(workers);
		server.start();
		return host;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		workers.shutdownNow();
	}

	/**
	 * Connects (true) or disconnects (false) the source of a podcast's station.
	 */
	public void setOnAir(int podcast, boolean onAir) {
		synchronized (stations) {
			station(podcast).onAir = onAir;
		}
	}

	private Station station(int podcast) {
		Station station = stations.get(podcast);
		if (station == null) {
			station = new Station();
			stations.put(podcast, station);
		}
		return station;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String[] parts = exchange.getRequestURI().getPath().split("/");
			int podcast = parts.length == 3 ? podcast(parts[1]) : -1;
			if (podcast < 0) {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else if (parts[2].equals("feed.xml")) {
				String base = "http://" + hostName(exchange) + "/" + podcast + "/";
				send(exchange, 200, "application/rss+xml; charset=utf-8",
						feed(podcast, base).getBytes(StandardCharsets.UTF_8));
			} else if (parts[2].equals("7.html")) {
				send(exchange, 200, "text/html", status(podcast).getBytes(StandardCharsets.UTF_8));
			} else if (parts[2].equals("stream")) {
				stream(exchange, podcast);
			} else if (episode(parts[2]) > 0) {
				send(exchange, 200, "audio/wav", tone(podcast, episode(parts[2])));
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			exchange.close();
		}
	}

	/** The episode on air now: each plays for its one second, in turn. */
	private static int onAirEpisode() {
		return (int) (System.currentTimeMillis() / 1000 % EPISODES) + 1;
	}

	/**
	 * The 7.html line: current listeners, stream up (1) or down (0), peak listeners, maximum
	 * listeners, unique listeners, bitrate and the song on air.
	 */
	private String status(int podcast) {
		synchronized (stations) {
			Station station = station(podcast);
			return "<html><body>" + station.current + "," + (station.onAir ? 1 : 0) + ","
					+ station.peak + "," + MAX_LISTENERS + "," + station.listeners.size() + ","
					+ (station.onAir ? BITRATE : 0) + ","
					+ (station.onAir ? "Episode " + onAirEpisode() : "") + "</body></html>";
		}
	}

	/**
	 * Sends the tone on air each second until the listener hangs up or the station goes off air.
	 */
	private void stream(HttpExchange exchange, int podcast) throws IOException {
		Station station;
		synchronized (stations) {
			station = station(podcast);
			if (!station.onAir || station.current >= MAX_LISTENERS) {
				send(exchange, 503, "text/plain", "unavailable".getBytes(StandardCharsets.UTF_8));
				return;
			}
			station.current++;
			station.peak = Math.max(station.peak, station.current);
			station.listeners.add(exchange.getRemoteAddress().getAddress().getHostAddress());
		}
		try {
			exchange.getResponseHeaders().set("Content-Type", "audio/wav");
			exchange.sendResponseHeaders(200, 0);
			OutputStream out = exchange.getResponseBody();
			while (true) {
				synchronized (stations) {
					if (!station.onAir) {
						break;
					}
				}
				out.write(tone(podcast, onAirEpisode()));
				out.flush();
				Thread.sleep(1000);
			}
			out.close();
		} catch (IOException | InterruptedException hungUp) {
			// the listener left, or the host stopped
		} finally {
			synchronized (stations) {
				station.current--;
			}
		}
	}

	private String hostName(HttpExchange exchange) {
		String host = exchange.getRequestHeaders().getFirst("Host");
		return host != null ? host : "localhost:" + getPort();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(status, head ? -1 : body.length);
		if (!head) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static int podcast(String name) {
		for (int id : PODCASTS) {
			if (name.equals(String.valueOf(id))) {
				return id;
			}
		}
		return -1;
	}

	/** The number K of "episodeK.wav" when 1 <= K <= EPISODES, else -1. */
	private static int episode(String name) {
		for (int k = 1; k <= EPISODES; k++) {
			if (name.equals("episode" + k + ".wav")) {
				return k;
			}
		}
		return -1;
	}

	/**
	 * The feed of a podcast, newest episode first; base is the address its files are under.
	 */
	static String feed(int podcast, String base) {
		SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		rfc822.setTimeZone(TimeZone.getTimeZone("UTC"));
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n");
		xml.append("<title>Podcast ").append(podcast).append("</title>\n");
		xml.append("<link>").append(base).append("</link>\n");
		xml.append("<description>Episodes of Podcast ").append(podcast).append("</description>\n");
		for (int k = EPISODES; k >= 1; k--) {
			xml.append("<item>\n<title>Episode ").append(k).append("</title>\n");
			xml.append("<description>Episode ").append(k).append(" of Podcast ").append(podcast)
					.append("</description>\n");
			xml.append("<pubDate>")
					.append(rfc822.format(NEWEST_EPISODE_MILLIS - (EPISODES - k) * DAY_MILLIS))
					.append("</pubDate>\n");
			xml.append("<enclosure url=\"").append(base).append("episode").append(k)
					.append(".wav\" length=\"").append(tone(podcast, k).length)
					.append("\" type=\"audio/wav\"/>\n</item>\n");
		}
		xml.append("</channel>\n</rss>\n");
		return xml.toString();
	}

	/**
	 * One second of 16-bit mono PCM in a WAV file: a sine tone whose pitch tells podcast and
	 * episode apart.
	 */
	static byte[] tone(int podcast, int episode) {
		double frequency = 220 + (podcast % 100) * 4 + episode * 55;
		int samples = SAMPLE_RATE;
		ByteArrayOutputStream wav = new ByteArrayOutputStream(44 + samples * 2);
		wav.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
		writeInt(wav, 36 + samples * 2);
		wav.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		writeInt(wav, 16);
		writeShort(wav, 1);
		writeShort(wav, 1);
		writeInt(wav, SAMPLE_RATE);
		writeInt(wav, SAMPLE_RATE * 2);
		writeShort(wav, 2);
		writeShort(wav, 16);
		wav.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
		writeInt(wav, samples * 2);
		for (int i = 0; i < samples; i++) {
			writeShort(wav, (int) (Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE) * 8000));
		}
		return wav.toByteArray();
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		writeShort(out, value);
		writeShort(out, value >>> 16);
	}

	private static void writeShort(ByteArrayOutputStream out, int value) {
		out.write(value & 0xff);
		out.write((value >>> 8) & 0xff);
	}
}
