// Stand-in for the IntelliJ platform's Sdk: a named SDK of a type with its home path.
package com.intellij.openapi.projectRoots;

public interface Sdk {
  String getName();

  SdkTypeId getSdkType();

  String getHomePath();
}
