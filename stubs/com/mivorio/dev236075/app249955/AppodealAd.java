package com.mivorio.dev236075.app249955;

/**
 * Stand-in for the Appodeal ad panel. The ad service is not part of this build: like NullAd, the
 * panel reports disabled and shows nothing.
 */
public final class AppodealAd extends NullAd
{
}
