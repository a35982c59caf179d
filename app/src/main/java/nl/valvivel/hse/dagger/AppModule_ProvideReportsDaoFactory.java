/*
 * Supplies the ReportsDao binding: each get() takes the HSEDatabase from its provider and returns
 * AppModule.provideReportsDao for it. Nothing is stored between calls, so caching, if any, belongs
 * to whoever wraps this factory.
 */
package nl.valvivel.hse.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import nl.valvivel.hse.room.HSEDatabase;
import nl.valvivel.hse.room.ReportsDao;

public final class AppModule_ProvideReportsDaoFactory implements Factory<ReportsDao> {
  private final AppModule module;

  private final Provider<HSEDatabase> databaseProvider;

  public AppModule_ProvideReportsDaoFactory(AppModule module,
      Provider<HSEDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ReportsDao get() {
    return provideInstance(module, databaseProvider);
  }

  public static ReportsDao provideInstance(AppModule module, Provider<HSEDatabase> databaseProvider) {
    return proxyProvideReportsDao(module, databaseProvider.get());
  }

  public static AppModule_ProvideReportsDaoFactory create(AppModule module,
      Provider<HSEDatabase> databaseProvider) {
    return new AppModule_ProvideReportsDaoFactory(module, databaseProvider);
  }

  /**
   * Rejects a null DAO with NullPointerException rather than passing it on to the repository that
   * depends on it.
   */
  public static ReportsDao proxyProvideReportsDao(AppModule instance, HSEDatabase database) {
    return Preconditions.checkNotNull(instance.provideReportsDao(database), "Cannot return null from a non-@Nullable @Provides method");
  }
}
