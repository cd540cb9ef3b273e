// Stand-in for the IntelliJ platform's PersistentStateComponent: a service whose state is saved to and loaded from its @State storage.
package com.intellij.openapi.components;

public interface PersistentStateComponent<T> {
  T getState();

  void loadState(T state);
}
