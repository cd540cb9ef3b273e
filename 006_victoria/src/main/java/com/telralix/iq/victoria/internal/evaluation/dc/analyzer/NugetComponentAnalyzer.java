/*
 * Analyzes scanned components with the "nuget" format. A NugetIdentifier is built from the
 * component model, and its package id and version are copied onto the dependency. It then adds
 * high-confidence vendor, product and version evidence under the nexus-iq source.
 */
package com.telralix.iq.victoria.internal.evaluation.dc.analyzer;

import com.telralix.iq.victoria.internal.evaluation.dc.ScannedComponentDependency;
import com.telralix.iq.victoria.internal.iqserver.identifier.NugetIdentifier;
import com.telralix.iq.victoria.internal.report.ScannedComponent;
import com.telralix.iq.victoria.iqclient.api.Component;
import com.telralix.iq.victoria.iqclient.api.ComponentIdentifier;

import javax.inject.Named;

import org.owasp.dependencycheck.Engine;
import org.owasp.dependencycheck.dependency.Confidence;
import org.owasp.dependencycheck.dependency.EvidenceType;

/**
 * Analyzer for {@code nuget} components.
 */
@Named
public class NugetComponentAnalyzer
    extends ScannedComponentAnalyzerSupport
{
  @Override
  protected boolean accept(final ScannedComponent component) {
    ComponentIdentifier identifier = component.getModel().getComponentIdentifier();
    // Components without an identifier are skipped, and the format check is an exact,
    // case-sensitive match on "nuget".
    return identifier != null && "nuget".equals(identifier.getFormat());
  }

  @Override
  protected void doAnalyze(final ScannedComponentDependency dependency, final Engine engine) throws Exception {
    log.debug("Analyze: {}", dependency);

    ScannedComponent component = dependency.getComponent();
    Component model = component.getModel();

    // TODO: this should be a source identifier for nuget (maybe?)
    NugetIdentifier id = new NugetIdentifier(model);

    dependency.setName(id.packageId);
    // Package id and version are joined with a colon; for example, id "Foo.Bar" with version "2.0"
    // gives "Foo.Bar:2.0".
    dependency.setPackagePath(String.format("%s:%s", id.packageId, id.version));
    dependency.setVersion(id.version);

    // inject some evidence, where real analyzers should have found something
    dependency.addEvidence(EvidenceType.VENDOR, NEXUS_IQ_SOURCE, "name", id.packageId, Confidence.HIGH);
    // The package id stands in for both vendor and product, since the model gives no separate
    // vendor.
    dependency.addEvidence(EvidenceType.PRODUCT, NEXUS_IQ_SOURCE, "name", id.packageId, Confidence.HIGH);
    dependency.addEvidence(EvidenceType.VERSION, NEXUS_IQ_SOURCE, "version", id.version, Confidence.HIGH);
  }
}
