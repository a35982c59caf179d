/*
 * Dagger factory for the HSEDatabase: get delegates through static helpers to
 * AppModule.provideDatabase, and a null result is rejected with a NullPointerException. It holds
 * only the module and caches nothing, so every get asks the module afresh.
 */
package nl.valvivel.hse.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import nl.valvivel.hse.room.HSEDatabase;

public final class AppModule_ProvideDatabaseFactory implements Factory<HSEDatabase> {
  private final AppModule module;

  public AppModule_ProvideDatabaseFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public HSEDatabase get() {
    return provideInstance(module);
  }

  public static HSEDatabase provideInstance(AppModule module) {
    return proxyProvideDatabase(module);
  }

  public static AppModule_ProvideDatabaseFactory create(AppModule module) {
    return new AppModule_ProvideDatabaseFactory(module);
  }

  public static HSEDatabase proxyProvideDatabase(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideDatabase(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
