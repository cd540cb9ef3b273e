/*
 * Wires persistence into the application: at bootstrap it registers a Liquibase migrations bundle
 * and a Hibernate bundle for the two report entity classes, it hands the Hibernate bundle to Guice
 * through its modules, and at startup it can apply the changelog itself. The migrations bundle,
 * the Hibernate bundle and the startup update all read the same data-source factory from the
 * database configuration, so the command line and the running service target one database. The
 * Hibernate bundle is built once in the constructor and kept as a field, so the instance added to
 * the bootstrap is the same one wrapped for injection.
 */
package com.telralix.iq.victoria.internal.db;

import com.google.common.collect.ImmutableList;
import com.google.inject.Module;
import com.telralix.iq.victoria.VictoriaApplication;
import com.telralix.iq.victoria.VictoriaConfiguration;
import com.telralix.iq.victoria.internal.report.ReportConstituentEntity;
import com.telralix.iq.victoria.internal.report.ReportEntity;

import io.dropwizard.db.ManagedDataSource;
import io.dropwizard.db.PooledDataSourceFactory;
import io.dropwizard.hibernate.HibernateBundle;
import io.dropwizard.hibernate.SessionFactoryFactory;
import io.dropwizard.migrations.MigrationsBundle;
import io.dropwizard.setup.Bootstrap;
import io.dropwizard.setup.Environment;

import java.sql.Connection;
import java.util.List;

import liquibase.Contexts;
import liquibase.LabelExpression;
import liquibase.Liquibase;
import liquibase.database.Database;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.resource.ClassLoaderResourceAccessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonatype.goodies.dropwizard.ApplicationCustomizer;
import org.sonatype.goodies.dropwizard.hibernate.HibernateAopModule;
import org.sonatype.goodies.dropwizard.hibernate.HibernateModule;

public class DatabaseCustomizer
    implements ApplicationCustomizer<VictoriaApplication, VictoriaConfiguration>
{
  /**
   * Classpath path built from this package, here
   * "com/telralix/iq/victoria/internal/db/migrations.xml". The migrations bundle and the startup
   * update both use it, so they apply the same changelog.
   */
  private static final String MIGRATIONS_FILE = DatabaseCustomizer.class.getPackage().getName().replace('.', '/') + "/migrations.xml";

  private static final Logger log = LoggerFactory.getLogger(DatabaseCustomizer.class);

  /**
   * Shared between initialize and modules; replacing it after bootstrap would leave the injected
   * module pointing at a bundle that Dropwizard never ran.
   */
  private final HibernateBundle<VictoriaConfiguration> hibernate;

  public DatabaseCustomizer() {
    // Only these classes are mapped by the session factory, so a new entity has to be added here
    // before Hibernate knows about it.
    ImmutableList<Class<?>> entities = ImmutableList.of(
        ReportEntity.class,
        ReportConstituentEntity.class
    );

    // The anonymous subclass only supplies the pooled data-source factory from the database
    // configuration; everything else is the stock bundle behaviour.
    this.hibernate = new HibernateBundle<VictoriaConfiguration>(entities, new SessionFactoryFactory()) {
      @Override
      public PooledDataSourceFactory getDataSourceFactory(final VictoriaConfiguration configuration) {
        return configuration.getDatabaseConfiguration().getDataSourceFactory();
      }
    };
  }

  @Override
  public void initialize(final Bootstrap<VictoriaConfiguration> bootstrap) {
    // bundle configuration
    bootstrap.addBundle(new MigrationsBundle<VictoriaConfiguration>()
    {
      @Override
      public String name() {
        // Name under which the migrations bundle registers its command on the command line.
        return "victoria";
      }

      @Override
      public String getMigrationsFileName() {
        return MIGRATIONS_FILE;
      }

      @Override
      public PooledDataSourceFactory getDataSourceFactory(final VictoriaConfiguration configuration) {
        return configuration.getDatabaseConfiguration().getDataSourceFactory();
      }
    });
    bootstrap.addBundle(hibernate);
  }

  @Override
  public List<Module> modules(final VictoriaConfiguration configuration, final Environment environment) throws Exception {
    // HibernateModule wraps the very bundle registered in initialize, which is why the bundle is a
    // field rather than built here.
    return ImmutableList.of(new HibernateModule(hibernate), new HibernateAopModule());
  }

  @Override
  public void customize(final VictoriaApplication application,
                        final VictoriaConfiguration configuration,
                        final Environment environment) throws Exception
  {
    DatabaseConfiguration databaseConfiguration = configuration.getDatabaseConfiguration();
    // Migration at startup only runs when the flag is set; otherwise startup leaves the schema
    // untouched.
    if (databaseConfiguration.isMigrate()) {
      log.info("Applying database migrations");

      PooledDataSourceFactory dataSourceFactory = databaseConfiguration.getDataSourceFactory();

      // build one-off data-source for migrations
      ManagedDataSource dataSource = dataSourceFactory.build(
          environment.metrics(),
          "database-migration"
      );

      // The try closes the connection and the finally stops the temporary pool even when the
      // update throws, so a failed migration still aborts startup but leaves no pool open.
      try (Connection connection = dataSource.getConnection()) {
        JdbcConnection jdbcConnection = new JdbcConnection(connection);
        Database database = DatabaseFactory.getInstance()
            .findCorrectDatabaseImplementation(jdbcConnection);

        // The changelog is read from the classpath through this class's loader, using the same
        // path the migrations bundle uses.
        Liquibase liquibase = new Liquibase(
            MIGRATIONS_FILE,
            new ClassLoaderResourceAccessor(this.getClass().getClassLoader()),
            database
        );
        // Empty contexts and labels apply no filter, so every changeset not yet recorded in the
        // database is run.
        liquibase.update(new Contexts(), new LabelExpression());
      }
      finally {
        dataSource.stop();
      }
    }
  }
}
