/*
 * Describes a certificate PDF file response: download name, content type, last-modified text and
 * range support, plus nested entity tag and stream details.
 */
package nl.valvivel.hse.models

import com.squareup.moshi.Json

/**
 * Every property is nullable and defaults to null.
 */
data class CertificatePdf (
    @Json(name = "enableRangeProcessing")
    val enableRangeProcessing: Boolean? = null,

    @Json(name = "lastModified")
    val lastModified: String? = null,

    @Json(name = "fileDownloadName")
    val fileDownloadName: String? = null,

    @Json(name = "entityTag")
    val entityTag: EntityTag? = null,

    @Json(name = "contentType")
    val contentType: String? = null,

    @Json(name = "fileStream")
    val fileStream: FileStream? = null
)
