/*
 * Lazily supplies a per-user client instance id kept in Java user preferences. The first call
 * reads the stored id, or generates and stores one, and caches it in the field; later calls return
 * the cache. Clearing the cache in dispose only forces a re-read, and the stored id stays the
 * same.
 */
package com.telralix.iq.idea.client;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;

import java.util.UUID;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provider of the unique (and anonymous) client instance identifier.
 */
@Service
public final class InstanceIdProvider
    implements Disposable
{
  private static final Logger log = LoggerFactory.getLogger(InstanceIdProvider.class);

  private static final String PREF_NODE = "/com/telralix/integrations";

  private static final String PREF_KEY = "Client-Instance-Id";

  private String instanceId;

  public static InstanceIdProvider getInstance() {
    return ApplicationManager.getApplication().getService(InstanceIdProvider.class);
  }

  public String get() {
    if (instanceId == null) {
      try {
        // maintain the instance-id in the "user root" prefs
        Preferences preferences = Preferences.userRoot().node(PREF_NODE);

        instanceId = preferences.get(PREF_KEY, null);
        if (instanceId == null) {
          UUID uuid = UUID.randomUUID();
          // A 36-character UUID string loses its four hyphens, leaving 32 hex characters, before
          // it is persisted.
          instanceId = uuid.toString().replace("-", "");
          preferences.put(PREF_KEY, instanceId);
        }
      }
      catch (Exception e) {
        log.error("Failed to load instance-id", e);
        // The placeholder is cached, so later calls return it without retrying until dispose
        // clears the field.
        instanceId = "error";
      }
    }
    return instanceId;
  }

  public static String getInstanceId() {
    return getInstance().get();
  }

  @Override
  public void dispose() {
    // Clearing the cache makes the next get reload the persisted id rather than create a new one.
    instanceId = null;
  }
}
