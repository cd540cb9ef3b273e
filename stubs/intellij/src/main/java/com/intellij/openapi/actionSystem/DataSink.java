// Stand-in for the IntelliJ platform's DataSink: receives a component's data snapshot.
package com.intellij.openapi.actionSystem;

public interface DataSink {
  <T> void set(DataKey<T> key, T data);
}
