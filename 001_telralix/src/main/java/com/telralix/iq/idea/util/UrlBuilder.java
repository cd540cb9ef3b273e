/*
 * Assembles a URL string from a base URL, a path and query parameters collected through chained
 * setters, then joins them in build() with one slash between base and path.
 */
package com.telralix.iq.idea.util;

import com.google.common.base.Preconditions;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.escape.Escaper;
import com.google.common.net.UrlEscapers;

import java.util.Iterator;
import java.util.Map;

public class UrlBuilder
{
  private String baseUrl;

  private String path;

  /**
   * Keeps insertion order and allows repeated names, but an identical name and value pair is
   * stored only once.
   */
  private final Multimap<String, Object> parameters = LinkedHashMultimap.create();

  public UrlBuilder baseUrl(final String baseUrl) {
    this.baseUrl = baseUrl;
    return this;
  }

  public UrlBuilder path(final String path) {
    this.path = path;
    return this;
  }

  public UrlBuilder parameter(final String name, final Object value) {
    // Values are kept as objects and turned into text only in build() via String.valueOf, so a
    // null value appears as "null".
    parameters.put(name, value);
    return this;
  }

  public String build() {
    // Both must be set before building, otherwise IllegalStateException is thrown.
    Preconditions.checkState(baseUrl != null, "Missing: baseUrl");
    Preconditions.checkState(path != null, "Missing: path");

    StringBuilder buff = new StringBuilder();

    if (baseUrl.endsWith("/")) {
      buff.append(baseUrl.substring(0, baseUrl.length()-1));
    }
    else {
      buff.append(baseUrl);
    }

    if (!path.startsWith("/")) {
      buff.append("/");
    }
    buff.append(path);

    if (!parameters.isEmpty()) {
      buff.append('?');
      // Only values are escaped; names are appended as given, and the form escaper writes a space
      // as '+'.
      Escaper escaper = UrlEscapers.urlFormParameterEscaper();
      Iterator<Map.Entry<String, Object>> iter = parameters.entries().iterator();
      while (iter.hasNext()) {
        Map.Entry<String, Object> entry = iter.next();
        buff
            .append(entry.getKey())
            .append('=')
            .append(escaper.escape(String.valueOf(entry.getValue())));

        // Adds '&' only between entries, so none trails the last parameter.
        if (iter.hasNext()) {
          buff.append('&');
        }
      }
    }

    return buff.toString();
  }
}
