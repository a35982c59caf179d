/*
 * Supplies the objects that Dagger injects across the app: the application context, one Room
 * database, its three DAOs and a private shared preferences file, all built from the Application
 * passed to the constructor.
 */
package nl.valvivel.hse.dagger

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import androidx.room.Room

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import nl.valvivel.hse.room.HSEDatabase
import nl.valvivel.hse.room.PendingAttachmentsDao
import nl.valvivel.hse.room.PendingReportsDao
import nl.valvivel.hse.room.ReportsDao

@Module
class AppModule(private val application: Application) {

    @Provides
    @Singleton
    fun provideApplication(): Context = application.applicationContext

    /**
     * Scoped as a singleton so every DAO comes from one database instance; if the schema version
     * changes with no migration, the destructive fallback drops and rebuilds the tables, losing
     * stored rows.
     */
    @Provides
    @Singleton
    fun provideDatabase(): HSEDatabase = Room.databaseBuilder(application, HSEDatabase::class.java, "HSE-database").fallbackToDestructiveMigration().build()

    /**
     * Not scoped, so each injection asks the singleton database for its DAO again.
     */
    @Provides
    fun provideReportsDao(database: HSEDatabase): ReportsDao = database.reportsDao()

    @Provides
    fun providePendingReportsDao(database: HSEDatabase): PendingReportsDao = database.pendingReportsDao()

    @Provides
    fun providePendingAttachmentsDao(database: HSEDatabase): PendingAttachmentsDao = database.pendingAttachmentsDao()

    @Provides
    fun provideSharedPreferences(): SharedPreferences = application.getSharedPreferences("default-prefs", Context.MODE_PRIVATE)!!
}
