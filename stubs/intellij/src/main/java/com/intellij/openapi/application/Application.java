// Stand-in for the IntelliJ platform's Application: the application-level container and its threads (EDT, pool).
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public interface Application extends ComponentManager {
  void invokeLater(Runnable runnable);

  void invokeLater(Runnable runnable, ModalityState state);

  void invokeAndWait(Runnable runnable);

  Future<?> executeOnPooledThread(Runnable runnable);

  <T> Future<T> executeOnPooledThread(Callable<T> callable);

  boolean isDispatchThread();

  void runReadAction(Runnable action);

  void runWriteAction(Runnable action);

  void saveAll();
}
