// Stand-in for the goodies event marker: @Named beans with it are registered with the EventService.
package org.sonatype.goodies.dropwizard.events;

public interface EventAware
{
  /**
   * Marks subscribers that are called off the posting thread.
   */
  interface Asynchronous
  {
  }
}
