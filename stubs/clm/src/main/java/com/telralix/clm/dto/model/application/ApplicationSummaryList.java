// Stand-in for the IQ server's list of application summaries.
package com.telralix.clm.dto.model.application;

import java.util.ArrayList;
import java.util.List;

public class ApplicationSummaryList
{
  private List<ApplicationSummary> applicationSummaries = new ArrayList<>();

  public ApplicationSummaryList() {
  }

  public ApplicationSummaryList(List<ApplicationSummary> applicationSummaries) {
    this.applicationSummaries = applicationSummaries;
  }

  public List<ApplicationSummary> getApplicationSummaries() {
    return applicationSummaries;
  }
}
