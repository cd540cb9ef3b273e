// Stand-in for the IntelliJ platform's LightVirtualFile: an in-memory file.
package com.intellij.testFramework;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class LightVirtualFile extends VirtualFile {
  private String name;
  private CharSequence content;
  private FileType fileType;
  private boolean writable = true;

  public LightVirtualFile() {
    this("", "");
  }

  public LightVirtualFile(String name, CharSequence content) {
    this.name = name;
    this.content = content;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getPath() {
    return "/" + getName();
  }

  @Override
  public boolean isDirectory() {
    return false;
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public boolean isWritable() {
    return writable;
  }

  public void setWritable(boolean writable) {
    this.writable = writable;
  }

  @Override
  public VirtualFile getParent() {
    return null;
  }

  @Override
  public VirtualFile[] getChildren() {
    return new VirtualFile[0];
  }

  @Override
  public byte[] contentsToByteArray() {
    // This stub always encodes as UTF-8, whereas the platform class encodes with the file's
    // charset.
    return content.toString().getBytes(StandardCharsets.UTF_8);
  }

  @Override
  public InputStream getInputStream() {
    return new ByteArrayInputStream(contentsToByteArray());
  }

  public void setFileType(FileType fileType) {
    this.fileType = fileType;
  }

  @Override
  public FileType getFileType() {
    return fileType != null ? fileType : super.getFileType();
  }
}
