// Stand-in for the IntelliJ platform's ThrowableRunnable.
package com.intellij.util;

public interface ThrowableRunnable<T extends Throwable> {
  void run() throws T;
}
