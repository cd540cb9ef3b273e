package com.telralix.iq.idea.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ApplicationComponent;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Support for {@link ApplicationComponent}.
 *
 * The {@link #initComponent} and {@link #disposeComponent} methods do nothing by default.
 */
public abstract class ApplicationComponentSupport
    implements ApplicationComponent, Disposable
{
  /**
   * Logger.
   */
  protected final Logger log = LoggerFactory.getLogger(getClass());

  @Override
  @NotNull
  public String getComponentName() {
    // Uses the runtime class name, so each subclass gets its own component name without overriding
    // this.
    return getClass().getName();
  }

  @Override
  public void initComponent() { }

  @Override
  public void disposeComponent() { }

  /**
   * Also a no-op unless a subclass overrides it.
   */
  @Override
  public void dispose() { }
}
