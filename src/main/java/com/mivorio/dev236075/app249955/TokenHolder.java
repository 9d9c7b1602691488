/*
 * Holds one shared Token, created when this class is first initialized.
 */
package com.mivorio.dev236075.app249955;

final class TokenHolder
{
  public static final Token token = new Token((byte)0);
}
