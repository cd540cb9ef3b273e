/*
 * A Navigatable bound to one Component that opens the project settings for that component's
 * module. When the component has a library entry, the module's dependency settings open on that
 * entry; otherwise only the module's library settings open. Both capability checks return true for
 * every instance, so the platform always offers navigation.
 */
package com.telralix.iq.idea.ui;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ui.configuration.ProjectSettingsService;
import com.intellij.pom.Navigatable;
import com.telralix.iq.idea.components.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens the right panel to navigate to the dependency.
 *
 */
public class NavigateToComponent
    implements Navigatable
{
  private static final Logger log = LoggerFactory.getLogger(NavigateToComponent.class);

  private final Component component;

  public NavigateToComponent(final Component component) {
    this.component = component;
  }

  @Override
  public void navigate(boolean requestFocus) {
    Module module = this.component.getModule();
    if (this.component.getLibraryEntry() != null) {
      log.debug("Navigate to dependency-entry: {}", this.component.getLibraryEntry());
      ProjectSettingsService.getInstance(module.getProject())
          .openModuleDependenciesSettings(module, this.component.getLibraryEntry());
    }
    else {
      log.debug("Navigate to settings of module: {}", module.getName());
      ProjectSettingsService.getInstance(module.getProject()).openModuleLibrarySettings(module);
    }
  }

  /**
   * The result does not depend on whether a library entry exists, because the fallback branch in
   * navigate() still has somewhere to go.
   */
  @Override
  public boolean canNavigate() {
    return true;
  }

  @Override
  public boolean canNavigateToSource() {
    return true;
  }
}
