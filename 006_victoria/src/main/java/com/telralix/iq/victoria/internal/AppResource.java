/*
 * Serves the single-page front end: the request for index.html and any unmatched path return the
 * same bundled assets/index.html. The file is read from the classpath on first use and kept in a
 * field for later requests. favicon.ico is redirected to the assets location instead.
 */
package com.telralix.iq.victoria.internal;

import com.google.common.base.Charsets;
import com.google.common.io.CharSource;
import com.google.common.io.Resources;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URL;

import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.sonatype.goodies.dropwizard.jaxrs.ResourceSupport;

@Named
@Singleton
@Path("/")
public class AppResource
    extends ResourceSupport
{
  /**
   * Stays null until the first index request, then holds the whole page as UTF-8 text.
   */
  private String content;

  @GET
  @Path("index.html")
  @Produces(MediaType.TEXT_HTML)
  public Response index() {
    // Lazy load and cache
    if (content == null) {
      // Guava's getResource throws IllegalArgumentException if assets/index.html is not on the
      // classpath.
      URL resource = Resources.getResource("assets/index.html");
      log.debug("Resource: {}", resource);
      CharSource source = Resources.asCharSource(resource, Charsets.UTF_8);
      StringWriter buff = new StringWriter();
      try {
        source.copyTo(buff);
      }
      catch (IOException e) {
        // Rethrows as unchecked, so a read failure becomes a server error for this request.
        // content stays null, so the next request tries again.
        throw new RuntimeException(e);
      }
      content = buff.toString();
    }

    return Response.ok(content).build();
  }

  // Serve the index page for any other path
  @GET
  @Path("{path:.*}")
  @Produces(MediaType.TEXT_HTML)
  public Response _default(final @PathParam("path") String path) {
    log.debug("Path: {}", path);
    return index();
  }

  @GET
  @Path("favicon.ico")
  @Produces("image/x-icon")
  public Response favicon(@Context final UriInfo uriInfo) {
    return Response.seeOther(
        uriInfo.getBaseUri().resolve("/assets/favicon.ico")
    ).build();
  }
}
