/*
 * Combo-box model of application summaries that lets callers read and set the selection by public
 * id. It can refill the list while keeping the chosen id selected when that id is still present.
 */
package com.telralix.iq.idea.config;

import com.telralix.clm.dto.model.application.ApplicationSummary;

import java.util.Collection;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.swing.DefaultComboBoxModel;

public class ApplicationComboBoxModel
    extends DefaultComboBoxModel<ApplicationSummary>
{
  public void addAll(Collection<? extends ApplicationSummary> values) {
    for (ApplicationSummary value : values) {
      addElement(value);
    }
  }

  /**
   * Adding to an emptied DefaultComboBoxModel selects its first element, so when the old id is
   * absent from the new values, the first value stays selected.
   */
  public void replaceAll(Collection<ApplicationSummary> values) {
    Optional<String> selected = getSelectedApplicationId();
    removeAllElements();

    addAll(values);

    if (selected.isPresent()) {
      setSelectedApplicationId(selected.get());
    }
  }

  public Optional<String> getSelectedApplicationId() {
    ApplicationSummary summary = (ApplicationSummary) getSelectedItem();
    return summary == null ? Optional.<String>empty() : Optional.of(summary.getPublicId());
  }

  public void setSelectedApplicationId(@Nullable final String applicationId) {
    if (applicationId == null) {
      setSelectedItem(null);
    }
    else {
      // The first element with a matching public id wins, and an unknown id leaves the selection
      // unchanged.
      for (int i = 0; i < getSize(); i++) {
        ApplicationSummary summary = getElementAt(i);
        if (applicationId.equals(summary.getPublicId())) {
          setSelectedItem(summary);
          break;
        }
      }
    }
  }
}
