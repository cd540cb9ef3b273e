// Stand-in for the IntelliJ platform's JBCefJSQuery: a page-to-Java callback; with no script engine in the stand-in the page never calls it.
package com.intellij.ui.jcef;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

public class JBCefJSQuery implements Disposable {
  private static final AtomicInteger COUNT = new AtomicInteger();

  private final String functionName = "cefQuery_" + COUNT.incrementAndGet();
  private final List<Function<? super String, ? extends Response>> handlers = new CopyOnWriteArrayList<>();

  public static JBCefJSQuery create(JBCefBrowser browser) {
    JBCefJSQuery query = new JBCefJSQuery();
    Disposer.register(browser, query);
    return query;
  }

  public void addHandler(Function<? super String, ? extends Response> handler) {
    handlers.add(handler);
  }

  /** The script that hands the value of the given expression to the handlers. */
  public String inject(String queryResult) {
    return "window." + functionName + "({request: '' + " + queryResult + "});";
  }

  @Override
  public void dispose() {
    handlers.clear();
  }

  public static class Response {
  }
}
