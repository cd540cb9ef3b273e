// Stand-in for the IQ server's application summary data class.
package com.telralix.clm.dto.model.application;

public class ApplicationSummary
{
  private String id;

  private String publicId;

  private String name;

  public ApplicationSummary() {
  }

  public ApplicationSummary(String id, String publicId, String name) {
    this.id = id;
    this.publicId = publicId;
    this.name = name;
  }

  public String getId() {
    return id;
  }

  public String getPublicId() {
    return publicId;
  }

  public String getName() {
    return name;
  }
}
