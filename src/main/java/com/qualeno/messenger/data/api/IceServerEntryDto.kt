/*
 * Normalises one ICE server entry, whose URL fields may arrive as a JSON string or array under two
 * keys, into a flat map; toWebRtcMap runs both fields through jsonUrlList and merges the results.
 */
package com.qualeno.messenger.data.api

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * One ICE server row.
 * [urls] may be a JSON string or array of strings; we always emit WebRTC-style `urls` arrays in [toWebRtcMap].
 */
data class IceServerEntryDto(
    @SerializedName("urls") val urls: JsonElement? = null,
    @SerializedName("url") val url: JsonElement? = null,
    val username: String? = null,
    val credential: String? = null,
    /** Fallback for [credential]. */
    val password: String? = null
) {
    companion object {
        fun jsonUrlList(el: JsonElement?): List<String> {
            if (el == null || el.isJsonNull) return emptyList()
            return when {
                // Whitespace is trimmed, and a blank string gives an empty list.
                el.isJsonPrimitive -> listOfNotNull(el.asString?.trim()?.takeIf { it.isNotEmpty() })
                el.isJsonArray -> {
                    el.asJsonArray.mapNotNull { item ->
                        if (item != null && item.isJsonPrimitive) item.asString?.trim()?.takeIf { it.isNotEmpty() } else null
                    }
                }
                else -> emptyList()
            }
        }
    }

    fun toWebRtcMap(): Map<String, Any> {
        val merged = linkedMapOf<String, Any>()
        // Entries from urls come first and repeats collapse, so ["a","b"] plus "a" gives
        // ["a","b"]; the key is set even when the list is empty.
        val allUrls = (jsonUrlList(urls) + jsonUrlList(url)).distinct()
        merged["urls"] = allUrls
        username?.trim()?.takeIf { it.isNotEmpty() }?.let { merged["username"] = it }
        // password is used only when credential is null; a blank credential is not replaced by
        // password.
        val cred = credential ?: password
        cred?.trim()?.takeIf { it.isNotEmpty() }?.let { merged["credential"] = it }
        return merged
    }
}
