/*
 * Client for a remote server's REST API, run as a managed singleton service. doStart builds the
 * shared Jersey client, with basic authentication when it is configured, and doStop closes it, so
 * the calling methods must run between the two. Each call builds a typed endpoint against the
 * fixed base URL and forwards to it. Application and vulnerability-detail lookups turn a 404 into
 * null. Report data can be reached from a report's relative URL, and can be written to a temporary
 * JSON file when the configuration asks for it.
 */
package com.telralix.iq.victoria.internal.iqserver;

import com.codahale.metrics.annotation.Timed;
import com.codahale.metrics.health.HealthCheck;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.telralix.iq.victoria.internal.report.NormalizedVulnerability;
import com.telralix.iq.victoria.iqclient.api.Application;
import com.telralix.iq.victoria.iqclient.api.ApplicationEndpoint;
import com.telralix.iq.victoria.iqclient.api.ApplicationList;
import com.telralix.iq.victoria.iqclient.api.ApplicationReport;
import com.telralix.iq.victoria.iqclient.api.ApplicationReportData;
import com.telralix.iq.victoria.iqclient.api.ApplicationReportDataEndpoint;
import com.telralix.iq.victoria.iqclient.api.ApplicationReportEndpoint;
import com.telralix.iq.victoria.iqclient.internal.ProductLicense;
import com.telralix.iq.victoria.iqclient.internal.ProductLicenseEndpoint;
import com.telralix.iq.victoria.iqclient.internal.VulnerabilityDetailEndpoint;
import com.telralix.iq.victoria.iqclient.internal.VulnerabilityDetails;
import com.telralix.iq.victoria.iqclient.webhook.ApplicationEvaluationPayload;

import java.io.File;
import java.net.URI;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;
import javax.annotation.Priority;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

import org.sonatype.goodies.dropwizard.client.BasicAuthenticationConfiguration;
import org.sonatype.goodies.dropwizard.client.BasicAuthenticationRequestFilter;
import org.sonatype.goodies.dropwizard.client.JerseyClientFactory;
import org.sonatype.goodies.dropwizard.client.JerseyClientFactoryImpl;
import org.sonatype.goodies.dropwizard.client.endpoint.EndpointException;
import org.sonatype.goodies.dropwizard.client.endpoint.EndpointFactory;
import org.sonatype.goodies.dropwizard.health.HealthCheckHelper;
import org.sonatype.goodies.dropwizard.service.ServiceSupport;
import org.sonatype.goodies.dropwizard.util.GuiceEnhanced;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

@Named
@Singleton
@Priority(1000)
public class IqServerServiceImpl
        extends ServiceSupport
        implements IqServerService
{
  /**
   * Supplies the base URL, the optional authentication and the record-report-data flag, and is
   * also handed whole to the client factory in doStart.
   */
  private final IqServerConfiguration configuration;

  private final JerseyClientFactory clientFactory;

  /**
   * Read once at construction, so later changes to the configuration do not move it; every
   * endpoint and the health check target this URL.
   */
  private final URI baseUrl;

  /**
   * Null before doStart and after doStop; every endpoint helper dereferences it, so callers must
   * check ensureStarted first.
   */
  private Client client;

  /**
   * Built lazily on the first recording and used only by record.
   */
  private ObjectMapper objectMapper;

  @Inject
  public IqServerServiceImpl(final IqServerConfiguration configuration, final JerseyClientFactory clientFactory) {
    this.configuration = checkNotNull(configuration);
    this.clientFactory = checkNotNull(clientFactory);

    this.baseUrl = configuration.getBaseUrl();
    log.info("Base URL: {}", baseUrl);
  }

  @Override
  protected void doStart() throws Exception {
    // A new client is created on each start and named after the service's class.
    client = clientFactory.create(configuration, GuiceEnhanced.dereference(getClass()).getSimpleName());

    BasicAuthenticationConfiguration auth = configuration.getAuthentication();
    // The filter is registered on the client itself, so it applies to requests from every endpoint
    // built later; without authentication settings, requests go out with no basic credentials.
    if (auth != null) {
      client.register(new BasicAuthenticationRequestFilter(auth));
      log.info("Authenticate as: {}", auth.getUsername());
    }
    log.debug("Client: {}", client);
  }

  @Override
  protected void doStop() throws Exception {
    // The guard lets stop run even if start failed before the client was assigned, and clearing
    // the field keeps a second stop from closing it again.
    if (client != null) {
      client.close();
      client = null;
    }
  }

  @Timed
  public HealthCheck.Result healthCheck() {
    ensureStarted();

    WebTarget target = client.target(baseUrl);

    // Healthy only when the base URL answers with 200 OK; any other status is reported as
    // unhealthy by the helper.
    return HealthCheckHelper.checkStatus(target, Response.Status.OK);
  }

  //
  // Product License
  //

  private ProductLicenseEndpoint productLicenseEndpoint() {
    // Endpoints are built per call from the current client, so none outlives a stop and start
    // cycle.
    return EndpointFactory.create(ProductLicenseEndpoint.class, client.target(baseUrl));
  }

  @Override
  public URI resolveUrl(final String path) {
    checkNotNull(path);
    ensureStarted();

    // The path is appended to the base URL's own path rather than replacing it.
    return UriBuilder.fromUri(baseUrl).path(path).build();
  }

  @Override
  public ProductLicense getProductLicense() {
    ensureStarted();

    return productLicenseEndpoint().get();
  }

  //
  // Application
  //

  private ApplicationEndpoint applicationEndpoint() {
    return EndpointFactory.create(ApplicationEndpoint.class, client.target(baseUrl));
  }

  @Override
  public List<Application> getApplications() {
    ensureStarted();

    ApplicationList applications = applicationEndpoint().getApplications();
    // The endpoint returns a wrapper object, and only its inner list is handed back.
    return applications.getApplications();
  }

  @Override
  public List<Application> getApplications(final String applicationPublicId) {
    ensureStarted();

    ApplicationList applications = applicationEndpoint().getApplications(applicationPublicId);
    return applications.getApplications();
  }

  @Override
  @Nullable
  public Application getApplication(final String applicationId) {
    checkNotNull(applicationId);

    ensureStarted();

    // A missing application comes back as null so callers can test for absence; any other endpoint
    // failure still propagates.
    try {
      return applicationEndpoint().getApplication(applicationId);
    }
    catch (EndpointException e) {
      // if application is not found, instead of exception, return null
      if (e.isStatus(Response.Status.NOT_FOUND)) {
        return null;
      }

      // rethrow all other exceptions
      throw e;
    }
  }

  //
  // Application Reports
  //

  private ApplicationReportEndpoint reportEndpoint() {
    return EndpointFactory.create(ApplicationReportEndpoint.class, client.target(baseUrl));
  }

  private ApplicationReportDataEndpoint reportDataEndpoint() {
    return EndpointFactory.create(ApplicationReportDataEndpoint.class, client.target(baseUrl));
  }

  @Override
  public List<ApplicationReport> getApplicationReport(final String applicationId) {
    checkNotNull(applicationId);

    ensureStarted();

    // Delegates to the private fetch, which repeats the null and started checks.
    return getApplicationReports(applicationId);
  }

  private List<ApplicationReport> getApplicationReports(final String applicationId) {
    checkNotNull(applicationId);

    ensureStarted();

    // HEADS UP: List and not just single report as there may be multiple reports for app

    List<ApplicationReport> reports = reportEndpoint().getReport(applicationId);
    // The guard skips the per-report loop entirely when debug logging is off.
    if (log.isDebugEnabled()) {
      log.debug("Fetched {} reports:", reports.size());
      for (ApplicationReport report : reports) {
        log.debug("  {}", report);
      }
    }
    return reports;
  }

  @Override
  @Nullable
  public ApplicationReport getApplicationReport(final ApplicationEvaluationPayload.ApplicationEvaluation evaluation) {
    checkNotNull(evaluation);
    ensureStarted();

    String applicationId = evaluation.getOwnerId();
    String stage = evaluation.getStage();
    List<ApplicationReport> reports = getApplicationReports(applicationId);
    // Picks the first report whose stage equals the evaluation's stage. For example, with reports
    // for build and release and an evaluation stage of release, the release report is returned;
    // with no match the result is null. Reports with a null stage never match.
    return reports.stream().filter(r -> stage.equals(r.getStage())).findFirst().orElse(null);
  }

  @Override
  public ApplicationReportData getApplicationReportData(final String applicationPublicId, final String scanId) {
    checkNotNull(applicationPublicId);
    checkNotNull(scanId);

    ensureStarted();

    ApplicationReportData reportData = reportDataEndpoint().getData(applicationPublicId, scanId);

    // record if configured so
    if (configuration.isRecordReportData()) {
      record(applicationPublicId, scanId, reportData);
    }

    return reportData;
  }

  private void record(final String applicationPublicId, final String scanId, final ApplicationReportData reportData) {
    // create our own object mapper so we enable requested features
    if (objectMapper == null) {
      // copy() leaves the factory's mapper unchanged, so the indented output applies only to
      // recorded files.
      objectMapper = JerseyClientFactoryImpl.createObjectMapper()
          .copy()
          .enable(SerializationFeature.INDENT_OUTPUT)
      ;
    }

    try {
      // createTempFile puts random characters between the prefix and .json, so recording the same
      // scan twice yields two files. The canonical path is what gets logged.
      File file = File.createTempFile(String.format("report-data-%s-%s", applicationPublicId, scanId), ".json").getCanonicalFile();
      objectMapper.writeValue(file, reportData);
      log.debug("Recorded report-data: {}", file);
    }
    catch (Exception e) {
      // Catching every exception keeps a recording problem from failing the data request.
      log.warn("Failed to record report-data", e);
    }
  }

  private static final String APPLICATION_PUBLIC_ID_GROUP = "apid";

  private static final String SCAN_ID_GROUP = "sid";

  /**
   * Matches a relative URL such as api/v2/applications/app1/reports/scan9/raw, which gives apid
   * app1 and sid scan9. A leading slash, or an id containing a slash, does not match.
   */
  private static final Pattern REPORT_DATA_URL_PATTERN = Pattern.compile(
      String.format("^api/v2/applications/(?<%s>[^/]+)/reports/(?<%s>[^/]+)/raw$",
          APPLICATION_PUBLIC_ID_GROUP, SCAN_ID_GROUP));

  @Override
  public ApplicationReportData getApplicationReportData(final ApplicationReport report) {
    checkNotNull(report);
    ensureStarted();

    // HEADS UP: reports data url are only relative and must be resolved against the base URL; using metadata tags in
    //           the report payload can not easily be made to do this so need to parse the application public-id and scan-id
    //           from the URL and then directly call #getApplicationReportData(appPubId,scanId)

    Matcher matcher = REPORT_DATA_URL_PATTERN.matcher(report.getReportDataUrl());
    // A report-data URL that does not match the pattern fails with IllegalStateException, and
    // nothing is requested from the server.
    checkState(matcher.matches(), "Unable to parse application public-id or scan-id from report-data-url: %s", report.getReportDataUrl());
    String applicationPublicId = matcher.group(APPLICATION_PUBLIC_ID_GROUP);
    String scanId = matcher.group(SCAN_ID_GROUP);
    log.debug("Report application public ID: {}, scan ID: {}", applicationPublicId, scanId);
    // Routing through the id-based overload means recording applies here too.
    return getApplicationReportData(applicationPublicId, scanId);
  }

  //
  // Vulnerability Details
  //

  private VulnerabilityDetailEndpoint vulnDetailEndpoint() {
    return EndpointFactory.create(VulnerabilityDetailEndpoint.class, client.target(baseUrl));
  }

  @Nullable
  @Override
  public VulnerabilityDetails getVulnerabilityDetails(final NormalizedVulnerability vuln) {
    checkNotNull(vuln);

    ensureStarted();

    log.debug("Fetching vulnerability details: {}", vuln);

    VulnerabilityDetails details = null;
    try {
      // Only the vulnerability's type and name are sent; the two remaining endpoint arguments are
      // passed as null.
      details = vulnDetailEndpoint().getDetails(vuln.getType(), vuln.getName(), null, null);
    }
    catch (EndpointException e) {
      // ignore NOT_FOUND
      if (!e.isStatus(Response.Status.NOT_FOUND)) {
        // Any status other than 404 is rethrown; a 404 leaves details null, which is what the
        // method returns.
        throw e;
      }
    }
    return details;
  }
}
