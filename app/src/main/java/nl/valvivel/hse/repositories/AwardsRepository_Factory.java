/*
 * Dagger factory that builds a fresh AwardsRepository on each get from the Api that its provider
 * returns at that moment; nothing is cached.
 */
package nl.valvivel.hse.repositories;

import dagger.internal.Factory;

import javax.inject.Provider;

import nl.valvivel.hse.api.Api;

public final class AwardsRepository_Factory implements Factory<AwardsRepository> {
  private final Provider<Api> apiProvider;

  public AwardsRepository_Factory(Provider<Api> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public AwardsRepository get() {
    return provideInstance(apiProvider);
  }

  public static AwardsRepository provideInstance(Provider<Api> apiProvider) {
    return new AwardsRepository(apiProvider.get());
  }

  public static AwardsRepository_Factory create(Provider<Api> apiProvider) {
    return new AwardsRepository_Factory(apiProvider);
  }
}
