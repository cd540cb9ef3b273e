package com.telralix.iq.idea.config;

import com.google.common.annotations.VisibleForTesting;
import com.google.gson.JsonSyntaxException;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.ui.components.JBPasswordField;
import com.intellij.ui.components.JBTextField;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.telralix.clm.dto.model.application.ApplicationSummary;
import com.telralix.iq.idea.client.IqClient;
import com.telralix.iq.idea.client.IqClientFactory;
import com.telralix.iq.idea.components.ComponentAnalysisManager;
import com.telralix.iq.idea.util.I18nBundle;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.ResourceBundle;

import javax.annotation.Nullable;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.jetbrains.annotations.NotNull;

/**
 * Component's configuration panel.
 *
 */
public class ProjectSettingsPanel {
  private final Project project;

  private final ProjectSettings projectSettings;

  private final IqClientFactory iqClientFactory;

  private final ApplicationComboBoxModel applicationModel;

  private JPanel panel;

  private JBTextField urlField;

  private JBTextField usernameField;

  private JBPasswordField passwordField;

  private ComboBox applicationCombo;

  private JButton connectButton;

  private JLabel messageLabel;

  private JLabel usernameLabel;

  private JLabel passwordLabel;

  private JRadioButton pkiAuthRadioButton;

  private JRadioButton basicAuthRadioButton;

  public ProjectSettingsPanel(
      final Project project,
      final ProjectSettings projectSettings,
      final ApplicationSettings applicationSettings,
      final IqClientFactory iqClientFactory,
      final ComponentAnalysisManager componentAnalysisManager) {
    this.setupUI();
    this.applicationModel = new ApplicationComboBoxModel();
    this.project = project;
    this.projectSettings = projectSettings;
    this.iqClientFactory = iqClientFactory;
    this.applicationCombo.setModel(this.applicationModel);
    this.applicationCombo.setRenderer(new ApplicationCellRenderer());
    ButtonGroup authGroup = new ButtonGroup();
    authGroup.add(this.pkiAuthRadioButton);
    authGroup.add(this.basicAuthRadioButton);
    pkiAuthRadioButton.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        boolean isPkiAuthSelected = pkiAuthRadioButton.isSelected();
        usernameLabel.setVisible(!isPkiAuthSelected);
        usernameField.setVisible(!isPkiAuthSelected);
        passwordLabel.setVisible(!isPkiAuthSelected);
        passwordField.setVisible(!isPkiAuthSelected);
      }
    });
    if (projectSettings.isConfigured()) {
      this.setProjectConfiguration(projectSettings.getState());
    }
    else {
      updateMessage(AllIcons.General.Information, I18nBundle.get("projectSettings.connect.chooseApplicationMessage"));
    }
    if(applicationSettings.isConfigured()) {
      this.setApplicationConfiguration(applicationSettings.getStateWithPassword());
      this.reloadApplicationsList();
    } else {
      updateMessage(AllIcons.General.Information, I18nBundle.get("projectSettings.connectMessage"));
    }
      if(componentAnalysisManager.isRunning()){
          updateMessage(AllIcons.General.Error, I18nBundle.get("projectSettings.analysisInProgress"));
          this.setEnabledAllFields(false);
      }
    this.initSettingsPanel();
  }
  private void setEnabledAllFields(final boolean enabled){
      this.urlField.setEnabled(enabled);
      this.pkiAuthRadioButton.setEnabled(enabled);
      this.basicAuthRadioButton.setEnabled(enabled);
      this.usernameField.setEnabled(enabled);
      this.passwordField.setEnabled(enabled);
      this.applicationCombo.setEnabled(enabled);
      this.connectButton.setEnabled(enabled);
  }

  @Nullable
  public JComponent getComponent() {
    return this.panel;
  }

  /**
   * Returns password form field.
   *
   * @return {@link #passwordField} text
   */
  private String getPassword() {
    return this.passwordField.getText();
  }

  private void updateMessage(@Nullable final Icon icon, @Nullable final String text) {
    this.messageLabel.setIcon(icon);
    this.messageLabel.setText(text);
  }

  public ProjectSettings.Configuration getProjectConfiguration() {
    ProjectSettings.Configuration projectConfiguration = new ProjectSettings.Configuration();
    projectConfiguration.setApplicationId(this.applicationModel.getSelectedApplicationId().or(""));
    return projectConfiguration;
  }

  /**
   * Sets {@link #applicationCombo} component's value from a {@link ProjectSettings.Configuration} instance.
   *
   * @param projectConfiguration the project configuration
   */
  public void setProjectConfiguration(final ProjectSettings.Configuration projectConfiguration) {
    this.applicationModel.setSelectedApplicationId(projectConfiguration.getApplicationId());
  }

  public ApplicationSettings.Configuration getApplicationConfiguration() {
    ApplicationSettings.Configuration applicationConfiguration = new ApplicationSettings.Configuration();
    applicationConfiguration.setPkiAuthentication(this.pkiAuthRadioButton.isSelected());
    applicationConfiguration.setUsername(this.usernameField.getText());
    applicationConfiguration.setPassword(this.getPassword());
    applicationConfiguration.setIqServerUrl(this.urlField.getText());
    return applicationConfiguration;
  }

  /**
   * Sets the server URL, authentication and credential fields from a {@link ApplicationSettings.Configuration} instance.
   *
   * @param applicationConfiguration the application configuration
   */
  public void setApplicationConfiguration(final ApplicationSettings.Configuration applicationConfiguration) {
    this.urlField.setText(applicationConfiguration.getIqServerUrl());
    this.pkiAuthRadioButton.setSelected(applicationConfiguration.isPkiAuthentication());
    this.basicAuthRadioButton.setSelected(!applicationConfiguration.isPkiAuthentication());
    this.usernameField.setText(applicationConfiguration.getUsername());
    this.passwordField.setText(applicationConfiguration.getPassword());
  }

  /**
   * Initializes the settings panel.
   */
  private void initSettingsPanel() {
    this.urlField.getEmptyText().setText(I18nBundle.get("projectSettings.serverUrl.emptyText"));
    this.usernameField.getEmptyText().setText(I18nBundle.get("projectSettings.username.emptyText"));
    this.passwordField.getEmptyText().setText(I18nBundle.get("projectSettings.password.emptyText"));

    // Connect button.
    this.connectButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent event) {
        ProjectSettingsPanel.this.connectButton.setEnabled(false);
        ProjectSettingsPanel.this.applicationCombo.setEnabled(false);
        ProgressManager.getInstance().run(new ConnectTask());
      }
    });
  }

  /**
   * Runnable task that updates the application combo-box list from server.
   */
  private class ConnectTask extends Task.Modal {
    ConnectTask() {
      super(ProjectSettingsPanel.this.project, I18nBundle.get("connectTask.title"), false);
    }

    @Override
    public void run(@NotNull final ProgressIndicator progress) {
      progress.setIndeterminate(true);
      progress.pushState();
      try {
        progress.setText(I18nBundle.get("connectTask.progress.text"));
        // The server calls run here, in the task, while its progress is shown.
        if (testAssetsUrl()) {
          reloadApplicationsList();
        }
      }
      finally {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
          @Override
          public void run() {
            ProjectSettingsPanel.this.connectButton.setEnabled(true);
          }
        });
        progress.popState();
      }
    }
  }

  /**
   * Tests if the url given is a Nexus IQ Assets URL.
   *
   * If so returns true or displays an error message and returns false.
   */
  @VisibleForTesting
  boolean testAssetsUrl() {
    try (IqClient iqClient = this.iqClientFactory.create(
        this.pkiAuthRadioButton.isSelected(),
        this.usernameField.getText(),
        this.passwordField.getPassword(),
        new URI(this.urlField.getText()))) {
      iqClient.checkAssetsUrl();
      return true;
    }
    catch (HttpResponseException e) {
      String message;
      if (e.getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
        message = I18nBundle.get("connectTask.invalidCredentials");
      }
      else if (e.getStatusCode() == HttpStatus.SC_SERVICE_UNAVAILABLE) {
        message = I18nBundle.get("connectTask.serverMaintenance");
      }
      else {
        message = I18nBundle.get("connectTask.serverError", e.getStatusCode(), e.getMessage());
      }
      this.updateMessage(AllIcons.General.Error, message);
    }
    catch (IOException e) {
      String message = I18nBundle.get("connectTask.serverFailure", e.toString());
      this.updateMessage(AllIcons.General.Error, message);
    }
    catch (URISyntaxException e) {
      String message = I18nBundle.get("connectTask.serverUrlInvalid", e.toString());
      this.updateMessage(AllIcons.General.Error, message);
    }
    catch (JsonSyntaxException e) {
      String message = I18nBundle.get("connectTask.invalidResponseFromServer", e.toString());
      this.updateMessage(AllIcons.General.Error, message);
    }
    return false;
  }

  /**
   * Fetches and shows the supported applications list in the {@link #applicationCombo} combo-box.
   */
  @VisibleForTesting
  void reloadApplicationsList() {
    try (IqClient iqClient = this.iqClientFactory.create(
        this.pkiAuthRadioButton.isSelected(),
        this.usernameField.getText(),
        this.passwordField.getPassword(),
        new URI(this.urlField.getText()))) {
      List<ApplicationSummary> summaries = iqClient.fetchApplicationSummaries();
      this.applicationModel.replaceAll(summaries);
      this.applicationModel.setSelectedApplicationId(this.projectSettings.getState().getApplicationId());
      this.applicationCombo.setEnabled(true);
      if (!this.applicationModel.getSelectedApplicationId().isPresent()) {
        this.updateMessage(
            AllIcons.General.Information, I18nBundle.get("projectSettings.selectApplicationMessage"));
      } else {
        this.updateMessage(null, null);
      }
    }
    catch (HttpResponseException e) {
      String message;
      if (e.getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
        message = I18nBundle.get("connectTask.invalidCredentials");
      }
      else if (e.getStatusCode() == HttpStatus.SC_SERVICE_UNAVAILABLE) {
        message = I18nBundle.get("connectTask.serverMaintenance");
      }
      else {
        message = I18nBundle.get("connectTask.serverError", e.getStatusCode(), e.getMessage());
      }
      this.updateMessage(AllIcons.General.Error, message);
    }
    catch (IOException e) {
      String message = I18nBundle.get("connectTask.serverFailure", e.toString());
      this.updateMessage(AllIcons.General.Error, message);
    }
    catch (URISyntaxException e) {
      String message = I18nBundle.get("connectTask.serverUrlInvalid", e.toString());
      this.updateMessage(AllIcons.General.Error, message);
    }
    catch (JsonSyntaxException e) {
      String message = I18nBundle.get("connectTask.invalidResponseFromServer", e.toString());
      this.updateMessage(AllIcons.General.Error, message);
    }
  }


  /**
   * Builds the panel's components and grid layout.
   *
   * @noinspection ALL
   */
  private void setupUI() {
    panel = new JPanel();
    panel.setLayout(new GridLayoutManager(9, 5, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final Spacer spacer1 = new Spacer();
    panel.add(spacer1, new GridConstraints(8, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    final JLabel urlLabel = new JLabel();
    this.loadLabelText(urlLabel, ResourceBundle.getBundle("com/sonatype/iq/idea/util/I18nBundle").getString("projectSettings.serverUrl.text"));
    urlLabel.setToolTipText(ResourceBundle.getBundle("com/sonatype/iq/idea/util/I18nBundle").getString("projectSettings.serverUrl.toolTipText"));
    panel.add(urlLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    urlField = new JBTextField();
    urlField.setToolTipText(ResourceBundle.getBundle("com/sonatype/iq/idea/util/I18nBundle").getString("projectSettings.serverUrl.toolTipText"));
    panel.add(urlField, new GridConstraints(0, 1, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
    usernameLabel = new JLabel();
    this.loadLabelText(usernameLabel, ResourceBundle.getBundle("com/sonatype/iq/idea/util/I18nBundle").getString("projectSettings.username.text"));
    usernameLabel.setToolTipText(ResourceBundle.getBundle("com/sonatype/iq/idea/util/I18nBundle").getString("projectSettings.username.toolTipText"));
    panel.add(usernameLabel, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    usernameField = new JBTextField();
    usernameField.setToolTipText(ResourceBundle.getBundle("com/sonatype/iq/idea/util/I18nBundle").getString("projectSettings.username.toolTipText"));
    panel.add(usernameField, new GridConstraints(3, 1, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
    passwordLabel = new JLabel();
    this.loadLabelText(passwordLabel, ResourceBundle.getBundle("com/sonatype/iq/idea/util/I18nBundle").getString("projectSettings.password.text"));
    passwordLabel.setToolTipText(ResourceBundle.getBundle("com/sonatype/iq/idea/util/I18nBundle").getString("projectSettings.password.toolTipText"));
    panel.add(passwordLabel, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    passwordField = new JBPasswordField();
    passwordField.setToolTipText(ResourceBundle.getBundle("com/sonatype/iq/idea/util/I18nBundle").getString("projectSettings.password.toolTipText"));
    panel.add(passwordField, new GridConstraints(4, 1, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
    final JLabel applicationLabel = new JLabel();
    this.loadLabelText(applicationLabel, ResourceBundle.getBundle("com/sonatype/iq/idea/util/I18nBundle").getString("projectSettings.application.text"));
    applicationLabel.setToolTipText(ResourceBundle.getBundle("com/sonatype/iq/idea/util/I18nBundle").getString("projectSettings.application.toolTipText"));
    panel.add(applicationLabel, new GridConstraints(7, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    applicationCombo = new ComboBox();
    applicationCombo.setModel(new DefaultComboBoxModel());
    applicationCombo.setEnabled(false);
    applicationCombo.setToolTipText(ResourceBundle.getBundle("com/sonatype/iq/idea/util/I18nBundle").getString("projectSettings.application.toolTipText"));
    panel.add(applicationCombo, new GridConstraints(7, 1, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JSeparator separator1 = new JSeparator();
    panel.add(separator1, new GridConstraints(6, 0, 1, 4, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    connectButton = new JButton();
    connectButton.setToolTipText(ResourceBundle.getBundle("com/sonatype/iq/idea/util/I18nBundle").getString("projectSettings.connect.toolTipText"));
    this.loadButtonText(connectButton, ResourceBundle.getBundle("com/sonatype/iq/idea/util/I18nBundle").getString("projectSettings.connect.text"));
    panel.add(connectButton, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED | GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    messageLabel = new JLabel();
    messageLabel.setText("");
    panel.add(messageLabel, new GridConstraints(5, 2, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel authenticationLabel = new JLabel();
    this.loadLabelText(authenticationLabel, ResourceBundle.getBundle("com/sonatype/iq/idea/util/I18nBundle").getString("projectSettings.authenticationLabel.text"));
    authenticationLabel.setToolTipText("");
    panel.add(authenticationLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    pkiAuthRadioButton = new JRadioButton();
    this.loadButtonText(pkiAuthRadioButton, ResourceBundle.getBundle("com/sonatype/iq/idea/util/I18nBundle").getString("projectSettings.pkiAuthRadioButton.text"));
    pkiAuthRadioButton.setToolTipText(ResourceBundle.getBundle("com/sonatype/iq/idea/util/I18nBundle").getString("projectSettings.pkiAuthRadioButton.tooltip"));
    panel.add(pkiAuthRadioButton, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED | GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    basicAuthRadioButton = new JRadioButton();
    this.loadButtonText(basicAuthRadioButton, ResourceBundle.getBundle("com/sonatype/iq/idea/util/I18nBundle").getString("projectSettings.basicAuthRadioButton.text"));
    basicAuthRadioButton.setToolTipText(ResourceBundle.getBundle("com/sonatype/iq/idea/util/I18nBundle").getString("projectSettings.basicAuthRadioButton.tooltip"));
    panel.add(basicAuthRadioButton, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED | GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    urlLabel.setLabelFor(urlField);
    usernameLabel.setLabelFor(usernameField);
    passwordLabel.setLabelFor(passwordField);
  }

  /**
   * @noinspection ALL
   */
  public JComponent getRootComponent() {
    return this.panel;
  }

  /**
   * @noinspection ALL
   */
  private void loadLabelText(JLabel component, String text) {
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

  /**
   * @noinspection ALL
   */
  private void loadButtonText(AbstractButton component, String text) {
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
      component.setMnemonic(mnemonic);
      component.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
