/*
 * Patterns are tried in order, and the first one that consumes the whole trimmed text wins.
 * Non-lenient parsing rejects out-of-range fields such as a thirteenth month instead of rolling
 * them over.
 */
package com.mivorio.dev236075.app249955;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads the dates feeds and track info carry: RFC 822 (RSS pubDate), ISO 8601 (Atom) and a plain
 * date or year. Returns null for text in none of these forms, which the screens then show as is.
 */
public final class DateParser {

	private static final String[] PATTERNS = {
		"EEE, d MMM yyyy HH:mm:ss Z",
		"EEE, d MMM yyyy HH:mm:ss z",
		"d MMM yyyy HH:mm:ss Z",
		"EEE, d MMM yyyy HH:mm Z",
		"yyyy-MM-dd'T'HH:mm:ssZ",
		"yyyy-MM-dd'T'HH:mm:ss'Z'",
		"yyyy-MM-dd",
		"yyyy"
	};

	public static Date parse(String text) {
		if (text == null)
			return null;
		text = text.trim();
		// "+01:00" offsets become "+0100", the form Z reads.
		String iso = text.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
		for (String pattern : PATTERNS) {
			SimpleDateFormat format = DateFormatCache.getFormat(pattern, false);
			format.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			// Only patterns containing a literal T get the offset-normalized text, so an offset
			// written as +05:30 reaches them as +0530.
			String source = pattern.indexOf('T') > 0 ? iso : text;
			Date date = format.parse(source, position);
			// Requiring the index to reach the end rejects partial matches; for example, the yyyy
			// pattern would otherwise accept the leading year of a full timestamp.
			if (date != null && position.getIndex() == source.length())
				return date;
		}
		return null;
	}
}
