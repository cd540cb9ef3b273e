/*
 * Builds java.awt GridBagConstraints through chained setters, each writing one field of a single
 * pending constraints object and returning the builder. build hands that object out and puts a
 * fresh default one in its place, so one builder can serve a whole layout without values carrying
 * over between components.
 */
package com.telralix.iq.idea.ui.util;

import java.awt.GridBagConstraints;
import java.awt.Insets;

public class GridBagConstraintsBuilder
{
  /**
   * Pending constraints object, starting from GridBagConstraints defaults and swapped for a new
   * one by build.
   */
  private GridBagConstraints c = new GridBagConstraints();

  public GridBagConstraintsBuilder gridx(int gridx)
  {
    c.gridx = gridx;
    return this;
  }

  public GridBagConstraintsBuilder gridy(int gridy)
  {
    c.gridy = gridy;
    return this;
  }

  public GridBagConstraintsBuilder gridwidth(int gridwidth)
  {
    c.gridwidth = gridwidth;
    return this;
  }

  public GridBagConstraintsBuilder gridheight(int gridheight)
  {
    c.gridheight = gridheight;
    return this;
  }

  public GridBagConstraintsBuilder anchor(int anchor)
  {
    c.anchor = anchor;
    return this;
  }

  public GridBagConstraintsBuilder fill(int fill)
  {
    c.fill = fill;
    return this;
  }

  public GridBagConstraintsBuilder insets(Insets insets)
  {
    c.insets = insets;
    return this;
  }

  public GridBagConstraintsBuilder ipadx(int ipadx)
  {
    c.ipadx = ipadx;
    return this;
  }

  public GridBagConstraintsBuilder ipady(int ipady)
  {
    c.ipady = ipady;
    return this;
  }

  public GridBagConstraintsBuilder weightx(double weightx)
  {
    c.weightx = weightx;
    return this;
  }

  public GridBagConstraintsBuilder weighty(double weighty)
  {
    c.weighty = weighty;
    return this;
  }

  /**
   * For example, gridx(1).build() followed by gridy(2).build() gives a second result whose gridx
   * is back at the default RELATIVE.
   */
  public GridBagConstraints build()
  {
    GridBagConstraints result = c;
    c = new GridBagConstraints();
    return result;
  }
}
