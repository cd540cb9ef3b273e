/*
 * Holds the contact email from the product-license JSON, the one field this class maps, and
 * includes it in toString.
 */
package com.telralix.iq.victoria.iqclient.internal;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

/**
 * IQ server product license.
 */
public class ProductLicense
{
  @JsonProperty
  private String contactEmail;

  public String getContactEmail() {
    return contactEmail;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("contactEmail", contactEmail)
        .toString();
  }
}
