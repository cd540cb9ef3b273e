// Stand-in for the IQ server's scanned-component body: the hashes (by hash type id) of each archive entry.
package com.telralix.clm.dto.model.ide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScannedComponent
{
  private final List<Entry> entries = new ArrayList<>();

  public void add(String path, Map<String, String> hashes) {
    entries.add(new Entry(path, hashes));
  }

  public static class Entry
  {
    private final String path;

    private final Map<String, String> hashes;

    public Entry(String path, Map<String, String> hashes) {
      this.path = path;
      this.hashes = hashes;
    }

    public String getPath() {
      return path;
    }

    public Map<String, String> getHashes() {
      return hashes;
    }
  }
}
