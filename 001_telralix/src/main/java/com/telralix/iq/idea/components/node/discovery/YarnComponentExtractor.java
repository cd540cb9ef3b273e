package com.telralix.iq.idea.components.node.discovery;

import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.openapi.module.Module;
import com.telralix.iq.idea.components.Component;
import com.telralix.iq.idea.components.ComponentScope;
import com.telralix.iq.idea.components.node.NodeComponent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Component discovery for Node.js projects that use the Yarn package manager.
 */
public class YarnComponentExtractor
    extends BaseComponentExtractor
{

  public YarnComponentExtractor(final NodeJsLocalInterpreter nodeJsLocalInterpreter,
                                final Module module,
                                final NodePackage nodePackage)
  {
    super(nodeJsLocalInterpreter, module, nodePackage);
  }

  @Override
  protected LinkedList<String> getListCommand(final boolean productionOnly)
  {
    LinkedList<String> arguments = new LinkedList<>();
    // No depth option is passed, unlike the npm and pnpm commands.
    arguments.add("list");
    arguments.add(productionOnly ? "--prod" : "--dev");
    return arguments;
  }

  // Pattern for matching Yarn dependency list entries: a tree prefix, the package id and the version
  private static final Pattern YARN_DEPENDENCY =
      Pattern.compile("(.+)\\s(@?[^\\s@]+)@([^\\s@]+).*");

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
    // Filter out color codes from the string
    List<String> filteredStringList = filterOutColorCodes(stringList);

    // The whole output is scanned first, so every direct entry's parent lookup is ready before
    // components are built.
    Map<String, String> transitiveMap = buildTransitiveMap(filteredStringList);
    // On the development pass this holds the production names, so a package in both lists stays
    // production only. Matching is by name, not version.
    Set<String> productionPackages = components.stream().map(Component::getName).collect(Collectors.toSet());

    for (String line : filteredStringList) {
      Matcher matcher = YARN_DEPENDENCY.matcher(line);
      if (matcher.matches()) {
        String prefix = matcher.group(1);
        String packageId = matcher.group(2);

        ComponentScope scope = productionOnly ? ComponentScope.PRODUCTION : ComponentScope.DEVELOPMENT;
        String path = nodeModulesDirectory + "/" + packageId;

        // Only entries with a two-character prefix are added; deeper lines only feed the
        // transitive map. Duplicate direct lines within one pass are not filtered out.
        if (prefix.length() == 2 && !productionPackages.contains(packageId)) {
          String version = matcher.group(3);
          // Null when the package never appears nested.
          String transitiveSource = transitiveMap.get(packageId);
          components.add(new NodeComponent(packageId, version, transitiveSource, scope, path));
        }
      }
    }
  }

  private List<String> filterOutColorCodes(final List<String> stringList) {
    // Removes colour escape sequences such as ESC "[2m" before matching, since they would break
    // the prefix lengths. Blank lines and lines starting with "yarn list" are dropped.
    return stringList.stream()
        .map(line -> line.replaceAll("\\u001B\\[\\d*m", ""))
        .filter(line -> StringUtils.isNotBlank(line) && !line.startsWith("yarn list"))
        .collect(Collectors.toList());
  }

  private Map<String, String> buildTransitiveMap(final List<String> stringList)
  {
    Map<String, String> transitiveMap = new HashMap<>();
    String lastDirectDependency = null;

    for (String line : stringList) {
      Matcher matcher = YARN_DEPENDENCY.matcher(line);
      if (matcher.matches()) {
        String prefix = matcher.group(1);
        String packageId = matcher.group(2);
        String version = matcher.group(3);

        if (prefix.length() > 2) {
          // Keyed by package id only. A package nested under several direct dependencies maps to
          // the last one seen.
          transitiveMap.put(packageId, lastDirectDependency);
        }
        else {
          lastDirectDependency = packageId + "@" + version;
        }
      }
    }

    return transitiveMap;
  }

}
