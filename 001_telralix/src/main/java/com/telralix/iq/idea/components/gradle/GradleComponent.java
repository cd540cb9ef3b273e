/*
 * Builds Maven coordinates for a library that IntelliJ imported from Gradle. It first parses the
 * IDE library name, then the jar file name, and as a last resort keeps the bare file name. The
 * classifier stays empty, the extension defaults to "jar", and the component is always marked
 * direct.
 */
package com.telralix.iq.idea.components.gradle;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.vfs.VirtualFile;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.iq.idea.components.Component;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class GradleComponent
  extends Component
{
  private String groupId;
  
  private String classifier = "";
  
  private String extension = "jar";

  public GradleComponent(final VirtualFile file, final String libraryName) {
    super(file.getCanonicalPath());

    setFormat("maven");
    setIcon(AllIcons.FileTypes.Java);
    setTransitive(false);
    
    // When the name is null, or neither pattern matches, groupId stays null and the name and
    // version come only from the super constructor or the file name.
    if (libraryName != null) {
      Matcher matcher = LIBRARY_NAME_PATTERN.matcher(libraryName);
      // "Gradle: org.foo:bar:1.2@aar" gives group org.foo, name bar, version 1.2 and group 5
      // "aar". In "Gradle: g:a:cls:1.0" the optional group skips "cls" without capturing it, so
      // the classifier remains "".
      if (matcher.matches()) {
        //
        // NOTE: This matches is valid for the patterns:
        //  [groupId]:[artifactId]:[version]
        //  [groupId]:[artifactId]:[classifier]:[version]
        //
        groupId = matcher.group(1);
        setName(matcher.group(2));
        setVersion(matcher.group(3));
        
        //
        // If we matched a 2nd (5th group) then use that as ext vs the default jar
        //
        
        extension = StringUtils.isNotEmpty(matcher.group(5)) ? matcher.group(5) : "jar";
      }
      else {
        //
        // Treat as a file
        //
        
        String fileName = file.getName();
        // For "commons-io-2.11.0.jar" the greedy group 1 backs off to the last '-' that still
        // leaves a match, which gives name "commons-io" and version "2.11.0".
        matcher = JAR_FILE_NAME_PATTERN.matcher(fileName);
        if (matcher.matches()) {
          setName(matcher.group(1));
          setVersion(matcher.group(2));
        }
        else {
          // punt, just use the file name without version
          setName(fileName);
        }
      }
    }
  }

  @Override
  public ComponentIdentifier getComponentIdentifier() {
    return ComponentIdentifier.createMavenCoordinates(groupId, getName(), getVersion(), classifier, extension);
  }

  @Override
  public String toString() {
    // "direct" is fixed here because the constructor always sets transitive to false.
    return String.format("[java]: %s@%s (%s)", getName(), getVersion(), "direct");
  }

  private static final Pattern LIBRARY_NAME_PATTERN = 
        //                         |      2      |  3          |  5  |
      Pattern.compile("Gradle: ([^:]+):([^:]+)(?::[^:]+)?:([^:@]+)(@([^@]+))?");
  
  private static final Pattern JAR_FILE_NAME_PATTERN =     
        // |  1    |  2  |
      Pattern.compile("(.+)-(.+?)\\.jar");
}
