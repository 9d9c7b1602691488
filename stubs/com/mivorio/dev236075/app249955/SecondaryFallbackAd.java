package com.mivorio.dev236075.app249955;

/**
 * Stand-in for the secondary fallback ad panel. The ad service is not part of this build: like NullAd, the
 * panel reports disabled and shows nothing.
 */
public final class SecondaryFallbackAd extends NullAd
{
}
