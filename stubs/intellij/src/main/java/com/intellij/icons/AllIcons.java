// Stand-in for the IntelliJ platform's AllIcons: the platform icons the plug-in names, as blank placeholders.
package com.intellij.icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/**
 * Only the icons listed exist, each made by IconLoader.placeholder, where the platform class loads
 * hundreds of bundled images.
 */
public class AllIcons {
  public static final class Actions {
    public static final Icon ArrowExpand = IconLoader.placeholder("Actions.ArrowExpand");
    public static final Icon BuildLoadChanges = IconLoader.placeholder("Actions.BuildLoadChanges");
    public static final Icon Refresh = IconLoader.placeholder("Actions.Refresh");
  }

  public static final class FileTypes {
    public static final Icon Java = IconLoader.placeholder("FileTypes.Java");
    public static final Icon JavaScript = IconLoader.placeholder("FileTypes.JavaScript");
  }

  public static final class General {
    public static final Icon Error = IconLoader.placeholder("General.Error");
    public static final Icon Information = IconLoader.placeholder("General.Information");
    public static final Icon Warning = IconLoader.placeholder("General.Warning");
    public static final Icon Filter = IconLoader.placeholder("General.Filter");
  }

  public static final class Nodes {
    public static final Icon Artifact = IconLoader.placeholder("Nodes.Artifact");
    public static final Icon Favorite = IconLoader.placeholder("Nodes.Favorite");
    public static final Icon Module = IconLoader.placeholder("Nodes.Module");
  }

  public static final class Process {
    public static final Icon Step_1 = IconLoader.placeholder("Process.Step_1");
  }
}
