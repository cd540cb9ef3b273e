/*
 * Binds the evaluator list and the Maven POM resolver settings that the component evaluation
 * service reads when it starts. The evaluator list has no default, while the resolver settings
 * start as a fresh instance.
 */
package com.telralix.iq.victoria.internal.evaluation;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;
import com.telralix.iq.victoria.internal.evaluation.pom.MavenPomResolverConfiguration;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotEmpty;
import org.sonatype.goodies.dropwizard.ConfigurationSupport;

/**
 * {@link ComponentEvaluationService} configuration.
 */
@ConfigurationSupport.Bind
public class ComponentEvaluationConfiguration
{
  /**
   * Validation requires at least one entry and checks each one; the concrete class of each entry
   * is picked by the type property declared on ComponentEvaluator.
   */
  @NotEmpty
  @Valid
  @JsonProperty("evaluators")
  private List<ComponentEvaluator> evaluators;

  /**
   * Defaults to a new instance so an omitted section still passes the NotNull check; the setter
   * refuses null.
   */
  @NotNull
  @Valid
  @ConfigurationSupport.Bind
  @JsonProperty("maven-pom-resolver")
  private MavenPomResolverConfiguration mavenPomResolverConfiguration = new MavenPomResolverConfiguration();

  @NotNull
  public List<ComponentEvaluator> getEvaluators() {
    return evaluators;
  }

  public void setEvaluators(@NotNull final List<ComponentEvaluator> evaluators) {
    this.evaluators = Preconditions.checkNotNull(evaluators);
  }

  public MavenPomResolverConfiguration getMavenPomResolverConfiguration() {
    return mavenPomResolverConfiguration;
  }

  public void setMavenPomResolverConfiguration(final MavenPomResolverConfiguration mavenPomResolverConfiguration) {
    this.mavenPomResolverConfiguration = Preconditions.checkNotNull(mavenPomResolverConfiguration);
  }
}
