// Stand-in for the IntelliJ platform's ComponentManager: a holder of services and a message bus (application, project, module).
package com.intellij.openapi.components;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.util.messages.MessageBus;

public interface ComponentManager extends UserDataHolder, Disposable {
  <T> T getService(Class<T> serviceClass);

  /** Old-style components are the stand-in's services. */
  default <T> T getComponent(Class<T> componentClass) {
    return getService(componentClass);
  }

  MessageBus getMessageBus();

  boolean isDisposed();
}
