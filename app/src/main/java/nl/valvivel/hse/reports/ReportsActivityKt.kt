@file:JvmName("ReportsActivityKt")

package nl.valvivel.hse.reports

/**
 * Request code that comes back with the result, so that result can be told apart from other
 * requests.
 */
private const val CREATE_REPORT = 1001
