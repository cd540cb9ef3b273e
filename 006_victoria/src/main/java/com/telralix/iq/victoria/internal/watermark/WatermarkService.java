/*
 * Renders a PNG watermark holding a fixed notice and the license contact email, drawn at 45
 * degrees, and caches the bytes. On start it posts a CreateWatermarkEvent whose handler calls
 * getImage, building the image ahead of the first request; getImage also builds on demand whenever
 * the cache is empty. The cache is read and written only under the instance lock, in getImage and
 * doStop, and stopping clears it so the next getImage renders again.
 */
package com.telralix.iq.victoria.internal.watermark;

import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;
import com.telralix.iq.victoria.internal.iqserver.IqServerService;
import com.telralix.iq.victoria.iqclient.internal.ProductLicense;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.annotation.Priority;
import javax.imageio.ImageIO;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.goodies.dropwizard.events.EventAware;
import org.sonatype.goodies.dropwizard.events.EventService;
import org.sonatype.goodies.dropwizard.service.ServiceSupport;

/**
 * Watermark service.
 */
@Named
@Singleton
@Priority(100)
public class WatermarkService
    extends ServiceSupport
    implements EventAware, EventAware.Asynchronous
{
  private final IqServerService iqServerService;

  private final EventService eventService;

  /**
   * Cached PNG bytes; null before the first build and after stop.
   */
  private byte[] image;

  @Inject
  public WatermarkService(final IqServerService iqServerService, final EventService eventService) {
    this.iqServerService = Preconditions.checkNotNull(iqServerService);
    this.eventService = Preconditions.checkNotNull(eventService);
  }

  @Override
  protected void doStarted() throws Exception {
    eventService.post(new CreateWatermarkEvent());
  }

  @Override
  protected synchronized void doStop() throws Exception {
    this.image = null;
  }

  /**
   * Create watermark image from license data.
   */
  public byte[] createImage() throws IOException {
    ensureStarted();

    ProductLicense license = iqServerService.getProductLicense();
    log.debug("Creating image from license: {}", license);

    String[] lines = {
        "Redistribution strictly prohibited", license.getContactEmail()
    };
    // This 1x1 image exists only to obtain a Graphics2D whose FontMetrics measure the text, since
    // the real canvas size is known only after measuring.
    BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2d = img.createGraphics();
    Font font = new Font("Helvetica", Font.PLAIN, 20);
    g2d.setFont(font);
    FontMetrics fm = g2d.getFontMetrics();
    int width = 0;
    for (String line : lines) {
      int w = fm.stringWidth(line);
      width = Math.max(width, w);
    }
    int lineHeight = fm.getHeight() + 10;
    int height = (int) (lineHeight * lines.length * 1.5);
    double angle = Math.toRadians(45.0);
    height = (int) (Math.abs(width * Math.sin(angle)) + Math.abs(height * Math.cos(angle)));
    width = height;
    log.debug("Height: {}, Width: {}; Line-height: {}", height, width, lineHeight);
    g2d.dispose();

    img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    g2d = img.createGraphics();
    g2d.setFont(font);
    g2d.setPaint(Color.black);

    for (int i = 0; i < lines.length; ++i) {
      drawRotate(g2d, 0, (i + 1) * lineHeight, angle, lines[i]);
    }

    ByteArrayOutputStream buff = new ByteArrayOutputStream();
    ImageIO.write(img, "PNG", buff);
    g2d.dispose();

    byte[] bytes = buff.toByteArray();
    log.debug("Created image; size {} bytes", bytes.length);
    return bytes;
  }

  /**
   * Translates to the line's origin, rotates, draws, then undoes both in reverse order, so each
   * call leaves the transform as it found it and every line starts from the same unrotated frame.
   */
  private static void drawRotate(Graphics2D g2d, double x, double y, double angle, String text) {
    g2d.translate((float)x,(float)y);
    g2d.rotate(angle);
    g2d.drawString(text,0,0);
    g2d.rotate(-angle);
    g2d.translate(-(float)x,-(float)y);
  }

  /**
   * Get watermark image; creating it if needed.
   */
  public synchronized byte[] getImage() {
    ensureStarted();

    if (image == null) {
      try {
        image = createImage();
      }
      catch (IOException e) {
        // An IOException from PNG encoding is rethrown unchecked and leaves the cache null, so a
        // later call tries again.
        throw new RuntimeException(e);
      }
    }

    return image;
  }

  //
  // Event handlers
  //

  @Subscribe
  public void on(final CreateWatermarkEvent event) {
    getImage();
  }
}
