/*
 * Declares the dependency graph built from NetworkModule and AppModule. Its getters hand out the
 * API, the repositories, the context and the preferences to callers that pull instances from the
 * graph. Objects provided as @Singleton are shared for the lifetime of one component instance.
 */
package nl.valvivel.hse.dagger

import android.content.Context
import android.content.SharedPreferences

import dagger.Component

import javax.inject.Singleton

import nl.valvivel.hse.api.Api
import nl.valvivel.hse.repositories.AuthorizationRepository
import nl.valvivel.hse.repositories.AwardsRepository
import nl.valvivel.hse.repositories.PendingReportsRepository
import nl.valvivel.hse.repositories.PreferencesRepository
import nl.valvivel.hse.repositories.ReportsRepository

@Singleton
@Component(modules = [NetworkModule::class, AppModule::class])
interface HSEComponent {
    fun api(): Api
    fun authorizationRepository(): AuthorizationRepository
    fun reportsRepository(): ReportsRepository
    fun pendingReportsRepository(): PendingReportsRepository
    fun preferencesRepository(): PreferencesRepository
    fun awardsRepository(): AwardsRepository
    fun applicationContext(): Context
    fun sharedPreferences(): SharedPreferences
}
