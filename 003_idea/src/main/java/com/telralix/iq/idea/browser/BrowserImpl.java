package com.telralix.iq.idea.browser;

import com.intellij.ide.BrowserUtil;
import com.intellij.ide.ui.LafManager;
import com.intellij.ide.ui.LafManagerListener;
import com.intellij.ide.ui.laf.darcula.DarculaLookAndFeelInfo;
import com.intellij.util.containers.HashMap;
import com.telralix.iq.idea.util.Json;

import java.net.URL;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.StackPane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.annotation.Nullable;
import javax.swing.JComponent;

import netscape.javascript.JSObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

/**
 * Hosts a JavaFX WebView inside a Swing JFXPanel. FX-only fields are null until initFx runs. open
 * and run are queued with Platform.runLater, which runs tasks in order, so they always run after
 * initialization.
 */
public class BrowserImpl
    implements Browser
{
  private static final Logger log = LoggerFactory.getLogger(BrowserImpl.class);

  private final JFXPanel panel;

  /**
   * Only access this field from within the JFX thread.
   */
  private WebView view;

  /**
   * Only access this field from within the JFX thread.
   */
  private ProgressBar progressBar;

  /**
   * Only access this field from within the JFX thread.
   */
  private StackPane pane;

  /**
   * Only access this field from within the JFX thread.
   */
  private WebEngine engine;

  private final LafHelper lafHelper;

  /**
   * Volatile because it is written on the FX thread and read from other threads through isLoaded.
   */
  private volatile boolean loaded;

  public BrowserImpl() {
    // ensure that the FX runtime doesn't stop when all FX windows are closed
    Platform.setImplicitExit(false);

    panel = new JFXPanel();

    // dynamic dark/light theme support
    lafHelper = new LafHelper();
    LafManager.getInstance().addLafManagerListener(lafHelper);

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

    // do not show context menu
    view.setContextMenuEnabled(false);

    // initially the view should be hidden so the progress-bar is completely visible
    view.setVisible(false);

    // configure the web-engine
    engine = view.getEngine();

    // On success, onLoaded runs before loaded is set, so the delegate's loaded callback still sees
    // isLoaded false. If onLoaded throws, loaded stays false.
    engine.getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>()
    {
      @Override
      public void changed(final ObservableValue<? extends Worker.State> observable,
                          final Worker.State oldValue,
                          final Worker.State newValue)
      {
        log.debug("State changed: {} -> {}", oldValue, newValue);
        switch (newValue) {
          case SUCCEEDED:
            onLoaded();
            loaded = true;
            break;

          case FAILED:
            // A failed load leaves loaded false and reports the worker's exception.
            onFailure(engine.getLoadWorker().getException());
            break;
        }
      }
    });

    // setup layout
    pane = new StackPane();

    // hook-up progress bar which will be visible until loadding is complete
    progressBar = makeProgressBarWithListener();

    // The progress bar is added last so it is drawn on top of the view.
    pane.getChildren().addAll(view, progressBar);

    Scene scene = new Scene(pane);
    panel.setScene(scene);

    // panel is now ready
    panel.setVisible(true);

    // initial LAF
    lafHelper.update();
  }

  private ProgressBar makeProgressBarWithListener() {
    final Worker<Void> worker = engine.getLoadWorker();
    final ProgressBar progress = new ProgressBar();

    // The bar tracks the load worker's progress, from 0 to 1.
    progress.progressProperty().bind(worker.progressProperty());

    worker.stateProperty().addListener(new ChangeListener<Worker.State>()
    {
      @Override
      public void changed(ObservableValue<? extends Worker.State> observable,
                          Worker.State oldState,
                          Worker.State newState)
      {
        // Only locations containing "http" swap the bar for the view; other successful loads keep
        // the view hidden.
        if (engine.getLocation().contains("http") && newState == Worker.State.SUCCEEDED) {
          progress.setVisible(false);
          view.setVisible(true);
        }
      }
    });

    return progress;
  }

  @Override
  public void dispose() {
    // Clears the loaded flag and releases the theme listener, so the browser can be collected.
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
  public void open(final String url) {
    Platform.runLater(new Runnable()
    {
      @Override
      public void run() {
        log.debug("Load URL: {}", url);
        // Resets state before loading; the view stays hidden until a successful http load.
        loaded = false;
        progressBar.setVisible(true);
        view.setVisible(false);
        engine.load(url);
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
          // Errors are only logged; callers cannot observe them because execution is asynchronous.
          engine.executeScript(anonymousFunction(script));
        }
        catch (Exception e) {
          log.error("Failed to execute script: {}", script, e);
        }
      }
    });
  }

  @Override
  public void run(final String script, final Object... args) {
    // Each argument is converted to JSON and substituted with String.format. Placeholders in the
    // script must be %s, and a literal percent sign must be written as %%. For example,
    // run("show(%s);", x) formats Json.convert(x) into the call.
    Object[] converted = new Object[args.length];
    for (int i = 0; i < args.length; i++) {
      converted[i] = Json.convert(args[i]);
    }

    run(String.format(script, converted));
  }

  /**
   * Wrap script with an anonymous function which gets immediately invoked.
   *
   * This helps to prevent side-effects during execution.
   */
  private static String anonymousFunction(final String script) {
    // For example, "foo()" becomes "(function() {\nfoo()\n})();\n". Top-level var declarations
    // stay local, and the script's result is discarded.
    return "(function() {\n" + script + "\n})();\n";
  }

  @Nullable
  private StateDelegate stateDelegate;

  @Override
  public void setStateDelegate(final StateDelegate stateDelegate) {
    this.stateDelegate = stateDelegate;
  }

  /**
   * Completes startup during load.
   */
  private void onLoaded() {
    log.debug("Loaded");

    // restore link handler
    registerLinkHandler();

    // register any previously defined functions
    registerFunctions();

    // inform the delegate if one is set
    if (stateDelegate != null) {
      stateDelegate.loaded();
    }
  }

  private void onFailure(final Throwable cause) {
    log.debug("Failure", cause);
    if (stateDelegate != null) {
      stateDelegate.failure(cause);
    }
  }

  /**
   * Function callbacks.
   */
  private final Map<String, FunctionCallback> functions = new HashMap<String, FunctionCallback>();

  @Override
  public void addFunction(final String name, final FunctionCallback callback) {
    log.debug("Adding function: {} = {}", name, callback);
    // This only records the function; it becomes visible to JavaScript on the next successful
    // load. Reusing a name replaces the earlier callback.
    functions.put(name, callback);
  }

  /**
   * Adapter to invoke {@link FunctionCallback} from JavaScript.
   */
  @SuppressWarnings("UnusedDeclaration")
  public static class CallbackAdapter
  {
    private final FunctionCallback callback;

    public CallbackAdapter(final FunctionCallback callback) {
      this.callback = callback;
    }

    /**
     * Invoke callback from within JavaScript context.
     */
    public void invoke(String json) {
      log.debug("Invoke: {}", json);
      // Exceptions thrown by the callback are logged and never reach the JavaScript caller.
      Object[] args = Json.convert(json, Object[].class);
      try {
        callback.invoke(args);
      }
      catch (Exception e) {
        log.error("Callback invocation failed", e);
      }
    }
  }

  /**
   * Resolve JS 'window'.
   */
  private JSObject resolveWindow() {
    return (JSObject) engine.executeScript("window");
  }

  private void registerFunctions() {
    JSObject window = resolveWindow();
    for (Map.Entry<String, FunctionCallback> entry : functions.entrySet()) {
      registerFunction(window, entry.getKey(), entry.getValue());
    }
  }

  private void registerFunction(final JSObject window, final String name, final FunctionCallback callback) {
    // For example, the name "foo" exposes window.foo_adapter. window.foo then forwards all its
    // arguments to it as one JSON array string.
    String adapterName = name + "_adapter";
    window.setMember(adapterName, new CallbackAdapter(callback));

    // bind the passed function to the callback invoker
    run(String.format("window.%s = function() { %s.invoke(JSON.stringify([].slice.call(arguments))); };", name,
        adapterName));

    log.debug("Registered function: {}", name);
  }

  /**
   * Dynamic LAF sensitive handling support.
   *
   * Must manage all UI interaction on the FX thread.
   */
  private class LafHelper
      implements LafManagerListener
  {
    @Override
    public void lookAndFeelChanged(LafManager source) {
      // Computed on the calling thread; only Darcula counts as dark.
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

    /**
     * Posts a further FX task, so styling is applied after the current FX task finishes.
     */
    public void update() {
      lookAndFeelChanged(LafManager.getInstance());
    }

    @Nullable
    private String resource(final String name) {
      // Resolved relative to this class's package; a missing file yields null.
      URL url = getClass().getResource(name);
      if (url != null) {
        return url.toExternalForm();
      }
      log.warn("Failed to load resource: {}", name);
      return null;
    }

    private void updateDark() {
      String engineCssUrl = resource("WebEngine_dark.css");
      String scrollbarCssUrl = resource("ScrollBar_dark.css");

      // In dark mode the same sheet also styles the page and the surrounding scene.
      engine.setUserStyleSheetLocation(engineCssUrl);
      pane.getStylesheets().setAll(scrollbarCssUrl);

      // dark background for the pane
      pane.setStyle("-fx-background-color: #3c3f41");

      // apply the engine style-sheet to the scene too
      pane.getScene().getStylesheets().setAll(engineCssUrl);

      // reload so the style-sheets apply
      engine.reload();
    }

    private void updateDefault() {
      String scrollbarCssUrl = resource("ScrollBar.css");

      engine.setUserStyleSheetLocation(null);
      pane.getStylesheets().setAll(scrollbarCssUrl);
      // the dark background and the dark scene sheet go too
      pane.setStyle("");
      pane.getScene().getStylesheets().clear();

      engine.reload();
    }
  }

  /**
   * Handles user link clicks.
   */
  private LinkDelegate linkDelegate = new LinkDelegate()
  {
    @Override
    public void click(final String url) {
      log.debug("Open browser: {}", url);
      BrowserUtil.open(url);
    }
  };

  @Override
  public void setLinkDelegate(final LinkDelegate linkDelegate) {
    this.linkDelegate = linkDelegate;
  }

  private void registerLinkHandler() {
    ((EventTarget) engine.getDocument()).addEventListener("click", new EventListener()
    {
      @Override
      public void handleEvent(final Event event) {
        // With no delegate, clicks fall through to the web view's normal navigation.
        if (linkDelegate == null) {
          return; // no delegate
        }

        String url = findUrl(event.getTarget());
        // Empty hrefs and fragment links such as "#top" are left to the page; all others are
        // intercepted.
        if (url != null && !url.isEmpty() && !url.startsWith("#")) {
          // prevent default from happening
          event.preventDefault();

          // inform the delegate
          log.debug("Link clicked: {}", url);
          linkDelegate.click(url);
        }
      }

      /**
       * Locate the href of the nearest enclosing anchor.
       */
      @Nullable
      private String findUrl(EventTarget target) {
        // Walks up from the click target, so a click on an element inside an anchor still finds
        // the anchor's href.
        org.w3c.dom.Node node = target instanceof org.w3c.dom.Node ? (org.w3c.dom.Node) target : null;
        while (node != null) {
          if (node instanceof Element) {
            if ("a".equalsIgnoreCase(node.getNodeName())) {
              return ((Element) node).getAttribute("href");
            }
          }

          // try parent next
          node = node.getParentNode();
        }

        return null; // no url found
      }
    }, false);

    log.debug("Registered link handler");
  }
}
