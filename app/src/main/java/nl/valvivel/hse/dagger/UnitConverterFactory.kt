/*
 * Lets Retrofit methods declared to return Unit complete by closing and discarding the response
 * body. For any other type the factory returns null, so Retrofit tries the next registered
 * converter.
 */
package nl.valvivel.hse.dagger

import java.lang.reflect.Type

import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.Retrofit

object UnitConverterFactory : Converter.Factory() {
    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {
        return if (type == Unit::class.java) UnitConverter else null
    }

    private object UnitConverter : Converter<ResponseBody, Unit> {
        override fun convert(value: ResponseBody) = value.close()
    }
}
