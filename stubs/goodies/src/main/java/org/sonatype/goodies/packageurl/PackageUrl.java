// Stand-in for the goodies package URL: pkg:type/namespace/name@version?qualifiers#subpath, with parse and value equality.
package org.sonatype.goodies.packageurl;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import static com.google.common.base.Preconditions.checkArgument;

public final class PackageUrl
{
  private final String type;

  @Nullable
  private final String namespace;

  @Nullable
  private final String name;

  @Nullable
  private final String version;

  private final SortedMap<String, String> qualifiers;

  @Nullable
  private final String subpath;

  PackageUrl(final String type, @Nullable final String namespace, @Nullable final String name,
             @Nullable final String version, final Map<String, String> qualifiers, @Nullable final String subpath)
  {
    this.type = Objects.requireNonNull(type);
    this.namespace = namespace;
    this.name = name;
    this.version = version;
    this.qualifiers = new TreeMap<>(qualifiers);
    this.subpath = subpath;
  }

  public static PackageUrlBuilder builder() {
    return new PackageUrlBuilder();
  }

  public static PackageUrl parse(final String text) {
    checkArgument(text.startsWith("pkg:"), "Not a package URL: %s", text);
    String rest = text.substring(4);
    String subpath = null;
    int index = rest.indexOf('#');
    if (index >= 0) {
      subpath = decode(rest.substring(index + 1));
      rest = rest.substring(0, index);
    }
    Map<String, String> qualifiers = new TreeMap<>();
    index = rest.indexOf('?');
    if (index >= 0) {
      for (String pair : rest.substring(index + 1).split("&")) {
        int eq = pair.indexOf('=');
        qualifiers.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
      }
      rest = rest.substring(0, index);
    }
    String version = null;
    index = rest.lastIndexOf('@');
    if (index >= 0) {
      version = decode(rest.substring(index + 1));
      rest = rest.substring(0, index);
    }
    index = rest.indexOf('/');
    checkArgument(index > 0, "Missing type: %s", text);
    String type = rest.substring(0, index);
    String path = rest.substring(index + 1);
    index = path.lastIndexOf('/');
    String namespace = index < 0 ? null : Arrays.stream(path.substring(0, index).split("/"))
        .map(PackageUrl::decode).collect(Collectors.joining("/"));
    String name = path.substring(index + 1);
    return new PackageUrl(type, namespace, name.isEmpty() ? null : decode(name), version, qualifiers, subpath);
  }

  public String getType() {
    return type;
  }

  @Nullable
  public String getNamespaceAsString() {
    return namespace;
  }

  @Nullable
  public String getName() {
    return name;
  }

  @Nullable
  public String getVersion() {
    return version;
  }

  @Override
  public String toString() {
    StringBuilder buff = new StringBuilder("pkg:").append(type).append('/');
    if (namespace != null) {
      for (String segment : namespace.split("/")) {
        buff.append(encode(segment)).append('/');
      }
    }
    if (name != null) {
      buff.append(encode(name));
    }
    if (version != null) {
      buff.append('@').append(encode(version));
    }
    if (!qualifiers.isEmpty()) {
      buff.append('?').append(qualifiers.entrySet().stream()
          .map(e -> e.getKey() + '=' + encode(e.getValue()))
          .collect(Collectors.joining("&")));
    }
    if (subpath != null) {
      buff.append('#').append(encode(subpath));
    }
    return buff.toString();
  }

  @Override
  public boolean equals(final Object o) {
    return o instanceof PackageUrl && toString().equals(o.toString());
  }

  @Override
  public int hashCode() {
    return toString().hashCode();
  }

  private static String encode(final String value) {
    try {
      return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
    }
    catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  private static String decode(final String value) {
    try {
      return URLDecoder.decode(value, "UTF-8");
    }
    catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }
}
