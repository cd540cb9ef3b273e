/*
 * Embeds a JavaFX web view in a Swing panel and lets callers load pages, run scripts and expose
 * Java callbacks as page functions. The constructor creates the panel and schedules scene setup on
 * the FX thread, so the view, engine, pane and progress bar stay null until that task runs. Later
 * engine access is posted to the FX thread too, except in getLocation. Load state drives the rest:
 * on success it installs the link handler and the registered functions into the page, then calls
 * the load handler a second later; on failure it passes the exception to the failure handler. An
 * IDE theme listener swaps style sheets and reloads the page.
 */
package com.telralix.iq.idea.browser;

import com.google.common.base.Optional;
import com.intellij.ide.BrowserUtil;
import com.intellij.ide.ui.LafManager;
import com.intellij.ide.ui.LafManagerListener;
import com.intellij.ide.ui.laf.darcula.DarculaLookAndFeelInfo;
import com.intellij.util.Consumer;
import com.intellij.util.containers.HashMap;
import com.telralix.iq.idea.util.Json;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.StackPane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.annotation.Nullable;
import javax.swing.JComponent;

import netscape.javascript.JSObject;

import org.jetbrains.annotations.NonNls;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

/**
 * Swing browser based on {@link WebView}.
 *
 * Invoke {@link #getPanel()} to access the browser UI.
 */
public class BrowserImpl
  implements Browser
{
  @NonNls
  private static final Logger log = LoggerFactory.getLogger(BrowserImpl.class);

  private final JFXPanel panel;

  @Nullable
  private WebView view;

  @Nullable
  private ProgressBar progressBar;

  @Nullable
  private StackPane pane;

  @Nullable
  private WebEngine engine;

  private final LafHelper lafHelper;

  /**
   * Holds the adapters from the latest successful load; rebuilt each time.
   */
  @Nullable
  private List<CallbackAdapter> callbacks;

  /**
   * Written on the FX thread and read by isLoaded from any thread, hence volatile.
   */
  private volatile boolean loaded;

  public BrowserImpl() {
    // Without this, the FX runtime would exit when its last window closes, and later runLater
    // tasks would not run.
    Platform.setImplicitExit(false);
    this.panel = new JFXPanel();
    this.lafHelper = new LafHelper();

    // import look and feel of UI
    LafManager.getInstance().addLafManagerListener(lafHelper);

    // getLocation reads engine directly, so it needs this task to have run first.
    Platform.runLater(new Runnable()
    {
      @Override
      public void run() {
        initFx(panel);
      }
    });
  }

  private void initFx(final JFXPanel panel) {
    view = new WebView();
    view.setContextMenuEnabled(false);

    // initially hide here so loading page does not appear and flicker
    view.setVisible(false);

    engine = view.getEngine();

    // SUCCEEDED sets loaded and triggers onLoaded, while FAILED clears it and passes the worker's
    // exception on; other states such as RUNNING or CANCELLED are ignored here.
    engine.getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>()
    {
      @Override
      public void changed(final ObservableValue<? extends Worker.State> observable, final Worker.State oldValue,
                          final Worker.State newValue)
      {
        log.debug("State changed: {} -> {}", oldValue, newValue);
        switch (newValue) {
          case SUCCEEDED:
            loaded = true;
            onLoaded();
            break;
          case FAILED:
            loaded = false;
            onFailure(engine.getLoadWorker().getException());
            break;
        }
      }
    });

    pane = new StackPane();

    // Needs engine set above, since the bar binds to the engine's load worker.
    progressBar = makeProgressBarWithListener();

    // The StackPane layers the bar over the view; the listener in makeProgressBarWithListener
    // decides which one is visible.
    pane.getChildren().addAll(view, progressBar);

    Scene scene = new Scene(pane);

    panel.setScene(scene);
    panel.setVisible(true);

    // update skin from LAF
    lafHelper.update();
  }

  /**
   * Initially create ProgressBar, and hide it after loading completes.
   */
  private ProgressBar makeProgressBarWithListener() {
    final Worker<Void> worker = engine.getLoadWorker();
    final ProgressBar progress = new ProgressBar();
    progress.progressProperty().bind(worker.progressProperty());

    worker.stateProperty().addListener(new ChangeListener<Worker.State>()
    {
      @Override
      public void changed(final ObservableValue<? extends Worker.State> observable, final Worker.State oldValue, final Worker.State newValue)
      {
        // Only a successful load of a location containing http reveals the view; for example
        // about:blank never matches, so the bar stays shown. A failed load also leaves the view
        // hidden.
        if (engine.getLocation().contains("http") && newValue == Worker.State.SUCCEEDED) {
          progress.setVisible(false);
          view.setVisible(true);
        }
      }
    });
    return progress;
  }

  /**
   * Make sure loaded is false to avoid weird scenarios.
   */
  public void dispose() {
    // Clears the flag (a later successful load sets it again) and releases the theme listener.
    loaded = false;
    LafManager.getInstance().removeLafManagerListener(lafHelper);
  }

  @Override
  public JComponent getPanel() {
    return panel;
  }

  @Override
  public boolean isLoaded() {
    return loaded;
  }

  @Override
  public void open(final URI url) {
    // Posted to the FX thread because WebEngine may only be used there.
    Platform.runLater(new Runnable()
    {
      @Override
      public void run() {
        log.debug("Load URL: {}", url);
        // Cleared first so isLoaded stays false until the state listener sees SUCCEEDED.
        loaded = false;
        try {
          // Shows the bar and hides the page; the progress listener reverses this when the load
          // succeeds.
          progressBar.setVisible(true);
          view.setVisible(false);
          engine.load(url.toURL().toString());
        }
        catch (MalformedURLException e) {
          // A URI that cannot become a URL is only logged: the bar stays visible and the failure
          // handler is not called.
          log.warn("IQ Server URL not configured correctly", e);
        }
      }
    });
  }

  @Override
  public void run(final String script) {
    Platform.runLater(new Runnable()
    {
      @Override
      public void run() {
        log.debug("Run script: {}", script);
        try {
          // Wrapping the script in a function gives it its own scope, so var declarations and a
          // top-level return stay local.
          engine.executeScript(anonymousFunction(script));
        }
        catch (Exception e) { // NOSONAR
          log.error("Failed to execute script: {}", script, e);
        }
      }
    });
  }

  @Override
  public void run(final String script, final Object... args) {
    // Each argument passes through Json.convert before String.format fills the format slots, and
    // the result runs like run(String).
    Object[] converted = new Object[args.length];
    for (int i = 0; i < args.length; i++) {
      converted[i] = Json.convert(args[i]);
    }

    run(String.format(script, converted));
  }

  @Override
  public void reload() {
    Platform.runLater(new Runnable()
    {
      @Override
      public void run() {
        // Goes through load, so the state listener fires again and onLoaded re-registers the link
        // handler and functions.
        engine.load(engine.getLocation());
      }
    });
  }

  @Override
  public URI getLocation() {
    // Returns null when the engine reports no location; this read happens on the caller's thread.
    if (engine.getLocation() == null) {
      return null;
    }
    return URI.create(engine.getLocation());
  }

  private static String anonymousFunction(final String script) {
    return "(function() {\n" + script + "\n})();\n";
  }

  /**
   * The defaults do nothing, so loads and failures before a setter call are ignored.
   */
  private Consumer<Void> loadHandler = Consumer.EMPTY_CONSUMER;

  private Consumer<Throwable> failureHandler = Consumer.EMPTY_CONSUMER;

  @Override
  public void setLoadHandler(final Consumer<Void> loadHandler) {
    this.loadHandler = loadHandler;
  }

  @Override
  public void setFailureHandler(final Consumer<Throwable> failureHandler) {
    this.failureHandler = failureHandler;
  }

  private void onLoaded() {
    log.debug("Loaded");
    registerLinkHandler();
    registerFunctions();

    // call handler asynchronously
    ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    executor.schedule(new Runnable()
    {
      @Override
      public void run() {
        loadHandler.consume(null);
      }
    }, 1, TimeUnit.SECONDS);
    executor.shutdown();
  }

  private void onFailure(final Throwable cause) {
    log.debug("Failure", cause);
    // Runs on the FX thread, inside the state listener.
    failureHandler.consume(cause);
  }

  /**
   * Adopt IDEA look and feel so UI matches UI where possible.
   */
  private class LafHelper
      implements LafManagerListener
  {
    @Override
    public void lookAndFeelChanged(final LafManager source) {
      // Read before posting, so only the boolean is carried over to the FX thread.
      final boolean dark = source.getCurrentLookAndFeel() instanceof DarculaLookAndFeelInfo;
      Platform.runLater(new Runnable()
      {
        @Override
        public void run() {
          if (dark) {
            updateDark();
          }
          else {
            updateDefault();
          }
        }
      });
    }

    public void update() {
      lookAndFeelChanged(LafManager.getInstance());
    }

    @Nullable
    private String resource(final String name) {
      // Names are relative, so they resolve next to the LafHelper class in its package.
      URL url = getClass().getResource(name);
      if (url != null) {
        return url.toExternalForm();
      }
      else {
        log.warn("Failed to load resource: {}", name);
        return null;
      }
    }

    private void updateDark() {
      String engineCssUrl = resource("WebEngine_dark.css");
      String scrollbarCssUrl = resource("ScrollBar_dark.css");

      // The same dark sheet styles both the web content and the FX scene; a missing resource gives
      // null here.
      engine.setUserStyleSheetLocation(engineCssUrl);
      pane.getStylesheets().setAll(scrollbarCssUrl);

      pane.setStyle("-fx-background-color: #3c3f41"); // dark

      pane.getScene().getStylesheets().setAll(engineCssUrl);

      // Reloading applies the new user style sheet; because it goes through the load worker,
      // onLoaded and the registrations run again.
      engine.reload();
    }

    private void updateDefault() {
      String scrollbarCssUrl = resource("ScrollBar.css");

      engine.setUserStyleSheetLocation(null); // will reset to default
      pane.getStylesheets().setAll(scrollbarCssUrl);
      // the dark background and the dark scene sheet go too
      pane.setStyle("");
      pane.getScene().getStylesheets().clear();

      engine.reload();
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // Function

  private final Map<String, FunctionCallback> functions = new HashMap<String, FunctionCallback>();

  @Override
  public void addFunction(final String name, final FunctionCallback callback) {
    log.debug("Adding function: {} = {}", name, callback);
    // Functions added after a page has loaded only take effect on the next successful load, when
    // registerFunctions reads this map; a repeated name replaces the earlier callback.
    functions.put(name, callback);
  }

  /**
   * Capture call-backs so we can invoke them.
   */
  @SuppressWarnings("unused")
  public static class CallbackAdapter
  {
    private final FunctionCallback callback;

    public CallbackAdapter(final FunctionCallback callback) {
      this.callback = callback;
    }

    /**
     * Called from page JavaScript with the arguments as a JSON array string; exceptions from the
     * callback are logged so they do not propagate into the page.
     */
    public void invoke(final String json) {
      log.debug("Invoke: {}", json);

      // decode arguments, ugly but gets the job done
      Object[] args = Json.convert(json, Object[].class);
      try {
        callback.invoke(args);
      }
      catch (Exception e) {
        log.error("Callback invocation failed", e);
      }
    }
  }

  // TODO: it might be possible to replace this with a MBean and invoke java stuff from JS, that seems cleaner

  private JSObject resolveWindow() {
    // Returns the page's global object, through which Java objects are exposed to scripts.
    return (JSObject) engine.executeScript("window");
  }

  private void registerFunctions() {
    JSObject window = resolveWindow();
    // The list holds a Java reference to each adapter that is set on the window.
    callbacks = new ArrayList<CallbackAdapter>();
    for (Map.Entry<String,FunctionCallback> entry : functions.entrySet()) {
      CallbackAdapter adapter = new CallbackAdapter(entry.getValue());
      registerFunction(window, entry.getKey(), adapter);
      callbacks.add(adapter);
    }
  }

  private void registerFunction(final JSObject window, final String name, final CallbackAdapter callback) {
    // setup function adapter
    String adapterName = name + "_adapter";
    // The adapter is exposed as a window member named after the function, e.g. notify gives
    // notify_adapter.
    window.setMember(adapterName, callback);

    // Defines window.name as a wrapper that turns its arguments into an array and passes them as
    // JSON text, e.g. notify(1, "a") calls notify_adapter.invoke with [1,"a"]. The script is
    // posted with runLater, so it runs after the current state listener returns.
    run(String.format("window.%s = function() { %s.invoke(JSON.stringify([].slice.call(arguments))); };", name, adapterName));

    log.debug("Registered function: {}", name);
  }

  ///////////////////////////////////////////////////////////////////////////
  // Click handler

  private Consumer<URI> clickHandler = new Consumer<URI>()
  {
    /**
     * Default navigation behavior opens in default system browser.
     */
    @Override
    public void consume(final URI url) {
      log.debug("Open browser: {}", url);
      // Opens the link in the system browser instead of the embedded view.
      BrowserUtil.open(url.toString());
    }
  };

  @Override
  public void setClickHandler(final Consumer<URI> clickHandler) {
    this.clickHandler = clickHandler;
  }

  /**
   * Install link-click handler.
   */
  private void registerLinkHandler() {
    // Attached to the current page's document, so it has to be installed again after every load.
    EventTarget target = (EventTarget) engine.getDocument();
    target.addEventListener(
        // event type
        "click",
        // handler
        new EventListener()
        {
          @Override
          public void handleEvent(final Event event) {
            // A handler set to null turns interception off, and links then navigate inside the
            // view.
            if (clickHandler == null) {
              return;
            }

            // find anchor via target (may have to traverse dom)
            Optional<URI> url = findUrl(event.getTarget());
            // An href starting with "#" is left to the page. Any other parsed href is taken from
            // WebView navigation and passed to the handler, resolved against the current page.
            if (url.isPresent() && !url.get().toString().startsWith("#")) {
              // Stops WebView from following the link itself.
              event.preventDefault();

              log.debug("Link clicked: {}", url);
              clickHandler.consume(getLocation() == null ? url.get() : getLocation().resolve(url.get()));
            }
          }

          private Optional<URI> findUrl(final EventTarget target) {
            // get URL from anchor href
            Optional<org.w3c.dom.Node> anchor = findAnchor(target instanceof org.w3c.dom.Node ? (org.w3c.dom.Node) target : null);
            if (anchor.isPresent()) {
              // A missing href gives an empty string, which new URI accepts.
              String href = ((Element) anchor.get()).getAttribute("href");
              try {
                return Optional.of(new URI(href));
              }
              catch (URISyntaxException e) {
                // An href that cannot be parsed counts as no link, so the click proceeds normally.
                return Optional.absent();
              }
            }
            else {
              return Optional.absent();
            }
          }

          /**
           * Resolve the first <a> node by walking up the document tree starting with the given node.
           */
          private Optional<org.w3c.dom.Node> findAnchor(@Nullable org.w3c.dom.Node node) {
            // Walks up through the parents from the clicked node, so a click on text or an image
            // inside an anchor still finds it; the null parent above the document ends the search.
            while (true) { // NOSONAR
              if (node == null) {
                return Optional.absent();
              }
              // Only elements are compared, because other nodes have names such as #text.
              if (node instanceof Element) {
                if ("a".equalsIgnoreCase(node.getNodeName())) {
                  return Optional.of(node);
                }
              }
              node = node.getParentNode();
            }
          }
        },

        // bind
        false);

    log.debug("Registered link handler");
  }
}
