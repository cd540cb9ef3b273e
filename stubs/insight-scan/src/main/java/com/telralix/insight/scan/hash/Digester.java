// Stand-in for the IQ scan library's digester interface: hashes of one file's content by hash type.
package com.telralix.insight.scan.hash;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;

public interface Digester
{
  /**
   * May return fewer types than asked for (e.g. Java types for a file that is no class file).
   */
  Map<HashType, IMatchable> digest(InputStream in, String fileName, Set<HashType> types) throws IOException;
}
