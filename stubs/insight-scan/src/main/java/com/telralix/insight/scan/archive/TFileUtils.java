// Stand-in for the IQ scan library's TrueZIP helpers: the archive detector for zip-based files and raw entry streams.
package com.telralix.insight.scan.archive;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import de.schlichtherle.truezip.file.TArchiveDetector;
import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;
import de.schlichtherle.truezip.fs.archive.zip.JarDriver;
import de.schlichtherle.truezip.socket.sl.IOPoolLocator;

public final class TFileUtils
{
  private static final String ARCHIVE_SUFFIXES = "jar|zip|war|ear|aar|hpi|jpi|nupkg|whl|egg";

  private TFileUtils() {
  }

  /**
   * @param options  no options are defined; ignored
   * @param delegate detector to extend, or null for none
   */
  public static TArchiveDetector getArchiveDetector(Map<String, ?> options, TArchiveDetector delegate) {
    return new TArchiveDetector(delegate != null ? delegate : TArchiveDetector.NULL, ARCHIVE_SUFFIXES,
        new JarDriver(IOPoolLocator.SINGLETON));
  }

  /**
   * Opens the raw bytes of a file or archive entry; a nested archive is read as its bytes, not as a directory.
   */
  public static InputStream openInputStream(TFile file) throws IOException {
    return new TFileInputStream(file.isArchive() ? file.toNonArchiveFile() : file);
  }
}
