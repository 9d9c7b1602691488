/*
 * Maps a drawable name to its resource id in the app's own package.
 */
package com.mivorio.dev236075.app249955;

import android.content.Context;

/**
 * Finds the app's drawables by name, such as the "gallery" background of the action bars.
 */
final class ThemeHelper {

	/**
	 * Returns the drawable's resource id, or 0 when the app has no drawable of that name.
	 */
	int lookup(Context context, String name) {
		// getIdentifier looks the name up at run time, so a missing or renamed drawable gives 0
		// instead of a build error.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
