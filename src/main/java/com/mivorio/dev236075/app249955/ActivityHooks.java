/*
 * Forwards each screen's lifecycle events to the ad code: start, resume and pause go to static
 * AdFallbackManager calls, layouts and restarts go to one shared AdFallbackManager, and launches
 * go through AdLaunchHelper. The create, stop, destroy and back-press hooks do nothing.
 */
package com.mivorio.dev236075.app249955;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Lifecycle hooks every screen calls, for the ad panels: a list screen hands over the layout a
 * panel may fill, and screens launched from a list start through launch.
 */
public final class ActivityHooks {

	/**
	 * One instance for the whole process, shared by every screen that calls setupLayout or
	 * onRestart.
	 */
	private static final AdFallbackManager fallbacks = new AdFallbackManager();

	/**
	 * Offers the layout to the next fallback ad panel.
	 */
	public static void setupLayout(Activity activity, LinearLayout layout) {
		fallbacks.handleView(activity, layout);
	}

	public static void onCreate(Activity activity) {
	}

	public static void onStart(Activity activity) {
		AdFallbackManager.notifyStart(activity);
	}

	public static void onResume(Activity activity) {
		AdFallbackManager.notifyResume(activity);
	}

	public static void onPause(Activity activity) {
		AdFallbackManager.notifyPause(activity);
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	/**
	 * A screen coming back starts again from the first fallback panel.
	 */
	public static void onRestart() {
		fallbacks.handle();
	}

	public static void onBackPressed(Activity activity) {
	}

	/**
	 * Opens a screen through the ad step that may come before it.
	 */
	public static void launch(Activity activity, Runnable action) {
		AdLaunchHelper.launch(activity, action);
	}
}
