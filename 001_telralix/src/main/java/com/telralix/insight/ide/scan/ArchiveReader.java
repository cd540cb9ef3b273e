package com.telralix.insight.ide.scan;

import com.telralix.insight.scan.archive.TFileUtils;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TVFS;

import java.io.Closeable;
import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * Reads entries found within an (possibly nested) archive file.
 */
public final class ArchiveReader
    implements Closeable
{
  /**
   * Opened with the detector from TFileUtils, so archives nested at any depth can be listed like
   * directories.
   */
  private final TFile file;

  private Iterator<Map.Entry<String, TFile>> iterator;

  private Map.Entry<String, TFile> current;

  /**
   * Opens the specified archive.
   * 
   * @param file The path of the archive, must not be {@code null}.
   */
  public ArchiveReader(final File file) {
    // Every entry is indexed up front; an archive with no entries gives a reader whose first
    // next() returns false.
    this.file = new TFile(file, TFileUtils.getArchiveDetector(Collections.emptyMap(), null));
    Map<String, TFile> entries = new LinkedHashMap<String, TFile>();
    index(this.file, "", entries);
    this.iterator = entries.entrySet().iterator();
  }

  /**
   * Walks the tree depth-first. Archives and plain files become entries. Archives are not
   * descended into, so isNestedArchive lets the caller decide whether to open them. Paths are
   * built with '/' on every platform.
   */
  private static void index(final TFile file, final String pathPrefix, final Map<String, TFile> entries) {
    // A null listing means the node cannot be listed, and it then adds nothing.
    TFile[] children = file.listFiles();
    if (children == null) {
      return;
    }
    for (TFile child : children) {
      String path = pathPrefix + child.getName();
      if (child.isArchive() || child.isFile()) {
        entries.put(path, child);
      }
      else {
        index(child, path + '/', entries);
      }
    }
  }

  /**
   * Moves the read position to the next archive entry.
   * 
   * @return {@code true} if there is still an entry at the new position, {@code false} if the end of the archive stream
   *         has been reached.
   */
  public boolean next() {
    // close() clears the iterator, so this check is what rejects use after close.
    if (iterator == null) {
      throw new IllegalStateException("archive reader has been closed");
    }
    if (!iterator.hasNext()) {
      // Clearing current here makes getEntry and the other accessors throw once the end is
      // reached.
      this.current = null;
      return false;
    }
    this.current = iterator.next();
    return true;
  }

  private Map.Entry<String, TFile> getCurrent() {
    if (current == null) {
      throw new IllegalStateException("iteration finished or not yet started");
    }
    return current;
  }

  /**
   * Gets the entry at the current read position. Note that the returned file may actually be a directory.
   * 
   * @return The entry at the current read position, never {@code null}.
   */
  public File getEntry() {
    return getCurrent().getValue();
  }

  /**
   * Gets the archive-relative path of the entry at the current read position. The path will always use '/' as the
   * separator character.
   * 
   * @return The archive-relative path of the entry at the current read position, never {@code null}.
   */
  public String getEntryPath() {
    return getCurrent().getKey();
  }

  /**
   * Determines whether the entry at the current read position is itself an archive.
   * 
   * @return {@code true} if the entry is an archive, {@code false} otherwise.
   */
  public boolean isNestedArchive() {
    return getCurrent().getValue().isArchive();
  }

  @Override
  public void close() {
    // Unmounting is best effort, so calling close twice does not throw.
    this.iterator = null;
    this.current = null;
    unmount(file);
  }

  private static void unmount(final TFile file) {
    try {
      TVFS.umount(file);
    }
    catch (Exception e) {
      // unmounting is best effort, failures are ignored
    }
  }

  /**
   * Gets the paths of the entries within the specified archive.
   * 
   * @param file The archive to index, must not be {@code null}.
   * @return The set of (sorted) paths of entries in the archive, never {@code null}. The paths will always use
   *         '/' as the separator character and represent the parent directory of the archive entries.
   */
  public static Set<String> index(final File file) {
    final NavigableSet<String> directories = new TreeSet<String>();
    TFile tfile = new TFile(file, TFileUtils.getArchiveDetector(Collections.emptyMap(), null));
    try {
      index(tfile, "", directories);
    }
    finally {
      unmount(tfile);
    }

    // Only the exact top-level "META-INF" is dropped. Deeper paths such as "META-INF/maven"
    // remain.
    directories.remove("META-INF");

    // Each path is compared only with the last one kept. Example: {"a", "a/b", "c"} is visited as
    // "c", "a/b", "a". Here "a" is removed because "a/b" lies inside it, leaving {"a/b", "c"}; a
    // sibling such as "ab" does not remove "a".
    if (directories.size() > 1) {
      // avoid listing child and parent directories if it is guaranteed that using the child is a sufficient condition,
      // we need a reverse-sorted set for this to work such that child directories are visited before their parents
      Iterator<String> it = directories.descendingIterator();
      String last = it.next();
      while (it.hasNext()) {
        String current = it.next();
        if (last.startsWith(current + "/")) {
          it.remove();
          continue;
        }
        last = current;
      }
    }

    return directories;
  }

  /**
   * Records the parent directory of each file, not the file itself. Files at an archive root have
   * no '/' and are never recorded.
   */
  private static void index(final TFile file, final String pathPrefix, final Set<String> directories) {
    TFile[] children = file.listFiles();
    if (children == null) {
      return;
    }
    for (TFile child : children) {
      String path = pathPrefix + child.getName();
      if (child.isFile()) {
        int slash = path.lastIndexOf('/');
        if (slash >= 0) {
          path = path.substring(0, slash);
          directories.add(path);
        }
      }
      else {
        // The prefix restarts at "" inside a nested archive. Its directories are therefore
        // relative to that archive, not to the outer one.
        index(child, child.isArchive() ? "" : path + '/', directories);
      }
    }
  }
}
