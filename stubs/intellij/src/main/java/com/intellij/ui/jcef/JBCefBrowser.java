// Stand-in for the IntelliJ platform's JBCefBrowser: shows pages and HTML in a Swing editor pane; with no native browser, page scripts do not run.
package com.intellij.ui.jcef;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.io.IOException;
import java.lang.reflect.Proxy;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

import org.cef.browser.CefBrowser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JBCefBrowser implements Disposable {
  private static final Logger log = LoggerFactory.getLogger(JBCefBrowser.class);

  private final JEditorPane pane = new JEditorPane();
  private final JComponent component = new JScrollPane(pane);
  private final JBCefClient client = new JBCefClient();
  private volatile String url = "about:blank";

  /** The browser as JCEF's handlers see it: location, loading, reload; scripts are logged, not run. */
  private final CefBrowser cefBrowser = (CefBrowser) Proxy.newProxyInstance(CefBrowser.class.getClassLoader(),
      new Class<?>[]{CefBrowser.class}, (proxy, method, args) -> switch (method.getName()) {
        case "getURL" -> url;
        case "loadURL" -> {
          loadURL((String) args[0]);
          yield null;
        }
        case "reload" -> {
          loadURL(url);
          yield null;
        }
        case "executeJavaScript" -> {
          log.debug("No script engine; not run: {}", args[0]);
          yield null;
        }
        case "getUIComponent" -> component;
        case "hashCode" -> System.identityHashCode(proxy);
        case "equals" -> proxy == args[0];
        case "toString" -> "CefBrowser[" + url + "]";
        default -> throw new UnsupportedOperationException("CefBrowser." + method.getName());
      });

  public JBCefBrowser() {
    pane.setEditable(false);
    Disposer.register(this, client);
  }

  public JComponent getComponent() {
    return component;
  }

  public CefBrowser getCefBrowser() {
    return cefBrowser;
  }

  public JBCefClient getJBCefClient() {
    return client;
  }

  public void loadURL(String url) {
    this.url = url;
    // Pages that load report 200 and failures report 0, not the real HTTP status the platform
    // browser gives its load handlers.
    int status = 200;
    try {
      pane.setPage(url);
    }
    catch (IOException e) {
      log.warn("Cannot load {}: {}", url, e.toString());
      pane.setContentType("text/plain");
      pane.setText(e.toString());
      status = 0;
    }
    // Load handlers run on the caller's thread before loadURL returns, whereas JCEF loads
    // asynchronously and calls onLoadEnd later.
    client.loadEnded(cefBrowser, status);
  }

  public void loadHTML(String html) {
    url = "about:blank";
    pane.setContentType("text/html");
    pane.setText(html);
    client.loadEnded(cefBrowser, 200);
  }

  @Override
  public void dispose() {
  }
}
