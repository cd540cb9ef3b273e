/*
 * Declares the client operations against IQ Server: turning a path into a URI, reading the product
 * license, looking up applications, fetching evaluation reports and their data, and fetching
 * vulnerability details. Two lookups are keyed by a webhook evaluation or an existing report
 * instead of raw IDs.
 */
package com.telralix.iq.victoria.internal.iqserver;

import com.telralix.iq.victoria.internal.report.NormalizedVulnerability;
import com.telralix.iq.victoria.iqclient.api.Application;
import com.telralix.iq.victoria.iqclient.api.ApplicationReport;
import com.telralix.iq.victoria.iqclient.api.ApplicationReportData;
import com.telralix.iq.victoria.iqclient.internal.ProductLicense;
import com.telralix.iq.victoria.iqclient.internal.VulnerabilityDetails;
import com.telralix.iq.victoria.iqclient.webhook.ApplicationEvaluationPayload;

import java.net.URI;
import java.util.List;

import javax.annotation.Nullable;

/**
 * IQ Server service.
 */
public interface IqServerService
{
  URI resolveUrl(String path);

  ProductLicense getProductLicense();

  List<Application> getApplications();

  List<Application> getApplications(String applicationPublicId);

  /**
   * Can return null, as can the report lookup by evaluation and the vulnerability details lookup,
   * so callers must check the result.
   */
  @Nullable
  Application getApplication(String applicationId);

  List<ApplicationReport> getApplicationReport(String applicationId);

  @Nullable
  ApplicationReport getApplicationReport(ApplicationEvaluationPayload.ApplicationEvaluation evaluation);

  ApplicationReportData getApplicationReportData(String applicationPublicId, String scanId);

  ApplicationReportData getApplicationReportData(ApplicationReport report);

  @Nullable
  VulnerabilityDetails getVulnerabilityDetails(NormalizedVulnerability vuln);
}
