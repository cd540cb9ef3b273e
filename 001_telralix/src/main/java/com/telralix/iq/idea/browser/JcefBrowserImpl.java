/*
 * Implements the browser on a JBCefBrowser placed in a BorderLayout panel. Page loads, reloads and
 * scripts are posted with invokeLater, and each script is wrapped in its own function. The
 * constructor creates one JS query per page function name, and addFunction stores the Java
 * callback for a name. registerFunctions then defines window functions that send their arguments
 * as JSON to the query, whose handler decodes them and invokes the stored callback. dispose
 * releases the queries and then the browser.
 */
package com.telralix.iq.idea.browser;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.jcef.JBCefBrowser;
import com.intellij.ui.jcef.JBCefJSQuery;
import com.telralix.iq.idea.util.Json;

import java.awt.BorderLayout;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.cef.browser.CefBrowser;
import org.cef.handler.CefLoadHandler;
import org.cef.handler.CefRequestHandler;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JcefBrowserImpl implements Browser {

    private static final Logger log = LoggerFactory.getLogger(JcefBrowserImpl.class);

    private final JPanel panel;
    private final JBCefBrowser browser;
    private boolean loaded = false;
    /**
     * Holds one JS query per page function name; all are created in the constructor and disposed
     * in dispose.
     */
    private final Map<String, JBCefJSQuery> queryMap = new HashMap<>();
    /**
     * Holds the Java callbacks by function name; the handler reads this map when a page call
     * arrives, not when the query is created.
     */
    private final Map<String, FunctionCallback> functions = new HashMap<>();

    public JcefBrowserImpl() {
        panel = new JPanel(new BorderLayout());
        browser = new JBCefBrowser();
        panel.add(browser.getComponent(), BorderLayout.CENTER);

        // Only these four names get a JS query, and registerFunction looks up its query by the
        // same name.
        addJavaScriptListenerForFunctionName("IDEA_viewDetails");
        addJavaScriptListenerForFunctionName("IDEA_coordsViewDetails");
        addJavaScriptListenerForFunctionName("IDEA_migrate");
        addJavaScriptListenerForFunctionName("IDEA_coordsMigrate");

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
        ApplicationManager.getApplication().invokeLater(() -> {
            log.debug("Open URI: {}", url);
            try {
                browser.loadURL(url.toURL().toString());
                // Set only after loadURL was called in the posted task, so isLoaded stays false
                // until that task runs, and also when the URI cannot become a URL.
                loaded = true;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void run(final String script) {
        ApplicationManager.getApplication().invokeLater(() -> {
            log.debug("Run script: {}", maskCredentials(script));
            try {
                CefBrowser cefBrowser = browser.getCefBrowser();
                cefBrowser.executeJavaScript(anonymousFunction(script),"", 0);
            } catch (Exception e) {
                log.error("Failed to execute script: {}", maskCredentials(script), e);
            }
        });
    }

    @Override
    public void run(final String script, final Object... args) {
        log.debug("Run script with args");
        // Each argument goes through Json.convert and is then formatted in, in order; for example
        // "show(%s, %s)" with two arguments becomes show(first converted, second converted).
        Object[] converted = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            converted[i] = Json.convert(args[i]);
        }
        run(String.format(script, converted));
    }

    @Override
    public void reload() {
        ApplicationManager.getApplication().invokeLater(() -> browser.getCefBrowser().reload());
    }

    @Override
    public URI getLocation() {
        return URI.create(browser.getCefBrowser().getURL());
    }

    @Override
    public void setLoadHandler(CefLoadHandler loadHandler) {
        browser.getJBCefClient().addLoadHandler(loadHandler, browser.getCefBrowser());
    }

    @Override
    public void setRequestHandler(CefRequestHandler requestHandler) {
        browser.getJBCefClient().addRequestHandler(requestHandler, browser.getCefBrowser());
    }

    @Override
    public void dispose() {
        for (JBCefJSQuery jbCefJSQuery : queryMap.values()) {
            Disposer.dispose(jbCefJSQuery);
        }
        Disposer.dispose(browser);
    }

    private String maskCredentials(String script) {
        // For example "Authorization" : "Basic abc" becomes "Authorization":"Basic ****"; spaces
        // around the colon are allowed, and any other text passes unchanged.
        return script.replaceAll("\"Authorization\"[\\s]*:[\\s]*\"Basic [^\"]+\"", "\"Authorization\":\"Basic ****\"");
    }

    private static String anonymousFunction(String script) {
        // Wrapping alert(1) into (function() {\nalert(1)\n})(); gives each script its own scope,
        // so var declarations do not collide across runs.
        return "(function() {\n" + script + "\n})();\n";
    }

    @Override
    public void addFunction(final String name, final FunctionCallback callback) {
        log.debug("Adding function: {} = {}", name, callback);
        functions.put(name, callback);
    }

    @Override
    public void registerFunctions() {
        // Iterates only over stored callbacks, so addFunction must be called first for a name to
        // be defined in the page.
        for (Map.Entry<String, FunctionCallback> entry : functions.entrySet()) {
            registerFunction(entry.getKey());
        }
    }

    private void registerFunction(String name) {
        // create an adapter that wraps our JavaScript callback mechanism
        String adapterName = name + "_adapter";
        JBCefJSQuery query = queryMap.get(name);
        // The adapter is executed directly, while the named function below goes through run and
        // invokeLater. The named function calls the adapter, which hands the JSON string to the JS
        // query.
        browser.getCefBrowser().executeJavaScript(String.format(
                "window.%s = { invoke: function(arguments) { " + query.inject("arguments") + " }};", adapterName),
                "", 0);

        // create the named function
        run(String.format(
                "window.%s = function() { %s.invoke(JSON.stringify([].slice.call(arguments))); };",
                name, adapterName));
        log.debug("Registered function: {}", name);
    }

    @Override
    public void loadContent(String content) {
        browser.loadHTML(content);
    }

    @NotNull
    private Function<String, JBCefJSQuery.Response> getHandler(String key) {
        // The callback is looked up by name on each call. The JSON array text sent by the page is
        // decoded into Object[], and the query gets a null response.
        return json-> {
            FunctionCallback functionCallback = functions.get(key);
            Object[] args = Json.convert(json, Object[].class);
            functionCallback.invoke(args);
            return null;
        };
    }

    private void addJavaScriptListenerForFunctionName(String functionName) {
        JBCefJSQuery query = JBCefJSQuery.create(browser);
        query.addHandler(getHandler(functionName));
        queryMap.put(functionName, query);
    }

}
