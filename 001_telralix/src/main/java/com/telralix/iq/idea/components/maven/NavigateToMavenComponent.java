/*
 * Builds an IDE navigatable for a component on first use and forwards navigation to it. It points
 * to the dependency entry in the module's POM, or to the POM itself when the component has no
 * artifact.
 */
package com.telralix.iq.idea.components.maven;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;

import org.jetbrains.idea.maven.model.MavenArtifact;
import org.jetbrains.idea.maven.navigator.MavenNavigationUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Navigates to maven component.
 */
public class NavigateToMavenComponent implements Navigatable {

  private static final Logger log = LoggerFactory.getLogger(NavigateToMavenComponent.class);

  /**
   * Null until getNavigatable first runs; after that it is reused for every call.
   */
  private Navigatable delegate;
  private final MavenComponent component;

  public NavigateToMavenComponent(final MavenComponent component) {
    this.component = component;
  }

  private Navigatable getNavigatable() {
    if (delegate == null) {
      Module module = component.getModule();
      VirtualFile virtualFile = component.getMavenProject().getFile();
      if (component.getMavenArtifact() != null) {
        MavenArtifact artifact = component.getMavenArtifact();
        log.debug("Navigate to dependency usage: {} in module: {}", artifact, module.getName());
        // A transitive artifact is not declared in the POM, so navigation targets the source
        // artifact that pulls it in.
        if (component.isTransitive()) {
          // navigate to the source - instead of the transitive dependency
          artifact = component.getTransitiveSource();
        }
        delegate = MavenNavigationUtil.createNavigatableForDependency(module.getProject(), virtualFile, artifact);
      } else {
        log.debug("Navigate to pom: {} of module: {}", virtualFile, module.getName());
        delegate = MavenNavigationUtil.createNavigatableForPom(module.getProject(), virtualFile);
      }
    }
    return delegate;
  }

  @Override
  public void navigate(boolean requestFocus) {
    getNavigatable().navigate(requestFocus);
  }

  @Override
  public boolean canNavigate() {
    // Always true, without building the delegate; canNavigateToSource is the check that builds it.
    return true;
  }

  @Override
  public boolean canNavigateToSource() {
    return getNavigatable() != null && getNavigatable().canNavigateToSource();
  }
}
