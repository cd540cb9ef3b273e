// Stand-in for the IQ scan library's path selector: decides whether an archive-relative path is selected.
package com.telralix.insight.scan.archive;

public interface Selector
{
  Selection isSelected(String path);

  enum Selection
  {
    SELECTED, DESELECTED
  }
}
