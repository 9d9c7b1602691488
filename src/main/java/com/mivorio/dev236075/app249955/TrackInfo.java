/*
 * Mutable record tied to a TrackInfoOwner. Its four strings start empty and its list starts as a
 * new empty ArrayList.
 */
package com.mivorio.dev236075.app249955;

import java.util.ArrayList;
import java.util.List;

final class TrackInfo
{
  String a;
  String b;
  String c;
  String d;
  List e;
  final TrackInfoOwner f;

  private TrackInfo(TrackInfoOwner paramOwner)
  {
    this.f = paramOwner;
    this.a = "";
    this.b = "";
    this.c = "";
    this.d = "";
    this.e = new ArrayList();
  }

  TrackInfo(TrackInfoOwner paramOwner, byte paramByte)
  {
    this(paramOwner);
  }
}
