/*
 * Lesson list with two optional flags and a message; the list defaults to empty, not null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class EducationAiLessonsResponse(
    val lessons: List<EducationAiLessonDto> = emptyList(),
    val affiliation: Boolean? = null,
    @SerializedName("coursera_copied") val courseraCopied: Boolean? = null,
    val message: String? = null,
)
