/*
 * Tests time formatting, feed date parsing, and the lookup from a screen class name to its
 * dashboard index and title.
 */
package com.mivorio.dev236075.app249955;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenHelpersTest {

	@Test
	public void timesShowMinutesAndHours() {
		// 999 ms drops below a whole second and shows 0:00; 61500 ms is 61 s, shown as 1:01.
		assertEquals("0:00", TimeFormatter.formatMillis(999));
		assertEquals("1:01", TimeFormatter.formatMillis(61500));
		// 3599 s stays under an hour with no hour field, while 3725 s is 1 h 2 min 5 s, with the
		// minutes padded to two digits.
		assertEquals("59:59", TimeFormatter.formatSeconds(3599));
		assertEquals("1:02:05", TimeFormatter.formatSeconds(3725));
	}

	@Test
	public void feedDatesParseAndOthersStayRaw() {
		Date rss = DateParser.parse("Tue, 15 Dec 2026 10:30:00 +0100");
		assertEquals(1797327000000L, rss.getTime());
		Date atom = DateParser.parse("2026-12-15T10:30:00+01:00");
		// The RSS and ISO forms of the same instant with the same offset must parse to equal
		// Dates.
		assertEquals(rss, atom);
		assertNull(DateParser.parse("sometime last week"));
		// Trailing text makes the whole string fail rather than parse in part.
		assertNull(DateParser.parse("Tue, 15 Dec 2026 10:30:00 +0100 extra"));
	}

	@Test
	public void screenClassNameGivesItsDashboardIndexAndTitle() {
		Context context = RuntimeEnvironment.getApplication();
		int index = UiHelper.getActivityIndex(context, "com.mivorio.dev236075.app249955.Podcast4246");
		// Podcast4246 is at dashboard index 2.
		assertEquals(2, index);
		assertEquals("Podcast 4246", UiHelper.getActivityTitle(context, index));
		// A class that is not on the dashboard gives -1, and the title for -1 falls back to the
		// app name.
		assertEquals(-1, UiHelper.getActivityIndex(context, "com.mivorio.dev236075.app249955.PodcastPreferences"));
		assertEquals(context.getString(R.string.app_name), UiHelper.getActivityTitle(context, -1));
	}
}
