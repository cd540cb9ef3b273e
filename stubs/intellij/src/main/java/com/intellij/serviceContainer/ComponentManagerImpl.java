// Stand-in for the IntelliJ platform's service container: services registered in plugin.xml or light @Service classes, created on first use, their state loaded from storage.
package com.intellij.serviceContainer;

import com.intellij.configurationStore.StateStore;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.impl.MessageBusImpl;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ComponentManagerImpl extends UserDataHolderBase implements ComponentManager {
  private final Map<String, String> registrations;
  private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();
  private final List<Object> created = new ArrayList<>();
  private final MessageBusImpl messageBus = new MessageBusImpl();
  private volatile boolean disposed;

  /**
   * @param registrations service interface name to implementation name, as plugin.xml declares them
   */
  protected ComponentManagerImpl(Map<String, String> registrations) {
    this.registrations = registrations;
  }

  /** The light-service level this container serves, or null if it serves no light services. */
  protected abstract Service.Level getLevel();

  /** Where the persistent components of this container keep their state. */
  public abstract StateStore getStateStore();

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getService(Class<T> serviceClass) {
    Object service = services.get(serviceClass);
    if (service != null || disposed) {
      return (T) service;
    }
    synchronized (this) {
      service = services.get(serviceClass);
      if (service == null) {
        Class<?> implementation = implementationOf(serviceClass);
        if (implementation == null) {
          return null;
        }
        service = instantiate(implementation);
        if (service instanceof PersistentStateComponent) {
          getStateStore().load((PersistentStateComponent<?>) service);
        }
        if (service instanceof Disposable) {
          Disposer.register(this, (Disposable) service);
        }
        services.put(serviceClass, service);
        created.add(service);
      }
      return (T) service;
    }
  }

  private Class<?> implementationOf(Class<?> serviceClass) {
    String name = registrations.get(serviceClass.getName());
    if (name != null) {
      try {
        return Class.forName(name, true, serviceClass.getClassLoader());
      }
      catch (ClassNotFoundException e) {
        throw new IllegalStateException("Service implementation not found: " + name, e);
      }
    }
    Service light = serviceClass.getAnnotation(Service.class);
    if (light == null || getLevel() == null) {
      return null;
    }
    List<Service.Level> levels = light.value().length == 0 ? List.of(Service.Level.APP) : Arrays.asList(light.value());
    return levels.contains(getLevel()) ? serviceClass : null;
  }

  private Object instantiate(Class<?> implementation) {
    try {
      for (Constructor<?> constructor : implementation.getDeclaredConstructors()) {
        Class<?>[] parameters = constructor.getParameterTypes();
        if (parameters.length == 1 && parameters[0].isInstance(this)) {
          constructor.setAccessible(true);
          return constructor.newInstance(this);
        }
      }
      Constructor<?> constructor = implementation.getDeclaredConstructor();
      constructor.setAccessible(true);
      return constructor.newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create service " + implementation.getName(), e);
    }
  }

  /** Writes the state of every persistent service created so far. */
  public void saveServices() {
    List<Object> all;
    synchronized (this) {
      all = new ArrayList<>(created);
    }
    for (Object service : all) {
      if (service instanceof PersistentStateComponent) {
        getStateStore().save((PersistentStateComponent<?>) service);
      }
    }
  }

  @Override
  public MessageBus getMessageBus() {
    return messageBus;
  }

  @Override
  public boolean isDisposed() {
    return disposed;
  }

  @Override
  public void dispose() {
    // Only sets the flag: unlike the platform container, this stub disposes neither its message
    // bus nor the services it created. Afterwards getService still returns services already
    // cached, but null for any not yet made.
    disposed = true;
  }
}
