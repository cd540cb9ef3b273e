// Stand-in for the IntelliJ platform's BrowserUtil: opens a URL in the desktop's browser.
package com.intellij.ide;

import java.awt.Desktop;
import java.net.URI;

import org.slf4j.LoggerFactory;

public class BrowserUtil {
  public static void browse(String url) {
    try {
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
        Desktop.getDesktop().browse(URI.create(url));
        return;
      }
    }
    catch (Exception e) {
      LoggerFactory.getLogger(BrowserUtil.class).warn("Cannot open {}", url, e);
      return;
    }
    // Unlike the platform, no browser command is tried; it only logs.
    LoggerFactory.getLogger(BrowserUtil.class).info("No browser to open {}", url);
  }

  public static void open(String url) {
    browse(url);
  }
}
