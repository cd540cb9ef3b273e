package com.telralix.insight.ide.scan;

/**
 * A digest of a file or archive could not be calculated.
 */
public class DigestException extends Exception {
  public DigestException(final String message, final Throwable cause) {
    super(message, cause);
  }
}
