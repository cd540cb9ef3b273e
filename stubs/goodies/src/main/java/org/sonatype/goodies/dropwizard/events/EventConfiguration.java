// Stand-in for the goodies event settings: threads of the asynchronous dispatcher.
package org.sonatype.goodies.dropwizard.events;

import com.fasterxml.jackson.annotation.JsonProperty;

public class EventConfiguration
{
  @JsonProperty
  private int threads = 4;

  public int getThreads() {
    return threads;
  }
}
