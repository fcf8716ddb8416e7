/*
 * Gson-mapped payload of two optional flags; examIntegrity maps to the exam_integrity key.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class EducationAiIntegrityBody(
    @SerializedName("exam_integrity") val examIntegrity: Boolean? = null,
    val notes: Boolean? = null,
)
