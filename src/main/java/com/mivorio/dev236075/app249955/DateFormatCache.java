/*
 * Hands out UTC SimpleDateFormat instances, cached per thread in a softly referenced map. Each
 * thread reuses one instance per pattern and locale choice, and the map may be dropped under
 * memory pressure.
 */
package com.mivorio.dev236075.app249955;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class DateFormatCache
{
  private static final ThreadLocal cache;

  public static SimpleDateFormat getFormat(String pattern, boolean localized)
  {
    Map map = (Map)((SoftReference)cache.get()).get();
    // If the soft reference was cleared, a fresh map replaces it.
    if (map == null) {
      map = new HashMap();
      cache.set(new SoftReference(map));
    }
    // The key is the pattern together with the localized flag, so each combination gets its own
    // format.
    Object key = Arrays.asList(new Object[] { pattern, Boolean.valueOf(localized) });
    SimpleDateFormat format = (SimpleDateFormat)map.get(key);
    if (format == null) {
      // localized picks the default locale; otherwise Locale.US is used.
      if (localized)
        format = new SimpleDateFormat(pattern, Locale.getDefault());
      else format = new SimpleDateFormat(pattern, Locale.US);
      format.setTimeZone(TimeZone.getTimeZone("UTC"));
      map.put(key, format);
    }
    // The returned instance is shared with later calls on this thread, so changes made to it, such
    // as its time zone, persist.
    return format;
  }

  static
  {
    cache = new SoftMapThreadLocal();
  }
}
