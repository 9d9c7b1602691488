/*
 * Runs a task repeatedly on a Handler bound to the constructing thread. The first run comes after
 * intervalMs (500 ms), and each later run comes one interval after the previous run, until stop
 * removes the pending tick.
 */
package com.mivorio.dev236075.app249955;

import android.os.Handler;

public final class RepeatingTask {
	int intervalMs = 500;
	Handler handler;
	private boolean scheduled;
	Runnable task;
	Runnable scheduledTick;

	public RepeatingTask(Runnable aRunnable) {
		if (aRunnable != null) {
			this.task = aRunnable;
			this.scheduledTick = new RepeatingTaskRunnable(this);
		}
		this.handler = new Handler();
	}

	public final void start() {
		// The flag stops repeated start calls from posting a second chain of ticks.
		if (!this.scheduled) {
			this.handler.postDelayed(this.scheduledTick, this.intervalMs);
			this.scheduled = true;
		}
	}

	public final void stop() {
		this.handler.removeCallbacks(this.scheduledTick);
		this.scheduled = false;
	}
} // class RepeatingTask
