// Stand-in for the goodies service base: a lifecycle with a logger.
package org.sonatype.goodies.dropwizard.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonatype.goodies.dropwizard.util.GuiceEnhanced;
import org.sonatype.goodies.dropwizard.util.LifecycleSupport;

public abstract class ServiceSupport
    extends LifecycleSupport
{
  protected final Logger log = LoggerFactory.getLogger(GuiceEnhanced.dereference(getClass()));
}
