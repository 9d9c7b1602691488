/*
 * Supplies an array of class names for a given context.
 */
package com.mivorio.dev236075.app249955;

import android.content.Context;

public abstract interface ClassNamesProvider
{
  public abstract String[] getClassNamesArray(Context context);
}
