// Stand-in for the IntelliJ platform's LocalFileSystem: VirtualFiles over java.nio files.
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

public class LocalFileSystem {
  private static final LocalFileSystem INSTANCE = new LocalFileSystem();

  public static LocalFileSystem getInstance() {
    return INSTANCE;
  }

  public VirtualFile findFileByNioFile(Path path) {
    // This stub checks the disk on every call and makes a new object each time, while the IntelliJ
    // VFS hands back its cached VirtualFile for the path.
    return Files.exists(path) ? new LocalFile(path.toAbsolutePath().normalize()) : null;
  }

  public VirtualFile findFileByIoFile(File file) {
    return findFileByNioFile(file.toPath());
  }

  private static final class LocalFile extends VirtualFile {
    private final Path path;

    LocalFile(Path path) {
      this.path = path;
    }

    @Override
    public String getName() {
      return path.getFileName() == null ? path.toString() : path.getFileName().toString();
    }

    @Override
    public String getPath() {
      return path.toString().replace(File.separatorChar, '/');
    }

    @Override
    public boolean isDirectory() {
      return Files.isDirectory(path);
    }

    @Override
    public boolean isValid() {
      return Files.exists(path);
    }

    @Override
    public boolean isWritable() {
      return Files.isWritable(path);
    }

    @Override
    public VirtualFile getParent() {
      return path.getParent() == null ? null : new LocalFile(path.getParent());
    }

    @Override
    public VirtualFile[] getChildren() {
      if (!isDirectory()) {
        return new VirtualFile[0];
      }
      try (Stream<Path> list = Files.list(path)) {
        return list.sorted().map(LocalFile::new).toArray(VirtualFile[]::new);
      }
      catch (IOException e) {
        return new VirtualFile[0];
      }
    }

    @Override
    public byte[] contentsToByteArray() throws IOException {
      return Files.readAllBytes(path);
    }

    @Override
    public InputStream getInputStream() throws IOException {
      return Files.newInputStream(path);
    }

    @Override
    public Path toNioPath() {
      return path;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof LocalFile && ((LocalFile) o).path.equals(path);
    }

    @Override
    public int hashCode() {
      return path.hashCode();
    }
  }
}
