/*
 * Carries one item's policy violations, license analysis and security issues as an in-memory,
 * read-only file for VulnerabilitiesPanel to render. The constructor tags it with
 * VulnerabilitiesFileType, makes it unwritable and forbids the preview tab, so it opens in a
 * regular editor tab.
 */
package com.telralix.iq.idea.ui.details;

import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class VulnerabilitiesVirtualFile extends LightVirtualFile {

  private final String name;
  private final List<PolicyViolation> policyViolations;
  private final LicenseAnalysis licenseAnalysis;
  private final List<SecurityIssue> securityIssues;

  /**
   * The lists and the analysis are stored as passed, with no null checks.
   */
  public VulnerabilitiesVirtualFile(String name,
    List<PolicyViolation> policyViolations,
    LicenseAnalysis licenseAnalysis,
    List<SecurityIssue> securityIssues) {
    this.name = name;
    this.policyViolations = policyViolations;
    this.licenseAnalysis = licenseAnalysis;
    this.securityIssues = securityIssues;
    setFileType(VulnerabilitiesFileType.INSTANCE);
    setWritable(false);
    this.putUserData(FileEditorManagerImpl.FORBID_PREVIEW_TAB, true);
  }

  public List<PolicyViolation> getPolicyViolations() {
    return policyViolations;
  }

  public LicenseAnalysis getLicenseAnalysis() {
    return licenseAnalysis;
  }

  public List<SecurityIssue> getSecurityIssues() {
    return securityIssues;
  }

  /**
   * Always null, since no file on disk backs this one.
   */
  public VirtualFile getOriginalFile() {
    return null;
  }

  @Override
  public @NotNull String getName() {
    return name;
  }

  /**
   * Equality and the hash use only the three result sets, not the name, so two files with the same
   * data but different names count as equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    VulnerabilitiesVirtualFile that = (VulnerabilitiesVirtualFile) o;
    return Objects.equals(policyViolations, that.policyViolations) &&
      Objects.equals(licenseAnalysis, that.licenseAnalysis) &&
      Objects.equals(securityIssues, that.securityIssues);
  }

  @Override
  public int hashCode() {
    return Objects.hash(policyViolations, licenseAnalysis, securityIssues);
  }
}
