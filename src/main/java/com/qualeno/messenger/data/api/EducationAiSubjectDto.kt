/*
 * Holds one education AI subject as parsed by Gson, with icon_key and suggested_prompts mapped to
 * camelCase properties.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class EducationAiSubjectDto(
    val key: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val available: Boolean? = null,
    @SerializedName("icon_key") val iconKey: String? = null,
    @SerializedName("suggested_prompts") val suggestedPrompts: List<String>? = null,
)
