/*
 * A list reply where sessions defaults to empty and items stays nullable.
 */
package com.qualeno.messenger.data.api

data class EducationAiSessionsListResponse(
    val sessions: List<EducationAiSessionDto> = emptyList(),
    val items: List<EducationAiSessionDto>? = null,
    val message: String? = null
)
