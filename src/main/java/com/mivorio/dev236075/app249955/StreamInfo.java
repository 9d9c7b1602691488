/*
 * Immutable holder for the seven fields of a Shoutcast status line. Because the constructor is
 * private, instances come only from parse or from the shared empty value.
 */
package com.mivorio.dev236075.app249955;

/**
 * A Shoutcast server's status line: listeners now, stream up (nonzero) or down (0), peak and
 * maximum listeners, unique listeners, bitrate in kbit/s and the song playing.
 */
final class StreamInfo {
	/**
	 * All counts are zero and the title is empty. A parsed line with these same values is a
	 * distinct object, so it is not mistaken for this one in an identity check.
	 */
	private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	private StreamInfo(int currentListeners, int status, int peakListeners, int maxListeners,
			int uniqueListeners, int bitrate, String songTitle) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	/**
	 * The shared result for a station whose status could not be read; listeners compare against
	 * it by identity.
	 */
	static StreamInfo empty() {
		return EMPTY;
	}

	/**
	 * Reads the body of a Shoutcast 7.html page, for example
	 * "<html><body>3,1,9,32,2,128,Artist - Song</body></html>". The song title may itself hold
	 * commas. Returns null when the page is not such a line.
	 */
	static StreamInfo parse(String page) {
		// Removes every tag, leaving only the comma list. The example becomes
		// "3,1,9,32,2,128,Artist - Song".
		String line = page.replaceAll("<[^>]*>", "").trim();
		// The limit of 7 keeps any commas after the sixth inside the title: "...,128,A, B" gives
		// the title "A, B".
		String[] fields = line.split(",", 7);
		// Fewer than six commas, such as an error page in plain text, gives null.
		if (fields.length < 7)
			return null;
		try {
			// The six numbers are trimmed, so "3, 1" still parses. The title keeps its own spaces.
			return new StreamInfo(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
					Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
					Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	int getCurrentListeners() {
		return currentListeners;
	}

	int getStatus() {
		return status;
	}

	int getPeakListeners() {
		return peakListeners;
	}

	int getMaxListeners() {
		return maxListeners;
	}

	int getUniqueListeners() {
		return uniqueListeners;
	}

	int getBitrate() {
		return bitrate;
	}

	String getSongTitle() {
		return songTitle;
	}
}
