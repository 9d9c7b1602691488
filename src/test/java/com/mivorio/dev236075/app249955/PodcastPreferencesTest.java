/*
 * Checks that PodcastPreferences reports STREAM until the DEFAULT_PLAY_MODE list preference is
 * set, then reads the new mode back and shows its label as the summary.
 */
package com.mivorio.dev236075.app249955;

import static org.junit.Assert.assertEquals;

import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PodcastPreferencesTest {

	@Test
	public void chosenPlayModeIsReadBack() {
		PodcastPreferences preferences = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
		// Nothing has been stored yet, so the fallback STREAM comes back.
		assertEquals(PlayMode.STREAM, PodcastPreferences.getDefaultPlayMode(preferences));

		ListPreference playMode = (ListPreference) preferences.findPreference("DEFAULT_PLAY_MODE");
		playMode.setValue(PlayMode.DOWNLOAD_AND_PLAY.name());

		assertEquals(PlayMode.DOWNLOAD_AND_PLAY, PodcastPreferences.getDefaultPlayMode(preferences));
		// The summary shows the download-and-play label, not the enum name that was stored.
		assertEquals(preferences.getString(R.string.audio_context_menu_download_and_play), playMode.getSummary().toString());
	}
}
