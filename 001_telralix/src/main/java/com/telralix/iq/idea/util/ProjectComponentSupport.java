/*
 * Base for project-level components that keeps the project passed to its constructor. Each
 * subclass gets a logger and a component name from its runtime class. Every project lifecycle
 * callback and dispose does nothing, so subclasses override only the ones they use.
 */
package com.telralix.iq.idea.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link ProjectComponent} support.
 *
 */
public abstract class ProjectComponentSupport
    implements ProjectComponent, Disposable
{
  @NonNls
  protected final Logger log = LoggerFactory.getLogger(getClass());

  protected final Project project;

  protected ProjectComponentSupport(final Project project) {
    this.project = project;
  }

  @NotNull
  @Override
  public String getComponentName() {
    return getClass().getName();
  }

  @Override
  public void initComponent() {
    // empty
  }

  @Override
  public void disposeComponent() {
    // empty
  }

  @Override
  public void projectOpened() {
    // empty
  }

  @Override
  public void projectClosed() {
    // empty
  }

  @Override
  public void dispose() {
    // empty
  }
}
