/*
 * Mutable set of audio item fields. It starts either with empty strings, zero duration and the URI
 * source type, or with a copy of every field of an existing AudioItem. build passes the builder
 * itself to AudioItem's constructor, so changes made after build do not affect the item already
 * built.
 */
package com.mivorio.dev236075.app249955;

public final class AudioItemBuilder
{
  String album = "";
  String artist = "";
  int duration = 0;
  String extra = "";
  String path = "";
  String title = "";
  SourceType type = SourceType.URI;
  String uri = "";

  public AudioItemBuilder()
  {
  }

  public AudioItemBuilder(AudioItem paramAudioItem)
  {
    this.title = paramAudioItem.title;
    this.artist = paramAudioItem.artist;
    this.album = paramAudioItem.album;
    this.type = paramAudioItem.type;
    this.uri = paramAudioItem.uri;
    this.path = paramAudioItem.path;
    this.extra = paramAudioItem.extra;
    this.duration = paramAudioItem.duration;
  }

  public final AudioItem build()
  {
    return new AudioItem(this, (byte)0);
  }
}
