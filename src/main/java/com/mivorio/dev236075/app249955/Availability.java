/*
 * Defines one boolean query, isAvailable, that implementing types answer.
 */
package com.mivorio.dev236075.app249955;

public interface Availability {
   boolean isAvailable();
}
