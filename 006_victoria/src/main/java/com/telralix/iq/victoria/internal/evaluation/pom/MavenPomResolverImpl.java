/*
 * Downloads POM files over HTTP from the configured repository. doStart creates the Jersey client
 * and adds a basic-auth filter when credentials are configured, and doStop closes it. resolve
 * turns the coordinates into a Maven-layout URL and sends a GET. On a 200 response it copies the
 * body into a temp file and returns it, and on any other status it returns null. The caller owns
 * the returned file and is expected to delete it.
 */
package com.telralix.iq.victoria.internal.evaluation.pom;

import com.google.common.base.Preconditions;
import com.google.common.io.ByteStreams;
import com.telralix.iq.victoria.internal.iqserver.identifier.MavenIdentifier;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.client.Client;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

import org.sonatype.goodies.dropwizard.client.BasicAuthenticationConfiguration;
import org.sonatype.goodies.dropwizard.client.BasicAuthenticationRequestFilter;
import org.sonatype.goodies.dropwizard.client.JerseyClientFactory;
import org.sonatype.goodies.dropwizard.service.ServiceSupport;
import org.sonatype.goodies.dropwizard.util.GuiceEnhanced;

/**
 * {@link MavenPomResolver} implementation.
 *
 * Connects to a remote repository.
 */
@Named
@Singleton
public class MavenPomResolverImpl
    extends ServiceSupport
    implements MavenPomResolver
{
  private final MavenPomResolverConfiguration configuration;

  private final JerseyClientFactory clientFactory;

  /**
   * The client is created in doStart and set back to null in doStop, so it is only usable while
   * the service is started.
   */
  private Client client;

  @Inject
  public MavenPomResolverImpl(final MavenPomResolverConfiguration configuration,
                              final JerseyClientFactory clientFactory)
  {
    this.configuration = Preconditions.checkNotNull(configuration);
    this.clientFactory = Preconditions.checkNotNull(clientFactory);

    log.info("Base URL: {}", configuration.getBaseUrl());
  }

  @Override
  protected void doStart() throws Exception {
    // The client is named after this class, resolved through GuiceEnhanced.dereference.
    client = clientFactory.create(configuration, GuiceEnhanced.dereference(getClass()).getSimpleName());

    BasicAuthenticationConfiguration auth = configuration.getAuthentication();
    if (auth != null) {
      // Once registered, the filter attaches the configured credentials to every request this
      // client sends.
      client.register(new BasicAuthenticationRequestFilter(auth));
      log.info("Authenticate as: {}", auth.getUsername());
    }

    log.debug("Client: {}", client);
  }

  @Override
  protected void doStop() throws Exception {
    // The null check lets stop run without error even if start never created a client.
    if (client != null) {
      client.close();
      client = null;
    }
  }

  @Nullable
  @Override
  public File resolve(final MavenIdentifier coordinates) throws IOException {
    Preconditions.checkNotNull(coordinates);

    // Start is ensured before the client is dereferenced below.
    ensureStarted();

    log.debug("Resolve: {}", coordinates);

    URI url = pomUrl(configuration.getBaseUrl(), coordinates);
    log.debug("POM URL: {}", url);

    Response response = client.target(url).request().get();
    try {
      // Only 200 produces a file; any other status, such as 404, falls through to return null.
      if (response.getStatus() == Response.Status.OK.getStatusCode()) {
        InputStream input = response.readEntity(InputStream.class);

        // The file stays on disk after return, and deleting it is the caller's job.
        File file = tmpFile(coordinates);
        log.debug("Writing POM: {}", file);
        try (OutputStream output = new BufferedOutputStream(new FileOutputStream(file))) {
          ByteStreams.copy(input, output);
          output.flush();
        }

        return file;
      }
    }
    finally {
      // The response is closed whether or not the body was copied, including when the copy throws.
      response.close();
    }

    return null;
  }

  private static File tmpFile(final MavenIdentifier coordinates) throws IOException {
    // The artifactId is used as the name prefix, and deleteOnExit acts as a backstop if the caller
    // never deletes the file.
    File file = File.createTempFile(coordinates.artifactId + "-", ".pom");
    file.deleteOnExit();
    return file.getCanonicalFile();
  }

  /**
   * Build POM download URL for artifact.
   */
  private static URI pomUrl(final URI baseUrl, final MavenIdentifier coordinates) {
    return UriBuilder.fromUri(baseUrl)
        .path(coordinates.groupId.replace('.', '/'))
        .path(coordinates.artifactId)
        .path(coordinates.version)
        .path(String.format("%s-%s.%s", coordinates.artifactId, coordinates.version, "pom"))
        .build();
  }
}
