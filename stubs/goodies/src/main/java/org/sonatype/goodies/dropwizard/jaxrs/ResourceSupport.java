// Stand-in for the goodies JAX-RS resource base: a logger.
package org.sonatype.goodies.dropwizard.jaxrs;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ResourceSupport
{
  protected final Logger log = LoggerFactory.getLogger(getClass());
}
