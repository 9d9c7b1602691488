/*
 * Immutable value holding the four tags of one track; its getters never return null.
 */
package com.mivorio.dev236075.app249955;

/**
 * The tags read from one track. Missing tags read as empty strings.
 */
final class TrackInfo2 {
	/**
	 * Built from nulls, so every tag is "". A track read with no tags is a different object with
	 * the same content.
	 */
	private static final TrackInfo2 EMPTY = new TrackInfo2(null, null, null, null);

	private final String title;
	private final String artist;
	private final String album;
	private final String year;

	TrackInfo2(String title, String artist, String album, String year) {
		// Each null becomes "", so callers can append or test length without a null check.
		this.title = (title != null ? title : "");
		this.artist = (artist != null ? artist : "");
		this.album = (album != null ? album : "");
		this.year = (year != null ? year : "");
	}

	/**
	 * The shared result for a track whose tags could not be read; listeners compare against it by
	 * identity.
	 */
	static TrackInfo2 empty() {
		return EMPTY;
	}

	String getTitle() {
		return title;
	}

	String getArtist() {
		return artist;
	}

	String getAlbum() {
		return album;
	}

	String getYear() {
		return year;
	}
}
