/*
 * Fills in Dependency-Check dependencies for scanned components whose identifier format is
 * "a-name". accept chooses the components, and doAnalyze builds an AnameIdentifier from the
 * component model. It copies the identifier's name and version onto the dependency and adds
 * high-confidence vendor, product and version evidence under the nexus-iq source.
 */
package com.telralix.iq.victoria.internal.evaluation.dc.analyzer;

import com.telralix.iq.victoria.internal.evaluation.dc.ScannedComponentDependency;
import com.telralix.iq.victoria.internal.iqserver.identifier.AnameIdentifier;
import com.telralix.iq.victoria.internal.report.ScannedComponent;
import com.telralix.iq.victoria.iqclient.api.Component;
import com.telralix.iq.victoria.iqclient.api.ComponentIdentifier;

import javax.inject.Named;

import org.owasp.dependencycheck.Engine;
import org.owasp.dependencycheck.dependency.Confidence;
import org.owasp.dependencycheck.dependency.EvidenceType;

/**
 * Analyzer for A-Name components.
 */
@Named
public class AnameComponentAnalyzer
    extends ScannedComponentAnalyzerSupport
{
  public AnameComponentAnalyzer() {
  }

  @Override
  protected boolean accept(final ScannedComponent component) {
    ComponentIdentifier identifier = component.getModel().getComponentIdentifier();
    // A component with no identifier is rejected rather than failing, and the format must match
    // "a-name" exactly, case included.
    return identifier != null && "a-name".equals(identifier.getFormat());
  }

  @Override
  protected void doAnalyze(final ScannedComponentDependency dependency, final Engine engine) throws Exception {
    log.debug("Analyze: {}", dependency);

    ScannedComponent component = dependency.getComponent();
    Component model = component.getModel();

    // TODO: this should be a source identifier for a-name (maybe?)
    AnameIdentifier id = new AnameIdentifier(model);

    dependency.setName(id.name);
    // Name and version are joined with a colon, so name "foo" with version "1.2" gives the package
    // path "foo:1.2".
    dependency.setPackagePath(String.format("%s:%s", id.name, id.version));
    dependency.setVersion(id.version);

    // inject some evidence, where real analyzers should have found something
    dependency.addEvidence(EvidenceType.VENDOR, NEXUS_IQ_SOURCE, "name", id.name, Confidence.HIGH);
    // The same name is used as both vendor and product evidence, because no separate vendor value
    // is taken from the model.
    dependency.addEvidence(EvidenceType.PRODUCT, NEXUS_IQ_SOURCE, "name", id.name, Confidence.HIGH);
    dependency.addEvidence(EvidenceType.VERSION, NEXUS_IQ_SOURCE, "version", id.version, Confidence.HIGH);
  }
}
