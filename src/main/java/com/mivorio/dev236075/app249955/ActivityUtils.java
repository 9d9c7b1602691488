/*
 * Holds the one setup step a list screen runs on creation.
 */
package com.mivorio.dev236075.app249955;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Setup a list screen, the first screen after the dashboard, runs once it is created.
 */
public final class ActivityUtils {

	/**
	 * Stores the defaults of podcast_prefs that were never set, so that the preferences screen
	 * shows them as chosen.
	 */
	public static void init(Context context) {
		// With readAgain false the defaults are applied only once per install, and values already
		// stored are never overwritten.
		PreferenceManager.setDefaultValues(context, R.xml.podcast_prefs, false);
	}
}
