package com.telralix.iq.idea.components.node.discovery;

import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.openapi.module.Module;
import com.telralix.iq.idea.components.Component;
import com.telralix.iq.idea.components.ComponentScope;
import com.telralix.iq.idea.components.node.NodeComponent;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Component discovery for Node.js projects that use pnpm as the package manager.
 */
public class PnpmComponentExtractor
    extends BaseComponentExtractor
{
  /**
   * The key combines id, version, scope and parent. The same package is kept once per distinct
   * parent and version, and appears in both scopes when listed in both passes.
   */
  private Set<String> identifierSet = new HashSet<>();

  public PnpmComponentExtractor(final NodeJsLocalInterpreter nodeJsLocalInterpreter,
                                final Module module,
                                final NodePackage nodePackage)
  {
    super(nodeJsLocalInterpreter, module, nodePackage);
  }

  @Override
  protected LinkedList<String> getListCommand(final boolean productionOnly)
  {
    LinkedList<String> arguments = new LinkedList<>();
    arguments.add("list");
    arguments.add(productionOnly ? "--prod" : "--dev");
    arguments.add("--depth");
    arguments.add("Infinity");
    return arguments;
  }

  // Pattern for matching a single line that contains dependency name followed by a version, e.g. 'react 18.2.0'.
  // Provides three groups - group 1 matches the optional tree prefix (present for transitive dependencies),
  // group 2 the dependency name and group 3 the version
  private static final Pattern NODE_DEPENDENCY =
      Pattern.compile("([^\\w]+\\s)?([^\\s]+)\\s([^\\s]+)");


  /**
   * Parse the provided list of strings containing a list of dependencies (direct and transitive) and build the
   * associated list of {@link Component}. Uses the provided {@code productionOnly} parameter
   * as an indicator for the component scope (production vs. development) for the discovered components.
   */
  @Override
  void extractComponentsFromOutput(
      final List<String> stringList,
      final boolean productionOnly,
      final String nodeModulesDirectory,
      final List<Component> components
  ) {
    String lastDirectDependency = null;

    // lines are ignored until 'dependencies:' or 'devDependencies:' is found
    boolean ignore = true;
    for (String line : stringList) {
      if (StringUtils.isBlank(line)) {
        continue;
      }

      // Everything before the first section header is skipped. After a header is seen, parsing
      // stays on for the rest of the output.
      if (line.startsWith("dependencies:") || line.startsWith("devDependencies:")) {
        ignore = false;
        continue;
      }

      if (ignore) {
        continue;
      }

      Matcher matcher = NODE_DEPENDENCY.matcher(line);
      if (matcher.matches()) {
        String prefix = matcher.group(1);
        String packageId = matcher.group(2);
        // The version is taken as printed, with no range prefixes stripped.
        String version = matcher.group(3);

        ComponentScope scope = productionOnly ? ComponentScope.PRODUCTION : ComponentScope.DEVELOPMENT;
        String path = nodeModulesDirectory + "/" + packageId;

        // A null group 1 means the line starts with a word character, e.g. "react 18.2.0", so it
        // is direct. Any leading non-word tree drawing followed by a space makes it transitive.
        if (prefix != null) {
          addIfNeeded(components, packageId, version, lastDirectDependency, scope, path);
        }
        else {
          addIfNeeded(components, packageId, version, null, scope, path);
          lastDirectDependency = packageId + "@" + version;
        }
      }
    }
  }

  private void addIfNeeded(List<Component> components, String packageId, String version,
                           String transitiveSource, ComponentScope scope, String path)
  {
    String identifier = buildIdentifier(packageId, version, transitiveSource, scope);
    if (!identifierSet.contains(identifier)) {
      // No resolved flag is passed, unlike the npm extractor.
      components.add(new NodeComponent(packageId, version, transitiveSource, scope, path));
      identifierSet.add(identifier);
    }
  }

  private String buildIdentifier(final String packageId,
                                 final String version,
                                 final String transitiveSource,
                                 final ComponentScope scope)
  {
    // A direct entry gives e.g. "react|18.2.0|PRODUCTION|". A transitive entry appends its parent
    // "id@version" after the trailing separator.
    String identifier = packageId + "|" + version + "|" + scope.name() + "|";
    if (transitiveSource != null) {
      identifier += transitiveSource;
    }
    return identifier;
  }
}
