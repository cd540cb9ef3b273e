/*
 * Exposes build and version details at GET /api/v1/version as JSON, documented for Swagger. All
 * values come from the injected ApplicationVersion.
 */
package com.telralix.iq.victoria.internal;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.sonatype.goodies.dropwizard.ApplicationVersion;
import org.sonatype.goodies.dropwizard.jaxrs.ResourceSupport;

import static com.google.common.base.Preconditions.checkNotNull;

@Named
@Singleton
@Path("/api/v1/version")
@Api("Version")
public class VersionResource
    extends ResourceSupport
{
  private final ApplicationVersion version;

  @Inject
  public VersionResource(final ApplicationVersion version) {
    // Fails construction with a NullPointerException if injection supplies no version.
    this.version = checkNotNull(version);
  }

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  @ApiOperation(value = "Get service version information")
  @ApiResponses({
    @ApiResponse(code = 200, message = "Version information")
  })
  public Version get() {
    // Copies four values in the order version, build timestamp, build tag and build notes. This
    // order must match the Version constructor's parameters, since the arguments are passed by
    // position.
    return new Version(
        version.getVersion(),
        version.getBuildTimestamp(),
        version.getBuildTag(),
        version.getBuildNotes()
    );
  }
}
