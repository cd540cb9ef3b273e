// Stand-in for the goodies event settings: threads of the asynchronous dispatcher.
package org.sonatype.goodies.dropwizard.events;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.constraints.Min;

public class EventConfiguration
{
  @Min(1)
  @JsonProperty
  private int threads = 4;

  public int getThreads() {
    return threads;
  }
}
