// Stand-in for the IntelliJ platform's MessageBus: connections subscribe to topics; publishers call the subscribers.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;

public interface MessageBus {
  MessageBusConnection connect();

  MessageBusConnection connect(Disposable parentDisposable);

  <L> L syncPublisher(Topic<L> topic);
}
