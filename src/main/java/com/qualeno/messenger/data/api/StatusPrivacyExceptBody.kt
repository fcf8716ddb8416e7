package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/** Body for the status privacy "except" list. */
data class StatusPrivacyExceptBody(
    @SerializedName("user_ids") val userIds: List<Long> = emptyList()
)
