/*
 * Dagger factory for PreferencesRepository: each get takes SharedPreferences and Api from their
 * providers at that moment and builds a new repository, keeping none itself.
 */
package nl.valvivel.hse.repositories;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

import nl.valvivel.hse.api.Api;

public final class PreferencesRepository_Factory implements Factory<PreferencesRepository> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<Api> apiProvider;

  public PreferencesRepository_Factory(Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Api> apiProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public PreferencesRepository get() {
    return provideInstance(sharedPreferencesProvider, apiProvider);
  }

  public static PreferencesRepository provideInstance(Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Api> apiProvider) {
    // Argument order must match the repository constructor, preferences first and Api second.
    return new PreferencesRepository(sharedPreferencesProvider.get(), apiProvider.get());
  }

  public static PreferencesRepository_Factory create(Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Api> apiProvider) {
    return new PreferencesRepository_Factory(sharedPreferencesProvider, apiProvider);
  }
}
