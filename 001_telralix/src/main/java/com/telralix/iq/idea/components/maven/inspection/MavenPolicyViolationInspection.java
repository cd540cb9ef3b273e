/*
 * Flags dependency declarations in a Maven POM that match components known to the components
 * panel, putting a warning on each matching artifact id element. checkFileElement looks up the
 * panel for the file's project and only continues when the panel exists and reports ready. It then
 * checks the managed dependencies first and the ordinary dependencies second, and both go through
 * one shared loop. That loop looks up each artifact id under the "maven" format and builds a
 * message from the matched component's threat level. A warning is added only when that message is
 * non-null.
 */
package com.telralix.iq.idea.components.maven.inspection;

import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.project.Project;
import com.intellij.util.xml.DomFileElement;
import com.intellij.util.xml.highlighting.DomElementAnnotationHolder;
import com.intellij.util.xml.highlighting.DomElementsInspection;
import com.telralix.iq.idea.components.Component;
import com.telralix.iq.idea.components.ThreatLevel;
import com.telralix.iq.idea.ui.ComponentsPanel;
import com.telralix.iq.idea.ui.NexusIQToolWindowFactory;
import com.telralix.iq.idea.util.CodeInspectionUtil;

import java.util.List;
import java.util.Optional;

import org.jetbrains.idea.maven.dom.model.MavenDomDependency;
import org.jetbrains.idea.maven.dom.model.MavenDomProjectModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Code inspection for maven to highlight components with one or more policy violations.
 */
public class MavenPolicyViolationInspection extends DomElementsInspection<MavenDomProjectModel> {

  private static final Logger log = LoggerFactory.getLogger(MavenPolicyViolationInspection.class);


  public MavenPolicyViolationInspection() {

    super(MavenDomProjectModel.class);
  }

  @Override
  public void checkFileElement(final DomFileElement<MavenDomProjectModel> domFileElement,
                               final DomElementAnnotationHolder holder) {

    log.debug("Inspect file: {}", domFileElement.getFile().getOriginalFile().getVirtualFile().getCanonicalPath());

    final MavenDomProjectModel projectModel = domFileElement.getRootElement();
    final Project project = domFileElement.getManager().getProject();
    final ComponentsPanel componentsPanel = NexusIQToolWindowFactory.findComponentsPanel(project);

    // If the panel is missing or not ready, no lookups are made and the file gets no warnings on
    // this pass.
    if (componentsPanel != null && componentsPanel.isReady()) {
      checkManagedDependencies(projectModel, holder, componentsPanel);
      checkDependencies(projectModel, holder, componentsPanel);

    } else {
      log.debug("componentsPanel is null or not ready");
    }
  }

  private static void checkDependencies(final MavenDomProjectModel projectModel,
                                        final DomElementAnnotationHolder holder,
                                        final ComponentsPanel componentsPanel) {

    checkDependencies(projectModel.getDependencies().getDependencies(), holder, componentsPanel);
  }

  private static void checkManagedDependencies(final MavenDomProjectModel projectModel,
                                               final DomElementAnnotationHolder holder,
                                               final ComponentsPanel componentsPanel) {

    // Entries in the dependencyManagement section go through the same loop, so an artifact
    // declared there and again under dependencies is flagged at both places.
    checkDependencies(projectModel.getDependencyManagement().getDependencies().getDependencies(), holder,
        componentsPanel);
  }

  private static void checkDependencies(final List<MavenDomDependency> dependencies,
                                        final DomElementAnnotationHolder holder,
                                        final ComponentsPanel componentsPanel) {

    for (MavenDomDependency dependency : dependencies) {
      // The lookup uses only the artifact id: group id and version are never consulted, so two
      // dependencies with the same artifact id but different groups both match the same component.
      final String artifactId = dependency.getArtifactId().getStringValue();
      final Optional<Component> componentOptional =
          componentsPanel.locateComponent("maven", artifactId);

      componentOptional.ifPresent(component -> addProblem(dependency, holder, component.getThreatLevel()));
    }
  }

  private static void addProblem(final MavenDomDependency dependency, final DomElementAnnotationHolder holder,
                                 final ThreatLevel threatLevel) {

    // The message text depends on the threat level. A null result means this dependency gets no
    // problem at all.
    final String message = CodeInspectionUtil.getProblemContent("nexus-iq-maven",
        dependency.getArtifactId().getStringValue(), threatLevel);

    if (message != null) {
      // The warning is anchored on the artifactId element rather than the whole dependency, so
      // only that tag is highlighted.
      holder.createProblem(dependency.getArtifactId(), HighlightSeverity.WARNING, message);
    }
  }
}
