/*
 * Holds a fixed list of tracks plus a play-order array. setShuffleMode rebuilds that array, and
 * next and previous walk through it to move currentIndex. currentIndex starts at -1, meaning no
 * track is chosen, and the order array always has one slot per track because the list never
 * changes size. Playback state and the shuffle and repeat modes are kept here, so every holder of
 * the instance sees the same values. matches compares content, while isSamePlaylist compares ids
 * only.
 */
package com.mivorio.dev236075.app249955;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A podcast's list of tracks with the place reached in it and the way it advances. The screens and
 * the player share one instance, so the methods that move through it are synchronized.
 */
public final class Playlist {
	private static final String TAG = "Playlist";

	private final String id;
	private final String title;
	private final String description;
	private final String author;
	private final String link;
	private final String imageUrl;
	private final String detailActivity;
	final ExpandMode expandMode;
	private final List<AudioItem> items;
	private final Random random = new Random();

	private int[] order;
	private int currentIndex = -1;
	private ShuffleMode shuffleMode;
	private RepeatMode repeatMode;
	private PlaybackState state = PlaybackState.Stopped;

	Playlist(String id, String title, String description, String author, String link,
			String imageUrl, String detailActivity, ExpandMode expandMode, List<AudioItem> items,
			ShuffleMode shuffleMode, RepeatMode repeatMode) {
		// Null text fields become empty strings, so the getters never return null and getFolder
		// and getOwnerName can always call string methods on id.
		this.id = id != null ? id : "";
		this.title = title != null ? title : "";
		this.description = description != null ? description : "";
		this.author = author != null ? author : "";
		this.link = link != null ? link : "";
		this.imageUrl = imageUrl != null ? imageUrl : "";
		this.detailActivity = detailActivity != null ? detailActivity : "";
		this.expandMode = expandMode != null ? expandMode : ExpandMode.MANUAL;
		// A new list, so later changes to the caller's list, such as the builder's, do not reach
		// the playlist.
		this.items = new ArrayList<AudioItem>(items);
		this.repeatMode = repeatMode != null ? repeatMode : RepeatMode.OFF;
		// Called after items is set because it sizes the order array from it. currentIndex is
		// still -1 here, so a shuffled order starts with track 0.
		setShuffleMode(shuffleMode != null ? shuffleMode : ShuffleMode.SEQUENTIAL);
	}

	/**
	 * True when one of the track arrays' entries is a feed, which expanding turns into episodes.
	 * The files array is read only to pair each type with an entry.
	 */
	public static boolean isExpandable(Context context, int typesRes, int filesRes) {
		Resources resources = context.getResources();
		String[] types = resources.getStringArray(typesRes);
		String[] files = resources.getStringArray(filesRes);
		// Stops at the shorter array, so a type without a matching file entry is ignored.
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (SourceType.parse(types[i]) == SourceType.FEED) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes which thread compares playlists, for following a sync with the player in the log.
	 */
	public static void logState() {
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, "sync on " + Thread.currentThread().getName());
		}
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getAuthor() {
		return author;
	}

	public String getLink() {
		return link;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * The folder part of the id ("Podcast4244" for "Podcast4244/podcast_playlist"), where the
	 * podcast's files are kept.
	 */
	public String getFolder() {
		int slash = id.lastIndexOf('/');
		return slash >= 0 ? id.substring(0, slash) : "";
	}

	/**
	 * Class name of the screen that shows one of the tracks.
	 */
	public String getOwnerClassName() {
		return detailActivity;
	}

	/**
	 * The podcast's name, the first part of the id; the podcast's screens' class names contain it.
	 */
	public String getOwnerName() {
		// Cuts at the first slash, unlike getFolder, which cuts at the last. For an id "a/b/c" the
		// owner name is "a" and the folder is "a/b". An id with no slash is its own owner name and
		// has an empty folder.
		int slash = id.indexOf('/');
		return slash >= 0 ? id.substring(0, slash) : id;
	}

	public int size() {
		return items.size();
	}

	public List<AudioItem> getTracks() {
		return new ArrayList<AudioItem>(items);
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	/**
	 * The track at index, or the empty item for an index outside the list.
	 */
	public AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : AudioItem.empty();
	}

	public String getUri(int index) {
		return getItem(index).getUri();
	}

	/**
	 * A linear scan that returns the first track whose uri is equal; a null uri or no match gives
	 * -1.
	 */
	public int indexOf(String uri) {
		if (uri != null) {
			for (int i = 0; i < items.size(); i++) {
				if (uri.equals(items.get(i).getUri())) {
					return i;
				}
			}
		}
		return -1;
	}

	public int indexOf(AudioItem item) {
		return item != null ? indexOf(item.getUri()) : -1;
	}

	public boolean contains(AudioItem item) {
		return indexOf(item) != -1;
	}

	public synchronized int getCurrentIndex() {
		return currentIndex;
	}

	public synchronized boolean isCurrentIndex(int index) {
		return index == currentIndex;
	}

	/**
	 * An index outside the list leaves the current track as it is and gives false.
	 */
	public synchronized boolean setCurrentIndex(int index) {
		if (isValidIndex(index)) {
			currentIndex = index;
			return true;
		}
		return false;
	}

	public synchronized AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	public synchronized PlaybackState getState() {
		return state;
	}

	public synchronized void setState(PlaybackState state) {
		this.state = state;
	}

	public synchronized ShuffleMode getShuffleMode() {
		return shuffleMode;
	}

	/**
	 * SHUFFLE draws a new order that starts with the current track, or the first one while none is
	 * chosen; SEQUENTIAL plays as listed.
	 */
	public synchronized void setShuffleMode(ShuffleMode mode) {
		shuffleMode = mode;
		// Rebuilt from scratch on every call, so switching back to SEQUENTIAL restores the listed
		// order 0..n-1.
		order = new int[items.size()];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
		if (mode == ShuffleMode.SHUFFLE && order.length > 1) {
			// Fisher–Yates shuffle: each slot i, from the end down, swaps with a random slot in
			// 0..i, giving every order an equal chance.
			for (int i = order.length - 1; i > 0; i--) {
				int j = random.nextInt(i + 1);
				int swap = order[i];
				order[i] = order[j];
				order[j] = swap;
			}
			// Swaps the chosen track to the front so that next walks the rest of the shuffled
			// order. For example, order [2,0,1] with current track 0 becomes [0,2,1].
			int first = Math.max(currentIndex, 0);
			for (int i = 0; i < order.length; i++) {
				if (order[i] == first) {
					order[i] = order[0];
					order[0] = first;
					break;
				}
			}
		}
	}

	public synchronized RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public synchronized void setRepeatMode(RepeatMode mode) {
		repeatMode = mode != null ? mode : RepeatMode.OFF;
	}

	/**
	 * Where the current track sits in play order, or -1 while none is chosen. next then lands on
	 * position 0, and previous on -2, which is treated as the start.
	 */
	private int orderPosition() {
		for (int i = 0; i < order.length; i++) {
			if (order[i] == currentIndex) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Moves to the next track in play order. A track that ended under ONE_TRACK plays again; at
	 * the end of the order ALL_TRACKS starts over and OFF stays put. With no current track it goes
	 * to the first. Returns whether a track is there to play.
	 */
	public synchronized boolean next(AdvanceReason reason) {
		if (order.length == 0) {
			return false;
		}
		// The index is left unchanged, so the caller replays the same track. Any other reason
		// still moves on.
		if (repeatMode == RepeatMode.ONE_TRACK && reason == AdvanceReason.COMPLETED) {
			return true;
		}
		// Example: with order [2,0,1] and current track 0 at position 1, next goes to position 2,
		// so currentIndex becomes 1. From track 1 the position would be 3, past the end.
		int position = orderPosition() + 1;
		if (position >= order.length) {
			if (repeatMode != RepeatMode.ALL_TRACKS) {
				return false;
			}
			position = 0;
		}
		currentIndex = order[position];
		return true;
	}

	/**
	 * Moves to the track before the current one in play order; at the start, or with no current
	 * track, ALL_TRACKS goes to the last track and the other modes stay put.
	 */
	public synchronized boolean previous() {
		if (order.length == 0) {
			return false;
		}
		int position = orderPosition() - 1;
		if (position < 0) {
			if (repeatMode != RepeatMode.ALL_TRACKS) {
				return false;
			}
			position = order.length - 1;
		}
		currentIndex = order[position];
		return true;
	}

	/**
	 * True for a playlist with the same id and the same tracks in the same order.
	 */
	public boolean matches(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof Playlist)) {
			return false;
		}
		Playlist playlist = (Playlist) other;
		// Items are compared pairwise with AudioItem.isSameItem, so equal ids alone are not
		// enough. The method is not synchronized and reads only id and items, which are fixed at
		// construction.
		if (!id.equals(playlist.id) || items.size() != playlist.items.size()) {
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			if (!AudioItem.isSameItem(items.get(i), playlist.items.get(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True for a playlist of the same podcast, such as a newer copy with other tracks.
	 */
	public boolean isSamePlaylist(Playlist other) {
		return other != null && id.equals(other.id);
	}

	@Override
	public String toString() {
		return id + " (" + items.size() + ")";
	}
}
