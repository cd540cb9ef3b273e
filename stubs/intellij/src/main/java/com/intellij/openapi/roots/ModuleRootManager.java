// Stand-in for the IntelliJ platform's ModuleRootManager: a module's content root and its dependencies.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

public class ModuleRootManager {
  private final ModuleImpl module;
  private final List<OrderEntry> orderEntries = new ArrayList<>();

  public ModuleRootManager(ModuleImpl module) {
    this.module = module;
  }

  public static ModuleRootManager getInstance(Module module) {
    return ((ModuleImpl) module).getRootManager();
  }

  public Module getModule() {
    return module;
  }

  public VirtualFile[] getContentRoots() {
    VirtualFile root = LocalFileSystem.getInstance().findFileByNioFile(module.getRoot());
    return root == null ? new VirtualFile[0] : new VirtualFile[]{root};
  }

  public OrderEntry[] getOrderEntries() {
    return orderEntries.toArray(new OrderEntry[0]);
  }

  /** The launcher adds the dependencies it reads from the project folder. */
  public void addOrderEntry(OrderEntry entry) {
    orderEntries.add(entry);
  }

  public void removeOrderEntry(OrderEntry entry) {
    orderEntries.remove(entry);
  }
}
