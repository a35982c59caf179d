package nl.valvivel.hse.architecture

import nl.valvivel.hse.dagger.HSEComponent

/**
 * Set in BaseApplication.onCreate. Reading it earlier throws UninitializedPropertyAccessException.
 */
lateinit var injector: HSEComponent
