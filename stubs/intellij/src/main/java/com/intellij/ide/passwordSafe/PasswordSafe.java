// Stand-in for the IntelliJ platform's PasswordSafe: passwords kept in a properties file of the application's config directory, readable by its owner only.
package com.intellij.ide.passwordSafe;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.project.Project;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Properties;

public class PasswordSafe {
  private static final PasswordSafe INSTANCE = new PasswordSafe();

  public static PasswordSafe getInstance() {
    return INSTANCE;
  }

  private static Path file() {
    return ((ApplicationImpl) ApplicationManager.getApplication()).getConfigDir().resolve("passwords.properties");
  }

  /**
   * The project argument is ignored, so every project shares one entry per requestor class and
   * key.
   */
  public synchronized String getPassword(Project project, Class<?> requestor, String key) throws PasswordSafeException {
    return load().getProperty(requestor.getName() + "/" + key);
  }

  public synchronized void storePassword(Project project, Class<?> requestor, String key, String value) throws PasswordSafeException {
    Properties passwords = load();
    if (value == null) {
      passwords.remove(requestor.getName() + "/" + key);
    }
    else {
      passwords.setProperty(requestor.getName() + "/" + key, value);
    }
    // Passwords are written as plain text, unlike the platform, which keeps them in a keychain or
    // an encrypted database.
    Path file = file();
    try {
      Files.createDirectories(file.getParent());
      if (!Files.exists(file)) {
        Files.createFile(file);
        try {
          Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rw-------"));
        }
        catch (UnsupportedOperationException e) {
          // not a POSIX file system
        }
      }
      try (OutputStream out = Files.newOutputStream(file)) {
        passwords.store(out, null);
      }
    }
    catch (IOException e) {
      throw new PasswordSafeException("Cannot store the password", e);
    }
  }

  private static Properties load() throws PasswordSafeException {
    Properties passwords = new Properties();
    Path file = file();
    if (Files.exists(file)) {
      try (InputStream in = Files.newInputStream(file)) {
        passwords.load(in);
      }
      catch (IOException e) {
        throw new PasswordSafeException("Cannot read the passwords", e);
      }
    }
    return passwords;
  }
}
