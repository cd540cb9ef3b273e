/*
 * Flags npm dependencies in package.json that match a scanned component by registering an
 * inspection problem on the dependency's JSON property. buildVisitor accepts only package.json
 * files and returns the empty visitor for any other file. The visitor reads the project's
 * components panel once, when it is built. If that panel is absent or not ready, the visitor stays
 * inactive for the whole pass. Each property inside a dependencies or devDependencies object is
 * looked up by name under npm, and the found component's threat level decides the problem text.
 */
package com.telralix.iq.idea.components.node.inspection;

import com.google.common.collect.ImmutableSet;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.json.psi.JsonElementVisitor;
import com.intellij.json.psi.JsonProperty;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.telralix.iq.idea.components.Component;
import com.telralix.iq.idea.components.ThreatLevel;
import com.telralix.iq.idea.ui.ComponentsPanel;
import com.telralix.iq.idea.ui.NexusIQToolWindowFactory;
import com.telralix.iq.idea.util.CodeInspectionUtil;

import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NodePolicyViolationInspection
    extends LocalInspectionTool
{
  private static final Logger log = LoggerFactory.getLogger(NodePolicyViolationInspection.class);

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    if (!PackageJsonUtil.isPackageJsonFile(holder.getFile())) {
      return PsiElementVisitor.EMPTY_VISITOR;
    }
    return new JsonInspectElementVisitor(holder.getFile(), holder);
  }

  /**
   * Visitor to find node dependencies (devDependencies/dependencies) in package.json files
   */
  private static class JsonInspectElementVisitor
      extends JsonElementVisitor
  {
    private final ProblemsHolder holder;

    private final ComponentsPanel componentsPanel;

    private final boolean active;

    /**
     * Compared with the name of the property that holds a dependency's enclosing object, so other
     * sections such as scripts are never inspected.
     */
    private static final Set<String> dependencySections = ImmutableSet.of("dependencies", "devDependencies");

    public JsonInspectElementVisitor(@NotNull final PsiFile psiFile, @NotNull final ProblemsHolder holder) {
      this.holder = holder;
      VirtualFile vf = psiFile.getOriginalFile().getVirtualFile();
      log.debug("Inspect file: {}", vf.getCanonicalPath());
      Project project = psiFile.getProject();
      componentsPanel = NexusIQToolWindowFactory.findComponentsPanel(project);
      // Readiness is checked only here, so a panel that becomes ready later affects the next
      // visitor built, not this one.
      if (componentsPanel == null || !componentsPanel.isReady()) {
        log.debug("componentsPanel is null or not ready");
        active = false;
      }
      else {
        active = true;
      }
    }

    @Override
    public void visitProperty(@NotNull JsonProperty node) {
      //quickly skip inspection if we don't have CI data
      if (!active) {
        return;
      }
      // An empty Optional from the lookup means nothing is reported for that dependency.
      if (isDependency(node)) {
        Optional<Component> optional = componentsPanel.locateComponent("npm", node.getName());
        optional.ifPresent(it -> addProblem(node, it.getThreatLevel()));
      }
      super.visitProperty(node);
    }

    private boolean isDependency(JsonProperty node) {
      // filter non-dependency sections
      PsiElement parent;
      // Walks two levels up: a dependency's parent is the JSON object and its grandparent the
      // section property. For example, lodash in {"dependencies": {"lodash": "^4.0.0"}} reaches
      // dependencies and returns true, while a top-level property's grandparent is not a
      // JsonProperty, so it returns false.
      if ((parent = node.getParent()) != null) {
        if ((parent = parent.getParent()) instanceof JsonProperty) {
          JsonProperty jsonProp = (JsonProperty) parent;
          return dependencySections.contains(jsonProp.getName());
        }
      }
      return false;
    }

    private void addProblem(final JsonProperty property, final ThreatLevel threatLevel) {
      String content = CodeInspectionUtil.getProblemContent("nexus-iq-node", property.getName(), threatLevel);
      // A null text from CodeInspectionUtil leaves the property unmarked.
      if (content != null) {
        holder.registerProblem(property, content);
      }
    }
  }
}
