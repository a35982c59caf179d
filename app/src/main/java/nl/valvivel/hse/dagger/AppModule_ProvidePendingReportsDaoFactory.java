/*
 * Supplies the PendingReportsDao binding: get() resolves the HSEDatabase provider at call time and
 * passes the database to AppModule.providePendingReportsDao. No result is cached, so repeated
 * get() calls each run the module method again. Any reuse of one database comes from the provider
 * passed to create.
 */
package nl.valvivel.hse.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import nl.valvivel.hse.room.HSEDatabase;
import nl.valvivel.hse.room.PendingReportsDao;

public final class AppModule_ProvidePendingReportsDaoFactory implements Factory<PendingReportsDao> {
  private final AppModule module;

  private final Provider<HSEDatabase> databaseProvider;

  public AppModule_ProvidePendingReportsDaoFactory(AppModule module,
      Provider<HSEDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public PendingReportsDao get() {
    return provideInstance(module, databaseProvider);
  }

  public static PendingReportsDao provideInstance(AppModule module,
      Provider<HSEDatabase> databaseProvider) {
    return proxyProvidePendingReportsDao(module, databaseProvider.get());
  }

  public static AppModule_ProvidePendingReportsDaoFactory create(AppModule module,
      Provider<HSEDatabase> databaseProvider) {
    return new AppModule_ProvidePendingReportsDaoFactory(module, databaseProvider);
  }

  /**
   * A null DAO from the module is turned into a NullPointerException carrying the message below,
   * so callers of get() never receive null.
   */
  public static PendingReportsDao proxyProvidePendingReportsDao(AppModule instance,
      HSEDatabase database) {
    return Preconditions.checkNotNull(instance.providePendingReportsDao(database), "Cannot return null from a non-@Nullable @Provides method");
  }
}
