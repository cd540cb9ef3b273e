package com.telralix.iq.idea.config;

import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.ActionLink;
import com.telralix.iq.idea.util.I18nBundle;

import java.awt.GridBagLayout;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shown in the tool window until the project has an IQ application: a message and a link to the
 * settings.
 */
public class UnconfiguredPanel extends JPanel {
  public UnconfiguredPanel(final Project project) {
    super(new GridBagLayout());
    JPanel box = new JPanel();
    box.setLayout(new BoxLayout(box, BoxLayout.Y_AXIS));
    box.add(new JLabel(I18nBundle.get("unconfiguredPanel.message")));
    box.add(new ActionLink(I18nBundle.get("unconfiguredPanel.openSettings"),
        e -> ShowSettingsUtil.getInstance().showSettingsDialog(project, I18nBundle.get("projectConfigurable.displayName"))));
    add(box);
  }
}
