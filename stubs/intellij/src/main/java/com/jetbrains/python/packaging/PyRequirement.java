// Stand-in for the Python plug-in's PyRequirement: a package another package requires, by name.
package com.jetbrains.python.packaging;

public interface PyRequirement {
  String getName();
}
