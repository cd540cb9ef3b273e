/*
 * Builds a read-only details view of three result tables (policy violations, license analysis and
 * security issues) from the data a VulnerabilitiesVirtualFile carries. The constructor fills one
 * GridBagLayout section per table. It then stacks the three under titled headings in a vertically
 * laid out panel, wrapped in a scroll pane that getComponent hands out. Each table is laid out by
 * advancing per-column GridBagConstraints used as row cursors. A cell bumps only its own column's
 * gridy, while separators and the "None" placeholder bump every column's gridy and span the full
 * width, so all columns stay on matching rows.
 */
package com.telralix.iq.idea.ui.details;

import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.IconLoader;
import com.intellij.ui.JBColor;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.components.ActionLink;
import com.intellij.util.ui.JBUI;
import com.telralix.iq.idea.config.ApplicationSettings;
import com.telralix.iq.idea.ui.util.GridBagConstraintsBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.StringUtils;

public class VulnerabilitiesPanel implements Disposable {

  /**
   * Each section holds one table's rows; the constructor fills all three before createOuterPanel
   * reads them.
   */
  private JPanel policySection;
  private JPanel licenseSection;
  private JPanel securitySection;
  /**
   * Outermost component, returned by getComponent; it stays null until createOuterPanel has run.
   */
  private JScrollPane jScrollPane;

  public VulnerabilitiesPanel(VulnerabilitiesVirtualFile file) {
    // Order matters: createOuterPanel adds and measures the three sections, so they must be fully
    // built first.
    createPolicySection(file);
    createLicenseSection(file);
    createSecuritySection(file);
    createOuterPanel();
  }

  private void createPolicySection(VulnerabilitiesVirtualFile file) {
    policySection = new JPanel(new GridBagLayout());
    policySection.setBackground(JBUI.CurrentTheme.Table.BACKGROUND);
    GridBagConstraintsBuilder builder = new GridBagConstraintsBuilder();

    // The three constraints act as per-column row cursors starting at gridy 0, and every add below
    // mutates them. Spare width is shared by weightx, so the summary column gets 3 of every 5
    // extra pixels.
    GridBagConstraints c1 = builder.anchor(GridBagConstraints.WEST).gridx(0).gridy(0).weightx(1).insets(JBUI.insets(1, 16)).build();
    GridBagConstraints c2 = builder.anchor(GridBagConstraints.WEST).gridx(1).gridy(0).weightx(1).insets(JBUI.insets(1, 16)).build();
    GridBagConstraints c3 = builder.anchor(GridBagConstraints.WEST).gridx(2).gridy(0).weightx(3).insets(JBUI.insets(1, 16)).build();

    createPolicyViolationHeaderRow(policySection, c1, c2, c3);

    // An empty list still yields a spanning "None" row and its closing separator, so the section
    // never shows a bare header.
    if (file.getPolicyViolations().isEmpty()) {
      createNoContentRow(policySection, c1, c2, c3);
      addSeparator(policySection, c1, c2, c3);
    }

    for (PolicyViolation policyViolation : file.getPolicyViolations()) {
      createPolicyViolationRow(policyViolation, policySection, c1, c2, c3);
    }

  }

  private void createLicenseSection(VulnerabilitiesVirtualFile file) {
    licenseSection = new JPanel(new GridBagLayout());
    licenseSection.setBackground(JBUI.CurrentTheme.Table.BACKGROUND);
    GridBagConstraintsBuilder builder = new GridBagConstraintsBuilder();

    GridBagConstraints c1 = builder.anchor(GridBagConstraints.WEST).gridx(0).gridy(0).weightx(1).insets(JBUI.insets(1, 16)).build();
    GridBagConstraints c2 = builder.anchor(GridBagConstraints.WEST).gridx(1).gridy(0).weightx(1).insets(JBUI.insets(1, 16)).build();
    // Here the observed-licenses column takes 2 of 4 shares of spare width.
    GridBagConstraints c3 = builder.anchor(GridBagConstraints.WEST).gridx(2).gridy(0).weightx(2).insets(JBUI.insets(1, 16)).build();

    createLicenseViolationHeaderRow(licenseSection, c1, c2, c3);
    // The license table always has exactly one data row; a null analysis fails here with a
    // NullPointerException.
    createLicenseViolationRow(file.getLicenseAnalysis(), licenseSection, c1, c2, c3);
  }

  private void createSecuritySection(VulnerabilitiesVirtualFile file) {
    securitySection = new JPanel(new GridBagLayout());
    securitySection.setBackground(JBUI.CurrentTheme.Table.BACKGROUND);
    GridBagConstraintsBuilder builder = new GridBagConstraintsBuilder();

    GridBagConstraints c1 = builder.anchor(GridBagConstraints.WEST).gridx(0).gridy(0).weightx(1).insets(JBUI.insets(1, 16)).build();
    GridBagConstraints c2 = builder.anchor(GridBagConstraints.WEST).gridx(1).gridy(0).weightx(1).insets(JBUI.insets(1, 16)).build();
    GridBagConstraints c3 = builder.anchor(GridBagConstraints.WEST).gridx(2).gridy(0).weightx(1).insets(JBUI.insets(1, 16)).build();
    // The summary column takes 3 of 6 shares of spare width.
    GridBagConstraints c4 = builder.anchor(GridBagConstraints.WEST).gridx(3).gridy(0).weightx(3).insets(JBUI.insets(1, 16)).build();

    createSecurityIssueHeaderRow(securitySection, c1, c2, c3, c4);

    if (file.getSecurityIssues().isEmpty()) {
      createNoContentRow(securitySection, c1, c2, c3, c4);
      addSeparator(securitySection, c1, c2, c3, c4);
    }

    for (SecurityIssue securityIssue : file.getSecurityIssues()) {
      createSecurityIssueRow(securityIssue, securitySection, c1, c2, c3, c4);
    }
  }

  /**
   * Traced from gridy 0: the first separator moves every cursor to 1. Each header label then moves
   * its own column to 2, and the closing separator moves every cursor to 3, so data rows start at
   * 4.
   */
  private void createSecurityIssueHeaderRow(JPanel securitySection, GridBagConstraints c1, GridBagConstraints c2,
    GridBagConstraints c3, GridBagConstraints c4) {
    addSeparator(securitySection, c1, c2, c3, c4);
    addHeaderLabel(securitySection, "CVSS Score", c1);
    addHeaderLabel(securitySection, "Problem Code", c2);
    addHeaderLabel(securitySection, "Status", c3);
    addHeaderLabel(securitySection, "Summary", c4);
    addSeparator(securitySection, c1, c2, c3, c4);
  }

  private void createSecurityIssueRow(SecurityIssue securityIssue, JPanel securitySection, GridBagConstraints c1,
    GridBagConstraints c2, GridBagConstraints c3, GridBagConstraints c4) {
    // Each cell advances only its own column's cursor by one; the separator after the cells
    // realigns all columns on the next shared row.
    addLabel(securitySection, securityIssue.getCvssScore(), c1);
    addExternalLink(securitySection, securityIssue.getProblemCode(), c2);
    addLabel(securitySection, securityIssue.getStatus(), c3);
    addLabel(securitySection, securityIssue.getSummary(), c4);
    addSeparator(securitySection, c1, c2, c3, c4);
  }

  private void createLicenseViolationHeaderRow(JPanel licenseSection, GridBagConstraints c1, GridBagConstraints c2,
    GridBagConstraints c3) {
    addSeparator(licenseSection, c1, c2, c3);
    addHeaderLabel(licenseSection, "Threat Group", c1);
    addHeaderLabel(licenseSection, "Declared License(s)", c2);
    addHeaderLabel(licenseSection, "Observed License(s)", c3);
    addSeparator(licenseSection, c1, c2, c3);
  }

  private void createLicenseViolationRow(LicenseAnalysis licenseAnalysis, JPanel licenseSection,
    GridBagConstraints c1, GridBagConstraints c2, GridBagConstraints c3) {

    addLabel(licenseSection, licenseAnalysis.getThreatGroup(), c1);
    addLabel(licenseSection, licenseAnalysis.getDeclaredLicenses(), c2);
    addLabel(licenseSection, licenseAnalysis.getObservedLicenses(), c3);

    addSeparator(licenseSection, c1, c2, c3);
  }

  private void createPolicyViolationRow(PolicyViolation policyViolation, JPanel policySection, GridBagConstraints c1,
    GridBagConstraints c2, GridBagConstraints c3) {
    addLabel(policySection, policyViolation.getPolicy(), c1);
    addLabel(policySection, policyViolation.getConstraint(), c2);
    addLabel(policySection, policyViolation.getSummary(), c3);
    addSeparator(policySection, c1, c2, c3);
  }

  /**
   * Places one cell at the next row of column c. A NameWithIcon becomes an icon label and a String
   * becomes a plain or wrapped label; content of any other type, null included, adds nothing and
   * leaves c.gridy unchanged.
   */
  private void addLabel(JPanel jPanel, Object content, GridBagConstraints c) {
    if (content instanceof NameWithIcon) {
      NameWithIcon nameWithIcon = (NameWithIcon) content;
      JLabel label = new JLabel(nameWithIcon.getName());
      label.setIcon(nameWithIcon.getIcon());
      c.gridy++;
      jPanel.add(label, c);
    } else if (content instanceof String) {
      String text = (String) content;
      JLabel label;
      // long or multi-line text is wrapped via HTML
      if (text.indexOf('\n') == -1 && text.length() < 100) {
        label = new JLabel(text);
      } else {
        // Newlines become <br/>, and the 500px div width makes Swing's HTML renderer wrap the text
        // at that width.
        label = new JLabel("<html><div style='width:500px'>" + text.replaceAll("\\n", "<br/>") + "</div></html>");
      }
      c.gridy++;
      jPanel.add(label, c);
    }
  }

  private void addExternalLink(JPanel jPanel, String content, GridBagConstraints c) {
    // The row advances even for a blank code, so the column stays in line with the others.
    c.gridy++;
    if (StringUtils.isNotBlank(content)) {
      // The URL is built only when the link is clicked, from the server setting current at that
      // moment, with the code appended after the vulnerabilities route fragment. An unset server
      // URL makes requireNonNull throw a NullPointerException at click time.
      ActionLink link = new ActionLink(content, e -> {
        String code = e.getActionCommand();
        String url = Objects.requireNonNull(ApplicationSettings.getIqServerUrl()) + "#/vulnerabilities/" + code;
        BrowserUtil.browse(url);
      });
      link.setExternalLinkIcon();
      jPanel.add(link, c);
    }
  }

  private void createPolicyViolationHeaderRow(JPanel policySection, GridBagConstraints c1, GridBagConstraints c2,
    GridBagConstraints c3) {
    addSeparator(policySection, c1, c2, c3);
    addHeaderLabel(policySection, "Policy", c1);
    addHeaderLabel(policySection, "Constraint", c2);
    addHeaderLabel(policySection, "Summary", c3);
    addSeparator(policySection, c1, c2, c3);
  }

  /**
   * Placeholder row for an empty table, spanning every column whose constraints are passed in.
   */
  private void createNoContentRow(JPanel panel, GridBagConstraints... cList) {
    JLabel label = new JLabel("<html><i>None</i></html>");
    addAndSpanHorizontally(panel, label, cList);
  }

  private void addSeparator(JPanel panel, GridBagConstraints... cList) {
    JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
    addAndSpanHorizontally(panel, separator, cList);
  }

  /**
   * Moves every column cursor to one fresh shared row, then uses the first constraints to span all
   * columns with horizontal fill; with four columns the component gets gridwidth 4. gridwidth and
   * fill are reset afterwards because that object keeps serving as the first column's cursor for
   * single cells. cList must not be empty, or cList[0] throws.
   */
  private void addAndSpanHorizontally(JPanel panel, JComponent component, GridBagConstraints... cList) {
    for (GridBagConstraints c : cList) {
      c.gridy++;
    }
    cList[0].gridwidth = cList.length;
    cList[0].fill = GridBagConstraints.HORIZONTAL;
    panel.add(component, cList[0]);
    cList[0].gridwidth = 1;
    cList[0].fill = GridBagConstraints.NONE;
  }

  private void addHeaderLabel(JPanel jPanel, String text, GridBagConstraints c) {
    // Header cells advance only their own column's cursor, just like data cells.
    JLabel label = new JLabel("<html><b>" + text + "</b></html>");
    label.setForeground(JBColor.DARK_GRAY);
    c.gridy++;
    jPanel.add(label, c);
  }

  /**
   * Stacks title-label and section pairs top to bottom, separated by 20px struts. Every child gets
   * LEFT_ALIGNMENT because BoxLayout offsets components with differing alignments against each
   * other.
   */
  private void createOuterPanel() {
    JPanel outerPanel = new JPanel(new BorderLayout());
    outerPanel.setBackground(JBUI.CurrentTheme.Table.BACKGROUND);

    JPanel boxPanel = new JPanel();
    boxPanel.setLayout(new BoxLayout(boxPanel, BoxLayout.Y_AXIS));
    boxPanel.setBackground(JBUI.CurrentTheme.Table.BACKGROUND);

    boxPanel.add(Box.createVerticalStrut(20));

    JLabel label = new JLabel("<html><b>Policy Violations</b></html>");
    label.setIcon(IconLoader.getIcon("/com/telralix/iq/idea/ui/policy-violations.png", getClass()));
    label.setBorder(JBUI.Borders.empty(6, 16));
    label.setAlignmentX(Component.LEFT_ALIGNMENT);
    boxPanel.add(label);

    policySection.setAlignmentX(Component.LEFT_ALIGNMENT);
    // Must come after the section's rows are added, since it captures the current preferred
    // height.
    fixHeightForBoxLayout(policySection);
    boxPanel.add(policySection);

    boxPanel.add(Box.createVerticalStrut(20));

    label = new JLabel("<html><b>License Analysis</b></html>");
    label.setIcon(IconLoader.getIcon("/com/telralix/iq/idea/ui/license-analysis.png", getClass()));
    label.setBorder(JBUI.Borders.empty(6, 14));
    label.setAlignmentX(Component.LEFT_ALIGNMENT);
    boxPanel.add(label);

    licenseSection.setAlignmentX(Component.LEFT_ALIGNMENT);
    fixHeightForBoxLayout(licenseSection);
    boxPanel.add(licenseSection);

    boxPanel.add(Box.createVerticalStrut(20));

    label = new JLabel("<html><b>Security Issues</b></html>");
    label.setIcon(IconLoader.getIcon("/com/telralix/iq/idea/ui/security-issues.png", getClass()));
    label.setBorder(JBUI.Borders.empty(6, 14));
    label.setAlignmentX(Component.LEFT_ALIGNMENT);
    boxPanel.add(label);

    securitySection.setAlignmentX(Component.LEFT_ALIGNMENT);
    fixHeightForBoxLayout(securitySection);
    boxPanel.add(securitySection);

    // Glue absorbs leftover height so the sections stay at the top instead of spreading apart.
    boxPanel.add(Box.createVerticalGlue());

    // Blank labels act as fixed side margins around the content.
    outerPanel.add(new JLabel("            "), BorderLayout.WEST);
    outerPanel.add(boxPanel, BorderLayout.CENTER);
    outerPanel.add(new JLabel("            "), BorderLayout.EAST);

    // Scroll bars appear only when the content exceeds the viewport, for example when 500px
    // wrapped text meets a narrow editor.
    jScrollPane = ScrollPaneFactory.createScrollPane(outerPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
      ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
  }

  // keeps BoxLayout from stretching the section vertically
  private void fixHeightForBoxLayout(JPanel panel) {
    Dimension preferredSize = panel.getPreferredSize();
    // Width stays unbounded so the section can still widen with the window.
    panel.setMaximumSize(new Dimension(Integer.MAX_VALUE, preferredSize.height));
  }

  public JComponent getComponent() {
    return jScrollPane;
  }

  /**
   * Nothing is released here; all state lives in the Swing components built above.
   */
  public void dispose() {
  }

}
