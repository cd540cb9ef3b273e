package com.telralix.iq.idea.components;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.telralix.clm.dto.model.ide.IdeMatchedComponent;
import com.telralix.insight.ide.scan.DigestException;
import com.telralix.insight.ide.scan.Digester;
import com.telralix.iq.idea.client.IqClient;
import com.telralix.iq.idea.config.ProjectSettings;
import com.telralix.iq.idea.ui.util.MessagePanelActionListener;
import com.telralix.iq.idea.util.I18nBundle;
import com.telralix.iq.idea.util.PluginCapabilitiesProvider;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Analyzes components in a project.
 */
public class ComponentAnalyzer implements MessagePanelActionListener {

    private static final Logger log = LoggerFactory.getLogger(ComponentAnalyzer.class);

    /**
     * Used as both core and maximum pool size. With the unbounded queue the pool never grows past
     * this, so at most six component groups are analyzed at once.
     */
    private static final int THREAD_POOL_SIZE = 6;

    private final Project project;

    private final IqClient iqClient;

    private final Digester digester;

    private final ComponentAnalysisListener publisher;

    private final PluginCapabilitiesProvider capabilitiesProvider;

    /**
     * Worker threads share this counter. Each finished group adds its size to it, and the progress
     * text and fraction are computed from it.
     */
    private final AtomicInteger analyzedComponentCount = new AtomicInteger();

    /**
     * Maps a component format to the number of components seen with it, and is sent as telemetry.
     * Writes go only through the synchronized incrementFormatSpecificCount.
     */
    private final Map<String, AtomicInteger> componentCountMap = new HashMap<>();

    /** If the Nexus IQ server failed initial connectivity check, provide the user with an option to cancel the analysis process */
    private boolean iqServerCheckCancelled = false;

    public ComponentAnalyzer(final Project project, final IqClient iqClient) {
        this.project = project;
        this.iqClient = iqClient;
        this.digester = new Digester(log);
        // A sync publisher calls subscribers on the publishing thread, so events raised inside
        // tasks reach listeners on pool threads.
        this.publisher = project.getMessageBus().syncPublisher(ComponentAnalysisListener.TOPIC);
        // This must be set before the subscription below, because the connection's lifetime is
        // tied to this provider.
        this.capabilitiesProvider = PluginCapabilitiesProvider.getInstance();

        // allow the user to cancel the analysis process if in trouble with IQ
        project.getMessageBus().connect(capabilitiesProvider).subscribe(MessagePanelActionListener.TOPIC, this);
    }

    private ExecutorService createExecutorService() {
        // Daemon threads, so an idle or blocked worker does not keep the JVM alive.
        ThreadFactory threadFactory = new ThreadFactoryBuilder()
            .setDaemon(true)
            .setNameFormat("ComponentAnalyzer-%s")
            .build();
        // Each analyze() run creates its own pool and shuts it down in its finally block.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(THREAD_POOL_SIZE,
                                                                       THREAD_POOL_SIZE,
                                                                       1L,
                                                                       TimeUnit.MINUTES,
                                                                       new LinkedBlockingQueue<>(),
                                                                       threadFactory);
        // Core threads may also exit after one minute idle, so a pool that is not shut down still
        // releases its threads.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        return threadPoolExecutor;
    }

    /**
     * Value object to record the result of the component analysis.
     */
    public static class Result {
        public final long started;

        public long duration;

        public int total;

        public int distinct;

        public boolean connectionCancelled = false;

        public AtomicInteger errors = new AtomicInteger();

        public Result() {
            started = System.currentTimeMillis();
        }

        private void finished() {
            duration = System.currentTimeMillis() - started;
        }
    }

    /**
     * Handles one group of components that share a path. Only the first component is sent to the
     * server, and its matches or failure are copied to the rest. For example, three components at
     * one path make one request but count 3 toward progress and errors.
     */
    private class ComponentAnalyzerTask implements Callable<Void> {

        private final ProgressIndicator progressIndicator;

        private final List<Component> components;

        private final Result result;

        public ComponentAnalyzerTask(
            ProgressIndicator progressIndicator,
            List<Component> components,
            Result result) {
            this.progressIndicator = progressIndicator;
            this.components = components;
            this.result = result;
        }

        @Override
        public Void call() {
            //noinspection ConstantConditions
            checkCancelled(progressIndicator);

            // The counter is shared with other running tasks, so the position shown is approximate
            // while groups run in parallel.
            progressIndicator.setText(I18nBundle.get("analyzeComponents.analyzingComponents", analyzedComponentCount.get() + 1, result.total));
            final Component firstComponent = components.get(0);
            publisher.analyzing(firstComponent);
            progressIndicator.setText2(I18nBundle.get("analyzeComponents.analyzingComponent", firstComponent));
            try {
                // Every component in the group receives the same list instance.
                List<IdeMatchedComponent> matchedComponents = analyzeComponent(firstComponent);
                for (final Component component : components) {
                    component.setMatchList(matchedComponents);
                }
            }
            catch (Exception e) {
                log.warn("Failed to analyze component '{}': {}", firstComponent, e.getMessage());
                result.errors.addAndGet(components.size());
                for (Component component : components) {
                    component.setFailure(e);
                }
            }

            //noinspection ConstantConditions
            checkCancelled(progressIndicator);

            // This is reached only if the check above did not throw. The exception from a
            // cancellation ends up in this task's Future, which analyze() never reads, so the
            // group's counts and analyzed events are simply skipped.
            analyzedComponentCount.addAndGet(components.size());
            incrementFormatSpecificCount(firstComponent.getFormat(), components.size());
            for (Component component : components) {
                publisher.analyzed(component);
            }
            // For example, 30 analyzed of 120 total gives 0.25. total is positive whenever a task
            // exists.
            progressIndicator.setFraction((double) analyzedComponentCount.get() / result.total);
            return null;
        }
    }

    /* track how many times a component format was seen */
    private synchronized void incrementFormatSpecificCount(String format, int size) {
        AtomicInteger count = componentCountMap.get(format);
        if (count == null) {
            componentCountMap.put(format, new AtomicInteger(size));
        } else {
            count.addAndGet(size);
        }
    }

    /**
     * Analyzes the components in the project.
     *
     * @param progress The progress indicator to use for reporting progress.
     */
    public Result analyze(final ProgressIndicator progress) {

        log.info("Analyzing project: {}", project.getName());

        final Result result = new Result();

        progress.setIndeterminate(true);

        publisher.iqReachabilityStarted();
        // Reset so that a cancel click from an earlier run does not stop this one.
        iqServerCheckCancelled = false;
        // The flag is read again because a cancel click can land after the version request already
        // succeeded.
        if (isIqServerReachable() && !iqServerCheckCancelled) {

            publisher.analysisStarted();

            progress.setIndeterminate(false);
            progress.setFraction(0.0);

            final List<Component> allComponents = findComponents(progress);
            log.info("Analyzing {} components...", allComponents.size());

            publisher.discovered(allComponents);

            // Discovery moved the fraction up to 1.0 module by module, so it is reset for the
            // analysis phase.
            progress.setFraction(0.0);

            final List<ComponentAnalyzerTask> tasks = new ArrayList<>();

            // groupingBy collects into a HashMap, so tasks do not run in discovery order.
            final Map<String, List<Component>> componentsByPath = allComponents.stream()
                .collect(Collectors.groupingBy(Component::getPath));

            result.total = allComponents.size();
            result.distinct = componentsByPath.size();

            for (List<Component> components : componentsByPath.values()) {
                tasks.add(new ComponentAnalyzerTask(
                    progress,
                    components,
                    result));
            }

            final ExecutorService executorService = createExecutorService();
            try {
                // Waits for every task. Task exceptions, including cancellation, stay inside
                // unread Futures and are not thrown here.
                executorService.invokeAll(tasks);
            }
            catch (InterruptedException e) {
                log.error("Interrupted while analyzing components", e);
                // Restores the interrupt flag so the caller can still see it.
                Thread.currentThread().interrupt();
            }
            finally {
                executorService.shutdown();
            }

            //noinspection ConstantConditions
            checkCancelled(progress);

            // The check above throws on cancellation, so in that case neither telemetry nor
            // analysisFinished is sent.
            progress.setIndeterminate(true);
            progress.setText(I18nBundle.get("analyzeComponents.analysisFinishing"));

            // send telemetry data
            Map<String, Object> attributesMap = new HashMap<>();
            String ideTheme = capabilitiesProvider.isDarkThemeInUse() ? "dark" : "light";
            String applicationId = ProjectSettings.getApplicationId(project);
            // Telemetry is sent only when the project has an application id configured.
            if (applicationId != null) {
                attributesMap.put("ide_theme", ideTheme);
                attributesMap.put("component_counts", componentCountMap);
                iqClient.sendTelemetry(attributesMap, applicationId);
            }
            // finished() runs first, so listeners see the result with its duration.
            result.finished();
            publisher.analysisFinished(result);

            log.info("Finished analysis of {} distinct components. Duration: {}", result.distinct, DurationFormatUtils.formatDurationHMS(result.duration));

        } else {
            // This also covers an unreachable or misconfigured server, not only a user cancel.
            result.connectionCancelled = true;
        }

        return result;
    }


    /**
     * Throws a {@link ProcessCanceledException} if either the project is disposed or the progress was cancelled.
     *
     * @param progress The progress to check.
     */
    private void checkCancelled(final ProgressIndicator progress) {
        // A disposed project is turned into a cancellation, so the checkCanceled below throws.
        if (project.isDisposed()) {
            progress.cancel();
        }
        //noinspection ConstantConditions
        progress.checkCanceled();
    }


    /**
     * Finds all the on-boarded components in the project.
     *
     * @param progress The progress indicator to use.
     * @return The discovered on-boarded components.
     */
    private List<Component> findComponents(final ProgressIndicator progress) {
        final List<Component> components = new ArrayList<>();

        final Module[] modules = ModuleManager.getInstance(project).getModules();
        // Each module adds 1/modules to the fraction; with 4 modules that is 0.25 per module. With
        // no modules the list stays empty.
        double progressFraction = 0.0;
        double progressFractionIncrement = 1.0;
        if (modules.length > 0) {
            progressFractionIncrement = 1.0 / modules.length;
        }

        for (final Module module : modules) {
            progress.setText(I18nBundle.get("analyzeComponents.discoverComponents", module.getName()));
            log.info("Inspecting module {}...", module.getName());

            // Every discovery that accepts the module contributes. Overlapping results are not
            // removed here; components with the same path are grouped later in analyze().
            final List<ComponentDiscovery> discoveryList = ComponentDiscovery.of(module);
            for (ComponentDiscovery discovery : discoveryList) {
                components.addAll(discovery.discover(module));
            }

            progressFraction += progressFractionIncrement;
            progress.setFraction(progressFraction);
        }

        return components;
    }

    /**
     * Sends the specified component to Nexus IQ for analysis and waits for the result.
     *
     * @param component The component to analyze.
     * @return component analysis results.
     * @throws Exception if an error occurs
     */
    @VisibleForTesting
    List<IdeMatchedComponent> analyzeComponent(final Component component) throws Exception {
        List<IdeMatchedComponent> matchedComponents;

        // A file-backed component is hashed and yields exactly one match. Any other component is
        // matched by coordinates, which may return several matches.
        if (component.hasFile()) {
            matchedComponents = new ArrayList<>(1);
            matchedComponents.add(analyzeFileBasedComponent(component));
        } else {
            matchedComponents = analyzeCoordinateBasedComponent(component);
        }

        return matchedComponents;
    }

    private List<IdeMatchedComponent> analyzeCoordinateBasedComponent(final Component component) throws IOException {
        // Coordinate-based components are always marked non-proprietary.
        component.setProprietary(false);
        return iqClient.getComponentMatch(component.getComponentIdentifier(), component.getApplicationId());
    }

    private IdeMatchedComponent analyzeFileBasedComponent(final Component component) throws Exception {
        component.setProprietary(iqClient.isComponentProprietary(component));
        populateComponentHash(component);

        IdeMatchedComponent matchedComponent = iqClient.getComponentMatch(component);
        // A simple match whose state is "unknown" triggers a second, enhanced request, and that
        // result replaces the first.
        if (matchedComponent.isSimpleMatch() && "unknown".equals(matchedComponent.getMatchState())) {
            matchedComponent = iqClient.getComponentMatchEnhanced(component);
        }
        return matchedComponent;
    }

    private void populateComponentHash(final Component component) throws DigestException {
        // A DigestException propagates, and the caller marks the whole group as failed.
        component.setHash(digester.digestSimple(component.asFile()));
    }

    /**
     * Quick check the Nexus IQ server version.
     * The results of the check are broadcast with {@link ComponentAnalysisListener}.
     *
     * @return true if the check succeeded; otherwise false
     */
    private boolean isIqServerReachable() {
        // Stays false on an error or a cancel; only a successful version fetch sets it to true.
        boolean isReachable = false;
        log.debug("Checking IQ connectivity...");

        /* Prepare the IQ version GET request here so we have access to it for cancelling from another thread. */
        HttpGet httpGet = iqClient.prepareGetIQServerVersionRequest();

        /* create a timer to check for a cancelled request every half second and abort the HTTP request if it has been cancelled. */
        Timer timer = new Timer(true);
        // Runs on the timer thread. Aborting the request makes the blocked request thread fail
        // with a SocketException, which is reported as a cancel.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (iqServerCheckCancelled && httpGet != null && !httpGet.isAborted()) {
                    httpGet.abort();
                    timer.cancel();
                }
            }
        };
        // The first check runs after 500 ms and then every 500 ms, so a cancel click takes effect
        // within about half a second.
        timer.schedule(task, 500, 500);

        try {
            Optional<String> response = checkIqVersion(httpGet);

            if (response.isPresent()) {
                /* Found an error with IQ server connectivity */
                String errorMessage = response.get();
                log.warn("IQ connectivity check failed: {}", errorMessage);
                // truncate the error message for space in the tool window text panel
                if (errorMessage.length() > 160) {
                    // For example, a 200-character message becomes its first 160 characters plus
                    // "...", 163 in all.
                    errorMessage = errorMessage.substring(0, 160) + "...";
                }
                publisher.iqReachabilityFailed(errorMessage);
            }
            else {
                isReachable = true;
            }
        }
        catch (SocketException e) {
            /* If the request to check the Nexus IQ version is cancelled while in progress,
             * it will be aborted and throw a SocketException. */
            publisher.iqReachabilityCancelled();
        }
        finally {
            // Stops the polling on every exit path.
            timer.cancel();
        }
        return isReachable;
    }

    /**
     * Fetch the Nexus IQ server product edition and version. Used to determine configuration status and current server state.
     *
     * @param httpGet {@link HttpGet} request to get the Nexus IQ server version. Passed as an arg so it can be aborted by another thread.
     * @return an {@link Optional} String that is present when an error has occurred
     */
    private Optional<String> checkIqVersion(HttpGet httpGet) throws SocketException {
        try {
            iqClient.fetchIQServerVersion(httpGet);
            return Optional.empty();
        }
        catch (HttpResponseException e) {
            // 401 and 503 get their own messages; any other status is shown with its code and
            // message.
            if (HttpStatus.SC_UNAUTHORIZED == e.getStatusCode()) {
                return Optional.of(I18nBundle.get("connectTask.invalidCredentials"));
            } else if (HttpStatus.SC_SERVICE_UNAVAILABLE == e.getStatusCode()) {
                return Optional.of(I18nBundle.get("connectTask.serverMaintenance"));
            } else {
                return Optional.of(I18nBundle.get("connectTask.serverError", e.getStatusCode(), e.getMessage()));
            }
        }
        catch (SocketException e) {
            /* If the request to check the Nexus IQ version is cancelled while in progress,
             * it will be aborted and throw a SocketException. In isIqServerReachable method, this is caught and
             * reported as a cancelled check. Any other socket failure is a server failure. */
            if (iqServerCheckCancelled) {
                throw e;
            }
            return Optional.of(I18nBundle.get("connectTask.serverFailure", e.toString()));
        }
        catch (IOException e) {
            // This catch must follow the SocketException catch, since SocketException is a
            // subclass of IOException. Any other IO failure becomes a server-failure message
            // carrying the exception text.
            return Optional.of(I18nBundle.get("connectTask.serverFailure", e.toString()));
        }
    }

    /* ====================================================================== */

    // implements MessagePanelActionListener

    /**
     * The possible NexusIQ server check has been cancelled, set the boolean to stop the check.
     */
    @Override
    public void cancelButtonClicked() {
        // This only sets the flag. The timer task in isIqServerReachable performs the abort.
        iqServerCheckCancelled = true;
    }
}
