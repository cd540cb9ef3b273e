/*
 * Application component that makes JavaFX loadable by the plugin's class loader before handing out
 * BrowserImpl instances. On init, if the JavaFX platform class cannot be loaded, it appends
 * lib/jfxrt.jar from the running JRE to the plugin class loader. It then probes again and throws
 * IllegalStateException if JavaFX is still missing.
 */
package com.telralix.iq.idea.browser;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.intellij.ide.plugins.cl.PluginClassLoader;
import com.intellij.openapi.application.ApplicationManager;
import com.telralix.iq.idea.util.ApplicationComponentSupport;
import com.telralix.iq.idea.util.ComponentHelper;

import java.io.File;
import java.net.MalformedURLException;

/**
 * {@link Browser} factory.
 */
public class BrowserFactory
    extends ApplicationComponentSupport
{
  @Override
  public void initComponent() {
    if (!isFxAvailable()) {
      // if FX can not be loaded, add the jfxrt.jar from java.home to the plugin's class-path
      File JAVA_HOME = new File(System.getProperty("java.home"));
      File jfxrt = new File(JAVA_HOME, "lib/jfxrt.jar");
      if (jfxrt.exists()) {
        log.info("Adding JavaFX runtime to plugin class-path: {}", jfxrt);
        try {
          PluginClassLoader cl = (PluginClassLoader) getClass().getClassLoader();
          cl.addURL(jfxrt.toURI().toURL());
        }
        catch (MalformedURLException e) {
          throw Throwables.propagate(e);
        }
      }

      // Reached even when jfxrt.jar is absent, so init fails instead of leaving browsers to break
      // later.
      Preconditions.checkState(isFxAvailable(), "JavaFX environment is not available");
    }
  }

  private boolean isFxAvailable() {
    try {
      // Probes through the same loader that addURL extended, so the recheck sees the added jar.
      getClass().getClassLoader().loadClass("javafx.application.Platform");
      return true;
    }
    catch (ClassNotFoundException e) {
      log.warn("JavaFX environment appears to be missing", e);
      return false;
    }
  }

  public Browser create() {
    return new BrowserImpl();
  }

  public static BrowserFactory getInstance() {
    return ComponentHelper.requireComponent(ApplicationManager.getApplication(), BrowserFactory.class);
  }
}
