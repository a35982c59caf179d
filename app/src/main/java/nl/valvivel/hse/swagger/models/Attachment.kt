/*
 * Describes one photo or video item; url, reference and description may be absent.
 */
package nl.valvivel.hse.swagger.models

import java.io.Serializable

data class Attachment(
        val id: String,
        val type: Type,
        val url: String? = null,
        val reference: String? = null,
        val description: String? = null) : Serializable {

    /**
     * Each constant's value repeats its own name.
     */
    enum class Type(val value: Any) : Serializable {
        Photo("Photo"),
        Video("Video")
    }
}
