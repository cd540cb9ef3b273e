// Stand-in for the IntelliJ platform's FileType: name, description and icon of a kind of file.
package com.intellij.openapi.fileTypes;

import javax.swing.Icon;

public interface FileType {
  String getName();

  String getDescription();

  Icon getIcon();

  default String getDisplayName() {
    return getName();
  }
}
