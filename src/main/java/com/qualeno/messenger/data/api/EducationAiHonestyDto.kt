/*
 * Four nullable string fields, with Gson reading the exam_integrity key into examIntegrity.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class EducationAiHonestyDto(
    val product: String? = null,
    val mistakes: String? = null,
    val affiliation: String? = null,
    @SerializedName("exam_integrity") val examIntegrity: String? = null,
)
