/*
 * Chained builder for TrackInfo2. Each setter stores its value and returns the builder. build
 * passes title, artist, album and year to the constructor, which turns any unset one into "".
 */
package com.mivorio.dev236075.app249955;

final class TrackInfo2Builder {
	private String title;
	private String artist;
	private String album;
	private String year;
	private String duration;
	private String genre;

	TrackInfo2Builder title(String title) {
		this.title = title;
		// Setters can be called in any order, and a later call overwrites an earlier one.
		return this;
	}

	TrackInfo2Builder artist(String artist) {
		this.artist = artist;
		return this;
	}

	TrackInfo2Builder album(String album) {
		this.album = album;
		return this;
	}

	TrackInfo2Builder year(String year) {
		this.year = year;
		return this;
	}

	TrackInfo2Builder duration(String duration) {
		this.duration = duration;
		return this;
	}

	TrackInfo2Builder genre(String genre) {
		this.genre = genre;
		return this;
	}

	TrackInfo2 build() {
		return new TrackInfo2(title, artist, album, year);
	}
}
