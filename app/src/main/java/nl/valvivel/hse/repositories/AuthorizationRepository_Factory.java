/*
 * Dagger factory that builds a new AuthorizationRepository on each get, passing it the
 * SharedPreferences that its provider returns at that moment. The static provideInstance does the
 * same for callers that already hold a provider; nothing is cached here.
 */
package nl.valvivel.hse.repositories;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthorizationRepository_Factory implements Factory<AuthorizationRepository> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public AuthorizationRepository_Factory(Provider<SharedPreferences> sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public AuthorizationRepository get() {
    return provideInstance(sharedPreferencesProvider);
  }

  public static AuthorizationRepository provideInstance(Provider<SharedPreferences> sharedPreferencesProvider) {
    return new AuthorizationRepository(sharedPreferencesProvider.get());
  }

  public static AuthorizationRepository_Factory create(Provider<SharedPreferences> sharedPreferencesProvider) {
    return new AuthorizationRepository_Factory(sharedPreferencesProvider);
  }
}
