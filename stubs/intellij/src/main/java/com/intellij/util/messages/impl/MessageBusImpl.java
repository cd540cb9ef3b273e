// Stand-in for the IntelliJ platform's message bus: sync publishers call every subscriber on the publishing thread.
package com.intellij.util.messages.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.messages.Topic;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageBusImpl implements MessageBus {
  private final List<Connection> connections = new CopyOnWriteArrayList<>();
  private final Map<Topic<?>, Object> publishers = new ConcurrentHashMap<>();

  @Override
  public MessageBusConnection connect() {
    Connection connection = new Connection();
    connections.add(connection);
    return connection;
  }

  @Override
  public MessageBusConnection connect(Disposable parentDisposable) {
    MessageBusConnection connection = connect();
    Disposer.register(parentDisposable, connection);
    return connection;
  }

  @SuppressWarnings("unchecked")
  @Override
  public <L> L syncPublisher(Topic<L> topic) {
    return (L) publishers.computeIfAbsent(topic, t -> Proxy.newProxyInstance(topic.getListenerClass().getClassLoader(),
        new Class<?>[]{topic.getListenerClass()}, (proxy, method, args) -> {
          if (method.getDeclaringClass() == Object.class) {
            return method.getName().equals("equals") ? proxy == args[0]
                : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "publisher of " + topic;
          }
          for (Connection connection : connections) {
            for (Object handler : connection.handlers(topic)) {
              try {
                method.invoke(handler, args);
              }
              catch (InvocationTargetException e) {
                // A handler's exception stops delivery here, so later handlers are not called,
                // whereas the platform bus calls the rest and reports the exceptions afterwards.
                throw e.getCause();
              }
            }
          }
          return null;
        }));
  }

  private class Connection implements MessageBusConnection {
    private final Map<Topic<?>, List<Object>> subscriptions = new ConcurrentHashMap<>();

    @Override
    public <L> void subscribe(Topic<L> topic, L handler) {
      subscriptions.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(handler);
    }

    List<Object> handlers(Topic<?> topic) {
      return subscriptions.getOrDefault(topic, new ArrayList<>());
    }

    @Override
    public void disconnect() {
      connections.remove(this);
    }

    @Override
    public void dispose() {
      disconnect();
    }
  }
}
