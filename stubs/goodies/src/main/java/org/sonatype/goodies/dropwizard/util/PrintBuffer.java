// Stand-in for the goodies print buffer: a PrintWriter whose text toString returns.
package org.sonatype.goodies.dropwizard.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class PrintBuffer
    extends PrintWriter
{
  public PrintBuffer() {
    super(new StringWriter());
  }

  @Override
  public String toString() {
    flush();
    return out.toString();
  }
}
