package com.mivorio.dev236075.app249955;

/**
 * Maps enum ordinals to fixed case numbers 1–3, so switch statements keep working if the constants
 * are reordered.
 */
final class EnumSwitchMaps {

   EnumSwitchMaps() {
      super();
   }

   static final int[] $SwitchMap$com$mivorio$dev236075$app249955$PlaylistError = new int[PlaylistError.values().length];
   static final int[] $SwitchMap$com$mivorio$dev236075$app249955$RepeatMode;

   static {
      // Each entry has its own try. A constant absent at run time throws NoSuchFieldError, which
      // is swallowed and leaves that slot 0, matching no case.
      try {
         $SwitchMap$com$mivorio$dev236075$app249955$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$mivorio$dev236075$app249955$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$mivorio$dev236075$app249955$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      // Sized by values().length, so any constant not listed maps to 0.
      $SwitchMap$com$mivorio$dev236075$app249955$RepeatMode = new int[RepeatMode.values().length];
      try {
         $SwitchMap$com$mivorio$dev236075$app249955$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$mivorio$dev236075$app249955$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$mivorio$dev236075$app249955$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
   }
}
