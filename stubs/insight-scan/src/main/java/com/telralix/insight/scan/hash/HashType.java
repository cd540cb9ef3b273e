// Stand-in for the IQ scan library's hash types; the id (lower-case name) keys the hashes sent to the IQ server.
package com.telralix.insight.scan.hash;

import java.util.Locale;

public enum HashType
{
  CONTENT, BYTECODE, SIGNATURE, NOPKG_BYTECODE, NOPKG_SIGNATURE,
  TYPE, FIELD, METHOD, METHOD_SIGNATURE, NOPKG_TYPE, NOPKG_FIELD, NOPKG_METHOD, NOPKG_METHOD_SIGNATURE;

  public String getId() {
    return name().toLowerCase(Locale.ROOT);
  }
}
