package com.telralix.iq.idea.browser.proxy;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * {@link URLStreamHandler} that opens every connection through the original handler, always using the given
 * {@link Proxy}.
 */
public class DelegatingProxyAwareUrlStreamHandler extends URLStreamHandler {

  private static final Method openConnectionMethod;

  private static final Method openConnectionWithProxyMethod;

  static {
    try {
      // The openConnection overloads are protected on URLStreamHandler, so they are looked up
      // reflectively and made accessible in order to call them on another handler instance. If the
      // lookup fails, class initialization fails and the class cannot be used.
      openConnectionMethod = URLStreamHandler.class.getDeclaredMethod("openConnection", URL.class);
      openConnectionWithProxyMethod =
          URLStreamHandler.class.getDeclaredMethod("openConnection", URL.class, Proxy.class);

      openConnectionMethod.setAccessible(true);
      openConnectionWithProxyMethod.setAccessible(true);
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  private final URLStreamHandler originalHandler;

  private final Proxy proxy;

  DelegatingProxyAwareUrlStreamHandler(final URLStreamHandler originalHandler,
                                       final Proxy proxy)
  {
    this.originalHandler = originalHandler;
    this.proxy = proxy;
  }

  @Override
  protected URLConnection openConnection(final URL url) throws IOException {
    try {
      // Always uses the proxy overload, so the original handler never chooses a proxy itself. An
      // IOException from the original handler is rethrown as it is.
      return (URLConnection) openConnectionWithProxyMethod.invoke(originalHandler, url, proxy);
    }
    catch (IllegalAccessException | InvocationTargetException e) {
      if (e.getCause() instanceof IOException ioException) {
        throw ioException;
      }
      throw new RuntimeException(e);
    }
  }

  public URLStreamHandler getOriginalHandler() {
    return originalHandler;
  }

  public Proxy getProxy() {
    return proxy;
  }
}
