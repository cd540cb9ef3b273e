package com.telralix.iq.idea.ui;

import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;
import com.telralix.iq.idea.components.Component;
import com.telralix.iq.idea.components.ComponentFlavor;
import com.telralix.iq.idea.util.I18nBundle;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SortOrder;

/**
 * Defines a tabular data model for {@link ComponentFlavor} values.
 *
 */
public class ComponentFlavorsModel
    extends ListTableModel<ComponentFlavor>
{
  public ComponentFlavorsModel() {
    // Sorts ascending on threat, the reverse of ComponentsModel's descending order.
    super(new ColumnInfo[] {
            new ComponentColumnInfo(I18nBundle.get("componentFlavorColumn.title")),
            new ThreatColumnInfo()
        },
        new ArrayList<>(),
        1, // sort on the threats column
        SortOrder.ASCENDING);
  }

  /**
   * Set items from {@link Component} (can be used for a single component too).
   * @return first component flavor
   */
  public ComponentFlavor setFlavors(final Component component)
  {
    List<ComponentFlavor> componentFlavors = ComponentFlavor.fromComponent(component);

    setItems(componentFlavors);
    // Returns null when the component yields no flavors. The list order decides which flavor
    // counts as first.
    return componentFlavors.isEmpty() ? null: componentFlavors.get(0);
  }
}
