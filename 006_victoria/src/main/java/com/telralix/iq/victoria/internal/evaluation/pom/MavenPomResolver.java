package com.telralix.iq.victoria.internal.evaluation.pom;

import com.telralix.iq.victoria.internal.iqserver.identifier.MavenIdentifier;

import java.io.File;
import java.io.IOException;

import javax.annotation.Nullable;

/**
 * Resolves {@code pom} for {@link MavenIdentifier}.
 */
public interface MavenPomResolver
{
  /**
   * Resolve POM for given coordinates.
   *
   * @return POM file or {@code null} if resolution failed
   */
  @Nullable
  File resolve(final MavenIdentifier coordinates) throws IOException;
}
