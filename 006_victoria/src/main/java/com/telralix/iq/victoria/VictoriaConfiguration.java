/*
 * Root of the YAML configuration, one field per top-level section, keyed by the names in
 * @JsonProperty. Jackson fills it through the setters, and the bean validator then checks every
 * field annotated @Valid. Every section except proxy starts with a default instance, so leaving a
 * section out of the file still passes @NotNull and yields default settings. The application reads
 * sections through the getters: VictoriaApplication reads swagger, and ExtJerseyClientFactoryImpl
 * reads proxy.
 */
package com.telralix.iq.victoria;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.telralix.iq.victoria.internal.db.DatabaseConfiguration;
import com.telralix.iq.victoria.internal.evaluation.ComponentEvaluationConfiguration;
import com.telralix.iq.victoria.internal.ingest.IngestConfiguration;
import com.telralix.iq.victoria.internal.iqserver.IqServerConfiguration;

import io.dropwizard.client.proxy.ProxyConfiguration;

import javax.annotation.Nullable;
import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.sonatype.goodies.dropwizard.ConfigurationSupport;
import org.sonatype.goodies.dropwizard.events.EventConfiguration;
import org.sonatype.goodies.dropwizard.swagger.SwaggerConfiguration;

import static com.google.common.base.Preconditions.checkNotNull;

public class VictoriaConfiguration
    extends ConfigurationSupport
{
  @NotNull
  @Valid
  @Bind
  @JsonProperty("events")
  private EventConfiguration eventConfiguration = new EventConfiguration();

  @NotNull
  @Valid
  @JsonProperty("database")
  private DatabaseConfiguration databaseConfiguration = new DatabaseConfiguration();

  @NotNull
  @Valid
  @JsonProperty("swagger")
  private SwaggerConfiguration swaggerConfiguration = new SwaggerConfiguration();

  /**
   * This is the only optional section, with no default. When it is absent the getter returns null,
   * and ExtJerseyClientFactoryImpl then leaves each client's own proxy setting alone.
   */
  @Nullable
  @Valid
  @JsonProperty("proxy")
  private ProxyConfiguration proxyConfiguration;

  @NotNull
  @Valid
  @Bind
  @JsonProperty("iq-server")
  private IqServerConfiguration iqServerConfiguration = new IqServerConfiguration();

  @NotNull
  @Valid
  @Bind
  @JsonProperty("ingest")
  private IngestConfiguration ingestConfiguration = new IngestConfiguration();

  /**
   * The YAML key is "component-evaluation". Because the configuration factory fails on unknown
   * properties, a key spelled differently makes loading fail instead of silently keeping this
   * default.
   */
  @NotNull
  @Valid
  @Bind
  @JsonProperty("component-evaluation")
  private ComponentEvaluationConfiguration componentEvaluationConfiguration = new ComponentEvaluationConfiguration();

  @NotNull
  public EventConfiguration getEventConfiguration() {
    return eventConfiguration;
  }

  public void setEventConfiguration(@NotNull final EventConfiguration eventConfiguration) {
    // Rejects null at once with a NullPointerException. So an explicit null in the YAML cannot
    // replace the default, and the @NotNull getter holds.
    this.eventConfiguration = checkNotNull(eventConfiguration);
  }

  @NotNull
  public DatabaseConfiguration getDatabaseConfiguration() {
    return databaseConfiguration;
  }

  public void setDatabaseConfiguration(@NotNull final DatabaseConfiguration databaseConfiguration) {
    this.databaseConfiguration = checkNotNull(databaseConfiguration);
  }

  @NotNull
  public SwaggerConfiguration getSwaggerConfiguration() {
    return swaggerConfiguration;
  }

  public void setSwaggerConfiguration(@NotNull final SwaggerConfiguration swaggerConfiguration) {
    this.swaggerConfiguration = checkNotNull(swaggerConfiguration);
  }

  @Nullable
  public ProxyConfiguration getProxyConfiguration() {
    return proxyConfiguration;
  }

  public void setProxyConfiguration(@Nullable final ProxyConfiguration proxyConfiguration) {
    // Null is accepted here, unlike the other setters, because it means no global proxy.
    this.proxyConfiguration = proxyConfiguration;
  }

  @NotNull
  public IqServerConfiguration getIqServerConfiguration() {
    return iqServerConfiguration;
  }

  public void setIqServerConfiguration(@NotNull final IqServerConfiguration iqServerConfiguration) {
    this.iqServerConfiguration = checkNotNull(iqServerConfiguration);
  }

  @NotNull
  public IngestConfiguration getIngestConfiguration() {
    return ingestConfiguration;
  }

  public void setIngestConfiguration(@NotNull final IngestConfiguration ingestConfiguration) {
    this.ingestConfiguration = checkNotNull(ingestConfiguration);
  }

  @NotNull
  public ComponentEvaluationConfiguration getComponentEvaluationConfiguration() {
    return componentEvaluationConfiguration;
  }
  
  public void setComponentEvaluationConfiguration(@NotNull final ComponentEvaluationConfiguration componentEvaluationConfiguration) {
    this.componentEvaluationConfiguration = checkNotNull(componentEvaluationConfiguration);
  }
}
