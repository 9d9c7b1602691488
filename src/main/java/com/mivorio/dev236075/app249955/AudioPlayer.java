/*
 * Adds a prepared flag, set by AudioService.startPlayer, that the feature check needs.
 */
package com.mivorio.dev236075.app249955;

import android.media.MediaPlayer;

/**
 * The service's MediaPlayer. A live stream has no length, so it cannot seek.
 */
final class AudioPlayer extends MediaPlayer {
	boolean prepared;

	final boolean supports(PlayerFeature feature) {
		switch (feature) {
		case SEEK_TO:
			// A duration of 0 or less, as a live stream reports, means no seeking.
			return prepared && getDuration() > 0;
		default:
			return false;
		}
	}
}
