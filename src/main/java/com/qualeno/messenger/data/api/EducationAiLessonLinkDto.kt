/*
 * A nullable label and url pair, listed in EducationAiLessonDto.outboundLinks.
 */
package com.qualeno.messenger.data.api

data class EducationAiLessonLinkDto(
    val label: String? = null,
    val url: String? = null,
)
