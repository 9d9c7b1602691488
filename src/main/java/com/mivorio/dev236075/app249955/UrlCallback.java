/*
 * Single-method callback; implementations must test each title before use.
 */
package com.mivorio.dev236075.app249955;

/**
 * Receives the two titles found for a stream; either may be null, empty or "unspecified".
 */
public abstract interface UrlCallback
{
  public abstract void onStreamUrls(String paramString1, String paramString2);
}
