/*
 * Describes an embedded web view that other code loads pages into, runs scripts in and connects to
 * Java through named page functions. Callbacks are collected with addFunction and made callable
 * from the page by registerFunctions. Disposing releases the view.
 */
package com.telralix.iq.idea.browser;

import com.intellij.openapi.Disposable;

import java.net.URI;

import javax.swing.JComponent;

import org.cef.handler.CefLoadHandler;
import org.cef.handler.CefRequestHandler;

public interface Browser extends Disposable {

  JComponent getPanel();

  boolean isLoaded();

  void open(final URI url);

  void run(final String script);

  void run(final String script, final Object... args);

  void reload();

  URI getLocation();

  void setLoadHandler(final CefLoadHandler loadHandler);

  void addFunction(final String name, final FunctionCallback callback);

  void setRequestHandler(final CefRequestHandler requestHandler);

  void registerFunctions();

  void loadContent(String content);

  interface FunctionCallback {
    void invoke(final Object[] args);
  }
}
