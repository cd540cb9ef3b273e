package com.telralix.insight.ide.scan;

import com.telralix.insight.scan.archive.TFileUtils;
import com.telralix.insight.scan.hash.Hash;
import com.telralix.insight.scan.hash.HashType;
import com.telralix.insight.scan.hash.IMatchable;
import com.telralix.insight.scan.hash.internal.DefaultDigester;
import com.telralix.insight.scan.hash.internal.JavaDigester;

import de.schlichtherle.truezip.file.TArchiveDetector;
import de.schlichtherle.truezip.file.TFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

public class Digester
{
  private final com.telralix.insight.scan.hash.Digester digester;

  private final TArchiveDetector archiveDetector;

  private final Set<HashType> hashTypes;

  /**
   * Used by digestSimple so that only the content hash is computed.
   */
  private static final Set<HashType> CONTENT = EnumSet.of(HashType.CONTENT);

  /**
   * Creates a digester with the default hash algorithm and components.
   */
  public Digester(final Logger log) {
    this.digester = new DefaultDigester(new JavaDigester(), log);

    hashTypes = EnumSet.noneOf(HashType.class);
    // These are fixed local flags. With them, the set is CONTENT plus the four bytecode and
    // signature types. The member-level types are never requested.
    boolean hashJavaTypes = true;
    boolean hashJavaTypeMembers = false;
    hashTypes.add(HashType.CONTENT);
    if (hashJavaTypes) {
      hashTypes.add(HashType.BYTECODE);
      hashTypes.add(HashType.SIGNATURE);
      hashTypes.add(HashType.NOPKG_BYTECODE);
      hashTypes.add(HashType.NOPKG_SIGNATURE);
    }
    if (hashJavaTypeMembers) {
      hashTypes.add(HashType.TYPE);
      hashTypes.add(HashType.FIELD);
      hashTypes.add(HashType.METHOD);
      hashTypes.add(HashType.METHOD_SIGNATURE);
      hashTypes.add(HashType.NOPKG_TYPE);
      hashTypes.add(HashType.NOPKG_FIELD);
      hashTypes.add(HashType.NOPKG_METHOD);
      hashTypes.add(HashType.NOPKG_METHOD_SIGNATURE);
    }

    archiveDetector = TFileUtils.getArchiveDetector(Collections.emptyMap(), null);
  }

  /**
   * Calculates the content digest of the specified file.
   * 
   * @param file The file to digest, must not be {@code null}.
   * @return The content digest, encoded in hexadecimal characters.
   * @throws DigestException If the digest could not be calculated.
   */
  public String digestSimple(final File file) throws DigestException {
    // This returns null when the content hash yields no hex value, because such types are left out
    // of the map.
    return digest(file, CONTENT).get(HashType.CONTENT.getId());
  }

  /**
   * Calculates various digests of the specified file.
   * 
   * @param file The file to digest, must not be {@code null}.
   * @return The digests, indexed by hash type, may be empty but never {@code null}.
   * @throws DigestException If the digests could not be calculated.
   */
  public Map<String, String> digestEnhanced(final File file) throws DigestException {
    return digest(file, hashTypes);
  }

  /**
   * Any failure is wrapped in DigestException, including one raised while opening or closing the
   * stream.
   */
  private Map<String, String> digest(final File file, Set<HashType> hashTypes)
      throws DigestException
  {
    try (InputStream is = open(file)) {
      Map<HashType, IMatchable> hashes = digester.digest(is, file.getName(), hashTypes);
      Map<String, String> result = new HashMap<String, String>();
      for (Map.Entry<HashType, IMatchable> entry : hashes.entrySet()) {
        String hex = toHexString(entry.getValue());
        if (hex != null) {
          result.put(entry.getKey().getId(), hex);
        }
      }
      return result;
    }
    catch (Exception e) {
      throw new DigestException("Could not calculate digest for " + file, e);
    }
  }

  /**
   * A TFile is read through TrueZIP. An existing plain file is read directly. Any other path is
   * resolved through the archive detector, so it may name an entry inside an archive.
   */
  private InputStream open(final File file) throws Exception {
    if (file instanceof TFile) {
      return TFileUtils.openInputStream((TFile) file);
    }

    if (file.exists()) {
      return new FileInputStream(file);
    }

    return TFileUtils.openInputStream(new TFile(file, archiveDetector));
  }

  private String toHexString(final IMatchable hash) {
    String hex;
    if (hash == null) {
      hex = null;
    }
    else if (hash instanceof Hash) {
      hex = ((Hash) hash).toHexString();
    }
    else {
      // A matchable with several hashes becomes one comma-separated string. One with no hashes
      // gives null, and its type is then omitted. The 21 per hash only sizes the builder's initial
      // capacity.
      int hashes = hash.getHashes().size();
      if (hashes > 0) {
        StringBuilder buffer = new StringBuilder(hashes * 21);
        for (Hash h : hash.getHashes()) {
          if (buffer.length() > 0) {
            buffer.append(',');
          }
          buffer.append(h.toHexString());
        }
        hex = buffer.toString();
      }
      else {
        hex = null;
      }
    }
    return hex;
  }

}
