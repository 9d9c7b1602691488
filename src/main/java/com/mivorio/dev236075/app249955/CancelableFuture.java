/*
 * Extends Cancelable and adds no members of its own.
 */
package com.mivorio.dev236075.app249955;

public abstract interface CancelableFuture
extends Cancelable
{
}
