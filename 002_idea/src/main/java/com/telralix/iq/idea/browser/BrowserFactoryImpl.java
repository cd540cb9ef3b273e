/*
 * Creates browsers and, when the component starts, makes sure JavaFX classes can be loaded. If the
 * plugin class loader cannot find them, the jfxrt.jar of the running Java home is appended to that
 * loader and the probe repeats. Startup fails with IllegalStateException when JavaFX is still
 * missing.
 */
package com.telralix.iq.idea.browser;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.intellij.ide.plugins.cl.PluginClassLoader;
import com.telralix.iq.idea.util.ApplicationComponentSupport;

import java.io.File;
import java.net.MalformedURLException;

/**
 * JavaFX-based {@link BrowserFactory}.
 *
 */
public class BrowserFactoryImpl
    extends ApplicationComponentSupport
    implements BrowserFactory
{
  @Override
  public void initComponent() {
    if (!isFxAvailable()) {
      // attempt to add runtime jar automatically
      File jfx = new File(new File(System.getProperty("java.home")), "lib/jfxrt.jar");
      if (jfx.exists()) {
        log.info("Adding JavaFX runtime to plugin class-path: {}", jfx);
        try {
          // The cast expects the plugin's own loader to be a PluginClassLoader; addURL lets the
          // second probe see the jar.
          PluginClassLoader cl = (PluginClassLoader) getClass().getClassLoader();
          cl.addURL(jfx.toURI().toURL());
        }
        catch (MalformedURLException e) {
          throw Throwables.propagate(e);
        }
      }
      Preconditions.checkState(isFxAvailable(), "JavaFX environment is not available");
    }
  }

  /**
   * Returns {@code true} if the JavaFX runtime is present and available to use.
   */
  private boolean isFxAvailable() {
    try {
      // Each failed probe logs a warning, so a runtime that is still missing logs twice during
      // initComponent.
      getClass().getClassLoader().loadClass("javafx.application.Platform");
      return true;
    }
    catch (ClassNotFoundException e) {
      log.warn("JavaFX environment appears to be missing", e);
      return false;
    }
  }

  @Override
  public Browser create() {
    return new BrowserImpl();
  }
}
