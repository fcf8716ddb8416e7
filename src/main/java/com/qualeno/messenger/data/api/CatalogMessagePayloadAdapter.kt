/*
 * Turns a catalog message payload sent either as a JSON object or inside an array into one object,
 * then binds it with a separate plain Gson. Null, primitive or object-less input yields null
 * instead of an exception.
 */
package com.qualeno.messenger.data.api

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

/**
 * Accepts the payload as a JSON object, or as a JSON array whose first object element is used.
 */
class CatalogMessagePayloadAdapter : JsonDeserializer<CatalogMessagePayload> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?,
    ): CatalogMessagePayload? {
        if (json == null || json.isJsonNull) return null
        val obj: JsonObject? = when {
            json.isJsonObject -> json.asJsonObject
            // Non-object elements are skipped: for [1, {...}] the second element is used, while an
            // empty array gives null.
            json.isJsonArray -> json.asJsonArray.firstOrNull { it.isJsonObject }?.asJsonObject
            else -> null
        }
        if (obj == null) return null
        return DELEGATE.fromJson(obj, CatalogMessagePayload::class.java)
    }

    companion object {
        /**
         * A fresh Gson has no custom adapters registered, so binding here cannot call back into
         * this deserializer.
         */
        private val DELEGATE = Gson()
    }
}
