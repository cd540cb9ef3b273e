/*
 * Runs the same analysis on a project installed with npm, yarn and pnpm in turn, using the run and
 * analyze helpers of AnalysisFixture. Each run must report exactly the two declared packages.
 * lodash must be a production dependency at its pinned version with a critical threat, and
 * minimist a development dependency.
 */
package com.telralix.iq.idea.components.node;

import com.telralix.iq.idea.components.AnalysisFixture;
import com.telralix.iq.idea.components.Component;
import com.telralix.iq.idea.components.ComponentScope;
import com.telralix.iq.idea.components.ThreatLevel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import static org.junit.jupiter.api.Assertions.assertEquals;

class NodeAnalysisTest
    extends AnalysisFixture
{
  /** The package manager the project's lock file names lists its production and development dependencies. */
  @ParameterizedTest
  @ValueSource(strings = {"npm", "yarn", "pnpm"})
  void analysesTheDependenciesThePackageManagerLists(final String packageManager) throws Exception {
    Path project = Files.createDirectories(temp.resolve("project"));
    Files.writeString(project.resolve("package.json"), "{\"name\": \"try\", \"version\": \"1.0.0\", "
        + "\"dependencies\": {\"lodash\": \"4.17.15\"}, \"devDependencies\": {\"minimist\": \"1.2.5\"}}");
    // Installing with the given tool creates node_modules and that tool's own lock file before the
    // analysis runs.
    run(project, packageManager, "install");

    List<Component> components = analyze(project);

    // The supplier prints the whole list only when the count differs.
    assertEquals(2, components.size(), components::toString);
    Component lodash = find(components, "lodash");
    assertEquals(ComponentScope.PRODUCTION, lodash.getScope());
    assertEquals("4.17.15", lodash.getVersion());
    assertEquals(ThreatLevel.CRITICAL, lodash.getThreatLevel());
    assertEquals(ComponentScope.DEVELOPMENT, find(components, "minimist").getScope());
  }
}
