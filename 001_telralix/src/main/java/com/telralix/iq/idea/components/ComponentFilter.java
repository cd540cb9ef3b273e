/*
 * Decides which rows of a ListTableModel stay visible using three mutable criteria: a set of
 * allowed scopes, whether proprietary components show, and whether transitive ones show. Each
 * mutator updates its criterion and then calls sort() on the TableRowSorter given at construction,
 * so include() runs again over the rows and the table reflects the change at once.
 */
package com.telralix.iq.idea.components;

import com.google.common.collect.Sets;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.util.ui.ListTableModel;

import java.util.Set;

import javax.swing.RowFilter;
import javax.swing.table.TableRowSorter;

/**
 * Filtering support for {@link Component} instances.
 */
public class ComponentFilter
    extends RowFilter<ListTableModel, Integer>
{
  public static final DataKey<ComponentFilter> KEY = DataKey.create(ComponentFilter.class.getName());

  private final TableRowSorter<?> sorter;

  /**
   * Starts with every ComponentScope allowed and both flags on, so a fresh filter hides only
   * components that share no scope with that full set.
   */
  private final Set<ComponentScope> scopes = Sets.newHashSet(ComponentScope.values());

  private boolean proprietary = true;

  private boolean allowTransitive = true;

  public ComponentFilter(final TableRowSorter<?> sorter) {
    this.sorter = sorter;
  }

  @Override
  public boolean include(final Entry<? extends ListTableModel, ? extends Integer> entry) {
    // The model item is cast to AggregateComponent, so any other item type in the table throws
    // ClassCastException here.
    AggregateComponent component = (AggregateComponent)entry.getModel().getItem(entry.getIdentifier());

    // A row survives only if it shares at least one scope with the allowed set. For example,
    // allowed {A} and component scopes {B} hides the row, and a component with no scopes is always
    // hidden.
    if (Sets.intersection(scopes, component.getScopes()).isEmpty()) {
      return false;
    }

    if (!proprietary && component.isProprietary()) {
      return false;
    }

    if (!allowTransitive && component.isTransitive()) {
      return false;
    }

    return true;
  }

  public boolean isScopeIncluded(final ComponentScope scope) {
    return scopes.contains(scope);
  }

  public void addScope(final ComponentScope scope) {
    scopes.add(scope);
    sorter.sort();
  }

  public void removeScope(final ComponentScope scope) {
    scopes.remove(scope);
    sorter.sort();
  }

  public boolean isProprietary() {
    return proprietary;
  }

  public void setProprietary(final boolean proprietary) {
    this.proprietary = proprietary;
    sorter.sort();
  }

  public boolean isAllowTransitive() {
    return allowTransitive;
  }

  public void setAllowTransitive(final boolean allowTransitive) {
    this.allowTransitive = allowTransitive;
    sorter.sort();
  }
}
