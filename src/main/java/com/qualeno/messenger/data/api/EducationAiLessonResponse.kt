/*
 * Wraps one optional lesson with an optional message, and either may be null.
 */
package com.qualeno.messenger.data.api

data class EducationAiLessonResponse(
    val lesson: EducationAiLessonDto? = null,
    val message: String? = null,
)
