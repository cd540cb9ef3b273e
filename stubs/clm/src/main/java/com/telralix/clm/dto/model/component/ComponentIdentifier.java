// Stand-in for the IQ server's component identifier: a format (maven, npm, pypi, ...) and its coordinates.
package com.telralix.clm.dto.model.component;

import java.util.LinkedHashMap;
import java.util.Map;

public class ComponentIdentifier
{
  private String format;

  private Map<String, String> coordinates = new LinkedHashMap<>();

  public ComponentIdentifier() {
  }

  public ComponentIdentifier(String format, Map<String, String> coordinates) {
    this.format = format;
    this.coordinates = coordinates;
  }

  public static ComponentIdentifier createMavenCoordinates(String groupId, String artifactId, String version,
                                                           String classifier, String extension)
  {
    return create("maven", "groupId", groupId, "artifactId", artifactId, "version", version,
        "classifier", classifier, "extension", extension);
  }

  public static ComponentIdentifier createNpmCoordinates(String packageId, String version) {
    return create("npm", "packageId", packageId, "version", version);
  }

  public static ComponentIdentifier createPypiCoordinates(String name, String version, String qualifier,
                                                          String extension)
  {
    return create("pypi", "name", name, "version", version, "qualifier", qualifier, "extension", extension);
  }

  private static ComponentIdentifier create(String format, String... keysAndValues) {
    Map<String, String> coordinates = new LinkedHashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      if (keysAndValues[i + 1] != null) {
        coordinates.put(keysAndValues[i], keysAndValues[i + 1]);
      }
    }
    return new ComponentIdentifier(format, coordinates);
  }

  public ComponentIdentifier createAlternativeVersion(String version) {
    Map<String, String> copy = new LinkedHashMap<>(coordinates);
    copy.put("version", version);
    return new ComponentIdentifier(format, copy);
  }

  public String getFormat() {
    return format;
  }

  public Map<String, String> getCoordinates() {
    return coordinates;
  }

  public String get(String key) {
    return coordinates == null ? null : coordinates.get(key);
  }
}
