/*
 * Supplies the Api binding: get() takes the Retrofit instance from its provider and hands it to
 * NetworkModule.providesApi, turning a null result into NullPointerException. No Api is kept here,
 * so each get() calls the module again. The component caches both the Retrofit provider and this
 * factory's output, giving one Api.
 */
package nl.valvivel.hse.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import nl.valvivel.hse.api.Api;

import retrofit2.Retrofit;

public final class NetworkModule_ProvidesApiFactory implements Factory<Api> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvidesApiFactory(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public Api get() {
    return provideInstance(module, retrofitProvider);
  }

  /**
   * Resolves Retrofit at call time, so constructing the factory triggers no Retrofit setup.
   */
  public static Api provideInstance(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return proxyProvidesApi(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvidesApiFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvidesApiFactory(module, retrofitProvider);
  }

  public static Api proxyProvidesApi(NetworkModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(instance.providesApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
