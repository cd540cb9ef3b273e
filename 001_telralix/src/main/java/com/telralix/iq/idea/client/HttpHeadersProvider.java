/*
 * Builds the default headers sent to the server: an optional basic Authorization header, a client
 * user-agent header and a client instance id header. get caches these as a name-to-value map built
 * with the credentials from application settings. Any call to getDefaultHeaders clears that cache,
 * so the next get rebuilds it.
 */
package com.telralix.iq.idea.client;

import com.google.common.base.Charsets;
import com.google.common.io.BaseEncoding;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.telralix.iq.idea.config.ApplicationSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpHeaders;
import org.apache.http.message.BasicHeader;

@Service
public final class HttpHeadersProvider
{
  private Map<String, String> headerMap;

  public static HttpHeadersProvider getInstance() {
    return ApplicationManager.getApplication().getService(HttpHeadersProvider.class);
  }

  public Map<String, String> get() {
    // getDefaultHeaders sets headerMap to null, so the new map is stored only after it returns.
    if (headerMap == null) {
      Map<String, String> map = new HashMap<>();
      List<Header> defaultHeaders = getDefaultHeaders(null, null);
      for (Header header : defaultHeaders) {
        map.put(header.getName(), header.getValue());
      }
      this.headerMap = map;
    }
    return headerMap;
  }

  public List<Header> getDefaultHeaders(final String username, final String password) {
    List<Header> headerList = new ArrayList<>(3);
    addAuthorizationHeader(headerList, username, password);
    addUserAgentHeader(headerList);
    addInstanceIdHeader(headerList);
    this.headerMap = null;
    return headerList;
  }

  private void addAuthorizationHeader(List<Header> headerList, final String username, final String password) {
    String credentials = null;
    // Explicit credentials are used only when both are non-blank. Otherwise the settings supply
    // them, with "-:-" when their state is null. An unconfigured application gets no Authorization
    // header, leaving a list of two headers.
    if (StringUtils.isNotBlank(username) && StringUtils.isNotBlank(password)) {
      credentials = username + ":" + password;
    }
    else {
      ApplicationSettings applicationSettings = ApplicationSettings.getInstance();
      if(applicationSettings.isConfigured()) {
        ApplicationSettings.Configuration config = applicationSettings.getState();
        credentials = config == null ? "-:-" : config.getUsername()+":"+config.getPassword();
      }
    }
    if (StringUtils.isNotBlank(credentials)) {
      // The value is "Basic " followed by the base64 of the US-ASCII bytes of "username:password".
      headerList.add(new BasicHeader(HttpHeaders.AUTHORIZATION,"Basic " + BaseEncoding.base64().encode(credentials.getBytes(Charsets.US_ASCII))));
    }
  }

  private void addUserAgentHeader(List<Header> headerList) {
    headerList.add(new BasicHeader("X-CLM-Client-User-Agent", UserAgentProvider.getInstance().get()));
  }

  private void addInstanceIdHeader(List<Header> headerList) {
    headerList.add(new BasicHeader("X-CLM-Client-Instance-Id", InstanceIdProvider.getInstanceId()));
  }
}
