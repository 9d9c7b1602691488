/*
 * A single eager instance, shared by every getInstance call.
 */
package com.mivorio.dev236075.app249955;

/**
 * Stand-in for the analytics service. It is not part of this build: the tracker records and
 * sends nothing.
 */
public final class AnalyticsTracker
{
  private static final AnalyticsTracker instance = new AnalyticsTracker();

  private AnalyticsTracker()
  {
  }

  public static AnalyticsTracker getInstance()
  {
    return instance;
  }
}
