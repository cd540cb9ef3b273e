/*
 * An application as read from JSON, with an id, a public id and a name. Jackson fills the private
 * fields, since there are no setters, and all three fields appear in toString.
 */
package com.telralix.iq.victoria.iqclient.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

/**
 * IQ server model class.
 */
public class Application
{
  @JsonProperty
  private String id;

  @JsonProperty
  private String publicId;

  @JsonProperty
  private String name;

  public String getId() {
    return id;
  }

  public String getPublicId() {
    return publicId;
  }

  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("id", id)
        .add("publicId", publicId)
        .add("name", name)
        .toString();
  }
}
