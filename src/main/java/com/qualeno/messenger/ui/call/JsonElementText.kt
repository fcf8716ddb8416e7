/*
 * Converts a Gson element to text: null gives an empty string, strings lose their quotes, and
 * other values use their JSON form.
 */
package com.qualeno.messenger.ui.call

import com.google.gson.JsonElement

private object JsonElementText : (JsonElement?) -> CharSequence {
    override fun invoke(el: JsonElement?): CharSequence =
        when {
            el == null || el.isJsonNull -> ""
            el.isJsonPrimitive && el.asJsonPrimitive.isString -> el.asString
            else -> el.toString()
        }
}
