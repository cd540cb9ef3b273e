/*
 * Builds a Python virtual environment without pip and fills its site-packages with hand-written
 * dist-info metadata. It registers the environment as an IDE SDK, makes it the project's SDK, and
 * then analyses the project. requests declares idna and an optional PySocks extra. The analysis
 * must report two packages, with idna reached through requests.
 */
package com.telralix.iq.idea.components.python;

import com.telralix.iq.idea.components.AnalysisFixture;
import com.telralix.iq.idea.components.Component;
import com.telralix.iq.idea.components.ComponentScope;
import com.telralix.iq.idea.components.ThreatLevel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PythonAnalysisTest
    extends AnalysisFixture
{
  /** The packages installed in the project's Python SDK (a venv), as the IDE stores the SDK. */
  @Test
  void analysesThePackagesOfThePythonSdk() throws Exception {
    Path venv = temp.resolve("venv");
    // --without-pip keeps the environment down to the packages the test writes itself.
    run(temp, "python3", "-m", "venv", "--without-pip", venv.toString());
    Path sitePackages;
    // lib holds a folder named after the Python version, which is not known in advance, so the
    // first entry is taken.
    try (var lib = Files.list(venv.resolve("lib"))) {
      sitePackages = lib.findFirst().orElseThrow().resolve("site-packages");
    }
    // PySocks is needed only with the socks extra and is never installed, so it must not appear
    // among the results.
    install(sitePackages, "requests", "2.25.0", "Requires-Dist: idna (<3,>=2.5)\nRequires-Dist: PySocks ; extra == 'socks'\n");
    install(sitePackages, "idna", "2.10", "");
    Files.createDirectories(config().resolve("options"));
    // Registers the venv in the application's SDK table under the name venv, with its interpreter
    // as home path; misc.xml below refers to it by that name.
    Files.writeString(config().resolve("options/jdk.table.xml"), "<application><component name=\"ProjectJdkTable\">"
        + "<jdk version=\"2\"><name value=\"venv\"/><type value=\"Python SDK\"/><homePath value=\"" + venv.resolve("bin/python")
        + "\"/></jdk></component></application>");
    // Creating project/.idea and taking its parent yields the project folder with its settings
    // folder already present.
    Path project = Files.createDirectories(temp.resolve("project/.idea")).getParent();
    Files.writeString(project.resolve(".idea/misc.xml"), "<project version=\"4\"><component name=\"ProjectRootManager\" "
        + "version=\"2\" project-jdk-name=\"venv\" project-jdk-type=\"Python SDK\"/></project>");

    List<Component> components = analyze(project);

    assertEquals(2, components.size(), components::toString);
    Component requests = find(components, "requests");
    assertEquals(2, requests.getMatchList().size(), "flavours");
    assertEquals(ThreatLevel.SEVERE, requests.getThreatLevel());
    assertEquals(ComponentScope.PYTHON_ALL, requests.getScope());
    // idna has no entry of its own in the project, so it is attributed to requests, whose metadata
    // requires it.
    assertEquals("requests", find(components, "idna").getTransitiveVia());
  }

  /**
   * Writes the smallest dist-info folder, named name-version.dist-info (for example
   * idna-2.10.dist-info), with a METADATA file; requires is appended after the Version line, so
   * each of its lines must end with a newline.
   */
  private static void install(final Path sitePackages, final String name, final String version, final String requires)
      throws Exception
  {
    Path distInfo = Files.createDirectories(sitePackages.resolve(name + "-" + version + ".dist-info"));
    Files.writeString(distInfo.resolve("METADATA"), "Metadata-Version: 2.1\nName: " + name + "\nVersion: " + version + "\n" + requires);
  }
}
