package nl.valvivel.hse.repositories

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import nl.valvivel.hse.api.Api
import nl.valvivel.hse.swagger.models.Award

@Singleton
class AwardsRepository
@Inject constructor(private val api: Api) {

    /**
     * Fetches the awards of the current user; returns an empty list on failure.
     */
    suspend fun refreshAwards(): List<Award> = withContext(Dispatchers.IO) {
        // Any failure gives an empty list, so callers cannot tell a failed request from a user
        // with no awards.
        kotlin.runCatching {
            api.getMyAwards().await()
        }.getOrElse {
            return@withContext emptyList()
        }
    }
}
