/*
 * Merges several Component instances that describe one dependency into a single view. The
 * constructor copies the first instance and passes it through update, and so does each later
 * instance. update fills fields that are still unset and reports whether anything changed. Scopes
 * and members are collected as sets because the single-valued scope and module accessors throw.
 */
package com.telralix.iq.idea.components;

import com.google.common.collect.Sets;
import com.intellij.openapi.module.Module;

import java.util.HashSet;
import java.util.Set;

/**
 * Aggregate component.
 *
 */
public class AggregateComponent
    extends Component
{
  /**
   * An identity set holds the same instance once but keeps every distinct instance, even two with
   * equal paths.
   */
  Set<Component> members = Sets.newIdentityHashSet();

  Set<ComponentScope> scopes = new HashSet<>();

  public AggregateComponent(final Component component) {
    super(component);
    update(component);
  }

  public boolean update(final Component component) {
    boolean changed = false;

    members.add(component);

    if (getMatch() == null && component.getMatch() != null) {
      setMatch(component.getMatch());
      changed = true;
    }

    if (getMatchList() == null && component.getMatchList() != null) {
      setMatchList(component.getMatchList());
      changed = true;
    }

    if (getFailure() == null && component.getFailure() != null) {
      setFailure(component.getFailure());
      changed = true;
    }

    if (isTransitive() && !component.isTransitive()) {
      setTransitive(false);
      changed = true;
    }

    if (scopes.add(component.getScope())) {
      changed = true;
    }

    // Proprietary follows the latest member whenever it differs, so the last member added decides.
    if (isProprietary() != component.isProprietary()) {
      setProprietary(component.isProprietary());
      changed = true;
    }
    // Format is overwritten each time and never counts as a change; resolved stays true only while
    // every member is resolved.
    setFormat(component.getFormat());
    resolved &= component.isResolved();

    return changed;
  }

  @Override
  public ComponentScope getScope() {
    throw new UnsupportedOperationException();
  }

  @Override
  public Module getModule() {
    throw new UnsupportedOperationException();
  }

  public Set<ComponentScope> getScopes() {
    return scopes;
  }

  public Set<Component> getMembers() {
    return members;
  }
}
