// Stand-in for the IQ scan library's compound selector: selects a path only if every part selects it.
package com.telralix.insight.scan.archive;

public class CompoundSelector
    implements Selector
{
  private final String name;

  private final Selector[] selectors;

  public CompoundSelector(String name, Selector... selectors) {
    this.name = name;
    this.selectors = selectors;
  }

  @Override
  public Selection isSelected(String path) {
    for (Selector selector : selectors) {
      Selection selection = selector.isSelected(path);
      if (selection != Selection.SELECTED) {
        return selection;
      }
    }
    return Selection.SELECTED;
  }

  @Override
  public String toString() {
    return name;
  }
}
