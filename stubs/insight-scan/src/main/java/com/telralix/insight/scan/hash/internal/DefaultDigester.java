// Stand-in for the IQ scan library's default digester: SHA-1 of the raw bytes (CONTENT), Java types from class files.
package com.telralix.insight.scan.hash.internal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import com.telralix.insight.scan.hash.Digester;
import com.telralix.insight.scan.hash.Hash;
import com.telralix.insight.scan.hash.HashType;
import com.telralix.insight.scan.hash.IMatchable;
import org.slf4j.Logger;

public class DefaultDigester
    implements Digester
{
  private final JavaDigester javaDigester;

  private final Logger log;

  public DefaultDigester(JavaDigester javaDigester, Logger log) {
    this.javaDigester = javaDigester;
    this.log = log;
  }

  @Override
  public Map<HashType, IMatchable> digest(InputStream in, String fileName, Set<HashType> types) throws IOException {
    Map<HashType, IMatchable> result = new EnumMap<>(HashType.class);
    if (fileName != null && fileName.endsWith(".class")) {
      byte[] bytes = in.readAllBytes();
      if (types.contains(HashType.CONTENT)) {
        result.put(HashType.CONTENT, new Hash(JavaDigester.sha1().digest(bytes)));
      }
      try {
        result.putAll(javaDigester.digest(bytes, types));
      }
      catch (RuntimeException e) {
        log.debug("Cannot parse class file {}: {}", fileName, e.toString());
      }
    }
    else if (types.contains(HashType.CONTENT)) {
      DigestInputStream digestIn = new DigestInputStream(in, JavaDigester.sha1());
      digestIn.transferTo(OutputStream.nullOutputStream());
      result.put(HashType.CONTENT, new Hash(digestIn.getMessageDigest().digest()));
    }
    return result;
  }
}
