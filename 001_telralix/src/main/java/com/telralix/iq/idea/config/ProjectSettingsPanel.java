/*
 * Builds a settings form for a server URL, an authentication mode, credentials and an application
 * choice, and fills the application list by connecting to the server in a modal progress task. The
 * constructor builds the components, wires the combo model and the radio listener, loads stored
 * project and application settings, and schedules an automatic connect when application settings
 * exist. reloadApplicationsList creates a client, optionally checks the assets URL, fetches
 * application summaries, restores the saved selection and sets the validated flag; edits to the
 * three text fields clear that flag again. The getters read the current field values into new
 * configuration objects.
 */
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
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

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
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.jetbrains.annotations.NotNull;

/**
 * Settings panel for configuring a {@link ProjectSettings.Configuration}.
 */
public class ProjectSettingsPanel {

    /**
     * Used to look up project settings and the analysis manager, and as the owner of the modal
     * connect task.
     */
    private final Project project;

    /**
     * Holds the fetched application summaries and the current selection; it replaces the
     * placeholder model that setupUI installs.
     */
    private final ApplicationComboBoxModel applicationModel = new ApplicationComboBoxModel();

    private JPanel panel;

    private JBTextField urlField;

    private JBTextField usernameField;

    private JBPasswordField passwordField;

    private ComboBox<ApplicationSummary> applicationCombo;

    private JButton connectButton;

    private JLabel messageLabel;

    private JLabel usernameLabel;

    private JLabel passwordLabel;

    private JRadioButton pkiAuthRadioButton;

    private JRadioButton basicAuthRadioButton;

    /**
     * Set to true only at the end of a successful reloadApplicationsList, and set back to false by
     * ChangeListener on any edit to the URL, username or password text.
     */
    private boolean validated = false;

    public ProjectSettingsPanel(final Project project) {
        // Must run first, because it creates every component that the following lines configure.
        setupUI();
        this.project = project;
        applicationCombo.setModel(applicationModel);
        applicationCombo.setRenderer(new ApplicationCellRenderer());

        // The group keeps the two radio buttons mutually exclusive, so the one not selected is
        // always the other mode.
        ButtonGroup authGroup = new ButtonGroup();
        authGroup.add(pkiAuthRadioButton);
        authGroup.add(basicAuthRadioButton);

        // Item events fire on both selection and deselection, so the credential label and field
        // visibility always tracks the PKI button; setApplicationConfiguration triggers this when
        // it restores a stored PKI setting.
        pkiAuthRadioButton.addItemListener(e -> {
            boolean isPkiAuthSelected = pkiAuthRadioButton.isSelected();

            usernameLabel.setVisible(!isPkiAuthSelected);
            usernameField.setVisible(!isPkiAuthSelected);
            passwordLabel.setVisible(!isPkiAuthSelected);
            passwordField.setVisible(!isPkiAuthSelected);
        });

        final ProjectSettings projectSettings = ProjectSettings.getInstance(project);
        if (projectSettings.isConfigured()) {
            // Only the stored application id is set here; no list exists yet, and
            // reloadApplicationsList applies the id again from the stored state after fetching.
            setProjectConfiguration(projectSettings.getState());
        } else {
            // Later steps can overwrite this message: the connect prompt when no application
            // settings exist, and the analysis warning when an analysis is running.
            updateMessage(AllIcons.General.Information, I18nBundle.get("projectSettings.connect.chooseApplicationMessage"));
        }

        final ApplicationSettings applicationSettings = ApplicationSettings.getInstance();
        if (applicationSettings.isConfigured()) {
            // Fills the form with the stored server URL, mode and credentials, so the scheduled
            // connect below uses those stored values.
            setApplicationConfiguration(applicationSettings.getStateWithPassword());

            // Deferred until after construction so the panel exists before the modal task runs. An
            // automatic connect passes false and skips the assets URL check that the Connect
            // button performs. It is skipped while an analysis runs, so the inputs stay disabled.
            ApplicationManager.getApplication().invokeLater(() -> {
                if (ComponentAnalysisManager.getInstance(project).isRunning()) {
                    return;
                }
                connectButton.setEnabled(false);
                applicationCombo.setEnabled(false);
                ProgressManager.getInstance().run(new ConnectTask(false));
            });
        } else {
            updateMessage(AllIcons.General.Information, I18nBundle.get("projectSettings.connectMessage"));
        }

        // Runs before the deferred connect executes, so a running analysis disables every input,
        // replaces any earlier message, and causes the deferred block to return early.
        if (ComponentAnalysisManager.getInstance(project).isRunning()) {
            updateMessage(AllIcons.General.Error, I18nBundle.get("projectSettings.analysisInProgress"));
            setEnabledAllFields(false);
        }

        // Called last, so document listeners are attached only after the stored values have been
        // written into the text fields.
        initSettingsPanel();
    }

    /**
     * Toggles every input, including the Connect button, as one unit.
     */
    private void setEnabledAllFields(boolean enabled) {
        urlField.setEnabled(enabled);
        pkiAuthRadioButton.setEnabled(enabled);
        basicAuthRadioButton.setEnabled(enabled);
        usernameField.setEnabled(enabled);
        passwordField.setEnabled(enabled);
        applicationCombo.setEnabled(enabled);
        connectButton.setEnabled(enabled);
    }

    public JComponent getComponent() {
        return panel;
    }

    /**
     * Returned as a String for the saved configuration, while reloadApplicationsList reads the
     * field's char array directly.
     */
    private String getPassword() {
        return passwordField.getText();
    }

    /**
     * Passing null for both arguments clears the label, as a successful connect does when an
     * application is already selected.
     */
    private void updateMessage(final Icon icon, final String text) {
        messageLabel.setIcon(icon);
        messageLabel.setText(text);
    }

    /**
     * While the combo is disabled (before a successful connect, during a connect, or while an
     * analysis runs), the application id is saved as an empty string rather than the model's
     * selection.
     */
    public ProjectSettings.Configuration getProjectConfiguration() {
        final ProjectSettings.Configuration projectConfiguration = new ProjectSettings.Configuration();
        if (applicationCombo.isEnabled()) {
            projectConfiguration.setApplicationId(applicationModel.getSelectedApplicationId().orElse(""));
        } else {
            projectConfiguration.setApplicationId("");
        }
        return projectConfiguration;
    }

    /**
     * Only the selected id is pushed into the model; the list itself is filled later by
     * reloadApplicationsList.
     */
    public void setProjectConfiguration(final ProjectSettings.Configuration projectConfiguration) {
        applicationModel.setSelectedApplicationId(projectConfiguration.getApplicationId());
    }

    /**
     * Username and password are read even when PKI is selected and those fields are hidden.
     */
    public ApplicationSettings.Configuration getApplicationConfiguration() {
        final ApplicationSettings.Configuration applicationConfiguration = new ApplicationSettings.Configuration();
        applicationConfiguration.setPkiAuthentication(pkiAuthRadioButton.isSelected());
        applicationConfiguration.setUsername(usernameField.getText());
        applicationConfiguration.setPassword(getPassword());
        applicationConfiguration.setIqServerUrl(urlField.getText());
        return applicationConfiguration;
    }

    /**
     * Both radio buttons are set explicitly; selecting PKI fires the item listener, which hides
     * the credential fields.
     */
    public void setApplicationConfiguration(final ApplicationSettings.Configuration applicationConfiguration) {
        urlField.setText(applicationConfiguration.getIqServerUrl());
        pkiAuthRadioButton.setSelected(applicationConfiguration.isPkiAuthentication());
        basicAuthRadioButton.setSelected(!applicationConfiguration.isPkiAuthentication());
        usernameField.setText(applicationConfiguration.getUsername());
        passwordField.setText(applicationConfiguration.getPassword());
    }

    private void initSettingsPanel() {
        // One listener instance is shared by all three text fields, so any of them clears the
        // validated flag.
        final ChangeListener changeListener = new ChangeListener();

        urlField.getEmptyText().setText(I18nBundle.get("projectSettings.serverUrl.emptyText"));
        urlField.getDocument().addDocumentListener(changeListener);

        usernameField.getEmptyText().setText(I18nBundle.get("projectSettings.username.emptyText"));
        usernameField.getDocument().addDocumentListener(changeListener);

        passwordField.getEmptyText().setText(I18nBundle.get("projectSettings.password.emptyText"));
        passwordField.getDocument().addDocumentListener(changeListener);

        // Disables both controls before the task starts; ConnectTask re-enables the button in all
        // cases, but the combo is re-enabled only after a successful fetch.
        connectButton.addActionListener(event -> {
            connectButton.setEnabled(false);
            applicationCombo.setEnabled(false);
            ProgressManager.getInstance().run(new ConnectTask(true));
        });
    }

    public boolean isValidated() {
        return validated;
    }

    /**
     * Builds the panel's components and grid layout.
     */
    private void setupUI() {
        panel = new JPanel();
        // Grid of 9 rows by 5 columns: row 0 URL, rows 1 and 2 authentication mode, row 3
        // username, row 4 password, row 5 Connect button and message, row 6 separator, row 7
        // application.
        panel.setLayout(new GridLayoutManager(9, 5, new Insets(0, 0, 0, 0), -1, -1));
        // The spacer in the last row and column grows vertically and absorbs extra height, keeping
        // the rows above at the top.
        panel.add(new Spacer(), new GridConstraints(8, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        final JLabel urlLabel = new JLabel();
        loadComponentText(urlLabel, I18nBundle.get("projectSettings.serverUrl.text"));
        urlLabel.setToolTipText(I18nBundle.get("projectSettings.serverUrl.toolTipText"));
        panel.add(urlLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        urlField = new JBTextField();
        urlField.setToolTipText(I18nBundle.get("projectSettings.serverUrl.toolTipText"));
        // Text fields span columns 1 to 3 and grow horizontally, with a preferred width of 150.
        panel.add(urlField, new GridConstraints(0, 1, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, 0, null, new Dimension(150, -1), null, 0, false));
        usernameLabel = new JLabel();
        loadComponentText(usernameLabel, I18nBundle.get("projectSettings.username.text"));
        usernameLabel.setToolTipText(I18nBundle.get("projectSettings.username.toolTipText"));
        panel.add(usernameLabel, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        usernameField = new JBTextField();
        usernameField.setToolTipText(I18nBundle.get("projectSettings.username.toolTipText"));
        panel.add(usernameField, new GridConstraints(3, 1, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, 0, null, new Dimension(150, -1), null, 0, false));
        passwordLabel = new JLabel();
        loadComponentText(passwordLabel, I18nBundle.get("projectSettings.password.text"));
        passwordLabel.setToolTipText(I18nBundle.get("projectSettings.password.toolTipText"));
        panel.add(passwordLabel, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        passwordField = new JBPasswordField();
        passwordField.setToolTipText(I18nBundle.get("projectSettings.password.toolTipText"));
        panel.add(passwordField, new GridConstraints(4, 1, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, 0, null, new Dimension(150, -1), null, 0, false));
        final JLabel applicationLabel = new JLabel();
        loadComponentText(applicationLabel, I18nBundle.get("projectSettings.application.text"));
        applicationLabel.setToolTipText(I18nBundle.get("projectSettings.application.toolTipText"));
        panel.add(applicationLabel, new GridConstraints(7, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        // Starts disabled with an empty placeholder model; the constructor swaps in
        // applicationModel, and only a successful connect enables it.
        applicationCombo = new ComboBox();
        applicationCombo.setEnabled(false);
        applicationCombo.setModel(new DefaultComboBoxModel());
        applicationCombo.setToolTipText(I18nBundle.get("projectSettings.application.toolTipText"));
        panel.add(applicationCombo, new GridConstraints(7, 1, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        panel.add(new JSeparator(), new GridConstraints(6, 0, 1, 4, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null, 0, false));
        connectButton = new JButton();
        loadComponentText(connectButton, I18nBundle.get("projectSettings.connect.text"));
        connectButton.setToolTipText(I18nBundle.get("projectSettings.connect.toolTipText"));
        panel.add(connectButton, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        messageLabel = new JLabel();
        messageLabel.setText("");
        // Shares row 5 with the Connect button, so status and error text appear next to it.
        panel.add(messageLabel, new GridConstraints(5, 2, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JLabel authenticationLabel = new JLabel();
        loadComponentText(authenticationLabel, I18nBundle.get("projectSettings.authenticationLabel.text"));
        authenticationLabel.setToolTipText("");
        panel.add(authenticationLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        pkiAuthRadioButton = new JRadioButton();
        loadComponentText(pkiAuthRadioButton, I18nBundle.get("projectSettings.pkiAuthRadioButton.text"));
        pkiAuthRadioButton.setToolTipText(I18nBundle.get("projectSettings.pkiAuthRadioButton.tooltip"));
        panel.add(pkiAuthRadioButton, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        basicAuthRadioButton = new JRadioButton();
        loadComponentText(basicAuthRadioButton, I18nBundle.get("projectSettings.basicAuthRadioButton.text"));
        basicAuthRadioButton.setToolTipText(I18nBundle.get("projectSettings.basicAuthRadioButton.tooltip"));
        panel.add(basicAuthRadioButton, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        // Links each label to its field, so the label's mnemonic moves focus to that field.
        urlLabel.setLabelFor(urlField);
        usernameLabel.setLabelFor(usernameField);
        passwordLabel.setLabelFor(passwordField);
    }

    /**
     * Sets the text of a button or label, using the first character after a single '&' as its mnemonic.
     */
    private void loadComponentText(final JComponent component, final String text) {
        // Example: "&Connect" yields text "Connect", mnemonic 'C' at index 0; "A&&B" yields "A&B"
        // with no mnemonic; a trailing '&' is dropped by the break.
        final StringBuilder result = new StringBuilder();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) {
                    break;
                }
                // Only the first '&' followed by a non-'&' character becomes the mnemonic; later
                // single '&' markers are removed without effect.
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    // The index is the output length before appending, so it points at the
                    // mnemonic character in the text with the markers removed.
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        // Components that are neither buttons nor labels get no text at all.
        if (component instanceof AbstractButton) {
            final AbstractButton button = (AbstractButton) component;
            button.setText(result.toString());
            if (haveMnemonic) {
                button.setMnemonic(mnemonic);
                button.setDisplayedMnemonicIndex(mnemonicIndex);
            }
        } else if (component instanceof JLabel) {
            final JLabel label = (JLabel) component;
            label.setText(result.toString());
            if (haveMnemonic) {
                label.setDisplayedMnemonic(mnemonic);
                label.setDisplayedMnemonicIndex(mnemonicIndex);
            }
        }
    }

    /**
     * Modal task created with cancellation disabled, so the dialog blocks until the connect
     * attempt finishes or fails.
     */
    private class ConnectTask extends Task.Modal {

        /**
         * True only for a connect started by the Connect button; the automatic connect from the
         * constructor passes false.
         */
        private final boolean checkAssetsUrl;

        ConnectTask(final boolean checkAssetsUrl) {
            super(ProjectSettingsPanel.this.project, I18nBundle.get("connectTask.title"), false);
            this.checkAssetsUrl = checkAssetsUrl;
        }

        public void run(@NotNull final ProgressIndicator progress) {
            progress.setIndeterminate(true);
            // The indicator state is pushed before changing the text and popped in the finally
            // block, so the original state is restored even when the reload fails.
            progress.pushState();
            try {
                progress.setText(I18nBundle.get("connectTask.progress.text"));
                reloadApplicationsList(checkAssetsUrl);
            } finally {
                // Re-enables the button on every outcome so the user can retry; the combo stays
                // disabled unless the reload succeeded.
                connectButton.setEnabled(true);
                progress.popState();
            }
        }
    }

    @VisibleForTesting
    void reloadApplicationsList(final boolean checkAssetsUrl) {
        // The client is closed by try-with-resources on every path; a malformed URL text makes the
        // URI constructor throw URISyntaxException, which is handled below.
        try (final IqClient iqClient = IqClientFactory.getInstance().create(pkiAuthRadioButton.isSelected(), usernameField.getText(), passwordField.getPassword(), new URI(urlField.getText()))) {
            if (checkAssetsUrl) {
                iqClient.checkAssetsUrl();
            }
            // Exceptions thrown here skip the model update and leave validated unchanged.
            final List<ApplicationSummary> summaries = iqClient.fetchApplicationSummaries();

            applicationModel.replaceAll(summaries);
            // The selection comes from the stored project settings, not from the combo's previous
            // selection, so a choice not yet applied is replaced by the stored one.
            applicationModel.setSelectedApplicationId(ProjectSettings.getInstance(project).getState().getApplicationId());
            applicationCombo.setEnabled(true);
            // If no application ends up selected after the reload, the user is prompted to choose
            // one; otherwise the message is cleared.
            if (applicationModel.getSelectedApplicationId().isPresent()) {
                updateMessage(null, null);
            } else {
                updateMessage(AllIcons.General.Information, I18nBundle.get("projectSettings.selectApplicationMessage"));
            }
            validated = true;
        } catch (final HttpResponseException e) {
            final String message;
            if (e.getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                message = I18nBundle.get("connectTask.invalidCredentials");
            } else if (e.getStatusCode() == HttpStatus.SC_SERVICE_UNAVAILABLE) {
                message = I18nBundle.get("connectTask.serverMaintenance");
            } else {
                message = I18nBundle.get("connectTask.serverError", e.getStatusCode(), e.getMessage());
            }
            updateMessage(AllIcons.General.Error, message);
        } catch (final NoSuchAlgorithmException | IOException e) {
            final String message = I18nBundle.get("connectTask.serverFailure", e.getMessage());
            updateMessage(AllIcons.General.Error, message);
        } catch (final URISyntaxException e) {
            final String message = I18nBundle.get("connectTask.serverUrlInvalid", e.getMessage());
            updateMessage(AllIcons.General.Error, message);
        } catch (final JsonSyntaxException e) {
            final String message = I18nBundle.get("connectTask.invalidResponseFromServer", e.getMessage());
            updateMessage(AllIcons.General.Error, message);
        }
    }

    /**
     * Any insert, remove or attribute change in a watched document marks the settings as
     * unvalidated until the next successful connect.
     */
    private class ChangeListener implements DocumentListener {

        @Override
        public void changedUpdate(final DocumentEvent e) {
            validated = false;
        }

        @Override
        public void removeUpdate(final DocumentEvent e) {
            validated = false;
        }

        @Override
        public void insertUpdate(final DocumentEvent e) {
            validated = false;
        }

    }
}
