/*
 * Kinds of track source read from text, with predicates that group them: remote, local, live and
 * downloadable.
 */
package com.mivorio.dev236075.app249955;

/**
 * Where a track comes from, named in the track arrays' types (any case): a remote file that can be
 * downloaded (URI), a live stream or station (STREAM), a file bundled in the assets (ASSET), a file
 * on the device (FILE), an address handed to another app (EXTERNAL), a feed that expands into its
 * episodes (FEED), or a track that cannot be played (UNAVAILABLE).
 */
public enum SourceType {
	URI,
	STREAM,
	ASSET,
	FILE,
	EXTERNAL,
	FEED,
	UNAVAILABLE;

	/**
	 * Reads a type as the track arrays write it; an empty or unknown name gives URI.
	 */
	public static SourceType parse(String name) {
		if (name != null) {
			for (SourceType type : values()) {
				// The name is trimmed and compared ignoring case, so " stream " gives STREAM.
				if (type.name().equalsIgnoreCase(name.trim())) {
					return type;
				}
			}
		}
		// Null, blank and unknown names all fall back to URI, so parse never returns null.
		return URI;
	}

	public boolean isRemote() {
		// EXTERNAL and UNAVAILABLE are neither remote nor local.
		return this == URI || this == STREAM || this == FEED;
	}

	public boolean isLocal() {
		return this == ASSET || this == FILE;
	}

	public boolean isLiveStream() {
		return this == STREAM;
	}

	public boolean isDownloadable() {
		return this == URI;
	}
}
