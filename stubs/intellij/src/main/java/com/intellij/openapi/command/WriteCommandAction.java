// Stand-in for the IntelliJ platform's WriteCommandAction: runs a change to files as one named command (directly, in the stand-in).
package com.intellij.openapi.command;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.util.ThrowableRunnable;

public abstract class WriteCommandAction {
  public interface Builder {
    Builder withName(String name);

    <E extends Throwable> void run(ThrowableRunnable<E> action) throws E;
  }

  public static Builder writeCommandAction(Project project, PsiFile... files) {
    return new Builder() {
      @Override
      public Builder withName(String name) {
        return this;
      }

      @Override
      public <E extends Throwable> void run(ThrowableRunnable<E> action) throws E {
        action.run();
      }
    };
  }
}
