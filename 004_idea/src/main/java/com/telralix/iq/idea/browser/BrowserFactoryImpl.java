/*
 * Makes sure the JavaFX classes can be loaded before any browser is built, then hands out browser
 * instances. At component initialization it probes for a JavaFX class. If the class is missing, it
 * appends the runtime jar under the running Java home to the plugin class loader and probes again,
 * throwing if JavaFX is still absent. Each create call first asks the HTTP helper to apply proxy
 * settings for JavaFX, then returns a new browser.
 */
package com.telralix.iq.idea.browser;

import com.google.common.base.Throwables;
import com.intellij.ide.plugins.cl.PluginClassLoader;
import com.telralix.iq.idea.client.HttpConfigurableHelper;
import com.telralix.iq.idea.util.ApplicationComponentSupport;

import java.io.File;
import java.net.MalformedURLException;

/**
 * {@link BrowserFactory} implementation.
 *
 * Noop if Java FX is already installed.
 */
public class BrowserFactoryImpl
    extends ApplicationComponentSupport
    implements BrowserFactory
{
  private final HttpConfigurableHelper httpConfigurableHelper;

  public BrowserFactoryImpl(final HttpConfigurableHelper httpConfigurableHelper) {
    this.httpConfigurableHelper = httpConfigurableHelper;
  }

  @Override
  public void initComponent() {
    if (!isFxAvailable()) {
      // ensure that FX jar is on our class-path
      File javaHome = new File(System.getProperty("java.home"));
      // TODO: does this work on a mac?
      File file = new File(javaHome, "lib/jfxrt.jar");
      if (file.exists()) {
        log.info("Adding JavaFX runtime to plugin class-path: {}", file);
        try {
          // The cast fails with ClassCastException if another kind of loader loaded this class;
          // addURL only affects classes loaded through this loader afterwards, which is why the
          // probe is repeated below.
          PluginClassLoader cl = (PluginClassLoader) getClass().getClassLoader();
          cl.addURL(file.toURI().toURL());
        }
        catch (MalformedURLException e) {
          throw Throwables.propagate(e);
        }
      }

      // check again
      if (!isFxAvailable()) {
        // Reached when the jar is absent, or when adding it still left the class unloadable.
        throw new IllegalStateException("JavaFX environment is not available");
      }
    }
  }

  /**
   * Check if the JavaFX environment is available.
   */
  private boolean isFxAvailable() {
    try {
      getClass().getClassLoader().loadClass("javafx.application.Platform");
      return true;
    }
    catch (ClassNotFoundException e) {
      // Logged at warn even on the first probe, so a successful fallback still leaves this warning
      // in the log.
      log.warn("JavaFX environment appears to be missing", e);
      return false;
    }
  }

  @Override
  public Browser create() {
    httpConfigurableHelper.setJavaFxProxyIfNeeded();
    return new BrowserImpl();
  }
}
