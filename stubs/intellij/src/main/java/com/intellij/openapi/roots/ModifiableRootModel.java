// Stand-in for the IntelliJ platform's ModifiableRootModel: the module a Project Structure page edits.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;

public interface ModifiableRootModel {
  Module getModule();
}
