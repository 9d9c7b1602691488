/*
 * Declares a cancel operation that takes a flag and returns a boolean.
 */
package com.mivorio.dev236075.app249955;

public abstract interface Cancelable
{
  public abstract boolean cancel(boolean paramBoolean);
}
