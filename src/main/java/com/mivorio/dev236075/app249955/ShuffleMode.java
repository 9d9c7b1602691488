/*
 * Two plain values with no fields or behaviour of their own.
 */
package com.mivorio.dev236075.app249955;

/**
 * Order in which a playlist advances: as listed, or in a shuffled order.
 */
public enum ShuffleMode {
	SEQUENTIAL,
	SHUFFLE
}
