/*
 * Builds two lookup tables indexed by enum ordinal. They map three PlaylistStatus error constants
 * and three RepeatMode constants to case numbers 1 to 3.
 */
package com.mivorio.dev236075.app249955;

final class SwitchMapHolder {

    static final int $SwitchMap$com$mivorio$dev236075$app249955$PlaylistStatus[];
    static final int $SwitchMap$com$mivorio$dev236075$app249955$RepeatMode[];

    static {
        // Sizing by values().length gives every constant a slot, and constants without a mapping
        // keep 0.
        $SwitchMap$com$mivorio$dev236075$app249955$PlaylistStatus = new int[PlaylistStatus.values().length];
        // Each NoSuchFieldError catch lets the table finish building if that constant is absent
        // from the enum at run time, and its slot then stays 0.
        try {
            $SwitchMap$com$mivorio$dev236075$app249955$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev236075$app249955$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev236075$app249955$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        // RepeatMode has its own array, so its numbering starts again at 1, apart from
        // PlaylistStatus.
        $SwitchMap$com$mivorio$dev236075$app249955$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev236075$app249955$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev236075$app249955$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev236075$app249955$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
