/*
 * Request body for a translation; sourceLang may be left null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class TranslateBody(
    val text: String,
    @SerializedName("target_lang") val targetLang: String,
    @SerializedName("source_lang") val sourceLang: String? = null
)
