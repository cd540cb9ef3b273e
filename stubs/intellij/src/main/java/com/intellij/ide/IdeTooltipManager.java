// Stand-in for the IntelliJ platform's IdeTooltipManager: shows one tooltip at a time in a Swing popup, hidden when the mouse leaves.
package com.intellij.ide;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Popup;
import javax.swing.PopupFactory;

public class IdeTooltipManager {
  private static final IdeTooltipManager INSTANCE = new IdeTooltipManager();

  private Popup current;

  public static IdeTooltipManager getInstance() {
    return INSTANCE;
  }

  /**
   * The now flag is ignored: the tooltip always shows at once, where the platform waits for its
   * delay unless now is true.
   */
  public IdeTooltip show(IdeTooltip tooltip, boolean now) {
    hideCurrent();
    if (!tooltip.getComponent().isShowing()) {
      return tooltip;
    }
    Point at = new Point(tooltip.getPoint());
    javax.swing.SwingUtilities.convertPointToScreen(at, tooltip.getComponent());
    current = PopupFactory.getSharedInstance().getPopup(tooltip.getComponent(), tooltip.getTipComponent(), at.x + 12, at.y + 12);
    current.show();
    tooltip.getComponent().addMouseListener(new MouseAdapter() {
      @Override
      public void mouseExited(MouseEvent e) {
        hideCurrent();
        tooltip.getComponent().removeMouseListener(this);
      }
    });
    return tooltip;
  }

  public void hideCurrent() {
    if (current != null) {
      current.hide();
      current = null;
    }
  }
}
