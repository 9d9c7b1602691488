/*
 * One-method callback that carries a background job's success flag to its caller.
 */
package com.mivorio.dev236075.app249955;

/**
 * Told whether a background job succeeded.
 */
public abstract interface ResultCallback
{
  public abstract void onResult(boolean paramBoolean);
}
