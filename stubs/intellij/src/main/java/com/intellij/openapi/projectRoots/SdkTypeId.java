// Stand-in for the IntelliJ platform's SdkTypeId: the kind of an SDK by name (e.g. "Python SDK").
package com.intellij.openapi.projectRoots;

public interface SdkTypeId {
  String getName();
}
