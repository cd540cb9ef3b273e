/*
 * Base for application-level components: initComponent, disposeComponent and dispose do nothing,
 * so subclasses override only what they need. Each instance gets a logger and a component name,
 * both taken from its runtime subclass.
 */
package com.telralix.iq.idea.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ApplicationComponent;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link ApplicationComponent} support.
 *
 */
public abstract class ApplicationComponentSupport
    implements ApplicationComponent, Disposable
{
  protected final Logger log = LoggerFactory.getLogger(getClass());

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
  public void dispose() {
    // empty
  }
}
