/*
 * Sends GET requests, or POST requests with a JSON-serialized entity, through a wrapped Apache
 * HttpClient and converts the JSON response body into the requested class. Both public operations
 * build a request and pass it to one shared execute path. That path builds a context for each
 * request, reads the whole body, and throws for any status of 300 or more. When a credentials
 * provider is given, each request's context pre-registers basic authentication for that request's
 * host. Closing this client closes the wrapped HttpClient.
 */
package com.telralix.iq.idea.client;

import com.telralix.iq.idea.util.Json;

import java.io.Closeable;
import java.io.IOException;

import javax.annotation.Nullable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.AuthCache;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple web client providing GET and POST JSON->JSON operations to Nexus IQ Server.
 */
public class Client
    implements Closeable
{
  private static final Logger log = LoggerFactory.getLogger(Client.class);

  /**
   * Owned by this client: close() closes it, so no request can be made afterwards.
   */
  private final CloseableHttpClient httpClient;

  /**
   * When null, requests go out with a bare context and no preemptive basic authentication.
   */
  @Nullable
  private final CredentialsProvider credentialsProvider;

  public Client(final CloseableHttpClient httpClient, @Nullable final CredentialsProvider credentialsProvider) {
    this.httpClient = httpClient;
    this.credentialsProvider = credentialsProvider;
  }

  /**
   * Synchronous JSON GET operation.
   *
   * @param url location
   * @param responseType result type
   * @return response entity
   */
  public <T> T get(final String url, final Class<T> responseType) throws IOException {
    final HttpGet get = new HttpGet(url);
    return execute(get, responseType);
  }

  /**
   * Synchronous JSON POST operation.
   *
   * @param url location
   * @param entity entity to serialize
   * @param responseType result type
   * @return response entity
   */
  public <T> T post(final String url, final Object entity, final Class<T> responseType) throws IOException {
    final HttpPost post = new HttpPost(url);
    // The entity is serialized to a JSON string up front and sent with the application/json
    // content type.
    post.setEntity(new StringEntity(Json.convert(entity), ContentType.APPLICATION_JSON));
    return execute(post, responseType);
  }

  /**
   * Shared by get and post. Returns the body converted to responseType, or throws for a status of
   * 300 or more or for a missing body.
   */
  private <T> T execute(final HttpUriRequest request, final Class<T> responseType) throws IOException {
    log.debug("Execute: {}", request);
    HttpResponse response = httpClient.execute(request, buildHttpContext(request));
    log.debug("Response: {}", response);

    StatusLine status = response.getStatusLine();
    log.debug("Status: {}", status);
    int code = status.getStatusCode();

    HttpEntity entity = response.getEntity();
    log.debug("Entity: {}", entity);
    String body = null;
    if (entity != null) {
      try {
        // The body is read fully before the status is checked, so an error response can use it as
        // its message. consume in the finally block releases the entity even if reading fails.
        body = EntityUtils.toString(entity);
        log.debug("Body: {}", body);
      }
      finally {
        EntityUtils.consume(entity);
      }
    }

    // Redirect and error codes both fail. The body replaces the reason phrase as the message
    // unless it is empty or contains "<html", so an HTML error page keeps the status line's
    // phrase.
    if (code >= 300) {
      String message = status.getReasonPhrase();
      if (body != null && body.length() != 0 && !body.contains("<html")) {
        message = body;
      }
      throw new HttpResponseException(code, message);
    }

    // A successful response without an entity has nothing to convert, so it is reported as a
    // protocol error naming the expected type.
    if (body == null) {
      throw new ClientProtocolException("Response missing entity; expected: " + responseType.getSimpleName());
    }

    return Json.convert(body, responseType);
  }

  /**
   * If we have credentials, we need to add auth cache and matching credential provider.
   */
  private HttpContext buildHttpContext(final HttpUriRequest request) {
    HttpClientContext context = HttpClientContext.create();

    if (credentialsProvider == null) {
      return context;
    }

    // A URI without a host, such as a relative one, gives nothing to key the auth cache on, so the
    // plain context is used.
    HttpHost host = URIUtils.extractHost(request.getURI());
    if (host == null) {
      return context;
    }

    // A BasicScheme cached for the host makes the client send basic credentials with the first
    // request instead of waiting for a challenge.
    AuthCache authCache = new BasicAuthCache();
    authCache.put(host, new BasicScheme());
    context.setAuthCache(authCache);
    context.setCredentialsProvider(credentialsProvider);

    // fresh cookie store alongside the preemptive basic credentials
    context.setCookieStore(new BasicCookieStore());

    return context;
  }

  @Override
  public void close() throws IOException {
    httpClient.close();
  }
}
