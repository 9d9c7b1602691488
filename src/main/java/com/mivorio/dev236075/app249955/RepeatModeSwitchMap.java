/*
 * Builds two lookup tables with one slot per enum constant, indexed by ordinal, that map three
 * PlaylistStatus constants and three RepeatMode constants to the numbers 1, 2 and 3; every other
 * slot stays 0.
 */
package com.mivorio.dev236075.app249955;

// Ordinal tables for switches over PlaylistStatus and RepeatMode.
final class RepeatModeSwitchMap
{

    static final int storageErrorOrdinals[];
    static final int repeatModeOrdinals[];

    static 
    {
        storageErrorOrdinals = new int[PlaylistStatus.values().length];
        // Each assignment has its own try, so a constant missing from the enum at run time skips
        // only its slot instead of failing class initialization.
        try
        {
            storageErrorOrdinals[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            storageErrorOrdinals[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            storageErrorOrdinals[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
        // Example: the slot at RepeatMode.OFF.ordinal() holds 1 and the slot at
        // ALL_TRACKS.ordinal() holds 3.
        repeatModeOrdinals = new int[RepeatMode.values().length];
        try
        {
            repeatModeOrdinals[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            repeatModeOrdinals[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            repeatModeOrdinals[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
    }
}
