/*
 * Three sort directions, with NONE declared first so its ordinal is 0.
 */
package com.mivorio.dev236075.app249955;

public enum SortDirection {
    NONE, DOWN, UP
}
