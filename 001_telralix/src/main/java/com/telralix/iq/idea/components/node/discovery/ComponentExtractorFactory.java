/*
 * Maps a package manager's name to the extractor that knows its list command and output format,
 * handing every new extractor the interpreter and module given at construction. Each call builds a
 * fresh extractor, so no parsing state carries over between calls.
 */
package com.telralix.iq.idea.components.node.discovery;

import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.openapi.module.Module;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComponentExtractorFactory
{
  private static final Logger log = LoggerFactory.getLogger(ComponentExtractorFactory.class);

  /**
   * Shared by every extractor this factory creates; they are set once and never replaced.
   */
  private final NodeJsLocalInterpreter nodeJsLocalInterpreter;
  private final Module module;

  public ComponentExtractorFactory(NodeJsLocalInterpreter nodeJsLocalInterpreter, Module module) {
    this.nodeJsLocalInterpreter = nodeJsLocalInterpreter;
    this.module = module;
  }

  /**
   * Create a {@link ComponentExtractor} for a specific package manager specified by the {@link NodePackage}.
   */
  public ComponentExtractor createComponentExtractor(final NodePackage nodePackage)
  {
    // A null name would raise NullPointerException here, not the IllegalArgumentException below.
    String name = nodePackage.getName();
    // Matching is exact and case-sensitive, so "NPM" or "npm.exe" match no branch and end in the
    // exception.
    if (name.equals("npm") || name.equals("npm.cmd")) {
      return new NpmComponentExtractor(nodeJsLocalInterpreter, module, nodePackage);
    }
    else if (name.equals("pnpm") || name.equals("pnpm.cmd")) {
      return new PnpmComponentExtractor(nodeJsLocalInterpreter, module, nodePackage);
    }
    else if (name.equals("yarn") || name.equals("yarn.cmd")) {
      return new YarnComponentExtractor(nodeJsLocalInterpreter, module, nodePackage);
    }

    // Any other name fails here rather than falling back to a default extractor.
    throw new IllegalArgumentException(
        "Cannot determine what package manager is used. Verify that your Node.js and package manager paths are correctly " +
        "configured in Settings under 'Language & Frameworks > Node.js and NPM'"
    );
  }
}
