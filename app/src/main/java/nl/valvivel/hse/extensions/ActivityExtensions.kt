/*
 * Lazily gets the activity's ViewModel of type T on first access, and hands it to the activity's
 * error handler just that once.
 */
package nl.valvivel.hse.extensions

import androidx.lifecycle.ViewModelProviders

import nl.valvivel.hse.architecture.BaseActivity
import nl.valvivel.hse.architecture.BaseViewModel

inline fun <reified T : BaseViewModel> BaseActivity.viewModel() = lazy {
    val viewModel = ViewModelProviders.of(this).get(T::class.java)
    setErrorHandler(viewModel)
    viewModel
}
