// Stand-in for the goodies Guice helper: the user class behind a Guice AOP subclass.
package org.sonatype.goodies.dropwizard.util;

public final class GuiceEnhanced
{
  private GuiceEnhanced() {
  }

  public static Class<?> dereference(final Class<?> type) {
    Class<?> result = type;
    while (result.getName().contains("$$EnhancerByGuice$$")) {
      result = result.getSuperclass();
    }
    return result;
  }
}
