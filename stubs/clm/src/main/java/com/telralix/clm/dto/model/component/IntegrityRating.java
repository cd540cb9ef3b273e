// Stand-in for the IQ server's integrity rating of a component.
package com.telralix.clm.dto.model.component;

public class IntegrityRating
{
  private String label;

  public IntegrityRating() {
  }

  public IntegrityRating(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
