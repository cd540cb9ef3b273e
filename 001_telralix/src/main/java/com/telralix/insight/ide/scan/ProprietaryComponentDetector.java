package com.telralix.insight.ide.scan;

import com.telralix.insight.scan.archive.CompoundSelector;
import com.telralix.insight.scan.archive.PathSelector;
import com.telralix.insight.scan.archive.RegexSelector;
import com.telralix.insight.scan.archive.Selector;

import java.util.Collection;

/**
 * A utility component to detect class path paths of classes that belong to proprietary packages. This component works
 * with relative path names like {@code "java/lang/Object.class"} to avoid the need to convert back and forth between
 * paths and class names.
 */
public class ProprietaryComponentDetector {
  /**
   * Combines the package filters and the regex filters under one selector.
   */
  private final Selector selector;

  /**
   * Creates a new detector with the specified proprietary package filters.
   *
   * @param packages the filters to match proprietary package names
   * @param regexes the regex filters to match proprietary paths
   */
  public ProprietaryComponentDetector(final Collection<String> packages, final Collection<String> regexes) {
    this.selector = new CompoundSelector("proprietary", PathSelector.forProprietaryPackages(packages),
        RegexSelector.forProprietaryRegexes(regexes));
  }

  /**
   * Determines whether the specified relative class paths represent proprietary classes.
   *
   * @param pathnames Relative class paths to check, may be empty but never null.
   * @return {@code true} if the relative class paths represent proprietary classes; {@code false} otherwise.
   */
  public boolean isProprietary(final String... pathnames) {
    // Stops at the first match. An empty argument list returns false.
    for (String pathname : pathnames) {
      if (isProprietary(pathname)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Determines whether the specified relative class path represents a proprietary class.
   * @param pathname Relative class path to check
   * @return {@code true} if the relative class path represents a proprietary class; {@code false} otherwise.
   */
  public boolean isProprietary(String pathname) {
    return selector.isSelected(pathname) != Selector.Selection.SELECTED;
  }
}
