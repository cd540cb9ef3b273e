/*
 * Builds a JLabel whose text is an HTML two-column table describing one component: name, version,
 * scope, transitive, match state and proprietary rows, and threat level. The nested builder
 * collects label-value pairs into an ordered map and then renders each pair as one table row.
 */
package com.telralix.iq.idea.ui;

import com.telralix.clm.dto.model.ide.IdeMatchedComponent;
import com.telralix.iq.idea.components.AggregateComponent;
import com.telralix.iq.idea.components.Component;
import com.telralix.iq.idea.components.ThreatLevel;
import com.telralix.iq.idea.util.I18nBundle;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JLabel;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Tool-tip for {@link Component}.
 *
 */
public class ComponentTooltip
    extends JLabel
{
  public ComponentTooltip(final Component component) {
    // The text is set once here; later changes to the component do not refresh the tooltip.
    setText(new HtmlBuilder(component).build());
  }

  /**
   * Builds component tool-tip as HTML table.
   */
  private static class HtmlBuilder
  {
    final private Component component;

    /**
     * Non-null only for aggregates, whose list of scopes replaces the single scope row.
     */
    final private AggregateComponent aggregate;

    HtmlBuilder(final Component component) {
      this.component = component;
      if (component instanceof AggregateComponent) {
        this.aggregate = (AggregateComponent) component;
      }
      else {
        this.aggregate = null;
      }
    }

    String build() {
      // LinkedHashMap keeps insertion order, so the tooltip's rows come in the order of the puts.
      Map<String, Object> properties = new LinkedHashMap<>();

      properties.put(I18nBundle.get("componentTooltip.name"), component.getName());
      properties.put(I18nBundle.get("componentTooltip.version"), component.getVersion());

      if (aggregate != null) {
        // Joined with non-breaking spaces so the list does not wrap inside the cell, for example
        // "compile,&nbsp;test".
        properties.put(I18nBundle.get("componentTooltip.scope"), StringUtils.join(aggregate.getScopes(), ",&nbsp;"));
      }
      else {
        // Non-aggregates show their single scope value as is.
        properties.put(I18nBundle.get("componentTooltip.scope"), component.getScope());
      }

      if (component.isTransitive()) {
        // Transitive and proprietary rows appear only when true, never as false.
        properties.put(I18nBundle.get("componentTooltip.transitive"), true);
      }

      IdeMatchedComponent match = component.getMatch();
      if (match != null) {
        // The match-state row appears only once scanning has returned a match.
        properties.put(I18nBundle.get("componentTooltip.matchState"), match.getMatchState());
      }

      if (component.isProprietary()) {
        properties.put(I18nBundle.get("componentTooltip.proprietary"), true);
      }

      ThreatLevel threatLevel = component.getThreatLevel();
      // The value is the level's icon markup, a non-breaking space, then the level's text; the
      // threat level must be non-null here.
      properties.put(I18nBundle.get("componentTooltip.threat"), threatLevel.getIconHtml() + "&nbsp;" + threatLevel.getText());
      return makeTable(properties);
    }

    /**
     * Builds a two column html table out of given properties
     */
    @NotNull
    private static String makeTable(final Map<String, Object> properties) {
      StringBuilder stringBuilder = new StringBuilder().append("<html><table>");
      // Keys and values are appended unescaped through their string form, so values carrying
      // markup, such as the threat icon, render as HTML.
      properties.forEach((key, value) -> stringBuilder.append("<tr>")
          .append("<td>")
          .append(key)
          .append("</td>")
          .append("<td style='padding-left:4px'>")
          .append(value)
          .append("</td>")
          .append("</tr>"));
      // Closing tags complete the document that Swing renders as HTML because of the leading html
      // tag.
      stringBuilder.append("</table></html>");
      return stringBuilder.toString();
    }

  }
}
