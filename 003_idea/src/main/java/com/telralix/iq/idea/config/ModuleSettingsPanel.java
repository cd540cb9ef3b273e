/*
 * Swing panel for choosing a module's application, built by hand in setupUI as a grid holding a
 * label and a non-editable combo box. The constructor builds the UI and replaces the combo's
 * placeholder model with an ApplicationComboBoxModel. It then selects the id from the module
 * settings' configuration copy. The panel keeps that configuration object: getConfiguration writes
 * the current selection into it, and isDirty compares its stored id with the selection.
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

/**
 * Module-settings configuration panel.
 */
public class ModuleSettingsPanel
{
  private JPanel panel;

  private ComboBox applicationCombo;

  private ApplicationComboBoxModel applicationModel;

  private ModuleSettings.Configuration configuration;

  public ModuleSettingsPanel(final ModuleSettings settings) {
    setupUI();

    applicationModel = new ApplicationComboBoxModel();
    // Must follow setupUI, which creates applicationCombo; this replaces the placeholder model
    // installed there.
    applicationCombo.setModel(applicationModel);
    applicationCombo.setRenderer(new ApplicationCellRenderer());

    setConfiguration(settings.getConfiguration());
  }

  public JComponent getComponent() {
    return panel;
  }

  public boolean isDirty() {
    // Objects.equal treats two nulls as equal, so no stored id and no selection counts as not
    // dirty.
    return !Objects.equal(configuration.getApplicationId(), applicationModel.getSelectedApplicationId());
  }

  public ModuleSettings.Configuration getConfiguration() {
    // Mutates and returns the held object itself, so the caller's changes to it also change this
    // panel's baseline for isDirty.
    configuration.setApplicationId(applicationModel.getSelectedApplicationId());
    return configuration;
  }

  public void setConfiguration(final ModuleSettings.Configuration configuration) {
    applicationModel.setSelectedApplicationId(configuration.getApplicationId());
    // The selection is set before the object is stored, so the model reflects the new id by the
    // time isDirty can compare them.
    this.configuration = configuration;
  }

  //
  // UI
  //

  private void setupUI() {
    panel = new JPanel();
    // Two rows and three columns, with 5-pixel insets on every side.
    panel.setLayout(new GridLayoutManager(2, 3, new Insets(5, 5, 5, 5), -1, -1, false, false));

    final Spacer spacer1 = new Spacer();
    // The spacer sits in row 1, column 2 and grows vertically, taking the spare height so the
    // label and combo stay in row 0.
    panel.add(spacer1, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    final JLabel applicationLabel = new JLabel();
    applicationLabel.setToolTipText(ResourceBundle.getBundle("com/sonatype/iq/idea/util/I18nBundle").getString("moduleSettings.application.toolTipText"));
    loadLabelText(applicationLabel, ResourceBundle.getBundle("com/sonatype/iq/idea/util/I18nBundle").getString("moduleSettings.application.text"));
    // The label is at row 0, column 0 with a fixed size, and the combo is beside it in column 1,
    // able to grow horizontally.
    panel.add(applicationLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    applicationCombo = new ComboBox();
    applicationCombo.setEditable(false);
    // Placeholder model, replaced by the constructor with an ApplicationComboBoxModel.
    final DefaultComboBoxModel defaultComboBoxModel1 = new DefaultComboBoxModel();
    applicationCombo.setModel(defaultComboBoxModel1);
    applicationCombo.setToolTipText(ResourceBundle.getBundle("com/sonatype/iq/idea/util/I18nBundle").getString("moduleSettings.application.toolTipText"));
    panel.add(applicationCombo, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
  }

  /** @noinspection ALL*/
  public JComponent getRootComponent() {
    return panel;
  }

  /** @noinspection ALL */
  private void loadLabelText(JLabel component, String text) {
    // Strips '&' mnemonic markers from the text. "&Application" becomes "Application" with
    // mnemonic 'A' at index 0. "R&&D" becomes "R&D" with no mnemonic, because a doubled '&' is a
    // literal. A trailing lone '&' is dropped by the break. Only the first marker counts: "&a&b"
    // gives "ab" with mnemonic 'a'.
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for(int i=0;i<text.length();i++){
      if (text.charAt(i)=='&'){
        i++;
        if (i == text.length()) break;
        if (!haveMnemonic && text.charAt(i) != '&'){
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          // An index into the output text, so it already accounts for '&' characters removed
          // before it.
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    component.setText(result.toString());
    if (haveMnemonic){
      component.setDisplayedMnemonic(mnemonic);
      component.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
