package com.telralix.iq.idea.ui;

import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;
import com.telralix.iq.idea.components.AggregateComponent;
import com.telralix.iq.idea.components.Component;
import com.telralix.iq.idea.components.node.NodeComponent;
import com.telralix.iq.idea.util.I18nBundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.swing.SortOrder;

/**
 * Defines a tabular data model for {@link AggregateComponent} values.
 *
 */
public class ComponentsModel
    extends ListTableModel<AggregateComponent>
{
  /**
   * Keyed by Component equality, so equal components share one aggregate and one row.
   */
  private final Map<Component, AggregateComponent> aggregates = new HashMap<>();

  public ComponentsModel() {
    super(new ColumnInfo[] {
            new ComponentColumnInfo(I18nBundle.get("componentColumn.title")),
            new ThreatColumnInfo()
        },
        new ArrayList<>(),
        1, // sort on the threats column
        SortOrder.DESCENDING);
  }

  public void clear() {
    // The map is cleared along with the rows, so a later addAll creates fresh aggregates.
    aggregates.clear();
    setItems(new ArrayList<>());
  }

  public void addAll(final Collection<Component> components) {
    List<AggregateComponent> bulkAdd = new ArrayList<>();
    for (Component component : components) {
      // create aggregates as needed
      AggregateComponent aggregate = aggregates.get(component);
      if (aggregate == null) {
        aggregate = new AggregateComponent(component);
        aggregates.put(component, aggregate);
        bulkAdd.add(aggregate);
      }
      else {
        // an equal component, e.g. the same library in another scope, merges into its aggregate
        aggregate.update(component);
      }
    }

    // New rows are added in one call rather than one per component.
    addRows(bulkAdd);
  }

  /**
   * Update aggregate for given scanned component; ignore if component does not exist in model
   */
  public void update(final Component scanned) {
    AggregateComponent aggregate = aggregates.get(scanned);
    if (aggregate != null) {
      boolean changed = aggregate.update(scanned);
      if (changed) {
        // Fires only when the aggregate reports a change, and only for that row's model index.
        int row = indexOf(aggregate);
        fireTableRowsUpdated(row, row);
      }
    }
  }

  public boolean hasJavaComponents() {
    // Here "Java" means any component with a library entry.
    return aggregates.keySet().stream().anyMatch(Component::hasLibraryEntry);
  }

  public boolean hasJavaScriptComponents() {
    return aggregates.keySet().stream().anyMatch(c -> c instanceof NodeComponent);
  }

  /**
   * Locate a given Component by its format and name.
   * There can be only one match since duplicates are merged up into a singular AggregateComponent.
   *
   * @param format Format of the Component
   * @param name Name of the Component
   * @return corresponding Component
   */
  public Optional<Component> locateComponent(final String format, final String name) {
    // Linear scan over every tracked component. Format and name must both be equal.
    return aggregates.keySet().stream().filter(c-> c.getFormat().equals(format) && c.getName().equals(name)).findFirst();
  }
}
