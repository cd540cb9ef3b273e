// Stand-in for the Python plug-in's PyPackage: an installed package, where it is installed and what it requires.
package com.jetbrains.python.packaging;

import java.util.List;

public class PyPackage {
  private final String name;
  private final String version;
  private final String location;
  private final List<PyRequirement> requirements;

  public PyPackage(String name, String version, String location, List<PyRequirement> requirements) {
    this.name = name;
    this.version = version;
    this.location = location;
    this.requirements = requirements;
  }

  public String getName() {
    return name;
  }

  public String getVersion() {
    return version;
  }

  public String getLocation() {
    return location;
  }

  public List<PyRequirement> getRequirements() {
    return requirements;
  }

  @Override
  public String toString() {
    return name + " " + version;
  }
}
