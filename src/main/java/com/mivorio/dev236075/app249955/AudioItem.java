/*
 * An immutable track description, built by AudioItemBuilder or read from a Parcel; writeToParcel
 * writes the same eight fields in the order the Parcel constructor reads them, the type as its
 * enum name. All the kind checks go through type, so an item without a type is neither remote,
 * downloadable nor local.
 */
package com.mivorio.dev236075.app249955;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * One track of a playlist. uri is where it is played from (a web address, an asset path or a file
 * path), extra its description, path the date it was published as its source gives it (RFC 822 in
 * feeds), duration its length in milliseconds.
 */
public final class AudioItem implements Parcelable {
	public static final Parcelable.Creator CREATOR = new AudioItemCreator();

	/**
	 * One shared instance with no fields set, returned by empty().
	 */
	private static final AudioItem EMPTY = new AudioItemBuilder().build();

	final String album;
	final String artist;
	final int duration;
	final String extra;
	final String path;
	final String title;
	final SourceType type;
	final String uri;

	AudioItem(AudioItemBuilder builder, byte unused) {
		title = builder.title;
		artist = builder.artist;
		album = builder.album;
		type = builder.type;
		uri = builder.uri;
		path = builder.path;
		extra = builder.extra;
		duration = builder.duration;
	}

	AudioItem(Parcel in, byte unused) {
		title = in.readString();
		artist = in.readString();
		album = in.readString();
		type = SourceType.parse(in.readString());
		uri = in.readString();
		path = in.readString();
		extra = in.readString();
		duration = in.readInt();
	}

	/**
	 * The item without any track, shared by all callers.
	 */
	public static AudioItem empty() {
		return EMPTY;
	}

	/**
	 * Two items are the same track when both exist and have the same address.
	 */
	public static boolean isSameItem(AudioItem a, AudioItem b) {
		// Null items or a null uri never match, so two empty items count as different tracks.
		return a != null && b != null && a.uri != null && a.uri.equals(b.uri);
	}

	public boolean isSameItem(AudioItem other) {
		return isSameItem(this, other);
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getDescription() {
		return extra;
	}

	public String getDate() {
		return path;
	}

	public String getUri() {
		return uri;
	}

	/**
	 * The last part of uri, the name of the track's file.
	 */
	public String getFileName() {
		// A null uri gives an empty name; a uri ending in /media/ep1.mp3 gives ep1.mp3.
		if (uri == null) {
			return "";
		}
		String name = Uri.parse(uri).getLastPathSegment();
		return name != null ? name : "";
	}

	/**
	 * The file on the device the track is read from: the file itself for a device file, else
	 * where the download cache writes it.
	 */
	public File getLocalFile() {
		// A fresh AudioCacheMap is built only for its folder and naming rule, so a download is
		// looked for under the name getTempPath gives it.
		return isLocalFile() ? new File(uri) : new File(new AudioCacheMap().getTempPath(uri));
	}

	public int getDuration() {
		return duration;
	}

	public SourceType getType() {
		return type;
	}

	public boolean isRemote() {
		return type != null && type.isRemote();
	}

	public boolean isDownloadable() {
		return type != null && type.isDownloadable();
	}

	public boolean isLiveStream() {
		return type == SourceType.STREAM;
	}

	public boolean isAsset() {
		return type == SourceType.ASSET;
	}

	public boolean isLocalFile() {
		return type == SourceType.FILE;
	}

	public boolean isLocal() {
		return type != null && type.isLocal();
	}

	public boolean isExternal() {
		return type == SourceType.EXTERNAL;
	}

	public boolean isUnavailable() {
		return type == SourceType.UNAVAILABLE;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(title);
		out.writeString(artist);
		out.writeString(album);
		// A null type is written as null and handed back to SourceType.parse when read.
		out.writeString(type != null ? type.name() : null);
		out.writeString(uri);
		out.writeString(path);
		out.writeString(extra);
		out.writeInt(duration);
	}

	@Override
	public String toString() {
		// Lists that show items through toString display the title.
		return title;
	}
}
