/*
 * Provides an Apache HttpClient TLS socket factory whose underlying plain sockets are opened
 * through one fixed java.net.Proxy.
 */
package com.telralix.iq.idea.client.proxy;

import java.net.Proxy;
import java.net.Socket;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;

public class SocksAwareConnectionSocketFactory
    extends SSLConnectionSocketFactory
{
  private final Proxy proxy;

  public SocksAwareConnectionSocketFactory(final SSLContext sslContext, final Proxy proxy) {
    super(sslContext);
    this.proxy = proxy;
  }

  @Override
  public Socket createSocket(HttpContext context) {
    // The HTTP context is ignored, so every socket uses the proxy given at construction.
    return new Socket(proxy);
  }
}
