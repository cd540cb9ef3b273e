// Stand-in for the goodies string helpers.
package org.sonatype.goodies.dropwizard.util;

import java.util.Locale;

import javax.annotation.Nullable;

public final class MoreStrings
{
  private MoreStrings() {
  }

  @Nullable
  public static String blankToNull(@Nullable final String value) {
    return value == null || value.trim().isEmpty() ? null : value;
  }

  @Nullable
  public static String upper(@Nullable final String value) {
    return value == null ? null : value.toUpperCase(Locale.ENGLISH);
  }
}
