package com.telralix.iq.idea.components;

import com.telralix.clm.dto.model.ide.IdeMatchedComponent;
import com.telralix.iq.idea.util.I18nBundle;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JLabel;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * HTML tooltip for an {@link Component} or {@link AggregateComponent}.
 *
 */
public class ComponentTooltip
  extends JLabel
{
  ComponentTooltip(final Component component) {
    setText(new HtmlBuilder(component).build());
  }

  private static class HtmlBuilder
  {
    private final Component component;

    private final AggregateComponent aggregate;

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
      // A LinkedHashMap keeps insertion order, so tooltip rows appear in the order added. Keys are
      // localized labels, so two labels that translate to the same text would overwrite each
      // other.
      Map<String, Object> properties = new LinkedHashMap<>();

      properties.put(I18nBundle.get("componentTooltip.name"), component.getName());
      properties.put(I18nBundle.get("componentTooltip.version"), component.getVersion());

      if (aggregate != null) {
        // An aggregate lists every scope it was seen in, joined with a non-breaking separator. For
        // example, scopes compile and test render as "compile,&nbsp;test".
        properties.put(I18nBundle.get("componentTooltip.scope"), StringUtils.join(aggregate.scopes, ",&nbsp;"));
      }
      else {
        properties.put(I18nBundle.get("componentTooltip.scope"), component.getScope());
      }

      if (component.isTransitive()) {
        properties.put(I18nBundle.get("componentTooltip.transitive"), true);
      }

      // A failure row appears only when analysis recorded one.
      Throwable failure = component.getFailure();
      if (failure != null) {
        properties.put(I18nBundle.get("componentTooltip.failure"), failure);
      }

      IdeMatchedComponent match = component.getMatch();
      if (match != null) {
        properties.put(I18nBundle.get("componentTooltip.matchState"), match.getMatchState());
      }

      if (component.isProprietary()) {
        properties.put(I18nBundle.get("componentTooltip.proprietary"), true);
      }

      // Every component gets a threat row, so getThreatLevel must not return null here.
      ThreatLevel threatLevel = component.getThreatLevel();
      properties.put(
                      I18nBundle.get("componentTooltip.threat"),
                      threatLevel.getIconHtml() + "&nbsp;" + threatLevel.getText());

      return makeTable(properties);
    }

    @NotNull
    private static String makeTable(final Map<String, Object> properties) {
      StringBuilder buff = new StringBuilder().append("<html><table>");
      // Values are appended in their string form, so a failure shows its toString and flags show
      // "true". Text goes into the HTML as given.
      properties.forEach((key, value) -> buff.append("<tr><td>").append(key).append("</td>")
              .append("<td>").append(value).append("</td></tr>"));
      buff.append("</table></html>");
      return buff.toString();
    }
  }
}
