/*
 * Wires the app's object graph: the Builder collects a NetworkModule and an AppModule, and
 * construction links factories into chains. Shared preferences feed the AuthorizationRepository,
 * which feeds the request interceptor, then the OkHttpClient, Retrofit and Api. Separately, the
 * database feeds the DAOs behind the report repositories. Most bindings are wrapped in
 * DoubleCheck, so the first accessor call builds the instance and later calls return the same one.
 * The DAO, interceptor and shared-preferences factories are unwrapped and rerun their module
 * method whenever asked.
 */
package nl.valvivel.hse.dagger;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import nl.valvivel.hse.api.Api;
import nl.valvivel.hse.repositories.AuthorizationRepository;
import nl.valvivel.hse.repositories.AuthorizationRepository_Factory;
import nl.valvivel.hse.repositories.AwardsRepository;
import nl.valvivel.hse.repositories.AwardsRepository_Factory;
import nl.valvivel.hse.repositories.PendingReportsRepository;
import nl.valvivel.hse.repositories.PendingReportsRepository_Factory;
import nl.valvivel.hse.repositories.PreferencesRepository;
import nl.valvivel.hse.repositories.PreferencesRepository_Factory;
import nl.valvivel.hse.repositories.ReportsRepository;
import nl.valvivel.hse.repositories.ReportsRepository_Factory;
import nl.valvivel.hse.room.HSEDatabase;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class DaggerHSEComponent implements HSEComponent {
  /**
   * Kept only for sharedPreferences(), which calls the module directly. It is assigned near the
   * end of initialize, but the factories read builder.appModule, so they do not depend on it.
   */
  private AppModule appModule;

  private Provider<AuthorizationRepository> authorizationRepositoryProvider;

  private AppModule_ProvideSharedPreferencesFactory provideSharedPreferencesProvider;

  private NetworkModule_ProvideInterceptorFactory provideInterceptorProvider;

  private Provider<OkHttpClient> provideOkHttpClient$app_courseAppReleaseProvider;

  private Provider<Retrofit> provideRetrofitProvider;

  private Provider<Api> providesApiProvider;

  private Provider<HSEDatabase> provideDatabaseProvider;

  private AppModule_ProvideReportsDaoFactory provideReportsDaoProvider;

  private Provider<ReportsRepository> reportsRepositoryProvider;

  private Provider<AwardsRepository> awardsRepositoryProvider;

  private AppModule_ProvidePendingReportsDaoFactory providePendingReportsDaoProvider;

  private AppModule_ProvidePendingAttachmentsDaoFactory providePendingAttachmentsDaoProvider;

  private Provider<PendingReportsRepository> pendingReportsRepositoryProvider;

  private Provider<PreferencesRepository> preferencesRepositoryProvider;

  private Provider<Context> provideApplicationProvider;

  /**
   * Reached only through Builder.build, so both modules are non-null by the time initialize reads
   * them.
   */
  private DaggerHSEComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each create call captures the provider fields as they are at that moment. A
   * provider must be assigned before any factory that depends on it is created, or that factory
   * would hold null and fail on its first get().
   */
  private void initialize(final Builder builder) {
    // The shared-preferences factory is stored in its field within the same expression so
    // preferencesRepositoryProvider can reuse it below. That factory stays unscoped, while the
    // AuthorizationRepository built from it is cached.
    this.authorizationRepositoryProvider = DoubleCheck.provider(AuthorizationRepository_Factory.create(this.provideSharedPreferencesProvider = AppModule_ProvideSharedPreferencesFactory.create(builder.appModule)));
    this.provideInterceptorProvider = NetworkModule_ProvideInterceptorFactory.create(builder.networkModule, authorizationRepositoryProvider);
    // The interceptor factory is unscoped, but because the client is cached the interceptor is
    // built only once, when the client is first requested.
    this.provideOkHttpClient$app_courseAppReleaseProvider = DoubleCheck.provider(NetworkModule_ProvideOkHttpClient$app_courseAppReleaseFactory.create(builder.networkModule, provideInterceptorProvider));
    this.provideRetrofitProvider = DoubleCheck.provider(NetworkModule_ProvideRetrofitFactory.create(builder.networkModule, provideOkHttpClient$app_courseAppReleaseProvider));
    this.providesApiProvider = DoubleCheck.provider(NetworkModule_ProvidesApiFactory.create(builder.networkModule, provideRetrofitProvider));
    // One cached database feeds all three DAO factories below, so each DAO is made from the same
    // HSEDatabase even though the DAO factories themselves are not cached.
    this.provideDatabaseProvider = DoubleCheck.provider(AppModule_ProvideDatabaseFactory.create(builder.appModule));
    this.provideReportsDaoProvider = AppModule_ProvideReportsDaoFactory.create(builder.appModule, provideDatabaseProvider);
    this.reportsRepositoryProvider = DoubleCheck.provider(ReportsRepository_Factory.create(providesApiProvider, provideReportsDaoProvider, authorizationRepositoryProvider));
    this.awardsRepositoryProvider = DoubleCheck.provider(AwardsRepository_Factory.create(providesApiProvider));
    this.providePendingReportsDaoProvider = AppModule_ProvidePendingReportsDaoFactory.create(builder.appModule, provideDatabaseProvider);
    this.providePendingAttachmentsDaoProvider = AppModule_ProvidePendingAttachmentsDaoFactory.create(builder.appModule, provideDatabaseProvider);
    // Takes the reports repository provider as well, so this repository and reportsRepository()
    // share one cached ReportsRepository.
    this.pendingReportsRepositoryProvider = DoubleCheck.provider(PendingReportsRepository_Factory.create(providesApiProvider, providePendingReportsDaoProvider, providePendingAttachmentsDaoProvider, reportsRepositoryProvider));
    this.appModule = builder.appModule;
    this.preferencesRepositoryProvider = DoubleCheck.provider(PreferencesRepository_Factory.create(provideSharedPreferencesProvider, providesApiProvider));
    this.provideApplicationProvider = DoubleCheck.provider(AppModule_ProvideApplicationFactory.create(builder.appModule));
  }

  @Override
  public ReportsRepository reportsRepository() {
    return reportsRepositoryProvider.get();
  }

  @Override
  public AwardsRepository awardsRepository() {
    return awardsRepositoryProvider.get();
  }

  @Override
  public PendingReportsRepository pendingReportsRepository() {
    return pendingReportsRepositoryProvider.get();
  }

  @Override
  public SharedPreferences sharedPreferences() {
    // Unlike the other accessors, this bypasses every provider and calls the module method on each
    // request, so nothing is cached here.
    return AppModule_ProvideSharedPreferencesFactory.proxyProvideSharedPreferences(appModule);
  }

  @Override
  public Api api() {
    return providesApiProvider.get();
  }

  @Override
  public AuthorizationRepository authorizationRepository() {
    return authorizationRepositoryProvider.get();
  }

  @Override
  public PreferencesRepository preferencesRepository() {
    return preferencesRepositoryProvider.get();
  }

  @Override
  public Context applicationContext() {
    return provideApplicationProvider.get();
  }

  /**
   * Both modules must be supplied before build(); calling a setter twice keeps the last value.
   */
  public static final class Builder {
    private NetworkModule networkModule;

    private AppModule appModule;

    private Builder() {
    }

    /**
     * Missing modules are caught here rather than in the setters. The setters only reject null
     * arguments with NullPointerException, while an unset module yields IllegalStateException
     * naming its class.
     */
    public HSEComponent build() {
      if (networkModule == null) {
        throw new IllegalStateException(NetworkModule.class.getCanonicalName() + " must be set");
      }
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerHSEComponent(this);
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}
