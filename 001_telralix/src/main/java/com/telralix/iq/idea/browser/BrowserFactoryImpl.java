/*
 * Applies any proxy setting needed to reach the given server URI before each browser is created,
 * then returns a new JCEF-backed browser.
 */
package com.telralix.iq.idea.browser;

import com.intellij.openapi.components.Service;
import com.telralix.iq.idea.client.HttpConfigurableHelper;

import java.net.URI;

@Service
public final class BrowserFactoryImpl implements BrowserFactory {
  @Override
  public Browser create(final URI iqServerUri) {
    HttpConfigurableHelper.getInstance().setProxyIfNeeded(iqServerUri);
    return new JcefBrowserImpl();
  }
}
