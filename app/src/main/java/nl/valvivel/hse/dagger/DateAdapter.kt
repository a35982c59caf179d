package nl.valvivel.hse.dagger

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

import java.text.SimpleDateFormat
import java.util.Date

import timber.log.Timber

class DateAdapter {
    companion object {
        /**
         * Shared by every call, which takes turns on it, as it is not thread-safe. The pattern has
         * no zone, so dates are read and written in the device's default time zone.
         */
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    }

    @ToJson
    fun toJson(date: Date?): String = synchronized(dateFormat) { dateFormat.format(date) }

    @FromJson
    fun fromJson(data: String): Date? {
        return try {
            synchronized(dateFormat) { dateFormat.parse(data) }
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }
}
