/*
 * Gson-mapped lesson record where SerializedName maps snake_case JSON keys to camelCase fields,
 * and every scalar is nullable.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class EducationAiLessonDto(
    val id: String? = null,
    @SerializedName("subject_key") val subjectKey: String? = null,
    val title: String? = null,
    val minutes: Int? = null,
    val level: String? = null,
    val license: String? = null,
    @SerializedName("source_url") val sourceUrl: String? = null,
    val body: String? = null,
    @SerializedName("outbound_links") val outboundLinks: List<EducationAiLessonLinkDto> = emptyList(),
)
