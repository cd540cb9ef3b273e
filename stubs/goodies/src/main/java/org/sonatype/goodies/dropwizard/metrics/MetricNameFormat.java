// Stand-in for the goodies metric name format: names a class's @Timed timers, "#name" being the method name.
package org.sonatype.goodies.dropwizard.metrics;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MetricNameFormat
{
  String value();
}
