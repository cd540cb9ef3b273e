package com.telralix.iq.idea.components.node;

import com.intellij.icons.AllIcons;
import com.intellij.pom.Navigatable;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.iq.idea.components.Component;
import com.telralix.iq.idea.components.ComponentScope;

/**
 * Base structure for npm components.
 */
public class NodeComponent extends Component {

  private final String transitiveSource;


  /**
   * NodeComponent Component constructor with given parameters.
   *
   * @param packageId        package id (Name)
   * @param version          component version
   * @param transitiveSource intermediary package id which includes this component
   * @param scope            indicates where this dependency is used in the project
   * @param path             location of the manifest file as string URI
   */
  public NodeComponent(final String packageId, final String version, final String transitiveSource,
                       final ComponentScope scope, final String path) {

    // Components built this way are always marked as resolved.
    this(packageId, version, transitiveSource, scope, path, true);
  }

  /**
   * NodeComponent Component constructor with given parameters.
   *
   * @param packageId        package id (Name)
   * @param version          component version
   * @param transitiveSource intermediary package id which includes this component
   * @param scope            indicates where this dependency is used in the project
   * @param path             location of the manifest file as string URI
   * @param resolved         whether this component is identified with a resolved version
   */
  public NodeComponent(final String packageId, final String version, final String transitiveSource,
                       final ComponentScope scope, final String path, final boolean resolved) {

    super(path);
    setName(packageId);
    setVersion(version);
    // A component is transitive exactly when transitiveSource is non-null; null means a direct
    // dependency.
    setTransitive(transitiveSource != null);
    setScope(scope);
    // The format is always "npm", whichever node package manager produced the component.
    setFormat("npm");
    setIcon(AllIcons.FileTypes.JavaScript);
    this.transitiveSource = transitiveSource;
    this.resolved = resolved;
  }

  @Override
  public String getTransitiveVia() {

    return transitiveSource;
  }

  @Override
  public String toString() {

    return String.format("[node]: %s@%s (%s)",
        getName(), getVersion(), isTransitive() ? "transitive" : "direct");
  }

  @Override
  public ComponentIdentifier getComponentIdentifier() {

    // The version is passed as stored, whether or not it is resolved.
    return ComponentIdentifier.createNpmCoordinates(getName(), getVersion());
  }

  @Override
  public Navigatable getNavigatable() {

    // Each call returns a new instance, so the cached delegate lives only as long as that
    // instance.
    return new NavigateToNodeComponent(this);
  }
}
