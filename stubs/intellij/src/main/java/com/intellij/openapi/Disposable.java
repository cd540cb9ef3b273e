// Stand-in for the IntelliJ platform's Disposable: something released through the Disposer tree.
package com.intellij.openapi;

public interface Disposable {
  void dispose();
}
