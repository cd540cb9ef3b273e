/*
 * Builds a new header map on each call. It holds the user agent under both the standard User-Agent
 * name and X-CLM-Client-User-Agent, plus a Basic Authorization header once the project is
 * configured.
 */
package com.telralix.iq.idea.client;

import com.google.common.base.Charsets;
import com.google.common.io.BaseEncoding;
import com.google.common.net.HttpHeaders;
import com.intellij.openapi.project.Project;
import com.telralix.iq.idea.config.ProjectSettings;
import com.telralix.iq.idea.util.ProjectComponentSupport;

import java.util.HashMap;
import java.util.Map;

/**
 * Generates HTTP headers for a project.
 */
public class HttpHeadersProvider
    extends ProjectComponentSupport {
  private final ProjectSettings projectSettings;

  private final UserAgentProvider userAgentProvider;

  public HttpHeadersProvider(final Project project, final ProjectSettings projectSettings, final UserAgentProvider userAgentProvider) {
    super(project);
    this.projectSettings = projectSettings;
    this.userAgentProvider = userAgentProvider;
  }

  public Map<String, String> get() {
    Map<String, String> headers = new HashMap<>();

    headers.put(HttpHeaders.USER_AGENT, userAgentProvider.get());

    headers.put("X-CLM-Client-User-Agent", userAgentProvider.get());

    if (projectSettings.isConfigured()) {
      ProjectSettings.Configuration config = projectSettings.getConfiguration();
      // Encoded as username:password in US-ASCII, then Base64. For example, "a:b" becomes "YTpi".
      // Characters outside ASCII become "?" before encoding.
      String credentials = (config.getUsername() + ":" + config.getPassword());
      credentials = BaseEncoding.base64().encode(credentials.getBytes(Charsets.US_ASCII));
      headers.put(HttpHeaders.AUTHORIZATION, "Basic " + credentials);
    }

    // header names only; values may carry credentials
    log.debug("HTTP headers: {}", headers.keySet());
    
    return headers;
  }
}
