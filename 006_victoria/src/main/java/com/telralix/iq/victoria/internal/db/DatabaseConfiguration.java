/*
 * Binds the report database settings. The dataSource key maps to a DataSourceFactory, which @Valid
 * checks against its own constraints. migrate defaults to false, and the getter exposes the
 * factory through the PooledDataSourceFactory interface.
 */
package com.telralix.iq.victoria.internal.db;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.dropwizard.db.DataSourceFactory;
import io.dropwizard.db.PooledDataSourceFactory;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

/**
 * Report database configuration.
 */
public class DatabaseConfiguration
{
  @NotNull
  @Valid
  @JsonProperty("dataSource")
  private DataSourceFactory dataSourceFactory = new DataSourceFactory();

  /**
   * When set, migrations are applied as the application starts.
   */
  @JsonProperty
  private boolean migrate = false;

  public PooledDataSourceFactory getDataSourceFactory() {
    return dataSourceFactory;
  }

  public boolean isMigrate() {
    return migrate;
  }
}
