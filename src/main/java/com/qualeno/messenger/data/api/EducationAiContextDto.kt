/*
 * Context data with title, notes, a has_notes flag, a character count and a message.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Gson maps the snake_case keys has_notes and char_count to camelCase properties.
 */
data class EducationAiContextDto(
    val title: String? = null,
    val notes: String? = null,
    @SerializedName("has_notes") val hasNotes: Boolean? = null,
    @SerializedName("char_count") val charCount: Int? = null,
    val message: String? = null,
)
