/*
 * Response holder with an optional message and session, both null by default.
 */
package com.qualeno.messenger.data.api

data class EducationAiFeedbackResponse(
    val message: String? = null,
    val session: EducationAiSessionDto? = null,
)
