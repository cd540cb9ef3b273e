// Stand-in for the IntelliJ platform's BuildNumber: product code and build numbers of the running IDE.
package com.intellij.openapi.util;

public class BuildNumber {
  private final String productCode;
  private final String number;

  public BuildNumber(String productCode, String number) {
    this.productCode = productCode;
    this.number = number;
  }

  public String asStringWithoutProductCode() {
    return number;
  }

  @Override
  public String toString() {
    return productCode + "-" + number;
  }
}
