/*
 * Static helpers that turn millisecond and second counts into clock text, and byte counts into
 * readable sizes or progress values.
 */
package com.mivorio.dev236075.app249955;

import android.content.Context;
import android.text.format.Formatter;

/**
 * Turns playback times into "m:ss" or "h:mm:ss" text, and download byte counts into the status
 * text and the int scale of the download progress bar.
 */
public final class TimeFormatter {

	/**
	 * Positions and service durations are in milliseconds: 61500 gives "1:01".
	 */
	public static String formatMillis(int millis) {
		// Integer division drops the fraction, so 999 gives "0:00".
		return formatSeconds(millis / 1000);
	}

	/**
	 * Item durations are in seconds: 59 gives "0:59", 3725 gives "1:02:05".
	 */
	public static String formatSeconds(int seconds) {
		// Negative input, such as a -1 position, shows as "0:00".
		if (seconds < 0)
			seconds = 0;
		int hours = seconds / 3600;
		// Minutes are taken modulo 60 because whole hours are carried separately.
		int minutes = (seconds / 60) % 60;
		int secs = seconds % 60;
		// Hours are not padded and have no upper limit, so 360000 gives "100:00:00".
		if (hours > 0)
			return String.format("%d:%02d:%02d", hours, minutes, secs);
		return String.format("%d:%02d", minutes, secs);
	}

	/**
	 * Fills a two-argument format such as downloading_x_of_y_bytesize with readable sizes.
	 */
	public static String formatProgress(Context context, long bytes, long totalBytes, String format) {
		return String.format(format, Formatter.formatFileSize(context, bytes), Formatter.formatFileSize(context, totalBytes));
	}

	/**
	 * Fills a one-argument format such as downloading_x_bytesize, used while the total is unknown.
	 */
	public static String formatBytes(Context context, long bytes, String format) {
		return String.format(format, Formatter.formatFileSize(context, bytes));
	}

	/**
	 * Kilobytes, so that files past 2 GB still fit a progress bar's int.
	 */
	public static int toProgressValue(long bytes) {
		// Truncates: 1023 bytes gives 0 and 1536 gives 1. A value from here only lines up with a
		// maximum converted the same way.
		return (int) (bytes / 1024L);
	}
}
