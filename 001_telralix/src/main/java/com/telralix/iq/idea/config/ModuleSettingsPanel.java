/*
 * Lets the user pick the application for one module from a combo box filled with the IQ server's
 * application summaries. The constructor builds the layout, fetches the list once, then loads the
 * module's stored configuration. Afterwards the panel holds that Configuration object and compares
 * or updates its id against the combo selection. An empty selection counts as keeping the stored
 * id, so it never marks the panel dirty or clears the id.
 */
package com.telralix.iq.idea.config;

import com.google.common.base.Objects;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.telralix.iq.idea.client.IqClient;
import com.telralix.iq.idea.client.IqClientFactory;

import java.awt.Insets;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Module-specific IQ settings panel.
 */
public class ModuleSettingsPanel
{
  private static final Logger log = LoggerFactory.getLogger(ModuleSettingsPanel.class);

  private JPanel panel;

  private ComboBox applicationCombo;

  private ApplicationComboBoxModel applicationModel;

  /**
   * Holds the object most recently passed to setConfiguration; getConfiguration mutates and
   * returns this same object.
   */
  private ModuleSettings.Configuration configuration;

  public ModuleSettingsPanel(final ModuleSettings moduleSettings) {
    setupUI();
    applicationModel = new ApplicationComboBoxModel();
    applicationCombo.setModel(applicationModel);
    applicationCombo.setRenderer(new ApplicationCellRenderer());
    // the applications as the settings page lists them; none when the server can't be reached
    try (IqClient iqClient = IqClientFactory.getInstance().create()) {
      applicationModel.replaceAll(iqClient.fetchApplicationSummaries());
    }
    catch (IOException | URISyntaxException | NoSuchAlgorithmException e) {
      log.warn("Cannot list the applications: {}", e.getMessage());
    }
    setConfiguration(moduleSettings.getConfiguration());
  }

  public JComponent getComponent() {
    return panel;
  }

  public boolean isDirty() {
    // Example: stored "a" with "b" selected is dirty; stored "a" with nothing selected compares
    // "a" to "a" and is not.
    return !Objects.equal(configuration.getApplicationId(), applicationModel.getSelectedApplicationId().orElse(configuration.getApplicationId()));
  }

  public ModuleSettings.Configuration getConfiguration() {
    configuration.setApplicationId(applicationModel.getSelectedApplicationId().orElse(configuration.getApplicationId()));
    return configuration;
  }

  public void setConfiguration(final ModuleSettings.Configuration configuration) {
    // nothing selected, rather than the first listed, when the module has no application of its own
    applicationModel.setSelectedItem(null);
    applicationModel.setSelectedApplicationId(configuration.getApplicationId());
    // Stored after the model update, so this caller-supplied object is the one getConfiguration
    // later edits.
    this.configuration = configuration;
  }

  /**
   * Builds the panel's components and grid layout.
   *
   * @noinspection ALL
   */
  private void setupUI() {
    panel = new JPanel();
    // Two rows by three columns with 5-pixel insets. The label and combo sit in row 0, and a
    // vertically growing spacer in row 1, column 2 pushes them to the top.
    panel.setLayout(new GridLayoutManager(2, 3, new Insets(5, 5, 5, 5), -1, -1, false, false));
    panel.add(new Spacer(), new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    final JLabel applicationLabel = new JLabel();
    // The text passes through loadLabelText so an ampersand in the bundle string becomes the
    // label's mnemonic.
    this.loadLabelText(applicationLabel, ResourceBundle.getBundle("com/telralix/iq/idea/util/I18nBundle").getString("moduleSettings.application.text"));
    applicationLabel.setToolTipText(ResourceBundle.getBundle("com/telralix/iq/idea/util/I18nBundle").getString("moduleSettings.application.toolTipText"));
    panel.add(applicationLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    applicationCombo = new ComboBox();
    applicationCombo.setEditable(false);
    // Placeholder model; the constructor replaces it with ApplicationComboBoxModel.
    applicationCombo.setModel(new DefaultComboBoxModel());
    applicationCombo.setToolTipText(ResourceBundle.getBundle("com/telralix/iq/idea/util/I18nBundle").getString("moduleSettings.application.toolTipText"));
    panel.add(applicationCombo, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
  }

  /**
   * @noinspection ALL
   */
  public JComponent getRootComponent() {
    return panel;
  }

  /**
   * @noinspection ALL
   */
  private void loadLabelText(JLabel component, String text) {
    // Strips mnemonic markers: an ampersand marks the next character as the mnemonic, a doubled
    // ampersand gives one literal ampersand, and a trailing lone ampersand is dropped. Only the
    // first marker counts. Example: "Save && E&xit" gives the text "Save & Exit" with mnemonic 'x'
    // at index 8.
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) break;
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    component.setText(result.toString());
    if (haveMnemonic) {
      component.setDisplayedMnemonic(mnemonic);
      component.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
