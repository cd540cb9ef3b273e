// Stand-in for the IQ scan library's regex selector: deselects paths a regex matches as a whole, selects the rest.
package com.telralix.insight.scan.archive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

public class RegexSelector
    implements Selector
{
  private final List<Pattern> patterns = new ArrayList<>();

  private RegexSelector(Collection<String> regexes) {
    if (regexes != null) {
      for (String regex : regexes) {
        patterns.add(Pattern.compile(regex));
      }
    }
  }

  public static Selector forProprietaryRegexes(Collection<String> regexes) {
    return new RegexSelector(regexes);
  }

  @Override
  public Selection isSelected(String path) {
    for (Pattern pattern : patterns) {
      if (pattern.matcher(path).matches()) {
        return Selection.DESELECTED;
      }
    }
    return Selection.SELECTED;
  }
}
