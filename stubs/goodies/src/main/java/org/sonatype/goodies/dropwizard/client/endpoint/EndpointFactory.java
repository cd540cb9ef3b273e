// Stand-in for the goodies endpoint factory: a Jersey proxy of a JAX-RS interface whose HTTP errors surface as EndpointException.
package org.sonatype.goodies.dropwizard.client.endpoint;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.WebTarget;

import org.glassfish.jersey.client.proxy.WebResourceFactory;

public final class EndpointFactory
{
  private EndpointFactory() {
  }

  public static <T> T create(final Class<T> type, final WebTarget target) {
    T resource = WebResourceFactory.newResource(type, target);
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
      try {
        return method.invoke(resource, args);
      }
      catch (InvocationTargetException e) {
        if (e.getCause() instanceof WebApplicationException) {
          throw new EndpointException((WebApplicationException) e.getCause());
        }
        throw e.getCause();
      }
    }));
  }
}
