/*
 * Builds two lookup tables indexed by enum ordinal, PlaylistStatus and RepeatMode, that give each
 * listed constant a fixed number from 1 to 3; any other constant reads 0.
 */
package com.mivorio.dev236075.app249955;

final class CacheEnumSwitchMaps {
    
    /**
     * Sized to the number of PlaylistStatus constants, so every ordinal is a valid index.
     */
    static final int[] errorTypeMap = new int[PlaylistStatus.values().length];
    static final int[] repeatModeMap;
    
    static {
        try {
            // A NoSuchFieldError is swallowed, so a constant missing at run time leaves its slot
            // at 0 and class setup still completes.
            errorTypeMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch(NoSuchFieldError saving) {
            
        }
        
        try {
            errorTypeMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch(NoSuchFieldError loading) {
            
        }
        
        try {
            errorTypeMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch(NoSuchFieldError expanding) {
            
        }
        
        repeatModeMap = new int[RepeatMode.values().length];
        
        try {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        } catch(NoSuchFieldError off) {
            
        }
        
        try {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch(NoSuchFieldError oneTrack) {
            
        }
        
        try {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch(NoSuchFieldError allTracks) {
            
        }
    }
    
}
