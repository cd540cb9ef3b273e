package com.telralix.iq.idea.config;

import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.SimpleTextAttributes;
import com.telralix.clm.dto.model.application.ApplicationSummary;

import javax.swing.JList;

/**
 * Shows an application of the application combo by its name and, greyed, its public id.
 */
public class ApplicationCellRenderer
    extends ColoredListCellRenderer<ApplicationSummary>
{
  @Override
  protected void customizeCellRenderer(final JList<? extends ApplicationSummary> list, final ApplicationSummary value,
                                       final int index, final boolean selected, final boolean hasFocus)
  {
    if (value != null) {
      append(value.getName());
      append(" (" + value.getPublicId() + ")", SimpleTextAttributes.GRAYED_ATTRIBUTES);
    }
  }
}
