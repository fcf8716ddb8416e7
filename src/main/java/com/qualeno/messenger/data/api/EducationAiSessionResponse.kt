/*
 * Wraps one optional session with an optional server message.
 */
package com.qualeno.messenger.data.api

data class EducationAiSessionResponse(
    val session: EducationAiSessionDto? = null,
    val message: String? = null
)
