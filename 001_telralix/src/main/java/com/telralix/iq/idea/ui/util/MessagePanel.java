/*
 * Shows one centred status message in a vertical panel, with an icon chosen by message kind, an
 * optional cause line and an optional Cancel button. Every public setter goes through setMessage,
 * which hides the cause label and button; the error and loading-with-cancel variants then turn one
 * of them back on. Clicking Cancel calls cancelButtonClicked on the project message bus topic,
 * reaching whatever subscribes to it.
 */
package com.telralix.iq.idea.ui.util;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.ui.JBColor;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.lang3.StringUtils;

public class MessagePanel
    implements Disposable
{
  private final JComponent jComponent;

  private final JLabel messageLabel;

  private final JLabel causeLabel;

  private final JButton cancelButton;

  private final MessagePanelActionListener publisher;

  /**
   * The labels and button must exist before createPanel adds them. The button's listener reads
   * publisher only when clicked, so assigning publisher last still works.
   */
  public MessagePanel(Project project) {
    messageLabel = createMessageLabel();
    causeLabel = createCauseLabel();
    cancelButton = createCancelButton();
    jComponent = createPanel();
    publisher = project.getMessageBus().syncPublisher(MessagePanelActionListener.TOPIC);
  }

  // Center-align the label
  private final float CENTER_ALIGNED = 0.5F;
  
  /**
   * CENTER_ALIGNED is an instance field, set before the constructor body runs, so it already holds
   * 0.5 here. The Information icon is replaced by whichever setter runs later.
   */
  private JLabel createMessageLabel()
  {
    final JLabel label = new JLabel();
    label.setIcon(AllIcons.General.Information);
    label.setForeground(JBColor.DARK_GRAY);
    label.setAlignmentX(CENTER_ALIGNED);
    return label;
  }

  private JLabel createCauseLabel() {
    final JLabel label = new JLabel();
    label.setIcon(AllIcons.Actions.ArrowExpand);
    label.setForeground(JBColor.DARK_GRAY);
    label.setAlignmentX(CENTER_ALIGNED);
    return label;
  }

  private JButton createCancelButton() {
    final JButton button = new JButton("Cancel");
    button.setVisible(false);
    button.addActionListener(e -> publisher.cancelButtonClicked());
    return button;
  }

  /**
   * The 16-pixel strut separates the message from the cause line only. The cause label and Cancel
   * button sit directly against each other.
   */
  private JPanel createPanel() {
    // Vertical Box layout
    final JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

    // Vertically center the content
    panel.add(Box.createVerticalGlue());
    
    // Center-align the message label
    messageLabel.setAlignmentX(CENTER_ALIGNED);
    panel.add(messageLabel);
    panel.add(Box.createVerticalStrut(16));

    // Center-align the cause label
    causeLabel.setAlignmentX(CENTER_ALIGNED);
    panel.add(causeLabel);

    // Center-align the cancel button
    cancelButton.setAlignmentX(CENTER_ALIGNED);
    panel.add(cancelButton);

    // Add vertical glue again to ensure centering in the remaining space
    panel.add(Box.createVerticalGlue());
    
    return panel;
  }


  public void setInfoMessage(String text) {
    setMessage(text, AllIcons.General.Information);
  }

  public void setWarningMessage(String text) {
    setMessage(text, AllIcons.General.Warning);
  }

  /**
   * A null or blank cause leaves the cause label hidden, because setMessage has already hidden it.
   */
  public void setErrorMessage(String text, String cause)
  {
    setMessage(text, AllIcons.General.Error);
    if (StringUtils.isNotBlank(cause)) {
      causeLabel.setText(cause);
      causeLabel.setVisible(true);
    }
  }

  public void setLoadingMessage(String text) {
    setMessage(text, AllIcons.Actions.BuildLoadChanges);
  }

  /**
   * Order matters: setMessage hides the button, so it has to be shown after that call.
   */
  public void setLoadingMessageWithCancelButton(String text) {
    setMessage(text, AllIcons.Actions.BuildLoadChanges);
    cancelButton.setVisible(true);
  }

  /**
   * A new message clears any earlier cause or Cancel button, whichever setter sets it.
   */
  private void setMessage(String text, Icon icon) {
    messageLabel.setText(text);
    messageLabel.setIcon(icon);
    causeLabel.setVisible(false);
    cancelButton.setVisible(false);
  }

  public JComponent getComponent() {
    return jComponent;
  }

  @Override
  public void dispose() {
  }
}
