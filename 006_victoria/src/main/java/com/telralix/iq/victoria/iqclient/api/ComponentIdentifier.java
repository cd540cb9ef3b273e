/*
 * Holds a component's format and coordinate map as bound from JSON; Jackson reads and writes the
 * coordinates through the getter and setter, so blank values become null on the way in.
 */
package com.telralix.iq.victoria.iqclient.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;

import java.util.Map;
import java.util.TreeMap;

/**
 * IQ Server model class.
 */
public class ComponentIdentifier
{
  @JsonProperty
  private String format;

  private Map<String, String> coordinates;

  public String getFormat() {
    return format;
  }

  public void setFormat(final String format) {
    this.format = format;
  }

  @JsonProperty
  public Map<String, String> getCoordinates() {
    // An empty TreeMap is made on each call and not stored, so entries put into it are not kept.
    if (coordinates == null) {
      return new TreeMap<>();
    }
    return coordinates;
  }

  @JsonProperty
  public void setCoordinates(final Map<String, String> coordinates) {
    this.coordinates = coordinates != null ? sanitize(coordinates) : null;
  }

  @Override
  public String toString()
  {
    return MoreObjects.toStringHelper(this)
        .add("format", format)
        .add("coordinates", coordinates)
        .toString();
  }

  /**
   * Replace blank or whitespace-only values in the map with null.
   */
  private static Map<String,String> sanitize(final Map<String,String> coordinates) {
    // The caller's map is changed in place and then stored as is; a value is tested trimmed but
    // kept untrimmed, so " a " stays " a " while "  " or "" becomes null.
    for (Map.Entry<String,String> entry : coordinates.entrySet()) {
      String value = entry.getValue();

      if (value != null) {
        // normalize empty or blank values to null
        value = Strings.emptyToNull(value.trim()) != null ? value : null;
      }

      entry.setValue(value);
    }
    return coordinates;
  }
}
