/*
 * Swing panel for picking a module's application from a combo box. setupUI must run first because
 * it creates the combo; the constructor then swaps in an ApplicationComboBoxModel and selects the
 * id from the module settings. The panel keeps the configuration object it was given, and
 * getConfiguration writes the current selection back into that same object.
 */
package com.telralix.iq.idea.config;

import com.google.common.base.Objects;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ModuleSettingsPanel
{
  private JPanel panel;

  private ComboBox applicationCombo;

  private ApplicationComboBoxModel applicationModel;

  private ModuleSettings.Configuration configuration;

  public ModuleSettingsPanel(final ModuleSettings moduleSettings) {
    //noinspection ConstantConditions
    setupUI();

    applicationModel = new ApplicationComboBoxModel();
    applicationCombo.setModel(applicationModel);
    applicationCombo.setRenderer(new ApplicationCellRenderer());
    // The model is still empty here, so no item matches and nothing is selected until the model is
    // filled.
    setConfiguration(moduleSettings.getConfiguration());
  }

  public JComponent getComponent() {
    return panel;
  }

  public boolean isDirty() {
    // With nothing selected the selection counts as "", so a stored null id reads as dirty while a
    // stored "" does not.
    return !Objects.equal(configuration.getApplicationId(), applicationModel.getSelectedApplicationId().or(""));
  }

  public ModuleSettings.Configuration getConfiguration() {
    // Mutates and returns the held object rather than a copy, so the caller shares it with the
    // panel.
    configuration.setApplicationId(applicationModel.getSelectedApplicationId().or(""));
    return configuration;
  }

  public void setConfiguration(final ModuleSettings.Configuration configuration) {
    // An id absent from the model leaves the previous selection in place.
    applicationModel.setSelectedApplicationId(configuration.getApplicationId());
    this.configuration = configuration;
  }

  /**
   * Builds the panel's components and grid layout.
   *
   * @noinspection ALL
   */
  private void setupUI() {
    panel = new JPanel();
    // Two rows by three columns with 5-pixel insets: the label sits at row 0, column 0 and the
    // combo at row 0, column 1. A vertical spacer at row 1, column 2 takes the spare height,
    // keeping the first row at the top.
    panel.setLayout(new GridLayoutManager(2, 3, new Insets(5, 5, 5, 5), -1, -1, false, false));
    final Spacer spacer1 = new Spacer();
    panel.add(spacer1,
        new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1,
            GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    final JLabel applicationLabel = new JLabel();
    applicationLabel.setToolTipText(ResourceBundle.getBundle("com/sonatype/iq/idea/util/I18nBundle")
        .getString("moduleSettings.application.toolTipText"));
    loadLabelText(applicationLabel,
        ResourceBundle.getBundle("com/sonatype/iq/idea/util/I18nBundle").getString("moduleSettings.application.text"));
    panel.add(applicationLabel,
        new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
            GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    applicationCombo = new ComboBox();
    applicationCombo.setEditable(false);
    applicationCombo.setToolTipText(ResourceBundle.getBundle("com/sonatype/iq/idea/util/I18nBundle")
        .getString("moduleSettings.application.toolTipText"));
    // Placeholder model; the constructor replaces it.
    applicationCombo.setModel(new DefaultComboBoxModel());
    panel.add(applicationCombo,
        new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
            GridConstraints.SIZEPOLICY_CAN_GROW,
            GridConstraints.SIZEPOLICY_FIXED, null, null, null));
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
    // An ampersand marks the next character as mnemonic and is itself dropped. Only the first
    // marker counts, a doubled ampersand yields one literal ampersand, and a trailing one
    // vanishes. For example, "&Application" shows "Application" with mnemonic 'A' at index 0, and
    // "A&&B" shows "A&B" with none.
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) {
          break;
        }
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          // The index comes from the output built so far, so dropped ampersands before it do not
          // shift it.
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    component.setText(result.toString());
    if (haveMnemonic) {
      //noinspection MisuseOfOperatorAndBooleanExpression
      component.setDisplayedMnemonic(mnemonic);
      component.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
