/*
 * Maps the ordinals of PlaylistStatus and RepeatMode constants to case numbers 1 to 3, so that a
 * switch over either enum can look its case up by ordinal. Each array is sized from
 * values().length, so every constant has a slot, and any constant not listed stays 0.
 */
package com.mivorio.dev236075.app249955;

final class EnumSwitchMaps
{
    static final int[] $SwitchMap$com$mivorio$dev236075$app249955$PlaylistStatus = new int[PlaylistStatus.values().length];
    /**
     * Assigned in the static block, after the PlaylistStatus entries are filled.
     */
    static final int[] $SwitchMap$com$mivorio$dev236075$app249955$RepeatMode;

    static
    {
        try
        {
            // Each entry has its own try, so a NoSuchFieldError for one missing constant still
            // leaves the other entries set.
            $SwitchMap$com$mivorio$dev236075$app249955$PlaylistStatus
                    [PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev236075$app249955$PlaylistStatus
                    [PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror1)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev236075$app249955$PlaylistStatus
                    [PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror2)
        {
        }
        // For example, if RepeatMode declared OFF, ONE_TRACK and ALL_TRACKS in that order, this
        // array would end up as {1, 2, 3}.
        $SwitchMap$com$mivorio$dev236075$app249955$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev236075$app249955$RepeatMode
                    [RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror3)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev236075$app249955$RepeatMode
                    [RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror4)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev236075$app249955$RepeatMode
                    [RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror5)
        {
        }
    }
}
