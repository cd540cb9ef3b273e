/*
 * Checks that ComponentsModel folds two Component objects for the same jar file, one in COMPILE
 * scope and one in TEST scope, into a single row that holds both scopes. The application is
 * started with a config folder inside the temporary folder before the file lookup, and it is
 * stopped after the test.
 */
package com.telralix.iq.idea.ui;

import com.intellij.idea.Main;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.telralix.iq.idea.components.Component;
import com.telralix.iq.idea.components.ComponentScope;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ComponentsModelTest
{
  @TempDir
  Path temp;

  @AfterEach
  void stop() {
    Main.stopApplication();
  }

  @Test
  void theSameLibraryInTwoScopesIsOneRowWithBothScopes() throws Exception {
    System.setProperty(Main.CONFIG_PATH, temp.resolve("config").toString());
    Main.startApplication();
    // The true argument lets the lookup find the file that was just created.
    VirtualFile jar = VfsUtil.findFileByIoFile(Files.createFile(temp.resolve("lib.jar")).toFile(), true);
    Component compile = new Component(jar);
    compile.setScope(ComponentScope.COMPILE);
    Component test = new Component(jar);
    test.setScope(ComponentScope.TEST);

    ComponentsModel model = new ComponentsModel();
    model.addAll(List.of(compile, test));

    assertEquals(1, model.getRowCount());
    assertEquals(Set.of(ComponentScope.COMPILE, ComponentScope.TEST), model.getItem(0).getScopes());
  }
}
