// Stand-in for the IntelliJ platform's LibraryOrderEntry: a module's dependency on a library.
package com.intellij.openapi.roots;

import com.intellij.openapi.roots.libraries.Library;

public interface LibraryOrderEntry extends OrderEntry {
  Library getLibrary();

  String getLibraryName();

  DependencyScope getScope();
}
