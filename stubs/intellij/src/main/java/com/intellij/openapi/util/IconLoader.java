// Stand-in for the IntelliJ platform's IconLoader: loads PNG icons with ImageIO; SVG files give a blank icon of their declared size; a missing icon is a blank placeholder.
package com.intellij.openapi.util;

import java.awt.Component;
import java.awt.Graphics;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class IconLoader {
  private static final Logger log = LoggerFactory.getLogger(IconLoader.class);
  private static final Pattern SIZE = Pattern.compile("<svg[^>]*?\\swidth=\"(\\d+)[^\"]*\"[^>]*?\\sheight=\"(\\d+)");

  private IconLoader() {
  }

  /** A path relative to the class's package, or absolute with a leading slash. */
  public static Icon getIcon(String path, Class<?> aClass) {
    URL url = aClass.getResource(path);
    if (url == null) {
      log.warn("Icon {} not found (relative to {})", path, aClass.getName());
      return placeholder(path);
    }
    return findIcon(url);
  }

  /** A resource path of the class loader, without a leading slash. */
  public static Icon findIcon(String path, ClassLoader loader) {
    URL url = loader.getResource(path);
    return url == null ? placeholder(path) : findIcon(url);
  }

  public static Icon findIcon(URL url) {
    if (url == null) {
      return null;
    }
    try (InputStream in = url.openStream()) {
      byte[] bytes = in.readAllBytes();
      if (url.getPath().endsWith(".svg")) {
        Matcher size = SIZE.matcher(new String(bytes, StandardCharsets.UTF_8));
        return size.find() ? new Placeholder(url.getPath(), Integer.parseInt(size.group(1)), Integer.parseInt(size.group(2)))
            : new Placeholder(url.getPath(), 16, 16);
      }
      var image = ImageIO.read(new java.io.ByteArrayInputStream(bytes));
      return image == null ? placeholder(url.getPath()) : new ImageIcon(image, url.getPath());
    }
    catch (IOException e) {
      log.warn("Icon {} cannot be read", url, e);
      return placeholder(url.getPath());
    }
  }

  public static Icon placeholder(String name) {
    return new Placeholder(name, 16, 16);
  }

  public static boolean isPlaceholder(Icon icon) {
    return icon instanceof Placeholder;
  }

  private record Placeholder(String name, int width, int height) implements Icon {
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
    }

    @Override
    public int getIconWidth() {
      return width;
    }

    @Override
    public int getIconHeight() {
      return height;
    }

    @Override
    public String toString() {
      return name;
    }
  }
}
