// Stand-in for the goodies package URL builder; null parts and null qualifier values are left out.
package org.sonatype.goodies.packageurl;

import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nullable;

public class PackageUrlBuilder
{
  private String type;

  private String namespace;

  private String name;

  private String version;

  private final Map<String, String> qualifiers = new TreeMap<>();

  private String subpath;

  public PackageUrlBuilder type(final String type) {
    this.type = type;
    return this;
  }

  public PackageUrlBuilder namespace(@Nullable final String namespace) {
    this.namespace = namespace;
    return this;
  }

  public PackageUrlBuilder name(@Nullable final String name) {
    this.name = name;
    return this;
  }

  public PackageUrlBuilder version(@Nullable final String version) {
    this.version = version;
    return this;
  }

  public PackageUrlBuilder qualifier(final String key, @Nullable final String value) {
    if (value != null) {
      qualifiers.put(key, value);
    }
    return this;
  }

  public PackageUrlBuilder qualifiers(final Map<String, String> values) {
    values.forEach(this::qualifier);
    return this;
  }

  public PackageUrlBuilder subpath(@Nullable final String subpath) {
    this.subpath = subpath;
    return this;
  }

  public PackageUrl build() {
    return new PackageUrl(type, namespace, name, version, qualifiers, subpath);
  }
}
