/*
 * Receives focus gains and losses; AudioFocusHelper passes true for a loss only on code -3.
 */
package com.mivorio.dev236075.app249955;

public abstract interface FocusCallback
{
  public abstract void onFocusGain();

  public abstract void onFocusLoss(boolean paramBoolean);
}
