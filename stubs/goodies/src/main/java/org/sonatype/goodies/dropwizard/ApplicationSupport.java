// Stand-in for the goodies application base: builds the Guice injector and registers the application's @Named parts with Dropwizard.
package org.sonatype.goodies.dropwizard;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.codahale.metrics.annotation.Timed;
import com.codahale.metrics.health.HealthCheck;
import com.google.common.reflect.ClassPath;
import com.google.inject.Binder;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.matcher.Matchers;

import io.dropwizard.Application;
import io.dropwizard.setup.Bootstrap;
import io.dropwizard.setup.Environment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Priority;
import javax.inject.Named;
import javax.ws.rs.Path;

import org.sonatype.goodies.dropwizard.client.UserAgentSupplier;
import org.sonatype.goodies.dropwizard.events.EventAware;
import org.sonatype.goodies.dropwizard.events.EventService;
import org.sonatype.goodies.dropwizard.metrics.MetricNameFormat;
import org.sonatype.goodies.dropwizard.util.GuiceEnhanced;
import org.sonatype.goodies.dropwizard.util.LifecycleSupport;

public abstract class ApplicationSupport<C extends ConfigurationSupport>
    extends Application<C>
{
  private final List<ApplicationCustomizer<?, C>> customizers = new ArrayList<>();

  protected void addCustomizer(final ApplicationCustomizer<?, C> customizer) {
    customizers.add(customizer);
  }

  protected void init(final Bootstrap<C> bootstrap) {
  }

  @Override
  public final void initialize(final Bootstrap<C> bootstrap) {
    init(bootstrap);
    for (ApplicationCustomizer<?, C> customizer : customizers) {
      customizer.initialize(bootstrap);
    }
  }

  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public void run(final C configuration, final Environment environment) throws Exception {
    String pkg = getClass().getPackage().getName();
    List<Class<?>> components = ClassPath.from(getClass().getClassLoader()).getTopLevelClassesRecursive(pkg).stream()
        .map(ClassPath.ClassInfo::load)
        .filter(type -> type.isAnnotationPresent(Named.class) && !Modifier.isAbstract(type.getModifiers()))
        .collect(Collectors.toList());

    ApplicationVersion version = new ApplicationVersion(getClass());
    List<Module> modules = new ArrayList<>();
    modules.add(binder -> {
      binder.bind(Environment.class).toInstance(environment);
      binder.bind(ApplicationVersion.class).toInstance(version);
      binder.bind(UserAgentSupplier.class).toInstance(new UserAgentSupplier(getName() + "/" + version.getVersion()));
      bindParts(binder, configuration, configuration.getClass());
      // project interfaces go to their one @Named implementation
      for (Class<?> type : components) {
        for (Class<?> api : type.getInterfaces()) {
          if (api.getPackage().getName().startsWith(pkg)) {
            binder.bind((Class) api).to(type);
          }
        }
      }
      binder.bindInterceptor(Matchers.any(), Matchers.annotatedWith(Timed.class), invocation -> {
        Class<?> type = GuiceEnhanced.dereference(invocation.getThis().getClass());
        MetricNameFormat format = type.getAnnotation(MetricNameFormat.class);
        String method = invocation.getMethod().getName();
        String name = format != null ? format.value().replace("#name", method) : MetricRegistry.name(type, method);
        try (Timer.Context ignored = environment.metrics().timer(name).time()) {
          return invocation.proceed();
        }
      });
    });
    for (ApplicationCustomizer<?, C> customizer : customizers) {
      modules.addAll(customizer.modules(configuration, environment));
    }
    Injector injector = Guice.createInjector(modules);

    EventService events = injector.getInstance(EventService.class);
    List<LifecycleSupport> services = new ArrayList<>();
    for (Class<?> type : components) {
      boolean resource = type.isAnnotationPresent(Path.class);
      boolean check = HealthCheck.class.isAssignableFrom(type);
      boolean service = LifecycleSupport.class.isAssignableFrom(type);
      boolean handler = EventAware.class.isAssignableFrom(type);
      if (!(resource || check || service || handler)) {
        continue;
      }
      Object instance = injector.getInstance(type);
      if (resource) {
        environment.jersey().register(instance);
      }
      if (check) {
        environment.healthChecks().register(type.getAnnotation(Named.class).value(), (HealthCheck) instance);
      }
      if (service) {
        services.add((LifecycleSupport) instance);
      }
      if (handler) {
        events.register(instance);
      }
    }
    services.sort(Comparator.comparingInt(ApplicationSupport::priority).reversed());
    services.forEach(environment.lifecycle()::manage);

    for (ApplicationCustomizer customizer : customizers) {
      customizer.customize(this, configuration, environment);
    }
  }

  private static int priority(final Object service) {
    Priority priority = GuiceEnhanced.dereference(service.getClass()).getAnnotation(Priority.class);
    return priority != null ? priority.value() : 0;
  }

  /**
   * Binds the value under its type and walks its {@code @Bind} fields (the root always, others when their type is marked).
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static void bindParts(final Binder binder, final Object value, final Class type) {
    binder.bind(type).toInstance(value);
    if (!(value instanceof ConfigurationSupport) && !value.getClass().isAnnotationPresent(ConfigurationSupport.Bind.class)) {
      return;
    }
    for (Class<?> c = value.getClass(); c != null; c = c.getSuperclass()) {
      for (Field field : c.getDeclaredFields()) {
        if (field.isAnnotationPresent(ConfigurationSupport.Bind.class)) {
          field.setAccessible(true);
          try {
            bindParts(binder, field.get(value), field.getType());
          }
          catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
          }
        }
      }
    }
  }
}
