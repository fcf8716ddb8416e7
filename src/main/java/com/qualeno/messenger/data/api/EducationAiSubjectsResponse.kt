/*
 * Carries a list of education AI subjects and an optional message.
 */
package com.qualeno.messenger.data.api

data class EducationAiSubjectsResponse(
    val subjects: List<EducationAiSubjectDto>? = null,
    val message: String? = null,
)
