/*
 * Action that opens the POM of the selected component's artifact. update makes it visible only
 * when such a file resolves, and actionPerformed repeats the lookup before opening the file.
 */
package com.telralix.iq.idea.components.maven;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.telralix.iq.idea.components.AggregateComponent;
import com.telralix.iq.idea.components.Component;
import com.telralix.iq.idea.ui.ViewComponentDetailsAction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.idea.maven.navigator.MavenNavigationUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * "Open Maven POM" action.
 */
public class OpenMavenPomAction extends AnAction {

  private static final Logger log = LoggerFactory.getLogger(OpenMavenPomAction.class);

  @Override
  public void actionPerformed(@NotNull final AnActionEvent event) {
    Component component = ViewComponentDetailsAction.selectedComponent(event);
    // Either a null selection or a null project ends the action, because opening the file needs
    // both.
    if (component == null || event.getProject() == null) {
      log.debug("No component selected");
      return;
    }

    VirtualFile file = findPomFile(event.getProject(), component);
    if (file == null) {
      return;
    }
    log.debug("Opening Maven POM file: {}", file);

    new OpenFileDescriptor(event.getProject(), file).navigate(true);
  }

  private static VirtualFile findPomFile(final Project project, Component component) {
    // For an aggregate, only its first member is used; an aggregate with no members gives null and
    // so no file.
    if (component instanceof AggregateComponent) {
      AggregateComponent aggregateComponent = (AggregateComponent) component;
      component = aggregateComponent.getMembers().stream().findFirst().orElse(null);
    }

    if (component instanceof MavenComponent) {
      MavenComponent mavenComponent = (MavenComponent) component;
      if (mavenComponent.getMavenArtifact() != null) {
        // Resolves the POM file of the artifact from its MavenId, which is the dependency's own
        // POM and not the module's POM.
        return MavenNavigationUtil.getArtifactFile(project, mavenComponent.getMavenArtifact().getMavenId());
      }
    }
    return null;
  }

  @Override
  public void update(@NotNull final AnActionEvent event) {
    Component component = ViewComponentDetailsAction.selectedComponent(event);
    // Recomputed on every update; a null component, or a component that is not a Maven one, hides
    // the action.
    event.getPresentation().setVisible(findPomFile(event.getProject(), component) != null);
  }

  @NotNull
  public ActionUpdateThread getActionUpdateThread() {
    // Runs update on a background thread, so the file lookup above does not block the EDT.
    return ActionUpdateThread.BGT;
  }
}
