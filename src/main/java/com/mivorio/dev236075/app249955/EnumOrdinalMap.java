/*
 * Builds, once at class load, arrays indexed by enum ordinal that give each listed constant a case
 * number from 1 to 3; any other constant maps to 0.
 */
package com.mivorio.dev236075.app249955;

// Ordinal lookup tables for switches over PlaylistStatus and RepeatMode
final class EnumOrdinalMap {
    static final int[] $SwitchMap$com$mivorio$dev236075$app249955$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev236075$app249955$RepeatMode;

    static {
        // Each assignment has its own try, so a constant missing from the enum at run time throws
        // NoSuchFieldError, which is swallowed, leaving that slot 0 while the other entries are
        // still set.
        try {
            $SwitchMap$com$mivorio$dev236075$app249955$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev236075$app249955$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev236075$app249955$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Sized from values(), so every RepeatMode ordinal is a valid index.
        $SwitchMap$com$mivorio$dev236075$app249955$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev236075$app249955$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev236075$app249955$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev236075$app249955$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
