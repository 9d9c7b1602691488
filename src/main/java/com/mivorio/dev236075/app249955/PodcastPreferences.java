/*
 * Shows the preference screen defined in podcast_prefs and keeps each list preference's summary
 * showing its chosen entry, both on resume and whenever a stored value changes. Other code reads
 * the chosen play mode through the static getDefaultPlayMode, which works from any context without
 * this screen open.
 */
package com.mivorio.dev236075.app249955;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Preference key; it must match the key in podcast_prefs, since findPreference looks the
	 * preference up by this string.
	 */
	private static final String DEFAULT_PLAY_MODE = "DEFAULT_PLAY_MODE";

	private ListPreference playModePreference;

	/**
	 * Falls back to STREAM when nothing is stored. The stored string is turned back into a
	 * PlayMode by constant name, so list values must be exact PlayMode names.
	 */
	public static PlayMode getDefaultPlayMode(Context context) {
		PlayMode playMode = PlayMode.STREAM;

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		if (preferences != null) {
			String s = preferences.getString(DEFAULT_PLAY_MODE, PlayMode.STREAM.name());
			playMode = PlayMode.valueOf(s);
		}

		return playMode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Load the preferences xml file
		addPreferencesFromResource(R.xml.podcast_prefs);

		// Customize the action bar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, true, 0);
			UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
			actionBar.setHomeButtonEnabled(false);
		}

		// Get preference objects
		PreferenceScreen prefs = getPreferenceScreen();
		playModePreference = (ListPreference)prefs.findPreference(DEFAULT_PLAY_MODE);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Set summaries for the current preference values
		playModePreference.setSummary(playModePreference.getEntry().toString());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (prefs != null) {
			// Registering here makes summaries follow changes made while the screen is shown.
			prefs.registerOnSharedPreferenceChangeListener(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityHooks.onStop(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Preference pref = findPreference(key);

		// Only list preferences get their summary updated; other keys are ignored.
		if (pref instanceof ListPreference) {
			ListPreference listPref = (ListPreference)pref;
			pref.setSummary(listPref.getEntry());
		}
	}

}
