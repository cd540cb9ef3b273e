/*
 * Combo-box model of application summaries that tracks the selection by public id, so refilling
 * the list keeps the chosen application when it is still present.
 */
package com.telralix.iq.idea.config;

import com.telralix.clm.dto.model.application.ApplicationSummary;

import java.util.Collection;

import javax.annotation.Nullable;
import javax.swing.DefaultComboBoxModel;

/**
 * Application combo-box model.
 */
public class ApplicationComboBoxModel
    extends DefaultComboBoxModel<ApplicationSummary>
{
  public void addAll(final Collection<ApplicationSummary> values) {
    for (ApplicationSummary value : values) {
      addElement(value);
    }
  }

  public void replaceAll(final Collection<ApplicationSummary> values) {
    // Captured before clearing, because removeAllElements drops the selection.
    // DefaultComboBoxModel auto-selects the first element added to an empty list. A null captured
    // id therefore clears that selection, and an id no longer present leaves the first element
    // selected.
    String selected = getSelectedApplicationId();
    removeAllElements();
    addAll(values);
    setSelectedApplicationId(selected);
  }

  @Nullable
  public String getSelectedApplicationId() {
    ApplicationSummary item = (ApplicationSummary) getSelectedItem();
    if (item != null) {
      return item.getPublicId();
    }
    return null;
  }

  public void setSelectedApplicationId(@Nullable final String applicationId) {
    if (applicationId == null) {
      setSelectedItem(null);
      return;
    }

    // Linear scan where the first summary with a matching public id wins. If nothing matches, the
    // current selection is kept.
    for (int i=0; i<getSize(); i++) {
      ApplicationSummary value = getElementAt(i);
      if (applicationId.equals(value.getPublicId())) {
        setSelectedItem(value);
        return;
      }
    }
  }
}
