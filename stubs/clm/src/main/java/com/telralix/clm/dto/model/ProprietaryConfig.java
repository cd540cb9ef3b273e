// Stand-in for the IQ server's proprietary-config data class: the packages and regexes of an application.
package com.telralix.clm.dto.model;

import java.util.ArrayList;
import java.util.List;

public class ProprietaryConfig
{
  private List<String> packages = new ArrayList<>();

  private List<String> regexes = new ArrayList<>();

  public ProprietaryConfig() {
  }

  public ProprietaryConfig(List<String> packages, List<String> regexes) {
    this.packages = packages;
    this.regexes = regexes;
  }

  public List<String> getPackages() {
    return packages;
  }

  public List<String> getRegexes() {
    return regexes;
  }
}
