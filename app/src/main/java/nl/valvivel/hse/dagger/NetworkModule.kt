/*
 * Wires the app's HTTP stack as a chain: the interceptor feeds the OkHttp client, the client feeds
 * Retrofit, and Retrofit creates the Api. Client, Retrofit and Api are marked @Singleton, so the
 * component shares one of each; the interceptor carries no scope.
 */
package nl.valvivel.hse.dagger

import android.content.Context

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.squareup.moshi.Moshi

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import nl.valvivel.android.HseApp.BuildConfig
import nl.valvivel.hse.api.Api
import nl.valvivel.hse.repositories.AuthorizationRepository

import okhttp3.Interceptor
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

@Module
class NetworkModule(private val context: Context) {

    /**
     * Sends the stored access token, read at each request, as a bearer token.
     */
    @Provides
    fun provideInterceptor(authorizationRepository: AuthorizationRepository): Interceptor = Interceptor { chain ->
        val request = chain.request().newBuilder()
        // Without a stored token the request goes out unchanged, with no Authorization header.
        authorizationRepository.accessToken?.let { request.header("Authorization", "Bearer $it") }
        chain.proceed(request.build())
    }

    @Provides
    @Singleton
    internal fun provideOkHttpClient(interceptor: Interceptor): OkHttpClient = OkHttpClient.Builder().addInterceptor(interceptor).build()

    /**
     * API_URL comes from the api.url system property when BuildConfig loads; UnitConverterFactory
     * is added before Moshi because Retrofit tries converters in the order they were added.
     */
    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(BuildConfig.API_URL)
        .client(okHttpClient)
        .addConverterFactory(UnitConverterFactory)
        .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(DateAdapter()).build()))
        .addCallAdapterFactory(CoroutineCallAdapterFactory())
        .build()

    @Provides
    @Singleton
    fun providesApi(retrofit: Retrofit): Api = retrofit.create(Api::class.java)
}
