// Stand-in for the goodies event service: Guava event buses, asynchronous for EventAware.Asynchronous subscribers.
package org.sonatype.goodies.dropwizard.events;

import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.EventBus;

import io.dropwizard.setup.Environment;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class EventService
{
  private final EventBus bus = new EventBus("events");

  private final EventBus asyncBus;

  @Inject
  public EventService(final EventConfiguration configuration, final Environment environment) {
    int threads = configuration.getThreads();
    this.asyncBus = new AsyncEventBus("async-events",
        environment.lifecycle().executorService("events-%d").minThreads(threads).maxThreads(threads).build());
  }

  private EventBus busFor(final Object subscriber) {
    return subscriber instanceof EventAware.Asynchronous ? asyncBus : bus;
  }

  public void register(final Object subscriber) {
    busFor(subscriber).register(subscriber);
  }

  public void unregister(final Object subscriber) {
    busFor(subscriber).unregister(subscriber);
  }

  public void post(final Object event) {
    bus.post(event);
    asyncBus.post(event);
  }
}
