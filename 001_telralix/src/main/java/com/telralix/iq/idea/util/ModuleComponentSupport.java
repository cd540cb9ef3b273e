/*
 * Base for module-level components that keeps the module passed to its constructor. Each subclass
 * gets a logger and a component name from its runtime class. Every module or project lifecycle
 * callback and dispose does nothing, so subclasses override only the ones they use.
 */
package com.telralix.iq.idea.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleComponent;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link ModuleComponent} support.
 *
 */
public abstract class ModuleComponentSupport
    implements ModuleComponent, Disposable
{
  protected final Logger log = LoggerFactory.getLogger(getClass());

  protected final Module module;

  protected ModuleComponentSupport(final Module module) {
    this.module = module;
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
  public void moduleAdded() {
    // empty
  }

  @Override
  public void dispose() {
    // empty
  }
}
