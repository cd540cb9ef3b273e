// Stand-in for the IntelliJ platform's UiDataProvider: a component that offers data to actions.
package com.intellij.openapi.actionSystem;

public interface UiDataProvider {
  void uiDataSnapshot(DataSink sink);
}
