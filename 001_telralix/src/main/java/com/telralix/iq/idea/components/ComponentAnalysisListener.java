/*
 * Message bus topic and callbacks that report component analysis progress. The three reachability
 * callbacks default to doing nothing, so implementers override only the ones they need.
 */
package com.telralix.iq.idea.components;

import com.intellij.util.messages.Topic;

import java.util.Collection;

/**
 * Component analysis listener.
 *
 */
public interface ComponentAnalysisListener
{
  Topic<ComponentAnalysisListener> TOPIC = Topic.create("Nexus IQ Component Analysis", ComponentAnalysisListener.class);

  default void iqReachabilityStarted() {
  }

  default void iqReachabilityFailed(final String errorMessage) {
  }

  default void iqReachabilityCancelled() {
  }

  void analysisStarted();

  void discovered(Collection<Component> components);

  void analyzing(Component component);

  void analyzed(Component component);

  void analysisFinished(final ComponentAnalyzer.Result result);

  void analysisCanceled();
}
