package com.telralix.iq.victoria.internal.iqserver.identifier;

import com.telralix.iq.victoria.iqclient.api.Component;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.annotation.Nullable;

/**
 * {@link Component} helper.
 *
 */
public class ComponentHelper
{
  // prohibit instantiation
  private ComponentHelper() {
    // empty
  }

  public static final String UNKNOWN_FILE_PATH = "unknown-file-path";

  /**
   * Picks the first pathname. An empty list yields the placeholder path "unknown-file-path".
   */
  public static Path guessFilePath(final Component component) {
    List<String> pathnames = component.getPathnames();
    // FIXME: better approach to find/select best/primary pathname?
    if (pathnames.isEmpty()) {
      return Paths.get(UNKNOWN_FILE_PATH);
    }
    return Paths.get(pathnames.get(0));
  }

  /**
   * Convert word characters into {@code x} characters.
   */
  @Nullable
  public static String obscureVersion(@Nullable final String version) {
    if (version != null) {
      // \w covers letters, digits and underscore, while separators are kept. For example,
      // "1.2.3-rc1" becomes "x.x.x-xxx".
      return version.replaceAll("\\w", "x");
    }
    return null;
  }
}
