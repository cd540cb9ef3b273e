package com.telralix.iq.idea.browser;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

/**
 * {@link javafx.scene.web.WebEngine} adapter.
 */
public interface Browser
    extends Disposable
{
  /**
   * Swing component hosting the web view, for embedding in IDE windows.
   */
  JComponent getPanel();

  /**
   * True only after a page load succeeded; cleared by open and dispose.
   */
  boolean isLoaded();

  /**
   * Open URL.
   *
   * This method is asynchronous.
   * Use {@link StateDelegate} to determine when loading completes.
   *
   * @param url URL to open
   */
  void open(String url);

  /**
   * Run JavaScript.
   *
   * This method is asynchronous; the script is executed on the FX thread.
   */
  void run(String script);

  /**
   * Run JavaScript, with a parameterized value.
   *
   * Values will be processed by {@link com.telralix.iq.idea.util.Json#convert(Object)} before getting injected.
   */
  void run(String script, Object... args);

  /**
   * Receives load success and failure for every page load, including reloads.
   */
  void setStateDelegate(StateDelegate stateDelegate);

  interface StateDelegate
  {
    void loaded();

    void failure(Throwable cause);
  }

  /**
   * Register a Java function.
   *
   * Function will be exposed to JavaScript context via the global namespace.
   * NOTE: This method does not used a secured context, untrusted content should not be trusted with these functions.
   */
  void addFunction(String name, FunctionCallback callback);

  /**
   * Called from JavaScript with the page-side arguments decoded back from a JSON array.
   */
  interface FunctionCallback
  {
    /**
     * Invoke function.
     *
     * Arguments will be converted to JSON (if possible) before crossing the JS/Java boundary.
     */
    void invoke(Object[] args);
  }

  /**
   * Receives clicked link URLs in place of in-page navigation.
   */
  void setLinkDelegate(LinkDelegate linkDelegate);

  /**
   * Link click delegate.
   */
  interface LinkDelegate
  {
    /**
     * Handle link click.
     */
    void click(String url);
  }
}
