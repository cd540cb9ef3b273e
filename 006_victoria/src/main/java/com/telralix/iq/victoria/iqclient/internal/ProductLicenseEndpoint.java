/*
 * JAX-RS mapping of a GET on /rest/product/license whose JSON response is read as a
 * ProductLicense.
 */
package com.telralix.iq.victoria.iqclient.internal;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("/rest/product/license")
public interface ProductLicenseEndpoint
{
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  ProductLicense get();
}
