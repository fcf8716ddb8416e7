/*
 * Groups one user's statuses for the feed and flags whether any are unseen.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class StatusFeedGroupDto(
    val user: MessengerUserDto?,
    @SerializedName("has_unseen") val hasUnseen: Boolean?,
    val statuses: List<StatusDto>,
)
