package nl.valvivel.hse.repositories

/**
 * Public and top-level, so other files can use the same prefix.
 */
const val TEMP_ROOM_PREFIX = "TEMP_ID_"
