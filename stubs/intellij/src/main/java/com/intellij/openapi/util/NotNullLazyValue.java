// Stand-in for the IntelliJ platform's NotNullLazyValue: computes its value once, on first use.
package com.intellij.openapi.util;

public abstract class NotNullLazyValue<T> {
  private volatile T value;

  protected NotNullLazyValue() {
  }

  protected abstract T compute();

  public T getValue() {
    T result = value;
    if (result == null) {
      synchronized (this) {
        if (value == null) {
          value = compute();
        }
        result = value;
      }
    }
    return result;
  }
}
