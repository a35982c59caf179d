@file:JvmName("MyCertificatesDetailActivityKt")

package nl.valvivel.hse.certificates.certificates

/**
 * Intent extra keys that the adapter writes and the detail activity reads. Both sides must use the
 * same keys.
 */
internal const val POSITION_EXTRA = "position_extra"
internal const val ITEMS_EXTRA = "items_extra"
