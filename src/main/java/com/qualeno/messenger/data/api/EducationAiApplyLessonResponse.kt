/*
 * Response holder with an optional lesson, session and message, each null by default.
 */
package com.qualeno.messenger.data.api

data class EducationAiApplyLessonResponse(
    val lesson: EducationAiLessonDto? = null,
    val session: EducationAiSessionDto? = null,
    val message: String? = null,
)
