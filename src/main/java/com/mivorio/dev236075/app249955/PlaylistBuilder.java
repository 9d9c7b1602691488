/*
 * Collects settings through chained setters that each return the builder. build then hands them to
 * the Playlist constructor with an empty title, description, author, link and image. setTracks
 * appends rather than replaces, so calling it twice gives both sets of tracks. Fields never set
 * keep their defaults: an empty name, MANUAL, SEQUENTIAL and OFF.
 */
package com.mivorio.dev236075.app249955;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts a playlist together from a podcast's track arrays (files, titles, descriptions and types,
 * one entry per track) and its settings.
 */
public final class PlaylistBuilder {
	private final Context context;
	private String name = "";
	private String detailActivity = "";
	private ExpandMode expandMode = ExpandMode.MANUAL;
	private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private final List<AudioItem> tracks = new ArrayList<AudioItem>();

	public PlaylistBuilder(Context context) {
		this.context = context;
	}

	/**
	 * The playlist's id, "PodcastNNNN/file", whose first part names the podcast's folder.
	 */
	public PlaylistBuilder setName(String name) {
		this.name = name;
		return this;
	}

	/**
	 * Adds one track for each entry of the arrays; a missing title, description or type is
	 * taken as empty.
	 */
	public PlaylistBuilder setTracks(Context context, int filesRes, int titlesRes,
			int descriptionsRes, int typesRes) {
		Resources resources = context.getResources();
		tracks.addAll(createTracks(resources.getStringArray(filesRes),
				resources.getStringArray(titlesRes), resources.getStringArray(descriptionsRes),
				resources.getStringArray(typesRes)));
		return this;
	}

	public PlaylistBuilder setExpandMode(ExpandMode mode) {
		expandMode = mode;
		return this;
	}

	public PlaylistBuilder setShuffleMode(ShuffleMode mode) {
		shuffleMode = mode;
		return this;
	}

	public PlaylistBuilder setRepeatMode(RepeatMode mode) {
		repeatMode = mode;
		return this;
	}

	/**
	 * Class name of the screen that shows one track.
	 */
	public PlaylistBuilder setDetailActivity(String className) {
		detailActivity = className;
		return this;
	}

	public Playlist build() {
		// Playlist copies the track list, so adding tracks after build does not change a playlist
		// already made.
		return new Playlist(name, "", "", "", "", "", detailActivity, expandMode, tracks,
				shuffleMode, repeatMode);
	}

	static List<AudioItem> createTracks(String[] files, String[] titles, String[] descriptions,
			String[] types) {
		List<AudioItem> result = new ArrayList<AudioItem>();
		// The files array sets the track count. Titles, descriptions or types that run short are
		// filled with empty strings by entry.
		for (int i = 0; i < files.length; i++) {
			AudioItemBuilder builder = new AudioItemBuilder();
			builder.uri = files[i];
			builder.title = entry(titles, i);
			builder.extra = entry(descriptions, i);
			builder.type = SourceType.parse(entry(types, i));
			result.add(builder.build());
		}
		return result;
	}

	private static String entry(String[] values, int index) {
		// A null array, an index past its end, or a null element all give an empty string.
		return values != null && index < values.length && values[index] != null ? values[index] : "";
	}
}
