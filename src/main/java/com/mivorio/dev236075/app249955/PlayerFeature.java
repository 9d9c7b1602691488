/*
 * SEEK_TO is the only extra capability a player can report.
 */
package com.mivorio.dev236075.app249955;

/**
 * What a prepared player can do besides start, pause and stop.
 */
enum PlayerFeature {
	SEEK_TO
}
