/*
 * Lets Room store a List<Attachment> as JSON text in one column and read it back. Both converters
 * share one Moshi adapter, which is built lazily on first use.
 */
package nl.valvivel.hse.room

import androidx.room.TypeConverter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import nl.valvivel.hse.swagger.models.Attachment

class Converters {

    val adapter: JsonAdapter<List<Attachment>> by lazy {
        val type = Types.newParameterizedType(List::class.java, Attachment::class.java)
        val moshi = Moshi.Builder().build()
        moshi.adapter<List<Attachment>>(type)
    }

    @TypeConverter
    fun getImages(data: String): List<Attachment>? {
        // Moshi returns null when the stored text is the JSON literal null, hence the nullable
        // return.
        return adapter.fromJson(data)
    }

    @TypeConverter
    fun putImages(data: List<Attachment>): String {
        return adapter.toJson(data)
    }
}
