// Stand-in for the IQ scan library's hash value (SHA-1 bytes, shown as lower-case hex).
package com.telralix.insight.scan.hash;

import java.util.Collection;
import java.util.HexFormat;
import java.util.List;

public class Hash
    implements IMatchable
{
  private final byte[] bytes;

  public Hash(byte[] bytes) {
    this.bytes = bytes.clone();
  }

  public String toHexString() {
    return HexFormat.of().formatHex(bytes);
  }

  @Override
  public Collection<Hash> getHashes() {
    return List.of(this);
  }

  @Override
  public String toString() {
    return toHexString();
  }
}
