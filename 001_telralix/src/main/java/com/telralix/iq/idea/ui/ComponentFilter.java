/*
 * Hides table rows using three toggles: active scopes, whether proprietary components show, and
 * whether transitive ones show. Each mutator changes state and then calls sort on the attached
 * sorter, so the table re-applies the filter at once; this only takes effect if this object is
 * that sorter's row filter. Rows are cast to AggregateComponent, so the model must hold only
 * those.
 */
package com.telralix.iq.idea.ui;

import com.google.common.collect.Sets;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.util.ui.ListTableModel;
import com.telralix.iq.idea.components.AggregateComponent;
import com.telralix.iq.idea.components.ComponentScope;

import java.util.Set;

import javax.swing.RowFilter;
import javax.swing.table.TableRowSorter;

/**
 * Component filter.
 *
 */
public class ComponentFilter
    extends RowFilter<ListTableModel, Integer>
{

  /**
   * Lets actions obtain this filter through the IDE data context.
   */
  public static final DataKey<ComponentFilter> KEY = DataKey.create(ComponentFilter.class.getName());

  private final TableRowSorter<?> sorter;

  /**
   * Starts with every scope active, so all rows pass the scope check until a scope is removed.
   */
  private final Set<ComponentScope> scopes = Sets.newHashSet(ComponentScope.values());

  private boolean proprietary = true;

  private boolean allowTransitive = true;

  public ComponentFilter(final TableRowSorter<?> sorter) {
    this.sorter = sorter;
  }

  @Override
  public boolean include(final Entry<? extends ListTableModel, ? extends Integer> entry) {
    // The entry identifier is the model row index, used to fetch the row's item.
    final AggregateComponent component = (AggregateComponent) entry.getModel().getItem(entry.getIdentifier());

    // configured scopes of the component must intersect active scopes
    if (Sets.intersection(scopes, component.getScopes()).isEmpty()) {
      // A component whose scopes are only {B} while {A} is active shares nothing and is hidden;
      // with no active scopes, every row is hidden.
      return false;
    }

    // check if component is allowed proprietary
    if (!proprietary && component.isProprietary()) {
      return false;
    }

    // check if component is allowed transitive
    if (!allowTransitive && component.isTransitive()) {
      return false;
    }

    return true;
  }

  public boolean isScopeIncluded(final ComponentScope scope) {
    return scopes.contains(scope);
  }

  public void addScope(final ComponentScope scope) {
    // Adding a scope that is already active leaves the set unchanged but still triggers a re-sort.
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

  public void setProprietary(boolean proprietary) {
    this.proprietary = proprietary;
    sorter.sort();
  }

  public boolean isAllowTransitive() {
    return allowTransitive;
  }

  public void setAllowTransitive(boolean allowTransitive) {
    this.allowTransitive = allowTransitive;
    sorter.sort();
  }
}
