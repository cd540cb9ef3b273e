// Stand-in for the IQ scan library's matchable: one or more hashes of a file.
package com.telralix.insight.scan.hash;

import java.util.Collection;

public interface IMatchable
{
  Collection<Hash> getHashes();
}
