/*
 * Holds what the plugin knows about one dependency artifact: its location, its server match
 * results, the derived name, version and threat level, and IDE context such as its module and
 * library entry. Identity rests on the path alone, which is all that equals and hashCode use.
 * Setting a match or a match list fills in name and version from the component identifier. It also
 * folds alert levels into a threat level that only rises. A copy constructor lets subclasses such
 * as the aggregate start from an existing component.
 */
package com.telralix.iq.idea.components;

import com.google.common.annotations.VisibleForTesting;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.clm.dto.model.ide.IdeMatchedComponent;
import com.telralix.clm.dto.model.policy.PolicyAlert;
import com.telralix.iq.idea.ui.NavigateToComponent;

import java.io.File;
import java.util.List;
import java.util.Objects;

import javax.swing.Icon;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Component identity data model.
 *
 */
public class Component
{
  public static final String UNKNOWN_VERSION = "UNKNOWN";

  public static final String UNKNOWN_MATCH_STATE = "unknown";

  private VirtualFile file;

  /**
   * Local file path with any in-archive suffix removed; it is the only field that equals and
   * hashCode use.
   */
  private final String path;

  private Icon icon;

  private LibraryOrderEntry libraryEntry;

  private Module module;

  private String applicationId;

  private String hash;

  private IdeMatchedComponent match;

  private List<IdeMatchedComponent> matchList;

  private boolean proprietary;

  private String name;

  private String version;

  private ThreatLevel threatLevel;

  private Throwable failure;

  private ComponentScope scope;

  private boolean transitive;

  /**
   * Protected so that an aggregate can AND in each member's state.
   */
  protected boolean resolved = true;

  private String format = UNKNOWN_MATCH_STATE;

  /**
   * Starts at -1 so the first match that reaches the alert branch always sets a level, even with
   * no alerts: its maximum of 0 exceeds -1 and gives ThreatLevel.fromValue(0).
   */
  private int maximumThreat = -1;

  /**
   * The file must have a canonical path, because the path is derived from it; the icon comes from
   * the file type.
   */
  public Component(VirtualFile file) {
    this.file = file;
    this.path = extractPath(file);
    this.icon = discoverIcon(file);
  }

  /**
   * Leaves file and icon null, so getFileName falls back to this path.
   */
  protected Component(final String path) {
    this.path = path;
  }

  /**
   * Copies every field except matchList and maximumThreat. The copy therefore has no match list,
   * and its threat maximum restarts at -1 while it keeps the copied threatLevel.
   */
  protected Component(Component component) {
    file = component.file;
    path = component.path;
    icon = component.icon;

    this.applicationId = component.applicationId;
    this.hash = component.hash;
    this.match = component.match;
    this.proprietary = component.proprietary;
    this.name = component.name;
    this.version = component.version;
    this.threatLevel = component.threatLevel;
    this.failure = component.failure;
    this.scope = component.scope;
    this.transitive = component.transitive;
    this.libraryEntry = component.libraryEntry;
    this.module = component.module;
    this.format = component.format;
    this.resolved = component.resolved;
  }

  private static Icon discoverIcon(VirtualFile file) {
    Icon icon = file.getFileType().getIcon();
    // A lot of JARs come up with a misleading icon, so if we have a JAR we force the Java icon
    if (icon == null || file.getName().endsWith(".jar")) {
      icon = AllIcons.FileTypes.Java;
    }
    return icon;
  }

  /**
   * For example, the canonical path /libs/a.jar!/pkg/B.class becomes /libs/a.jar. The assertion
   * runs only when assertions are enabled; otherwise a null path would throw at indexOf.
   */
  private static String extractPath(final VirtualFile file) {
    String path = file.getCanonicalPath();
    assert path != null;

    // jar paths may have path-to-jar!/file-path-within-jar, need to trim after !
    int i = path.indexOf('!');
    if (i != -1) {
      return path.substring(0, i);
    }
    return path;
  }

  public String getFileName() {
    // a path-only (unresolved) component has no file: its path names it
    return file == null ? path : file.getName();
  }
  
  public File asFile() {
    return new File(path);
  }

  /**
   * Name comes from the identifier key for maven, npm or pypi and stays unchanged for any other
   * format, while version is read for every format. A null match only clears the field. A non-null
   * identifier must carry a format, because switching on a null string throws
   * NullPointerException.
   */
  public void setMatch(final IdeMatchedComponent match) {
    this.match = match;
    if (match == null) {
      return;
    }
    ComponentIdentifier cid = match.getComponentIdentifier();
    if (cid != null) {
      String format = cid.getFormat();
      switch (format) {
        case "maven":
          name = cid.get("artifactId");
          break;
        case "npm":
          name = cid.get("packageId");
          break;
        case "pypi":
          name = cid.get("name");
          break;
        default:
      }
      version = cid.get("version");
    }
    // This runs even when the match has no identifier, so its alerts still count.
    calculateThreatLevel(match);
  }

  /**
   * A match in state "unknown" with no level yet (or UNKNOWN, as when an aggregate takes its match and
   * then its match list) gives UNKNOWN and ignores alerts. Otherwise the
   * highest trigger level across alerts is taken, and the level only ever rises. For example,
   * alerts 3 and 7 give 7, and a later match with 2 leaves 7.
   */
  @VisibleForTesting
  void calculateThreatLevel(final IdeMatchedComponent match) {
    if ((threatLevel == null || threatLevel == ThreatLevel.UNKNOWN) && "unknown".equals(match.getMatchState())) {
      threatLevel = ThreatLevel.UNKNOWN;
    }
    else {
      List<PolicyAlert> alerts = match.getAlerts();

      int maxThreatPerMatch = 0;
      if (CollectionUtils.isNotEmpty(alerts)) {
        for (PolicyAlert alert : alerts) {
          maxThreatPerMatch = Math.max(maxThreatPerMatch, alert.getTrigger().getThreatLevel());
        }
      }

      if (maxThreatPerMatch > maximumThreat) {
        maximumThreat = maxThreatPerMatch;
        threatLevel = ThreatLevel.fromValue(maximumThreat);
      }
    }
  }

  /**
   * Only the first entry goes through setMatch and so sets name and version; the rest only feed
   * the threat level. For example, matches not in the unknown state whose highest alerts are 2, 8
   * and 5 end at level 8.
   */
  public void setMatchList(final List<IdeMatchedComponent> matchList) {
    this.matchList = matchList;
    if (matchList == null) {
      return;
    }
    boolean isFirst = true;
    for (IdeMatchedComponent ideMatchedComponent : matchList) {
      if (isFirst) {
        setMatch(ideMatchedComponent);
        isFirst = false;
      }
      else {
        calculateThreatLevel(ideMatchedComponent);
      }
    }
  }

  /**
   * Falls back to the file name, or to the path when there is no file.
   */
  public String getName() {
    if (StringUtils.isEmpty(name)) {
      return getFileName();
    }
    return name;
  }

  public String getVersion() {
    if (StringUtils.isEmpty(version)) {
      return UNKNOWN_VERSION;
    }
    return version;
  }

  /**
   * For example, name lib and version 1.2 give "lib - 1.2"; without a version only the name is
   * shown, never the UNKNOWN placeholder.
   */
  public String getDisplayName() {
    if (StringUtils.isEmpty(version)) {
      return getName();
    }
    else {
      return getName() + " - " + getVersion();
    }
  }

  /**
   * The level is null until a match is applied or a level is set, and it reads as UNKNOWN until
   * then.
   */
  public ThreatLevel getThreatLevel() {
    if (threatLevel == null) {
      return ThreatLevel.UNKNOWN;
    }
    return threatLevel;
  }

  public Icon getIcon() {
    return icon;
  }

  public boolean isTransitive() {
    return transitive;
  }

  public IdeMatchedComponent getMatch() {
    return match;
  }

  public VirtualFile getFile() {
    return file;
  }

  public boolean hasFile() {
    return file != null;
  }

  public String getPath() {
    return path;
  }

  public LibraryOrderEntry getLibraryEntry() {
    return libraryEntry;
  }

  public boolean hasLibraryEntry() {
    return libraryEntry != null;
  }

  public void setLibraryEntry(LibraryOrderEntry libraryEntry) {
    this.libraryEntry = libraryEntry;
  }

  public Module getModule() {
    return module;
  }

  public void setModule(final Module module) {
    this.module = module;
  }

  public String getApplicationId() {
    return applicationId;
  }

  public void setApplicationId(final String applicationId) {
    this.applicationId = applicationId;
  }

  public String getHash() {
    return hash;
  }

  public void setHash(String hash) {
    this.hash = hash;
  }

  public boolean isProprietary() {
    return proprietary;
  }

  public void setProprietary(final boolean proprietary) {
    this.proprietary = proprietary;
  }

  public Throwable getFailure() {
    return failure;
  }

  public void setFailure(final Throwable failure) {
    this.failure = failure;
  }

  public ComponentScope getScope() {
    return scope;
  }

  public void setScope(final ComponentScope scope) {
    this.scope = scope;
  }

  public void setIcon(final Icon icon) {
    this.icon = icon;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public void setVersion(final String version) {
    this.version = version;
  }

  public void setThreatLevel(final ThreatLevel threatLevel) {
    this.threatLevel = threatLevel;
  }

  public void setTransitive(boolean transitive) {
    this.transitive = transitive;
  }

  public Navigatable getNavigatable() {
    return new NavigateToComponent(this);
  }

  public String getTransitiveVia() {
    return null;
  }

  /**
   * Comparing with getClass means a subclass instance, such as an aggregate, never equals a plain
   * Component with the same path.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final Component component = (Component) o;

    if (!path.equals(component.path)) {
      return false;
    }

    return true;
  }

  public ComponentIdentifier getComponentIdentifier() {
    return null;
  }

  public String getFormat() {
    return format;
  }

  public void setFormat(final String format) {
    this.format = format;
  }

  public boolean isResolved() {
    return resolved;
  }

  /**
   * Hashes the path only, matching equals.
   */
  @Override
  public int hashCode() {
    return Objects.hash(path);
  }

  public List<IdeMatchedComponent> getMatchList() {
    return matchList;
  }

  @Override
  public String toString() {
    return getDisplayName();
  }
}
