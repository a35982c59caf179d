/*
 * Holds the awards list as LiveData and reloads it from the repository inside a coroutine, raising
 * showBusy around the call.
 */
package nl.valvivel.hse.awards

import androidx.lifecycle.MutableLiveData

import kotlinx.coroutines.launch

import nl.valvivel.hse.architecture.BaseViewModel
import nl.valvivel.hse.architecture.injector
import nl.valvivel.hse.repositories.AwardsRepository
import nl.valvivel.hse.swagger.models.Award

class AwardsViewModel : BaseViewModel() {

    private val awardsRepository: AwardsRepository = injector.awardsRepository()
    val awards = MutableLiveData<List<Award>>()

    fun refreshAwards() {
        launch {
            showBusy.value = true
            // The returned list replaces the previous one, and the activity's observer skips a
            // null value.
            awards.value = awardsRepository.refreshAwards()
            showBusy.value = false
        }
    }
}
