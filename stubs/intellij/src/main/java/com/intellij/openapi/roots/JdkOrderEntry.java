// Stand-in for the IntelliJ platform's JdkOrderEntry: a module's dependency on an SDK.
package com.intellij.openapi.roots;

import com.intellij.openapi.projectRoots.Sdk;

public interface JdkOrderEntry extends OrderEntry {
  Sdk getJdk();
}
