/*
 * Empty marker class. Its only constructor open to other code in the package is the one taking a
 * byte.
 */
package com.mivorio.dev236075.app249955;

public final class Token
{
  private Token()
  {
  }

  Token(byte paramByte)
  {
    this();
  }
}
