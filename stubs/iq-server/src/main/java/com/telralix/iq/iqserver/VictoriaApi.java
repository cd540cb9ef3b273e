// Stand-in IQ server's REST API v2 as victoria calls it: applications, their reports and the raw report data.
package com.telralix.iq.iqserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.clm.dto.model.component.LicenseData;
import com.telralix.iq.iqserver.Data.App;
import com.telralix.iq.iqserver.Data.Entry;

final class VictoriaApi
{
  record Application(String id, String publicId, String name) { }

  record ApplicationReport(String stage, String reportHtmlUrl, String reportDataUrl) { }

  record License(String licenseId, String licenseName) { }

  record LicenseInfo(List<License> declaredLicenses, List<License> observedLicenses, List<License> overriddenLicenses,
                     String status, List<LicenseData.LicenseThreat> effectiveLicenseThreats) { }

  record SecurityIssue(String source, String reference, float severity, String status) { }

  record SecurityData(List<SecurityIssue> securityIssues) { }

  record Component(String hash, ComponentIdentifier componentIdentifier, boolean proprietary, String matchState,
                   List<String> pathnames, LicenseInfo licenseData, SecurityData securityData) { }

  record ApplicationReportData(List<Component> components) { }

  private VictoriaApi() {
  }

  static void route(IqServerStandIn server, HttpExchange exchange, String path) throws IOException
  {
    Data data = server.data();
    Matcher m;
    if ((m = match("/api/v2/applications/([^/]+)", path)) != null) {
      App app = byId(data, m.group(1));
      if (app == null) {
        IqServerStandIn.send(exchange, 404, "text/plain", "Application not found: " + m.group(1));
      }
      else {
        IqServerStandIn.json(exchange, application(app));
      }
    }
    else if ((m = match("/api/v2/reports/applications/([^/]+)", path)) != null) {
      App app = byId(data, m.group(1));
      if (app == null) {
        IqServerStandIn.send(exchange, 404, "text/plain", "Application not found: " + m.group(1));
        return;
      }
      List<ApplicationReport> reports = new ArrayList<>();
      for (Data.Report report : app.reports) {
        reports.add(new ApplicationReport(report.stage,
            "ui/links/application/" + app.publicId + "/report/" + report.scanId,
            "api/v2/applications/" + app.publicId + "/reports/" + report.scanId + "/raw"));
      }
      IqServerStandIn.json(exchange, reports);
    }
    else if ((m = match("/api/v2/applications/([^/]+)/reports/([^/]+)/raw", path)) != null) {
      App app = server.app(exchange, m.group(1));
      String scanId = m.group(2);
      if (app != null) {
        Data.Report report = app.reports.stream().filter(r -> r.scanId.equals(scanId)).findFirst().orElse(null);
        if (report == null) {
          IqServerStandIn.send(exchange, 404, "text/plain", "Report not found: " + scanId);
        }
        else {
          IqServerStandIn.json(exchange, reportData(data, report));
        }
      }
    }
    else {
      IqServerStandIn.send(exchange, 404, "text/plain", "Not found: " + path);
    }
  }

  private static ApplicationReportData reportData(Data data, Data.Report report) {
    List<Component> components = new ArrayList<>();
    for (Data.ReportComponent listed : report.components) {
      List<Entry> entries = data.matching(listed.componentIdentifier);
      Entry entry = entries.isEmpty() ? new Entry() : entries.get(0);
      LicenseData licences = data.details(entry, listed.componentIdentifier, "exact").getLicenseData();
      List<SecurityIssue> issues = new ArrayList<>();
      for (Data.Vulnerability v : data.vulnerabilitiesOf(entry)) {
        issues.add(new SecurityIssue(v.source, v.reference, v.severity, v.status));
      }
      components.add(new Component(entry.hashes.isEmpty() ? null : entry.hashes.get(0),
          entries.isEmpty() ? listed.componentIdentifier : entry.componentIdentifier, listed.proprietary,
          entries.isEmpty() ? "unknown" : "exact", listed.pathnames,
          new LicenseInfo(licences(licences.getDeclaredLicenses()), licences(licences.getObservedLicenses()),
              licences(licences.getOverriddenLicenses()), "Open", licences.getEffectiveLicenseThreats()),
          new SecurityData(issues)));
    }
    return new ApplicationReportData(components);
  }

  private static List<License> licences(List<String> names) {
    return names.stream().map(name -> new License(name, name)).toList();
  }

  private static Application application(App app) {
    return new Application(app.id, app.publicId, app.name);
  }

  private static App byId(Data data, String id) {
    return data.applications.stream().filter(a -> a.id.equals(id)).findFirst().orElse(null);
  }

  private static Matcher match(String regex, String path) {
    Matcher m = Pattern.compile(regex).matcher(path);
    return m.matches() ? m : null;
  }
}
