/*
 * Runs the task, then reposts itself, so each interval counts from the end of a run.
 */
package com.mivorio.dev236075.app249955;

final class RepeatingTaskRunnable implements Runnable {
	final RepeatingTask t;
	
	RepeatingTaskRunnable (RepeatingTask task) {
		t = task;
	}
	
	public final void run() {
		if (t.task != null) {
			t.task.run();
			t.handler.postDelayed(t.scheduledTick, t.intervalMs);
		}
	} // run()
	
} // class RepeatingTaskRunnable
