package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/** Body for setting the status privacy audience, with except and only user lists. */
data class StatusPrivacyAudienceBody(
    @SerializedName("status_privacy") val statusPrivacy: String? = null,
    @SerializedName("except_user_ids") val exceptUserIds: List<Long> = emptyList(),
    @SerializedName("only_user_ids") val onlyUserIds: List<Long> = emptyList(),
    val user: MessengerUserDto? = null
)
