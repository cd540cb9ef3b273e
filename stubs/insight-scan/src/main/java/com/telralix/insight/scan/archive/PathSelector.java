// Stand-in for the IQ scan library's package selector: deselects paths inside the given packages, selects the rest.
package com.telralix.insight.scan.archive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PathSelector
    implements Selector
{
  private final List<String> prefixes = new ArrayList<>();

  private PathSelector(Collection<String> packages) {
    if (packages != null) {
      for (String pkg : packages) {
        prefixes.add(pkg.trim().replace('.', '/'));
      }
    }
  }

  /**
   * Package {@code com.acme} deselects {@code com/acme} and every path below it.
   */
  public static Selector forProprietaryPackages(Collection<String> packages) {
    return new PathSelector(packages);
  }

  @Override
  public Selection isSelected(String path) {
    for (String prefix : prefixes) {
      if (path.equals(prefix) || path.startsWith(prefix + '/')) {
        return Selection.DESELECTED;
      }
    }
    return Selection.SELECTED;
  }
}
