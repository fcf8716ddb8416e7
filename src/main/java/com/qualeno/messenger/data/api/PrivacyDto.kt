package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/** Privacy settings as the API returns them; the fields mirror [PrivacyUpdateBody]. */
data class PrivacyDto(
    @SerializedName("read_receipts")
    val readReceipts: Boolean? = null,
    @SerializedName("last_seen_audience")
    val lastSeenAudience: String? = null,
    @SerializedName("last_seen_except")
    val lastSeenExcept: List<Long>? = null,
    @SerializedName("appear_offline")
    val appearOffline: Boolean? = null,
    @SerializedName("profile_photo_audience")
    val profilePhotoAudience: String? = null,
    @SerializedName("about_audience")
    val aboutAudience: String? = null,
    @SerializedName("groups_audience")
    val groupsAudience: String? = null,
    @SerializedName("default_disappearing_seconds")
    val defaultDisappearingSeconds: Int? = null,
)
