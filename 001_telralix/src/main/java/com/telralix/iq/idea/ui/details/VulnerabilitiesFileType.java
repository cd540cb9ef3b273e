/*
 * Defines the fake file type that marks VulnerabilitiesVirtualFile instances, so the IDE gives
 * them their own name, description and icon. Membership is decided by class alone in isMyFileType.
 * The private constructor makes INSTANCE the only object of this type.
 */
package com.telralix.iq.idea.ui.details;

import com.intellij.openapi.fileTypes.ex.FakeFileType;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Fake file type so that a new tab gets created on selecting a menu option
 * to show details.
 */
public class VulnerabilitiesFileType
    extends FakeFileType
{

  public static final VulnerabilitiesFileType INSTANCE = new VulnerabilitiesFileType();

  private VulnerabilitiesFileType() {
  }

  @NonNls
  @NotNull
  @Override
  public String getName() {
    return "Vulnerability Details";
  }

  @NotNull
  @Nls
  @Override
  public String getDisplayName() {
    return "Vulnerability Details";
  }

  @NotNull
  @Override
  public String getDescription() {
    return "Used to display component vulnerabilities retrieved from Nexus IQ Server";
  }

  @Override
  public boolean isMyFileType(@NotNull VirtualFile file) {
    return file instanceof VulnerabilitiesVirtualFile;
  }

  @Override
  public Icon getIcon() {
    // The icon is loaded from the plugin's resources, resolved relative to this class.
    return IconLoader.getIcon("/com/telralix/iq/idea/ui/iq-16x16.png", getClass());
  }

}
