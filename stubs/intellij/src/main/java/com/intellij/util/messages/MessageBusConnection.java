// Stand-in for the IntelliJ platform's MessageBusConnection: a set of subscriptions, ended by disconnect/dispose.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;

public interface MessageBusConnection extends Disposable {
  <L> void subscribe(Topic<L> topic, L handler);

  void disconnect();
}
