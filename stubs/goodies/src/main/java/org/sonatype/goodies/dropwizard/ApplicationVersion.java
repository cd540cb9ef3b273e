// Stand-in for the goodies application version: build metadata read from version.properties beside the application class.
package org.sonatype.goodies.dropwizard;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class ApplicationVersion
{
  private final Properties properties = new Properties();

  public ApplicationVersion(final Class<?> owner) {
    try (InputStream input = owner.getResourceAsStream("version.properties")) {
      if (input != null) {
        properties.load(input);
      }
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public String getVersion() {
    return properties.getProperty("version");
  }

  public String getBuildTimestamp() {
    return properties.getProperty("buildTimestamp");
  }

  public String getBuildTag() {
    return properties.getProperty("buildTag");
  }

  public String getBuildNotes() {
    return properties.getProperty("buildNotes");
  }
}
