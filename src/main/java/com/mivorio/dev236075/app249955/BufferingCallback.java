/*
 * Uses the episode's audioCacheBound field as the blink phase, so nothing here reschedules itself
 * and blinking lasts only while the caller keeps running it.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

/**
 * Each run flips the current time label between visible and invisible, so repeated runs make it
 * blink while the track is buffering.
 */
final class BufferingCallback implements Runnable {
	final Podcast4369_Episode episode;

	BufferingCallback(Podcast4369_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		// With no label, the phase is not flipped either.
		if (episode.timeCurrent != null) {
			episode.timeCurrent.setVisibility(episode.audioCacheBound ? View.VISIBLE : View.INVISIBLE);
			episode.audioCacheBound = !episode.audioCacheBound;
		}
	}
}
