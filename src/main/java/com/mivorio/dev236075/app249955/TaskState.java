/*
 * Plain values with no fields; the enum enforces no order between them.
 */
package com.mivorio.dev236075.app249955;

/**
 * State of a playlist file job; CANCELLED set from another thread stops it at its next step.
 */
public enum TaskState {
	PENDING,
	RUNNING,
	FINISHED,
	FAILED,
	CANCELLED
}
