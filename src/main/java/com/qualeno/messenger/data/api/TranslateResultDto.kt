/*
 * Gson-mapped translation result: translated text, source and target languages, and provider, each
 * possibly null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class TranslateResultDto(
    @SerializedName("translated_text") val translatedText: String? = null,
    @SerializedName("source_lang") val sourceLang: String? = null,
    @SerializedName("target_lang") val targetLang: String? = null,
    val provider: String? = null
)
