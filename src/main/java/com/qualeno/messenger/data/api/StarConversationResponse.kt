/*
 * Gson-mapped reply to a star request, where the JSON key is_starred fills isStarred.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class StarConversationResponse(
    @SerializedName("is_starred") val isStarred: Boolean? = null,
    val message: String? = null
)
