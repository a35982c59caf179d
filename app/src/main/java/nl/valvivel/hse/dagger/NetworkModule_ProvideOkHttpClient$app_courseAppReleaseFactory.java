/*
 * Supplies the OkHttpClient binding by taking an Interceptor from its provider and passing it to
 * the module's provideOkHttpClient$app_courseAppRelease method. The factory holds no client, so
 * repeated get() calls each ask the module again and each pull a new interceptor from an unscoped
 * provider; the component wraps this factory in DoubleCheck so that happens once.
 */
package nl.valvivel.hse.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideOkHttpClient$app_courseAppReleaseFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<Interceptor> interceptorProvider;

  public NetworkModule_ProvideOkHttpClient$app_courseAppReleaseFactory(NetworkModule module,
      Provider<Interceptor> interceptorProvider) {
    this.module = module;
    this.interceptorProvider = interceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideInstance(module, interceptorProvider);
  }

  public static OkHttpClient provideInstance(NetworkModule module,
      Provider<Interceptor> interceptorProvider) {
    return proxyProvideOkHttpClient$app_courseAppRelease(module, interceptorProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClient$app_courseAppReleaseFactory create(
      NetworkModule module, Provider<Interceptor> interceptorProvider) {
    return new NetworkModule_ProvideOkHttpClient$app_courseAppReleaseFactory(module, interceptorProvider);
  }

  /**
   * Static entry that takes a ready Interceptor for callers that already hold one; a null client
   * from the module raises NullPointerException with the message below.
   */
  public static OkHttpClient proxyProvideOkHttpClient$app_courseAppRelease(NetworkModule instance,
      Interceptor interceptor) {
    return Preconditions.checkNotNull(instance.provideOkHttpClient$app_courseAppRelease(interceptor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
