/*
 * Gives each thread its own softly referenced, empty HashMap the first time the value is read.
 */
package com.mivorio.dev236075.app249955;

import java.lang.ref.SoftReference;
import java.util.HashMap;

final class SoftMapThreadLocal
  extends ThreadLocal
{
  protected final Object initialValue()
  {
    return new SoftReference(new HashMap());
  }
}
