/*
 * Parses a color string, first expanding short #RGB and #ARGB forms by doubling each digit, so
 * "#f80" becomes "#ff8800". Other strings go to Color.parseColor unchanged.
 */
package com.mivorio.dev236075.app249955;

import android.graphics.Color;

public final class ColorUtils {

  public final static int parseColor(String colorString) {
    if (colorString != null) {
      // A non-null string must be non-empty here, since charAt(0) is read first.
      if ((colorString.charAt(0) == '#')) {

        switch (colorString.length()) {
        case 4:
        case 5:
          String color = "#";
          for (int i = 1; i < colorString.length(); i++) {
            char c = colorString.charAt(i);
            color += c;
            color += c;
          }
          colorString = color;
          break;
        }
      }
    }
    return Color.parseColor(colorString);
  }
}
