/*
 * Holds the total and known component counts of a match as bound from JSON; both are primitive
 * ints, so a count missing from the JSON reads as 0, and toString shows both.
 */
package com.telralix.iq.victoria.iqclient.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

/**
 * IQ Server model class.
 */
public class MatchSummary
{
  @JsonProperty
  private int totalComponentCount;

  @JsonProperty
  private int knownComponentCount;

  public int getTotalComponentCount() {
    return totalComponentCount;
  }

  public void setTotalComponentCount(final int totalComponentCount) {
    this.totalComponentCount = totalComponentCount;
  }

  public int getKnownComponentCount() {
    return knownComponentCount;
  }

  public void setKnownComponentCount(final int knownComponentCount) {
    this.knownComponentCount = knownComponentCount;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("totalComponentCount", totalComponentCount)
        .add("knownComponentCount", knownComponentCount)
        .toString();
  }
}
