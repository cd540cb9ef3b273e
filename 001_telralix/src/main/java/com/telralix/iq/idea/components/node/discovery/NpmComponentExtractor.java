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
 * Component discovery for Node.js projects that use the npm package manager.
 */
public class NpmComponentExtractor
    extends BaseComponentExtractor
{
  /**
   * Shared by the production and development passes and keyed by package id alone. A package seen
   * in production is not added again as development, and later versions of the same id are
   * dropped.
   */
  private final Set<String> identifierSet = new HashSet<>();

  public NpmComponentExtractor(final NodeJsLocalInterpreter nodeJsLocalInterpreter,
                               final Module module,
                               final NodePackage nodePackage)
  {
    super(nodeJsLocalInterpreter, module, nodePackage);
  }

  @Override
  protected LinkedList<String> getListCommand(final boolean productionOnly)
  {
    LinkedList<String> arguments = new LinkedList<>();
    arguments.add("ls");
    arguments.add(productionOnly ? "--prod" : "--dev");
    arguments.add("--depth");
    arguments.add("Infinity");
    return arguments;
  }

  // Pattern for matching a single tree line that contains a dependency: a tree prefix, the package id, the version
  // and optional extra info, e.g.:
  //    `-- moment-range@4.0.1
  private static final Pattern NODE_DEPENDENCY =
      Pattern.compile("(.+)\\s(@?[^\\s@]+)@([^\\s@]+)(\\s.+)?");


  /**
   * Parse the provided list of strings containing a list of dependencies (direct and transitive) and build the
   * associated list of {@link Component}. Uses the provided {@code productionOnly} parameter
   * as an indicator for the component scope (production vs. development) for the discovered components.
   */
  @Override
  void extractComponentsFromOutput(final List<String> stringList,
                                   final boolean productionOnly,
                                   final String nodeModulesDirectory,
                                   final List<Component> components)
  {
    String lastDirectDependency = null;

    for (String line : stringList) {
      // Skip lines containing ERROR or WARN messages
      if (line.startsWith("npm ERR! ") || line.startsWith("npm WARN ")) {
        continue;
      }

      boolean resolved = true;
      // The marker is removed so the line can still match the pattern. The component is then
      // recorded as unresolved.
      if (line.contains("UNMET DEPENDENCY")) {
        line = line.replace("UNMET DEPENDENCY ", "");
        resolved = false;
      }

      if (line.contains("UNMET PEER DEPENDENCY ")) {
        line = line.replace("UNMET PEER DEPENDENCY ", "");
        resolved = false;
      }

      Matcher matcher = NODE_DEPENDENCY.matcher(line);
      if (matcher.matches()) {
        String prefix = matcher.group(1);
        String packageId = matcher.group(2);
        // Range prefixes such as "^" are stripped; the Pnpm and Yarn extractors keep versions
        // unchanged.
        String version = cleanUpVersion(matcher.group(3));
        String extraInfo = matcher.group(4);

        // Skip line if extra info is present, except for an 'invalid:' text indicator.
        if (StringUtils.isNotBlank(extraInfo) && !extraInfo.startsWith(" invalid:")) {
          continue;
        }

        ComponentScope scope = productionOnly ? ComponentScope.PRODUCTION : ComponentScope.DEVELOPMENT;
        String path = nodeModulesDirectory + "/" + packageId;

        if (prefix.length() > 3) {
          if (!identifierSet.contains(packageId)) {
            components.add(new NodeComponent(packageId, version, lastDirectDependency, scope, path, resolved));
            identifierSet.add(packageId);
          }
        }
        else {
          if (!identifierSet.contains(packageId)) {
            components.add(new NodeComponent(packageId, version, null, scope, path, resolved));
            identifierSet.add(packageId);
          }
          // Updated for every direct line, even one already recorded. Transitive lines take the
          // nearest direct "id@version" above them, or null if none came first.
          lastDirectDependency = packageId + "@" + version;
        }
      }
    }
  }

}
