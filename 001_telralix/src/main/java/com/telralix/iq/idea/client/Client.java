/*
 * Wraps a shared Apache HttpClient to exchange JSON with a server. Each get or post builds a
 * request, execute sends it with a per-request context and returns the body as text, and
 * convertJson turns that text into the wanted type through Json. All requests share one cookie
 * store, so cookies the server sets are sent back later. Posts add a CSRF header, taken from a
 * CSRF cookie in that store or from one the client creates itself. When a credentials provider is
 * given, basic authentication is sent preemptively to the request's host.
 */
package com.telralix.iq.idea.client;

import com.telralix.iq.idea.util.Json;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.Calendar;
import java.util.Date;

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
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Client
    implements Closeable
{
 private static final Logger log = LoggerFactory.getLogger(Client.class);

  private final CloseableHttpClient httpClient;

  /**
   * Shared across every request through buildHttpContext; it holds both cookies set by the server
   * and the CSRF cookie created by setCsrfTokens.
   */
  final BasicCookieStore basicCookieStore;

  final static String CSRF_COOKIE_NAME = "CLM-CSRF-TOKEN";

  final static String CSRF_TOKEN_HEADER = "X-CSRF-TOKEN";

  final static String GENERATED_CSRF_VALUE = "CSRF-IDEA";

  /**
   * May be null, in which case requests carry only the cookie store and no preemptive
   * authentication.
   */
  protected final CredentialsProvider credentialsProvider;

  Client(final CloseableHttpClient httpClient, final CredentialsProvider credentialsProvider) {
    this.httpClient = httpClient;
    this.credentialsProvider = credentialsProvider;
    this.basicCookieStore = new BasicCookieStore();
  }

  public <T> T get(final URI url, final Class<T> responseType) throws IOException {
    HttpGet get = new HttpGet(url);
    // A response without an entity makes convertJson throw instead of returning null.
    return convertJson(execute(get), responseType);
  }

  public <T> T get(final URI url, final Type responseType) throws IOException {
    HttpGet get = new HttpGet(url);
    return convertJson(execute(get), responseType);
  }


  /**
   * Returns the raw body, which is null when the response has no entity.
   */
  public String get(final URI url) throws IOException {
    HttpGet get = new HttpGet(url);
    return execute(get);
  }

  public <T> T post(final URI url, final Object entity, final Class<T> responseType) throws IOException {
    HttpPost post = new HttpPost(url);
    post.setEntity(new StringEntity(Json.convert(entity), ContentType.APPLICATION_JSON));
    // Called after the entity is set and before execute, so the header and any newly created
    // cookie go out with this same request.
    setCsrfTokens(post);
    return convertJson(execute(post), responseType);
  }

  public void post(final URI url, final Object entity) throws IOException {
    HttpPost post = new HttpPost(url);
    post.setEntity(new StringEntity(Json.convert(entity), ContentType.APPLICATION_JSON));
    setCsrfTokens(post);
    // The response body is read and discarded; only a status of 300 or above has any effect, as an
    // exception.
    execute(post);
  }

  String execute(final HttpUriRequest request) throws IOException {
    log.trace("Execute: {}", request);

    HttpResponse response = httpClient.execute(request, buildHttpContext(request));
    log.trace("Response: {}", response);

    StatusLine status = response.getStatusLine();
    log.trace("Status: {}", status);
    int code = status.getStatusCode();

    String body = null;

    HttpEntity entity = response.getEntity();
    if (entity != null) {
      try {
        body = EntityUtils.toString(entity);

        log.trace("Body: {}", body);
      }
      finally {
        // Consuming the entity in finally releases it even when reading it as text fails.
        EntityUtils.consume(entity);
      }
    }

    // Redirect, client and server statuses all fail here. The body becomes the message unless it
    // is empty or contains "<html": a 404 with body "no such app" reports that text, while a 500
    // that returns an HTML error page reports the status reason phrase.
    if (code >= 300) {
      String message = status.getReasonPhrase();
      if (body != null && body.length() != 0 && !body.contains("<html")) {
        message = body;
      }

      throw new HttpResponseException(code, message);
    }

    return body;
  }

  <T> T convertJson(final String body, final Class<T> responseType) throws IOException {
    if (body == null) {
      throw new ClientProtocolException("Response missing entity; expected: " + responseType.getSimpleName());
    }
    return Json.convert(body, responseType);
  }

  private <T> T convertJson(final String body, final Type responseType) throws IOException {
    if (body == null) {
      throw new ClientProtocolException("Response missing entity; expected: " + responseType.getTypeName());
    }
    return Json.convert(body, responseType);
  }


  private HttpContext buildHttpContext(final HttpUriRequest request) {

    HttpClientContext httpContext = HttpClientContext.create();
    httpContext.setCookieStore(basicCookieStore);
    if (credentialsProvider == null) {
      return httpContext;
    }

    // A URI with no usable host yields null here, and the context then carries only the cookie
    // store.
    HttpHost httpHost = URIUtils.extractHost(request.getURI());
    if (httpHost == null) {
      return httpContext;
    }

    // Specify preemptive auth
    AuthCache authCache = new BasicAuthCache();
    // Caching a basic scheme for the host makes the client send credentials on the first request
    // instead of waiting for a 401 challenge.
    authCache.put(httpHost, new BasicScheme());

    httpContext.setAuthCache(authCache);
    httpContext.setCredentialsProvider(credentialsProvider);

    return httpContext;
  }

  /**
   * Adds a CSRF header from a cookie or creates one
   *
   * @param post - the HttpPost to add the token to
   */
  private void setCsrfTokens(final HttpPost post) {
    // A CSRF cookie already in the store, whether set by the server or created earlier here, takes
    // precedence, and its value is echoed in the header.
    for (Cookie cookie : basicCookieStore.getCookies()) {
      if (CSRF_COOKIE_NAME.equals(cookie.getName())) {
        post.setHeader(CSRF_TOKEN_HEADER,cookie.getValue());
        // we found the token dont create one
        return;
      }
    }

    // no csrf token found so create one
    final Calendar calendar = Calendar.getInstance();
    // The created cookie expires one day from now and is scoped to path "/" and the POST URI's
    // host, so later requests to that host send it back with the same value as the header.
    calendar.add(Calendar.DAY_OF_YEAR, 1);
    final Date dt = calendar.getTime();

    final BasicClientCookie clientCookie = new BasicClientCookie(CSRF_COOKIE_NAME, GENERATED_CSRF_VALUE);
    clientCookie.setExpiryDate(dt);
    clientCookie.setPath("/");
    clientCookie.setDomain(post.getURI().getHost());

    basicCookieStore.addCookie(clientCookie);
    post.setHeader(CSRF_TOKEN_HEADER, GENERATED_CSRF_VALUE);
  }

  @Override
  public void close() throws IOException {
    this.httpClient.close();
  }
}
