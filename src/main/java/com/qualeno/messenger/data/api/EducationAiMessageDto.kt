/*
 * One chat message read through Gson, with "my_rating" mapped to myRating; keys left out of the
 * JSON stay null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class EducationAiMessageDto(
    val id: Long? = null,
    val role: String? = null,
    val content: String? = null,
    @SerializedName("my_rating") val myRating: Int? = null,
    val message: String? = null,
)
