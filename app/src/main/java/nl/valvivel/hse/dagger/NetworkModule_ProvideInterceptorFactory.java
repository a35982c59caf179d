/*
 * Supplies the OkHttp Interceptor binding: get() obtains the AuthorizationRepository from its
 * provider and passes it to NetworkModule.provideInterceptor. It fails with NullPointerException
 * if the module returns null. Nothing is cached here, so each get() yields whatever a fresh module
 * call returns. In the component the repository provider is cached, so every interceptor made this
 * way receives the same repository.
 */
package nl.valvivel.hse.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import nl.valvivel.hse.repositories.AuthorizationRepository;

import okhttp3.Interceptor;

public final class NetworkModule_ProvideInterceptorFactory implements Factory<Interceptor> {
  private final NetworkModule module;

  private final Provider<AuthorizationRepository> authorizationRepositoryProvider;

  public NetworkModule_ProvideInterceptorFactory(NetworkModule module,
      Provider<AuthorizationRepository> authorizationRepositoryProvider) {
    this.module = module;
    this.authorizationRepositoryProvider = authorizationRepositoryProvider;
  }

  @Override
  public Interceptor get() {
    return provideInstance(module, authorizationRepositoryProvider);
  }

  public static Interceptor provideInstance(NetworkModule module,
      Provider<AuthorizationRepository> authorizationRepositoryProvider) {
    // The provider is queried only here, not in the constructor, so creating the factory never
    // builds the repository.
    return proxyProvideInterceptor(module, authorizationRepositoryProvider.get());
  }

  public static NetworkModule_ProvideInterceptorFactory create(NetworkModule module,
      Provider<AuthorizationRepository> authorizationRepositoryProvider) {
    return new NetworkModule_ProvideInterceptorFactory(module, authorizationRepositoryProvider);
  }

  public static Interceptor proxyProvideInterceptor(NetworkModule instance,
      AuthorizationRepository authorizationRepository) {
    return Preconditions.checkNotNull(instance.provideInterceptor(authorizationRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
