/*
 * Geographic point; both axes default to 0.0 when not given.
 */
package nl.valvivel.hse.swagger.models

data class Coordinates(
        val longitude: Double = 0.0,
        val latitude: Double = 0.0)
