/*
 * Builds one room hierarchy option from Gson JSON. The input can be a bare primitive or an object.
 * For an object, value, label and an optional count are filled through ordered key fallbacks.
 */
package com.qualeno.messenger.data.api

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

/** Accepts either `"Lagos"` or `{ "value": "…", "label": "…", "count": n }`. */
class RoomHierarchyOptionAdapter : JsonDeserializer<RoomHierarchyOptionDto> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): RoomHierarchyOptionDto {
        // A primitive (string, number or boolean) becomes both value and label, with no count.
        if (json.isJsonPrimitive()) {
            val s = json.asString
            return RoomHierarchyOptionDto(value = s, label = s)
        }
        // Any input that is not a primitive must be an object, because asJsonObject throws on an
        // array.
        val obj = json.asJsonObject
        val value = firstString(
            obj,
            "value",
            "code",
            "slug",
            "city",
            "town",
            "sub_town",
            "area",
            "country_code",
            "name"
        )
        // Label falls back to value, so {"city": "Ikeja"} yields value and label Ikeja.
        val label = firstString(obj, "label", "name", "title") ?: value
        val count = obj.get("count")
            ?.takeIf { !it.isJsonNull }
            ?.asInt
        // With no usable key, both value and label become empty strings.
        return RoomHierarchyOptionDto(
            value = value ?: label ?: "",
            label = label ?: value ?: "",
            count = count
        )
    }

    private fun firstString(obj: JsonObject, vararg keys: String): String? {
        for (key in keys) {
            val el = obj.get(key) ?: continue
            if (el.isJsonNull) continue
            return el.asString
        }
        return null
    }
}
