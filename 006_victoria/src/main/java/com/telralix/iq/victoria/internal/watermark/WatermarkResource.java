/*
 * Serves the watermark PNG at /watermark, taking the bytes from WatermarkService, which builds
 * them once and caches them.
 */
package com.telralix.iq.victoria.internal.watermark;

import com.google.common.base.Preconditions;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Response;

import org.sonatype.goodies.dropwizard.jaxrs.ResourceSupport;

/**
 * Watermark resource.
 */
@Named
@Singleton
@Path("/watermark")
public class WatermarkResource
    extends ResourceSupport
{
  public static final String IMAGE_PNG = "image/png";
  
  private final WatermarkService watermarkService;

  @Inject
  public WatermarkResource(final WatermarkService watermarkService) {
    this.watermarkService = Preconditions.checkNotNull(watermarkService);
  }

  @GET
  @Produces(IMAGE_PNG)
  public Response get()
  {
    // Lets the client keep the image for an hour (3600 seconds) but marks it private, so the
    // response is meant for that client's own cache and not for shared caches.
    CacheControl cc = new CacheControl();
    cc.setMaxAge(3600);
    cc.setPrivate(true);
    return Response.ok(watermarkService.getImage()).cacheControl(cc).build();
  }
}
