// Stand-in for the IQ server's hygiene rating of a component (id 1 = exemplar ... 4 = laggard).
package com.telralix.clm.dto.model.component;

public class HygieneRating
{
  private int id;

  private String label;

  public HygieneRating() {
  }

  public HygieneRating(int id, String label) {
    this.id = id;
    this.label = label;
  }

  public int getId() {
    return id;
  }

  public String getLabel() {
    return label;
  }
}
