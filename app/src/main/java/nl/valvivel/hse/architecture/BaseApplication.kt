/*
 * Builds the Dagger component once, at process start, and stores it in the global injector that
 * activities and view models read when they are constructed.
 */
package nl.valvivel.hse.architecture

import android.app.Application
import nl.valvivel.hse.dagger.AppModule
import nl.valvivel.hse.dagger.DaggerHSEComponent
import nl.valvivel.hse.dagger.HSEComponent
import nl.valvivel.hse.dagger.NetworkModule

/**
 * Reading this before onCreate runs throws, because it is lateinit.
 */
lateinit var injector: HSEComponent

class BaseApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        injector = DaggerHSEComponent.builder()
            .appModule(AppModule(this))
            .networkModule(NetworkModule(this))
            .build()
    }
}
