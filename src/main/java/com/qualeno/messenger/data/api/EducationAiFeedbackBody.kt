/*
 * Feedback request body with a message_id, a rating and a note, each nullable.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class EducationAiFeedbackBody(
    @SerializedName("message_id") val messageId: Long? = null,
    val rating: Int? = null,
    val note: String? = null,
)
