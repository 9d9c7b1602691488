package com.mivorio.dev236075.app249955;

public abstract interface ResultCallback
{
  /**
   * Called on the main thread with the outcome of the task.
   */
  public abstract void onResult(boolean success);
}
