/*
 * Dagger factory for ReportsRepository: each get resolves the Api, ReportsDao and
 * AuthorizationRepository providers and builds a new repository with them, keeping no instance of
 * its own. The static provideInstance does the same for code that holds the providers directly.
 */
package nl.valvivel.hse.repositories;

import dagger.internal.Factory;

import javax.inject.Provider;

import nl.valvivel.hse.api.Api;
import nl.valvivel.hse.room.ReportsDao;

public final class ReportsRepository_Factory implements Factory<ReportsRepository> {
  private final Provider<Api> apiProvider;

  private final Provider<ReportsDao> reportsDaoProvider;

  private final Provider<AuthorizationRepository> authorizationRepositoryProvider;

  public ReportsRepository_Factory(Provider<Api> apiProvider,
      Provider<ReportsDao> reportsDaoProvider,
      Provider<AuthorizationRepository> authorizationRepositoryProvider) {
    this.apiProvider = apiProvider;
    this.reportsDaoProvider = reportsDaoProvider;
    this.authorizationRepositoryProvider = authorizationRepositoryProvider;
  }

  @Override
  public ReportsRepository get() {
    return provideInstance(apiProvider, reportsDaoProvider, authorizationRepositoryProvider);
  }

  public static ReportsRepository provideInstance(Provider<Api> apiProvider,
      Provider<ReportsDao> reportsDaoProvider,
      Provider<AuthorizationRepository> authorizationRepositoryProvider) {
    // Providers are asked only here, at build time and not in the constructor, so none of the
    // three dependencies is obtained until the first get.
    return new ReportsRepository(apiProvider.get(), reportsDaoProvider.get(), authorizationRepositoryProvider.get());
  }

  public static ReportsRepository_Factory create(Provider<Api> apiProvider,
      Provider<ReportsDao> reportsDaoProvider,
      Provider<AuthorizationRepository> authorizationRepositoryProvider) {
    return new ReportsRepository_Factory(apiProvider, reportsDaoProvider, authorizationRepositoryProvider);
  }
}
