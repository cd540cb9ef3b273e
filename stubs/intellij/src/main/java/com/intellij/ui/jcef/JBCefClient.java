// Stand-in for the IntelliJ platform's JBCefClient: a browser's JCEF handlers; load handlers hear of each finished load (the stand-in follows no links, so request handlers are never asked).
package com.intellij.ui.jcef;

import com.intellij.openapi.Disposable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cef.browser.CefBrowser;
import org.cef.handler.CefLoadHandler;
import org.cef.handler.CefRequestHandler;

public class JBCefClient implements Disposable {
  private final List<CefLoadHandler> loadHandlers = new CopyOnWriteArrayList<>();

  public JBCefClient addLoadHandler(CefLoadHandler handler, CefBrowser browser) {
    loadHandlers.add(handler);
    return this;
  }

  public JBCefClient addRequestHandler(CefRequestHandler handler, CefBrowser browser) {
    return this;
  }

  void loadEnded(CefBrowser browser, int httpStatusCode) {
    for (CefLoadHandler handler : loadHandlers) {
      handler.onLoadEnd(browser, null, httpStatusCode);
    }
  }

  @Override
  public void dispose() {
    loadHandlers.clear();
  }
}
