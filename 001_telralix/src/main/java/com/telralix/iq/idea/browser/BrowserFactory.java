/*
 * Creates browsers for a server URI; getInstance returns the application-wide BrowserFactoryImpl
 * service.
 */
package com.telralix.iq.idea.browser;

import com.intellij.openapi.components.ServiceManager;

import java.net.URI;

public interface BrowserFactory {
  Browser create(final URI iqServerUri);

  static BrowserFactory getInstance() {
    return ServiceManager.getService(BrowserFactoryImpl.class);
  }
}
